/*
 * Pushes management settings into Avenger through a single AfwAppPolicyManager. Provisioning
 * starts with a passcode floor and preshared credentials, and finishing it sends a signature
 * whitelist of six work apps. Later calls apply passcode, copy-paste, screenshot, notification,
 * contact and browser policies read from the device's primary policy state. Most setters read the
 * current value, compare it with the target and write only on a difference, logging
 * AfwAppPolicyManagerException instead of throwing it. Email settings reach the PIM app as
 * application restrictions built by AppConfigBundles, and a preference tracks their configuration
 * status. Provisioning failures set enrollment state "18" and store a message through the
 * DpcStateManager.
 */
package unnamed;

import android.afw.app.admin.AfwAppEnterpriseAppInfo;
import android.afw.app.admin.AfwAppPolicyManager;
import android.afw.app.admin.AfwAppPolicyManagerException;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.services.impl.DPCNativeConfigurationService;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCNativeServiceIntentHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

/**
 * Facade to communicate with Avenger
 */
public class AvengerManager {
    private static final String TAG = AvengerManager.class.getSimpleName();
    /**
     * Both fields are filled when the object is constructed, so ControlApplication.getInstance()
     * must already return the running application. policyManager is the one channel every method
     * below uses to reach Avenger.
     */
    private ControlApplication application = ControlApplication.getInstance();
    private AfwAppPolicyManager policyManager = AfwAppPolicyManager.getInstance(application);

    /**
     * Pushes one ActiveSync account to the PIM app and, when configureApp is true, marks
     * configuration as in progress, schedules a status check and opens the app.
     */
    private void configureEmailApp(SecureEmailAccount emailAccount, boolean configureApp, UserCert cert) {
        // The bundle is built with the second argument false and the given certificate. The config
        // hash is saved only when the manager accepted the restrictions, so a failed push leaves
        // the earlier hash in place and skips everything below.
        if (applyAppRestrictions("com.google.android.apps.work.pim.v14", AppConfigBundles.buildEmailBundle(emailAccount, false, cert))) {
            AppConfigBundles.saveEmailConfigHash(emailAccount);
            // configureApp comes from simplePolicyRefresh in updateActiveSyncCertificate. Only
            // that simple path resets the status, schedules the check and relaunches the app.
            if (configureApp) {
                // The status is stored as the enum's ordinal, so reordering ConfigStatus constants
                // would change what an already stored value means.
                DeviceUtils.saveIntPreference("dpc.activesync.configurationStatus",
                        ConfigStatus.CONFIGURATION_INPROGRESS.ordinal());
                // 120000 ms is two minutes. The scheduled action goes to
                // DPCNativeServiceIntentHandler with no extras.
                IntentLauncher.scheduleActionWithoutExtras(application, 120000L,
                        "com.zalrenex.maas360.android.dpc.checkActivesyncStatusIntent", DPCNativeServiceIntentHandler.class);

                DeviceUtils.notifyCorpSettingsHandler();

                /* Start the Avenger PIM app. */
                Intent intent = application.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.work.pim.v14");
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity. In that case only a log entry is written, and the
                // restrictions applied above stay in place.
                if (intent != null) {
                    application.startActivity(intent);
                } else {
                    Logger3.info(TAG,"Unable to start pim application as launcher intent is null");
                }
            }
        }
    }

    public boolean isMdmConnected() {
        return policyManager.isMdmConnected();
    }

    public void bindMdmClient() {
        policyManager.bindMdmClient();
    }

    /**
     * Lock errors are logged, not thrown, so callers such as changePasscode carry on as if the
     * lock had succeeded.
     */
    public void lockAvenger() {
        try {
            policyManager.lockNow();
            Logger3.info(TAG, "Avenger locked successfully");
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while locking avenger");
        }
    }

    /**
     * Returns false only when setApplicationRestrictions throws AfwAppPolicyManagerException, and
     * true otherwise. Callers that ignore the result learn about a failure only from the log.
     */
    private boolean applyAppRestrictions(String packageName, Bundle bundle)  {
        boolean applyStatus = true;
            try {
                policyManager.setApplicationRestrictions(packageName, bundle);
            } catch (AfwAppPolicyManagerException e) {
                applyStatus = false;
                Logger3.error(TAG, e, "Exception while configuring ", packageName);
            }
        return applyStatus;
    }

