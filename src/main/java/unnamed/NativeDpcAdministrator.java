/*
 * Connects the agent to the platform's own device-owner and managed-profile admin features. The
 * constructor picks a device-owner or profile-owner DpcPolicyManager once, and nearly every method
 * forwards to it, so behaviour depends on that choice. Policy application combines two stored
 * policy sets and returns the settings left unenforced. Google account verification and creation
 * send web-service requests whose finished tickets are turned into service intents; the matching
 * on-result methods later pass those intents to the application's tertiary UI handler under
 * distinct message codes. It also reads the Android ID from the Google services content provider
 * and maps a stored ActiveSync status to its enum.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCNativeServiceIntentHandler;
import com.zalrenex.maas360.android.control.ui.DPCEmailCredsActivity;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfiguration;
import com.zalrenex.maas360.android.webservices.resources.v10.user.dpc.CreateGoogleAccount;
import com.zalrenex.maas360.android.webservices.resources.v10.user.dpc.VerifyGoogleUser;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Agent class used for communicating with native DPC
 */
public class NativeDpcAdministrator extends PendingRetryScheduler implements ProvisioningListener {
    static final String TAG = NativeDpcAdministrator.class.getSimpleName();

    /**
     * Fixed for the life of this object; a change in device-owner status after construction is not
     * picked up.
     */
    private DpcPolicyManager policyManager;

    public NativeDpcAdministrator() {
        // Device-owner status is checked only here, once.
        if (DeviceUtils.isDeviceOwner()) {
            policyManager = new DeviceOwnerPolicy(application);
        } else {
            policyManager = new ProfileOwnerPolicy(application);
        }
    }

    @Override
    public boolean isConfigured() {
        // Both policy getters below return null while this reports false.
        return policyManager.isDeviceOwnerActive();
    }

    @Override
    public Intent getProvisioningIntent() {
        return policyManager.createProvisionIntent();
    }

    /**
     * Takes the Android Work group from the MDM policy set; returns null when not configured or
     * when the set is missing.
     */
    private CorporatePolicy getAfwPolicy() {
        CorporatePolicy dpcPolicyGroup = null;
        if (!isConfigured()) {
            Logger3.info(TAG, "Native AFW not configured, cannot apply policies.");
        } else {
            DevicePolicies policySet = application.getPolicyRepository().getMdmPolicySet();
            if (policySet != null) {
                dpcPolicyGroup = policySet.getAndroidWorkPolicy();
            }
        }
        return dpcPolicyGroup;
    }

    /**
     * Same as getAfwPolicy, but reads the DPC policy set, so the two groups come from different
     * sets.
     */
    private CorporatePolicy getDpcPolicy() {
        CorporatePolicy dpcPolicyGroup = null;
        if (!isConfigured()) {
            Logger3.info(TAG, "Native AFW not configured, cannot apply policies.");
        } else {
            DevicePolicies policySet = application.getPolicyRepository().getDpcPolicySet();
            if (policySet != null) {
                dpcPolicyGroup = policySet.getAndroidWorkPolicy();
            }
        }
        return dpcPolicyGroup;
    }

    @Override
    public boolean isDeviceSupported() {
        boolean deviceSupport = false;

        // Support depends only on the managed-users system feature, not on the SDK level.
        if (application.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_MANAGED_USERS)) {
            deviceSupport = true;
        }

        if (deviceSupport) {
            Logger3.debug(TAG, "Device supports Native DPC");
        } else {
            Logger3.debug(TAG, "Device doesn't support Native DPC");
        }