    /**
     * Starts Avenger provisioning with a passcode quality and minimum length taken from the work
     * policy when one exists. Any AfwAppPolicyManagerException from startProvisioning is routed to
     * onConfigurationFailed.
     */
    public void provisionAvenger() {
        try {
            CorporatePolicy dpcPolicy = getDpcPolicy();

            // The username and password come from stored preferences. The password preference is
            // deleted by completeProvisioning, and only after finishProvisioning succeeds.
            Bundle presharedKeys = new Bundle();
            presharedKeys.putString("username", DeviceUtils
                    .getStringPreference("EmailAddress"));
            presharedKeys.putString("password", DeviceUtils
                    .getStringPreference("dpc.activesync.emailPassword"));

            /*Start the Provisioning service*/
            Intent i = new Intent(application, DPCNativeConfigurationService.class);

            // The configuration service starts before startProvisioning is called, and it stays
            // started even if provisioning then throws.
            IntentLauncher.startServiceSafely(application, i);

            // With no work policy, or no passcode policy inside it, provisioning uses
            // PASSWORD_QUALITY_UNSPECIFIED with minimum length 4.
            if (dpcPolicy == null) {
                policyManager.startProvisioning(application.getPackageName(),
                        DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, 4,
                        presharedKeys);
            } else {
                DpcPasscodePolicy passcodePolicy = dpcPolicy.getPasscodePolicy();
                if (passcodePolicy == null) {
                    Logger3.error(TAG,
                            "passcode policy is not configured, so setting default password quality and length");
                    policyManager.startProvisioning(application.getPackageName(),
                            DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, 4,
                            presharedKeys);
                } else {
                    // Quality goes through toPasswordQualityFlag. For example, COMPLEX becomes
                    // PASSWORD_QUALITY_COMPLEX and is sent together with the server's minLength.
                    policyManager.startProvisioning(application.getPackageName(), toPasswordQualityFlag(passcodePolicy.quality),
                            passcodePolicy.minLength, presharedKeys);
                }
            }
        } catch (AfwAppPolicyManagerException e) {
            // The manager's error code selects both the failed enrollment state and the message
            // that getEnrollmentMessage builds.
            Logger3.error(TAG, e, "Exception while configuring Avenger app : " +e.getErrorCode());
            onConfigurationFailed(e.getErrorCode());
        }
    }

    /**
     * Stored in the account session under dpc.isAvengerConfigurationSuccess. Nothing in this class
     * reads the value back.
     */
    public void saveConfigurationState( boolean isConfigurationSuccessful) {
        Logger3.info(TAG, "Changing Avenger configuration state to : " + isConfigurationSuccessful);
        application.getAccountService().getSession().updateBoolean("dpc.isAvengerConfigurationSuccess", isConfigurationSuccessful);
    }

    /**
     * Applies the passcode, restriction and browser policies from the server
     * to Avenger.
     */
    public void applyPolicies() {
        // Policies are pushed only once DpcStateManager reports Avenger as configured. Before
        // that, the call does nothing but log.
        if (!application.getDpcStateManager().isAvengerConfigured()) {
            Logger3.info(TAG, "Avenger is not configured, cannot apply policies.");
            return;
        }

        CorporatePolicy dpcPolicy = getDpcPolicy();

        if(dpcPolicy == null) {
            Logger3.error(TAG, "DPC policy is null, so skipping evaluating Avenger policies");
            return;
        }

        // Passcode first, then sharing restrictions, then the browser bundle. Each step catches
        // and logs its own errors, so one failure does not stop the steps after it.
        applyPasscodePolicy(dpcPolicy.getPasscodePolicy());
        applyRestrictionsPolicy(dpcPolicy.getGlobalSettings());
        applyBrowserPolicy(dpcPolicy.getChromePolicy());
    }

    /**
     * Applies every passcode setting, then asks the user for a new password if the length or
     * quality requirement was actually rewritten.
     */
    private void applyPasscodePolicy(DpcPasscodePolicy passcodePolicy) {
        if (passcodePolicy == null) {
            Logger3.debug(TAG, "Passcode configuration is null, so skipping evaluating Passcode policies");
            return;
        }
        // Failed-attempt limit, lock time, expiry and history never trigger a password prompt.
        // Only a written change to minimum length or quality does.
        applyMaxFailedPasswords(passcodePolicy.maxFailedAttempts);
        applyMaxTimeToLock(passcodePolicy.maxTimeToLockSeconds);
        applyPasswordExpiration(passcodePolicy.expirationDays);
        applyPasswordHistory(passcodePolicy.historyLength);
        boolean minLengthPolicyChanged =  applyMinPasswordLength(passcodePolicy.minLength);
        // Both apply calls run before the test below, so the quality is still written even when
        // the length already changed.
        boolean mimQualityChanged =  applyPasswordQuality(toPasswordQualityFlag(passcodePolicy.quality));

        /*Have to prompt user as per the new policy*/
        if (minLengthPolicyChanged || mimQualityChanged) {
            Logger3.info(TAG, "Prompting user for new passowrd :  "+minLengthPolicyChanged + " "+mimQualityChanged);
            promptNewPassword();
        }
    }

    /**
     * A missing restriction policy resets four settings: copy-paste within the profile only,
     * screenshots off, notifications redacted and contact sharing disallowed.
     */
    private void applyRestrictionsPolicy(RestrictionPolicy2 restrictionPolicy) {
        if (restrictionPolicy == null) {
            applyCopyPastePolicy(AfwAppPolicyManager.COPY_PASTE_WITHIN_PROFILE);
            applyScreenshotPolicy(false);
            applyNotificationPolicy(AfwAppPolicyManager.NOTIFICATION_REDACT);
            applyContactSharing(AfwAppPolicyManager.CONTACTS_SHARING_DISALLOW);
            return;
        }
        // WITHIN_WORK_PROFILE maps to COPY_PASTE_WITHIN_PROFILE, and every other share scope maps
        // to COPY_PASTE_ALLOW.
        applyCopyPastePolicy(toCopyPasteFlag(restrictionPolicy.shareScope));
        applyScreenshotPolicy(restrictionPolicy.allowScreenshots);
        // showNotifications true gives NOTIFICATION_FULL and false gives NOTIFICATION_REDACT,
        // through toScreenshotFlag.
        applyNotificationPolicy(toScreenshotFlag(restrictionPolicy.showNotifications));
        applyContactSharing(toContactSharingFlag(restrictionPolicy.contactVisibility));
    }

    /**
     * A null policy sends an empty Bundle for com.chrome.work, so no bookmark configuration is
     * passed. Any Exception, including one from building the bundle, is logged, and applyPolicies
     * returns normally.
     */
    private void applyBrowserPolicy(PackageFilterConfig browserPolicy) {
        try {
            if (browserPolicy != null) {
                applyAppRestrictions("com.chrome.work",
                        AppConfigBundles.buildBookmarksBundle(browserPolicy));
            } else {
                applyAppRestrictions("com.chrome.work", new Bundle());
            }
        }catch (Exception e) {
            Logger3.error(TAG, e, "Could not apply avneger browser policy");
        }
    }


    /**
     * Wipes the Avenger data.
     */
    public void wipeAvenger(){
        try {
            policyManager.wipeData();
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while wiping Avenger : " + e.getErrorCode());
        }
    }