        return deviceSupport;
    }

    @Override
    public boolean isSupported() {
        return isDeviceSupported();
    }

    @Override
    public boolean needsConfiguration() {
        return (isDeviceSupported() && !isConfigured()) ? true : false;
    }

    @Override
    public ArrayList<UIPolicyParam> applyPolicies() {
        // Only the MDM group decides whether anything is applied; the DPC group is passed along
        // even when it is null. The unenforced list is returned in both cases, so callers receive
        // it even when no policy was applied.
        CorporatePolicy dpcPolicyGroup = getAfwPolicy();
        CorporatePolicy dpcWorkPolicy = getDpcPolicy();
        if (dpcPolicyGroup != null) {
            policyManager.applyPolicy(dpcPolicyGroup, dpcWorkPolicy);
        } else {
            Logger3.info(TAG, "DPC policy is null, cannot apply policy");
        }
        return policyManager.getUnenforcedParams();
    }

    @Override
    public List<UIPolicyParam> getPolicyParams() {
        return policyManager.getEnforcedParams();
    }

    @Override
    public void clearPolicies() {
        policyManager.resetCorpSettings();
    }

    @Override
    public boolean isActiveSyncEnabled() {
        return policyManager.isPimAppEnabled();
    }

    @Override
    public boolean isProvisioned() {
        return policyManager.hasGoogleAccount();
    }

    @Override
    public void startProvisioning() {
        policyManager.enableProfile();
    }

    @Override
    public void removeProfile() {
        policyManager.refreshPolicy();
    }


    @Override
    public void verifyGoogleUser() {
        Logger3.info(TAG, "Starting Verify Google User webservice");
        // Responses arrive asynchronously: the ticket bus calls the annotated method on the
        // anonymous subscriber, and only the FINISHED status is acted on, so other statuses are
        // ignored.
        final ComponentFactory reportHandler = ContainerContext.getInstance().getReportHandler();
        final PreferenceStore2 store = application.getAccountService().getPreferenceStore();
        // Both values come from the account preference store; the email identifies the user being
        // verified.
        String billingId = store.getString("BILLING_ID");

        String emailAddr = store.getString("EmailAddress");
        VerifyGoogleUser verifyGoogleUser = new VerifyGoogleUser(emailAddr);
        verifyGoogleUser.setBillingId(billingId);
        RequestBuilder<VerifyGoogleUser> reqBuilder = new RequestBuilder<VerifyGoogleUser>();
        // The request is passed through RequestBuilder before sending, and the returned object
        // replaces the original.
        verifyGoogleUser = reqBuilder.build(verifyGoogleUser);
        final Ticket ticket = reportHandler.getWebServicesClient().verifyGoogleUser(verifyGoogleUser);

        reportHandler.getTicketEventBus().subscribe(ticket, new Object() {
            @SuppressWarnings("unused")
            @SubscribeForTicketEvents
            public void subscribeForTicketEvent(Ticket tkt, TicketStatus status) {
                if (status == TicketStatus.FINISHED) {
                    TicketResult result = reportHandler.getTicketResultDatastore().getResult(tkt);

                    // A missing result and a failed or empty resource both end in the same failure
                    // broadcast; the HTTP status code is logged only when a resource is present.
                    if (result == null) {
                        Logger3.error(TAG, "Verify Google User : No result for ticket in TicketResultDatastore");
                        DPCNativeServiceIntentHandler.sendVerifyGoogleUserFailed();
                    } else {
                        VerifyGoogleUser googleUser = (VerifyGoogleUser) result.getResource();
                        if (googleUser == null || !googleUser.isRequestSuccessful()) {
                            if (googleUser != null) {
                                Logger3.error(TAG, "Verify Google User failed, HTTP status code:" + googleUser.getStatusCode());
                            }
                            DPCNativeServiceIntentHandler.sendVerifyGoogleUserFailed();
                            Logger3.error(TAG, "Verify Google User : Request for verify Google User did not succeed");
                        } else {
                            Logger3.info(TAG, "Verify Google User : Request for verify Google User succeed");
                            // On success, the status code and first name travel as extras in a
                            // service intent, which is later handed to onVerifyGoogleUserResult.
                            Intent verifyUserResultintent = DPCNativeServiceIntentHandler.createVerifyGoogleUserSuccessIntent();
                            verifyUserResultintent.putExtra("dpc.native.verifyGoogleUserStatusCode", googleUser.getStatusCode());
                            verifyUserResultintent.putExtra("dpc.native.verifyGoogleUserFirstName", googleUser.getFirstName());
                            application.startService(verifyUserResultintent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onVerifyGoogleUserResult(Intent intent) {
        // With no tertiary handler, the result is only logged and dropped.
        Handler dpcUIHandler = application.getTertiaryHandler();

        if (dpcUIHandler == null) {
            Logger3.error(TAG, "Google Account Verifier UI handler is null, so not sending message to  activity");
        } else {
            Message message = dpcUIHandler.obtainMessage(1, intent);
            // dispatchMessage runs the handler's callback at once on the calling thread instead of
            // queuing the message on the handler's looper; code 1 carries the intent as obj.
            dpcUIHandler.dispatchMessage(message);
        }
    }

    @Override
    public void createGoogleAccount(Intent i) {
        Logger3.info(TAG, "Starting create Google account webservice");
        final ComponentFactory reportHandler = ContainerContext.getInstance().getReportHandler();
        String billingId = application.getAccountService().getPreferenceStore().getString("BILLING_ID");

        String firstName = i.getStringExtra("dpc.native.firstName");
        String lastName = i.getStringExtra("dpc.native.lastName");
        String emailId = i.getStringExtra("dpc.native.emailId");
        String passwd = i.getStringExtra("dpc.native.passcode");

        CreateGoogleAccount createGoogleAccount;
        // TextUtils.isEmpty treats null and the empty string alike, so if either name is missing
        // only the email and password are sent.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            createGoogleAccount = new CreateGoogleAccount(emailId, passwd);
        } else {
            createGoogleAccount = new CreateGoogleAccount(firstName, lastName, emailId, passwd);
        }
        createGoogleAccount.setBillingId(billingId);
        RequestBuilder<CreateGoogleAccount> reqBuilder = new RequestBuilder<CreateGoogleAccount>();
        createGoogleAccount = reqBuilder.build(createGoogleAccount);
        final Ticket ticket = reportHandler.getWebServicesClient().createGoogleAccount(createGoogleAccount);

        reportHandler.getTicketEventBus().subscribe(ticket, new Object() {
            @SuppressWarnings("unused")
            @SubscribeForTicketEvents
            public void subscribeForTicketEvent(Ticket tkt, TicketStatus status) {
                if (status == TicketStatus.FINISHED) {
                    TicketResult result = reportHandler.getTicketResultDatastore().getResult(tkt);

                    if (result == null) {
                        Logger3.error(TAG, "Create Google User : No result for ticket in TicketResultDatastore");
                        DPCNativeServiceIntentHandler.sendCreateGoogleAccountFailed();
                    } else {
                        CreateGoogleAccount googleUser = (CreateGoogleAccount) result.getResource();
                        // Same failure handling as in verifyGoogleUser; a successful request can
                        // still carry a rejection status, which is checked next.
                        if (googleUser == null || !googleUser.isRequestSuccessful()) {
                            if (googleUser != null) {
                                Logger3.error(TAG, "Create Google User failed, HTTP status code:" + googleUser.getStatusCode());
                            }
                            DPCNativeServiceIntentHandler.sendCreateGoogleAccountFailed();
                            Logger3.error(TAG, "Create Google User : Request for Create Google User did not succeed");
                        } else {
                            int statusCode = googleUser.getStatusCode();
                            String errorDesc = googleUser.getErrorDesc();
                            // 2005: the password was rejected
                            if (statusCode == 2005) {
                                Logger3.info(TAG, "Create Google User failed due to ", errorDesc);
                                Intent createGAccIntent = DPCNativeServiceIntentHandler.createCreateGoogleAccountFailedIntent();
                                createGAccIntent.putExtra("dpc.native.createGoogleAccountInvalidPassword", true);
                                application.startService(createGAccIntent);
                            } else {
                                Logger3.info(TAG, "Create Google User : Request for Create Google User succeed");
                                Intent createGAccIntent = DPCNativeServiceIntentHandler.createCreateGoogleAccountSuccessIntent();
                                // The success intent carries the boolean isCreated result under
                                // this key, not the numeric status code.
                                createGAccIntent.putExtra("dpc.native.createGoogleAccountStatusCode", googleUser.isCreated());
                                application.startService(createGAccIntent);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreateGoogleAccountResult(Intent i) {
        Handler dpcUIHandler = application.getTertiaryHandler();

        if (dpcUIHandler == null) {
            Logger3.error(TAG, "Google Account Verifier UI handler is null, so not sending message to  activity");
        } else {
            // Codes in this group: 3 carries the result intent, 2 reports a failed request, and 4
            // or 5 report a failed creation depending on the invalid-password flag.
            Message message = dpcUIHandler.obtainMessage(3, i);
            dpcUIHandler.dispatchMessage(message);
        }
    }

    @Override
    public void onCreateGoogleAccountRequestFailed() {
        Handler dpcUIHandler = application.getTertiaryHandler();

        if (dpcUIHandler == null) {
            Logger3.error(TAG, "Google Account Verifier UI handler is null, so not sending message to  activity");
        } else {
            Message message = dpcUIHandler.obtainMessage(2);
            dpcUIHandler.dispatchMessage(message);
        }
    }

    @Override
    public void onCreateGoogleAccountFailed(Intent intent) {
        Handler dpcUIHandler = application.getTertiaryHandler();

        if (dpcUIHandler == null) {
            Logger3.error(TAG, "Google Account Verifier UI handler is null, so not sending message to  activity");
        } else {
            // Reads the flag set in the 2005 branch of createGoogleAccount; an intent without it
            // defaults to false and sends code 4, and with it sends code 5.
            boolean wrongPasswd = intent.getBooleanExtra("dpc.native.createGoogleAccountInvalidPassword", false);
            if (wrongPasswd) {
                Message message = dpcUIHandler.obtainMessage(5);
                dpcUIHandler.dispatchMessage(message);
            } else {
                Message message = dpcUIHandler.obtainMessage(4);
                dpcUIHandler.dispatchMessage(message);
            }
        }
    }

    @Override
    public void setEnrollmentState(String state) {
        // Persists the state through the status service before logging it.
        application.getStatusService().setEnrollmentState(state);
        Logger3.info(TAG, "Enrollment state changed to : ", state);
    }


    @Override
    public String getGsfAndroidId(Context context) {
        final Uri GSERVICES = Uri.parse("content://com.google.android.gsf.gservices");
        final String ANDROID_ID = "android_id";
        final String getCriteria[] = {ANDROID_ID};
        Cursor cursor = null;
        try {

            // The provider is queried with the key as the selection argument; column 1 of the
            // first row holds the ID as a decimal string, which is turned into lower-case hex, so
            // "255" becomes "ff".
            cursor = context.getContentResolver().query(GSERVICES, null, null, getCriteria, null);
            if (cursor != null && cursor.moveToFirst()) {
                // No cursor, no row, or fewer than two columns all lead to the null return at the
                // end.
                if (cursor.getColumnCount() >= 2) {
                    String androidId = cursor.getString(1);
                    androidId = Long.toHexString(Long.parseLong(androidId));

                    return androidId;
                }

            }
        } catch (NumberFormatException e) {
            // A non-numeric value also gives null; the finally block still closes the cursor on
            // every return path.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();

        }
        return null;
    }


    /**
     * Like most methods from here to the end, this one only forwards to the policy manager, so its
     * effect is whatever the device-owner or profile-owner implementation does in the method it
     * calls; check that method rather than this method's name.
     */
    @Override
    public void configureWorkAccount() {
        policyManager.showProgrammerModeOnRevoke();
    }

    @Override
    public void removeWorkAccount() {
        policyManager.cancelProgrammerModeOnRevoke();
    }

    @Override
    public void handleActiveSync(boolean b, UserCert cert) {
        policyManager.applyActiveSyncPolicy(b, cert);
    }

    @Override
    public void showEmailCredentials() {
        Intent i = new Intent();
        i.setComponent(new ComponentName(application, DPCEmailCredsActivity.class));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(i);
    }

    @Override
    public ConfigStatus getActiveSyncConfigStatus() {
        int dpcConfigStatus = DeviceUtils.getIntPreference("dpc.activesync.configurationStatus");
        // A negative stored value maps to NOT_RELEVANT, so -1 becomes NOT_RELEVANT.ordinal()
        // before indexing the enum values; any other value is used directly as an ordinal.
        if (dpcConfigStatus < 0) {
            dpcConfigStatus = ConfigStatus.NOT_RELEVANT.ordinal();
        }
        return ConfigStatus.values()[dpcConfigStatus];
    }

    @Override
    public void setEnabled(boolean b) {
        policyManager.updateActiveSyncStatus(b);
    }

    @Override
    public String getConfigurationState() {
        return policyManager.getExchangeAccountName();
    }

    @Override
    public void refresh() {
        policyManager.refreshActiveSyncConfig();
    }

    @Override
    public boolean isLocked() {
        return policyManager.isPasswordExpiring();
    }

    @Override
    public boolean isAppAllowed(String packageName) {
        return policyManager.hasCaCertInstalled(packageName);
    }


    @Override
    public void applyAppRestrictions() {
        policyManager.installCaCerts();
    }

    @Override
    public void onPackageAdded(Intent i) {
        Uri data = i.getData();
        // Uses the same package:name URI form as other package-added handlers; only a missing URI
        // skips the call, so every other newly added package is passed to blockApp.
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        if (packageName != null) {
            policyManager.blockApp(packageName);
        }

    }

    @Override
    public boolean installKeyPair(PrivateKey key, Certificate certificate, String alias) {
        return policyManager.installKeyPair(key, certificate, alias);
    }

    @Override
    public void setApplicationRestrictions(String packageName, Bundle bundle) {
        policyManager.setAppRestrictions(packageName, bundle);
    }

    @Override
    public void applyAppConfiguration(DPCAppConfiguration dpcAppConfiguration) {
        policyManager.applyAppConfig(dpcAppConfiguration);
    }

    @Override
    public void updateApps() {
        policyManager.exitProgrammerMode();
    }

    @Override
    public void installCert(UserCert cert) {
        policyManager.updateActiveSyncCert(cert);
    }

    @Override
    public void removeCerts() {
        policyManager.checkCertIdChange();
    }

    @Override
    public void grantCertAccess(String packageName, String alias) {
        policyManager.enterProgrammerMode(packageName, alias);
    }

    @Override
    public void installApp(String appUrl, String appCrc) {
        policyManager.enterProgrammerMode(appUrl, appCrc);
    }

    @Override
    public boolean resetPassword(String newPassword) {
        // Uses the platform DevicePolicyManager held by the policy manager directly; the flag
        // stops other admins from changing the password again until the user has entered it, and
        // the platform's result is returned as is.
        return policyManager.devicePolicyManager.resetPassword(newPassword,
                DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
    }

    @Override
    public void lockDevice() {
        policyManager.lockDevice();
    }

    @Override
    public void unlockDevice() {
        policyManager.unblockWorkProfileApps();
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        return policyManager.isAppInstalled(packageName);
    }

    @Override
    public void suspend() {
        // Work-profile apps blocked here are unblocked by unlockDevice; resume calls a different
        // policy-manager method.
        policyManager.blockWorkProfileApps();
    }

    @Override
    public void resume() {
        policyManager.resumeProgrammerMode();
    }
}