    /**
     * API to complete provisioning
     */
    public void completeProvisioning() {
        // Six slots, one per work app. Each slot holds the package name and the signature bytes
        // returned by a MaaS360AppUtils getter.
        AfwAppEnterpriseAppInfo[] appsList = new AfwAppEnterpriseAppInfo[6];
        /*Adding the work apps to the whitelist*/
        try {
            byte[] pimSign = new Signature(MaaS360AppUtils.getAvengerPIMAppSignature()).toByteArray();
            appsList[0] = new AfwAppEnterpriseAppInfo("com.google.android.apps.work.pim.v14",pimSign);

            byte[] chromeSign = new Signature(MaaS360AppUtils.getAvengerChromeAppSignature()).toByteArray();
            appsList[1] = new AfwAppEnterpriseAppInfo("com.chrome.work",chromeSign);

            byte[] pdfSign = new Signature(MaaS360AppUtils.getAvengerPdfViewerAppSignature()).toByteArray();
            appsList[2] = new AfwAppEnterpriseAppInfo("com.google.android.apps.work.pdfviewer",pdfSign);

            byte[] docSign = new Signature(MaaS360AppUtils.getAvengerDocsAppSignature()).toByteArray();
            appsList[3] = new AfwAppEnterpriseAppInfo("com.google.android.apps.docs.editors.work.docs",docSign);

            byte[] sheetSign = new Signature(MaaS360AppUtils.getAvengerSheetsAppSignature()).toByteArray();
            appsList[4] = new AfwAppEnterpriseAppInfo("com.google.android.apps.docs.editors.work.sheets",sheetSign);

            byte[] slideSign = new Signature(MaaS360AppUtils.getAvengerSheetsAppSignature()).toByteArray();
            appsList[5] = new AfwAppEnterpriseAppInfo("com.google.android.apps.docs.editors.work.slides",slideSign);

            // If whitelisting throws, the error is only logged, and provisioning is still finished
            // in the next block.
            policyManager.addEnterpriseAppSignatureToWhitelist(appsList);
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while adding " + "com.google.android.apps.work.pim.v14" +
                    " to whitelist " + e.getErrorCode());
        }


        try {
            // The filled array is passed when its first slot was set. Otherwise finishProvisioning
            // receives null.
            if(appsList != null && appsList[0]!=null)
                policyManager.finishProvisioning(appsList);
            else
                policyManager.finishProvisioning(null);
            // The stored email password is removed only after finishProvisioning succeeds. On
            // failure the password stays stored and the enrollment is marked failed.
            DeviceUtils.deletePreference("dpc.activesync.emailPassword");
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception onWorkAccountConfigurationCompleted " +e.getErrorCode());
            onConfigurationFailed(e.getErrorCode());
        }
    }

    /**
     * Checks only that the PIM package is installed, not that an email account was pushed to it.
     */
    public boolean isPimAppConfigured() {
        return  DeviceUtils.isAppInstalled("com.google.android.apps.work.pim.v14");
    }

    /**
     * Sets enrollment state to the string "18" first, then stores the message derived from the
     * error code for the DpcStateManager.
     */
    public void onConfigurationFailed(int errorCode) {
        Logger3.info(TAG, "Changing enrollment state to 18 Avenger configuration failed");
        ControlApplication.getInstance().getSyncScheduler().setEnrollmentState("18");
        reportEnrollmentError(errorCode);
    }

    private void reportEnrollmentError(int errorCode) {
        String message = getEnrollmentMessage(errorCode);
        application.getDpcStateManager().setConfigurationError(message);
    }

    /**
     * Returns null when the registry has no primary state. getAndroidWorkPolicy may also give
     * null, which is why every caller checks the result.
     */
    private CorporatePolicy getDpcPolicy() {
        DevicePolicies devicePolicySet = application.getDeviceRegistry().getPrimaryState();
        if(devicePolicySet == null) {
            Logger3.error(TAG, "Device policies are null, unable to get DPC policy");
            return null;
        }

        return devicePolicySet.getAndroidWorkPolicy();
    }

    /**
     * Writes only when the target differs from the current flag. A failed read yields -1, so for
     * any target other than -1 the setter is still attempted.
     */
    private void applyContactSharing(int contactSharingFlag) {
        try {
            if (contactSharingFlag != getContactSharingPolicy()) {
                policyManager.setContactSharingPolicy(contactSharingFlag);
            }
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while setContactSharingPolicy : " + e.getErrorCode());
        }
    }

    /**
     * Falls back to -1 when the read throws, so a failed read never matches a real target.
     */
    private int getContactSharingPolicy() {
        int contactSharingFlag = -1;
        try {
            contactSharingFlag = policyManager.getContactSharingPolicy();
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while getContactSharingPolicy : " + e.getErrorCode());
        }
        return contactSharingFlag;
    }

    /**
     * Same compare-then-write rule as contact sharing. A failed read of -1 makes the setter run
     * for any other flag.
     */
    private void applyCopyPastePolicy(int copyPastePolicyFlag) {
        try {
            if (copyPastePolicyFlag != getCopyPastePolicy()) {
                policyManager.setCopyPastePolicy(copyPastePolicyFlag);
            }
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while setCopyPastePolicy : " + e.getErrorCode());
        }
    }

    private int getCopyPastePolicy() {
        int copyPastePolicyFlag = -1;
        try {
            copyPastePolicyFlag = policyManager.getCopyPastePolicy();
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while getCopyPastePolicy : " + e.getErrorCode());
        }
        return copyPastePolicyFlag;
    }

    /**
     * A failed read reports false. A target of false then counts as already applied and is not
     * written, while a target of true is written.
     */
    private void applyScreenshotPolicy(boolean screenshotEnabled) {
        try {
            if (screenshotEnabled != getScreenshotsEnabled()) {
                policyManager.setScreenshotsEnabled(screenshotEnabled);
            }
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while setScreenshotEnabled : " + e.getErrorCode());
        }
    }

    private boolean getScreenshotsEnabled() {
        boolean screenShotEnabled = false;
        try {
            screenShotEnabled = policyManager.getScreenshotsEnabled();
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while getScreenshotEnabled : " + e.getErrorCode());
        }
        return screenShotEnabled;
    }

    /**
     * Compare-then-write for the notification flag. A failed read of -1 forces the write attempt.
     */
    private void applyNotificationPolicy(int notificationPolicyFlag) {
        try {
            if (notificationPolicyFlag != getNotificationPolicy()) {
                policyManager.setNotificationPolicy(notificationPolicyFlag);
            }
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while setNotificationPolicy : " + e.getErrorCode());
        }
    }

    private int getNotificationPolicy() {
        int notificationPolicy = -1;
        try {
            notificationPolicy = policyManager.getNotificationPolicy();
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while getNotificationPolicy : " + e.getErrorCode());
        }
        return notificationPolicy;
    }

    /**
     * Days become milliseconds in long arithmetic because of 24L. For example, 30 days gives 30 ×
     * 86,400,000 = 2,592,000,000 ms, which is too big for an int. An input of -1111111111 skips
     * the setting entirely.
     */
    private void applyPasswordExpiration(int passworExpirationountInDays) {
        long timeOutInMiliSeconds = passworExpirationountInDays * 24L * 60 * 60 * 1000;
        if (passworExpirationountInDays != -1111111111) {
            try {
                if (getPasswordExpirationTimeout() != timeOutInMiliSeconds) {
                    policyManager.setPasswordExpirationTimeout(timeOutInMiliSeconds);
                }
            } catch (AfwAppPolicyManagerException e) {
                Logger3.error(TAG, e, "Exception while setPasswordExpirationTimeout : " + e.getErrorCode());
            }
        }
    }

    /**
     * Returns -1 when the read fails, so any real timeout is then treated as a change and written.
     */
    private long getPasswordExpirationTimeout() {
        long password = -1;
        try {
            password = policyManager.getPasswordExpirationTimeout();
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while getPasswordExpirationTimeout : " + e.getErrorCode());
        }
        return password;
    }

    /**
     * An input of -1111111111 leaves the wipe threshold untouched. Because && short-circuits, the
     * current value is read only for other inputs.
     */
    private void applyMaxFailedPasswords(int maxFailedPasswordCount) {
        try {
            if (maxFailedPasswordCount != -1111111111
                    && getMaxFailedPasswords() != maxFailedPasswordCount) {
                policyManager.setMaximumFailedPasswordsForWipe(maxFailedPasswordCount);
            }
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while setMaximumFailedPasswordsForWipe : " + e.getErrorCode());
        }
    }

    private int getMaxFailedPasswords() {
        int maxFailedPassWord = -1;
        try {
            maxFailedPassWord = policyManager.getMaximumFailedPasswordsForWipe();
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while getMaximumFailedPasswordsForWipe : " + e.getErrorCode());
        }
        return maxFailedPassWord;
    }

    /**
     * Seconds become milliseconds: 300 s becomes 300,000 ms, which is compared with the manager's
     * current value before any write. An input of -1111111111 skips the setting.
     */
    private void applyMaxTimeToLock(int mxAutoLockTime) {
        long mxAutoLockTimeinMiliSeconds = mxAutoLockTime * 1000;
        if (mxAutoLockTime != -1111111111) {
            try {
                if (getMaxTimeToLock() != mxAutoLockTimeinMiliSeconds) {
                    policyManager.setMaximumTimeToLock(mxAutoLockTimeinMiliSeconds);
                }
            } catch (AfwAppPolicyManagerException e) {
                Logger3.error(TAG, e, "Exception while setMaximumTimeToLock : " + e.getErrorCode());
            }
        }
    }

    /**
     * Returns -1 when the read fails, so any real lock time is then written.
     */
    private long getMaxTimeToLock() {
        long maxTimeToLock = -1;
        try {
            maxTimeToLock = policyManager.getMaximumTimeToLock();
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while getMaximumTimeToLock : " + e.getErrorCode());
        }
        return maxTimeToLock;
    }

    /**
     * Same skip-and-compare rule as the other integer settings. An input of -1111111111, or a
     * current history length equal to the input, means no write.
     */
    private void applyPasswordHistory(int historyPeriod) {
        try {
            if (historyPeriod != -1111111111
                    && getPasswordHistoryLength() != historyPeriod) {
                policyManager.setPasswordHistoryLength(historyPeriod);
            }
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while setPasswordHistory : " + e.getErrorCode());
        }
    }

    private int getPasswordHistoryLength() {
        int passwordHistoryLength = -1;
        try {
            passwordHistoryLength = policyManager.getPasswordHistoryLength();
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while getPasswordHistory : " + e.getErrorCode());
        }
        return passwordHistoryLength;
    }

    /**
     * Returns true only when a new minimum length was written. A skipped, unchanged or failed
     * write returns false, so none of these can trigger the password prompt.
     */
    private boolean applyMinPasswordLength(int minPasswordLength) {
        try {
            if (minPasswordLength != -1111111111
                    && getPasswordMinimumLength() != minPasswordLength) {
                policyManager.setPasswordMinimumLength(minPasswordLength);
                return  true;
            }
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while setPasswordMinimumLength : " + e.getErrorCode());
        }
        return false;
    }

    private int getPasswordMinimumLength() {
        int passwordMinimumLength = -1;
        try {
            passwordMinimumLength = policyManager.getPasswordMinimumLength();
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while getPasswordMinimumLength : " + e.getErrorCode());
        }
        return passwordMinimumLength;
    }

    /**
     * Unlike the length, quality has no skip value. It is always compared, written on a
     * difference, and reported as changed only after a successful write.
     */
    private boolean applyPasswordQuality(int passwordQualityFlag) {
        try {
            if (getPasswordQuality() != passwordQualityFlag) {
                policyManager.setPasswordQuality(passwordQualityFlag);
                return  true;
            }
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while setPasswordQuality : " + e.getErrorCode());
        }
        return false;
    }

    private int getPasswordQuality() {
        int passwordQuality = -1;
        try {
            passwordQuality = policyManager.getPasswordQuality();
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while getPasswordQuality : " + e.getErrorCode());
        }
        return passwordQuality;
    }

    /**
     * Asks Avenger to prompt the user for a new password. A failure is logged and leaves the
     * already applied policies in place.
     */
    private void promptNewPassword() {
        try {
            policyManager.promptForNewPassword();
        } catch (AfwAppPolicyManagerException e) {
            Logger3.error(TAG, e, "Exception while promptForNewPassword : " + e.getErrorCode());
        }
    }

    /**
     * Maps the server complexity to a DevicePolicyManager quality. Any value outside the four
     * named cases becomes PASSWORD_QUALITY_SOMETHING, and a null argument throws
     * NullPointerException from the switch.
     */
    private static int toPasswordQualityFlag(PasscodeComplexity minComplexity) {
        int passwordQuality;
        switch (minComplexity) {
            case ALPHANUMERIC:
                passwordQuality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
                break;
            case ALPHABETIC:
                passwordQuality = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
                break;
            case NUMERIC:
                passwordQuality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
                break;
            case COMPLEX:
                passwordQuality = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
                break;
            default:
                passwordQuality = DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
        }
        return  passwordQuality;
    }

    private static int toCopyPasteFlag(ShareScope shareScope) {
        int copyPasteFlag;
        switch (shareScope) {
            case WITHIN_WORK_PROFILE:
                copyPasteFlag = AfwAppPolicyManager.COPY_PASTE_WITHIN_PROFILE;
                break;
            default:
                copyPasteFlag = AfwAppPolicyManager.COPY_PASTE_ALLOW;
        }
        return  copyPasteFlag;
    }

    /**
     * YES and any unlisted value map to CONTACTS_SHARING_ALLOW, ONLY_NAME_AND_NUMBER maps to the
     * name-and-number flag, and NO maps to disallow.
     */
    private static int toContactSharingFlag(ContactVisibility contactSharingSetting) {
        int flag;
        switch (contactSharingSetting) {
            case YES:
                flag = AfwAppPolicyManager.CONTACTS_SHARING_ALLOW;
                break;
            case ONLY_NAME_AND_NUMBER:
                flag = AfwAppPolicyManager.CONTACTS_SHARING_NAME_AND_NUMBER;
                break;
            case NO:
                flag = AfwAppPolicyManager.CONTACTS_SHARING_DISALLOW;
                break;
            default:
                flag = AfwAppPolicyManager.CONTACTS_SHARING_ALLOW;
        }

        return flag;
    }

    /**
     * Maps true to NOTIFICATION_FULL and false to NOTIFICATION_REDACT. applyRestrictionsPolicy
     * uses it for the notification setting.
     */
    private static int toScreenshotFlag(boolean isScreenshotEnabled) {
        return isScreenshotEnabled ? AfwAppPolicyManager.NOTIFICATION_FULL : AfwAppPolicyManager.NOTIFICATION_REDACT;
    }

    /**
     * Turns a manager error code into a localized message. Codes -1 and 5 share the
     * already-configured text, 4 gives the in-progress text, and anything else gives the generic
     * failure.
     */
    private String getEnrollmentMessage(int errorCode) {
        String enrollmentMessage;
        switch (errorCode) {
            // For -3, the duplicate-account text is filled with the stored email address through
            // String.format.
            case -3:
                enrollmentMessage = String.format(application.getString(StringResources4.dpc_avenger_configuration_failed_duplicate_account),
                        DeviceUtils.getStringPreference("EmailAddress"));
                break;
            case -1:
            case 5:
                enrollmentMessage = application.getString(StringResources4.dpc_avenger_already_configured);
                break;
            case 4:
                enrollmentMessage = application.getString(StringResources4.dpc_avenger_configuration_inprogress);
                break;
            default:
                enrollmentMessage = application.getString(StringResources4.dpc_avenger_configuration_failed);
        }
        return enrollmentMessage;
    }

     /**
      * Reapplies the ActiveSync account from the current policy, carrying the given certificate
      * into the PIM restrictions, or clears the account when the policy has none.
      */
     public void updateActiveSyncCertificate(boolean simplePolicyRefresh, UserCert cert) {

        // A full refresh (simplePolicyRefresh false) requires ActiveSync to be at
        // CONFIGURATION_SUCCESS already. A simple refresh, as sent by updateCertificate, always
        // continues.
        if (!simplePolicyRefresh && !application.getSyncScheduler().getActiveSyncConfigurationStatus().equals(ConfigStatus.CONFIGURATION_SUCCESS)) {
            Logger3.info(TAG, "Activesync is not yet configured, so skip configuring");
            return;
        }

        SecureEmailAccount emailAccount = null;
        CorporatePolicy dpcPolicy = getDpcPolicy();
        if(dpcPolicy == null) {
            Logger3.info(TAG, "DPC policy is null");
            return;
        }

        emailAccount = dpcPolicy.getActiveSyncConfig();
        // With no account in the policy, the PIM restrictions are replaced by the empty email
        // bundle and the status preference is deleted.
        if (emailAccount == null) {
            Logger3.info(TAG, "ActiveSyncConfiguration is null, so clear activesync configuration");
            applyAppRestrictions("com.google.android.apps.work.pim.v14", AppConfigBundles.emptyEmailBundle());
            DeviceUtils.deletePreference("dpc.activesync.configurationStatus");
        } else {
            // simplePolicyRefresh becomes configureApp. A simple refresh therefore also resets the
            // status, schedules the check and relaunches the PIM app.
            configureEmailApp(emailAccount, simplePolicyRefresh, cert);
        }
    }

    /**
     * Never pushes a new account. It only clears the PIM restrictions and the status preference
     * when the policy has no account or its account differs from the saved configuration, and it
     * leaves an unchanged configuration alone.
     */
    public void refreshEmailConfiguration() {
        SecureEmailAccount emailAccount = null;
        CorporatePolicy dpcPolicy = getDpcPolicy();
        if(dpcPolicy == null) {
            Logger3.info(TAG, "DPC policy is null, cannot apply policy");
            return;
        }

        emailAccount = dpcPolicy.getActiveSyncConfig();
        if (emailAccount == null) {
            applyAppRestrictions("com.google.android.apps.work.pim.v14", AppConfigBundles.emptyEmailBundle());
            DeviceUtils.deletePreference("dpc.activesync.configurationStatus");
        } else if(!AppConfigBundles.isEmailConfigUnchanged(emailAccount)){
            Logger3.info(TAG, "Email configuration is changed in the policy, so clear email configuration");
            applyAppRestrictions("com.google.android.apps.work.pim.v14", AppConfigBundles.emptyEmailBundle());
            DeviceUtils.deletePreference("dpc.activesync.configurationStatus");
        }
    }

    /**
     * Clears the email restrictions only while the current policy still holds an account. With no
     * account, nothing is sent and the preference is kept.
     */
    public void wipeEmailConfiguration() {
        CorporatePolicy dpcPolicy = getDpcPolicy();
        if(dpcPolicy == null) {
            Logger3.info(TAG, "DPC policy is null, cannot wipe policy");
            return;
        }
        SecureEmailAccount emailAccount = dpcPolicy.getActiveSyncConfig();
        if(emailAccount != null) {
            applyAppRestrictions("com.google.android.apps.work.pim.v14", AppConfigBundles.emptyEmailBundle());
            DeviceUtils.deletePreference("dpc.activesync.configurationStatus");
        }
    }

    /**
     * The certificate update runs only when dpc.activesync.emailconfigurationDetails holds an int
     * other than -1111111111. It then runs as a simple refresh, which skips the success-status
     * check.
     */
    public void updateCertificate(UserCert userCert) {
        PreferenceStore2 session = application.getAccountService().getSession();
        int emailConfigStatus  = session.getInt("dpc.activesync.emailconfigurationDetails");

        // check if the email is configured before trying to update the certificate
        if (emailConfigStatus != -1111111111) {
            updateActiveSyncCertificate(true, userCert);
        } else {
            Logger3.info(TAG, "DPC email is not yet configured, so skip updating the cert");
        }
    }

    /**
     * Changes the passcode of the Avenger.
     *
     * @param newPasscode
     * @return true if the passcode is changed else false. If the passcode is
     *         changed Avenger device will be locked explicitly
     */
    public boolean changePasscode(String newPasscode) {
        // status stays false if resetPassword throws. Any Exception is caught and logged as a
        // warning rather than passed to the caller.
        boolean status = false;

        try {
            status = policyManager.resetPassword(newPasscode);

            if (status) {
                Logger3.info(TAG, "Successfully changed the Avenger passcode");
                // The lock runs only after a successful reset. Its own errors are logged inside
                // lockAvenger and do not change the returned true.
                lockAvenger();
            } else {
                Logger3.info(TAG, "Failed to change the Avenger passcode");
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
        return status;

    }
}
