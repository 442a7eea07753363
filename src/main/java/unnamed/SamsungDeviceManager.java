/*
 * Runs device-management commands through the enterprise device APIs and makes them take turns
 * through a single queue. Callers pass a ControlCommand to checkPermission, which adds it to the
 * queue and calls processQueue. processQueue runs one command at a time, records it in
 * currentOperation, and switches on its action to pick a private handler. Each branch calls
 * startService once its work returns, which clears currentOperation and pulls the next queued
 * command, so queued commands run back to back. The constructor builds the policy helpers and
 * stores a dotted SDK version in the static sdkVersion field, and most handlers compare getName()
 * with version constants before using newer APIs. Results go out by starting intent-handler
 * services, often through applyPolicy, or as status values written to the store returned by
 * getClock().
 */
package unnamed;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceManagerIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersistentService;
import com.garravel.android.aidl.ServiceResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Implements DeviceControl, so other code reaches these helpers and the queue through that
 * interface. Several handlers call back through controlApplication.getSdkVersion(), which is typed
 * as DeviceControl, instead of reading this object's fields.
 */
public class SamsungDeviceManager extends RemoveControlCleanup implements DeviceControl {
    final private static String TAG = DeviceUtils.prefixWithClassName("SamsungDM", SamsungDeviceManager.class);
    private EnterpriseDeviceManager enterpriseDeviceManager;
    /**
     * Holds pending commands in arrival order. It is a concurrent queue, so checkPermission can
     * add to it without holding the processQueue lock.
     */
    private ConcurrentLinkedQueue<ControlCommand> operationQueue = new ConcurrentLinkedQueue<ControlCommand>();
    /**
     * Holds the command being executed, or null when idle. processQueue takes a new command only
     * while this is null, and startService resets it, so at most one command runs at a time.
     */
    ControlCommand currentOperation;
    /**
     * Stored as the result message with the COMPLETE status when uninstalling fails but wiping the
     * app data succeeds.
     */
    private static String WIPE_SUCCESS_MESSAGE = "Successfully wiped the application data";
    private ControlApplication controlApplication;
    /**
     * These helpers wrap the enterprise manager and are assigned in order by initSdk; if one
     * constructor throws, that field and every later one stay null. Each getter below returns one
     * of them, but the getter names are not the field names, so match them by return type.
     */
    public EnterpriseManagerWrapper certificatePolicy;
    public ApplicationPolicyHelper applicationPolicy;
    public CameraPolicyHelper cameraPolicy;
    public DevicePolicyHelper devicePolicy;
    public FirewallManager ipTablePolicy;
    public GenericEmailManager emailPolicy;
    public ExchangeEmailManager locationPolicy;
    public WifiPolicyHelper restrictionPolicy;
    public RoamingPhonePolicy kioskPolicy;
    public EnterprisePolicyController gpsPolicy;
    public SecurityPolicyWrapper certificateInstaller;
    public KioskModePolicy bundleHelper;
    public LockscreenOverlayHelper kioskManager;
    public KnoxPolicy2 knoxPolicy;
    /**
     * Shared by all instances. It starts at the ENTERPRISE_SDK_VERSION_99999 constant and is
     * overwritten only when setSdkVersion receives a non-empty value. Every version gate reads it
     * through getName.
     */
    public static String sdkVersion = EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_99999.version;

    /**
     * Order matters: initSdk builds the helpers first, then detectSdkVersion creates a second
     * EnterpriseDeviceManager, overwrites the field and sets the static version. Methods that use
     * enterpriseDeviceManager directly, such as installing, uninstalling, password change and VPN
     * handling, therefore use the instance from detectSdkVersion.
     */
    public SamsungDeviceManager() {
        this.controlApplication = ControlApplication.getInstance();
        initSdk();
        detectSdkVersion();
    }

    /**
     * One try covers every helper, so a single failing constructor ends the whole block with only
     * a warning logged. The getters then return null for that helper and all later ones.
     */
    void initSdk() {
        try {
            // All helpers that take a manager receive this same instance.
            enterpriseDeviceManager = new EnterpriseDeviceManager(ControlApplication.getInstance());

            certificatePolicy = new EnterpriseManagerWrapper(enterpriseDeviceManager);

            applicationPolicy = new ApplicationPolicyHelper(enterpriseDeviceManager);

            cameraPolicy = new CameraPolicyHelper(this.enterpriseDeviceManager);

            devicePolicy = new DevicePolicyHelper(this.enterpriseDeviceManager);

            ipTablePolicy = new FirewallManager(this.enterpriseDeviceManager);

            emailPolicy = new GenericEmailManager(this.enterpriseDeviceManager);

            locationPolicy = new ExchangeEmailManager(this.enterpriseDeviceManager);

            restrictionPolicy = new WifiPolicyHelper(this.enterpriseDeviceManager);

            kioskPolicy = new RoamingPhonePolicy(this.enterpriseDeviceManager);

            gpsPolicy = new EnterprisePolicyController(this.enterpriseDeviceManager);

            certificateInstaller = new SecurityPolicyWrapper(this.enterpriseDeviceManager);

            // KioskModePolicy and LockscreenOverlayHelper need no manager, but they are still left
            // null if an earlier constructor in the block throws.
            bundleHelper = new KioskModePolicy();

            kioskManager = new LockscreenOverlayHelper();

            knoxPolicy = new KnoxPolicy2(this.enterpriseDeviceManager);

            // Logged only after every helper has been built.
            Logger3.debug(TAG, "Samsung Enterprise SDK supported");
        } catch (Exception exception) {
            Logger3.warn(TAG, exception, "Samsung Enterprise SDK not supported");
        }
    }


    /**
     * Returns the ApplicationPolicyHelper. lock, unlock and startApplication use it directly,
     * while the block and blacklist handlers fetch a policy manager through
     * controlApplication.getSdkVersion().
     */
    @Override
    public ApplicationPolicyHelper getPolicyManager() {
        return applicationPolicy;
    }

    @Override
    public CameraPolicyHelper getDeviceAdmin() {
        return cameraPolicy;
    }

    @Override
    public DevicePolicyHelper getRestrictions() {
        return devicePolicy;
    }

    /**
     * Returns the FirewallManager whose rules removeIpTable clears.
     */
    @Override
    public FirewallManager getKnox() {
        return ipTablePolicy;
    }

    /**
     * Returns the GenericEmailManager, which disable and wipe query for Exchange and generic
     * account ids.
     */
    @Override
    public GenericEmailManager getAppControl() {
        return emailPolicy;
    }

    @Override
    public ExchangeEmailManager getCertificates() {
        return locationPolicy;
    }

    @Override
    public WifiPolicyHelper getNetwork() {
        return restrictionPolicy;
    }

    @Override
    public RoamingPhonePolicy getWifi() {
        return kioskPolicy;
    }

    /**
     * Returns the EnterprisePolicyController that startGps and stopGps use to read and switch GPS.
     */
    @Override
    public EnterprisePolicyController getBluetooth() {
        return gpsPolicy;
    }

    /**
     * Returns the SecurityPolicyWrapper. The certificate checks, the credential-storage status and
     * the admin-removal switches are reached through this getter on
     * controlApplication.getSdkVersion().
     */
    @Override
    public SecurityPolicyWrapper getLocation() {
        return certificateInstaller;
    }

    @Override
    public KioskModePolicy getSecurity() {
        return bundleHelper;
    }

    @Override
    public KnoxPolicy2 getStorage() {
        return knoxPolicy;
    }

    /**
     * Adds the command to the queue and then tries to run the queue. It returns false only when
     * adding fails; a null command fails at the log's field access. A throw during processing is
     * logged but still returns true, because the command is already queued. If another command is
     * in flight, the call returns right after queueing, and the command runs later from
     * startService.
     */
    @Override
    public boolean checkPermission(final ControlCommand command) {
        boolean result = true;
        try {
            Logger3.debug(TAG, "Added op to queue " + command.action);
            operationQueue.add(command);
        } catch (final Exception e) {
            result = false;
            Logger3.error(TAG, e, "Null operation object");
            return result;
        }
        try {
            processQueue();
        } catch (final Exception e) {
            Logger3.error(TAG, e, "Null operation object");
        }
        return result;
    }

    /**
     * Synchronized so that two threads cannot both see currentOperation as null and start commands
     * together. The handler's call to startService re-enters this method on the same thread, which
     * the reentrant lock allows. As a result, a backlog of queued commands drains as a chain of
     * nested calls.
     */
    private synchronized void processQueue() {
        if (currentOperation == null) {
            // poll returns null when the queue is empty; that case only logs.
            final ControlCommand cmd = operationQueue.poll();
            if (cmd != null) {
                Logger3.debug(TAG, "Removed op from queue " + cmd.action);
                currentOperation = cmd;
                // Holds the command object's monitor while its handler runs, so any code that
                // synchronizes on the same ControlCommand waits until the handler returns.
                synchronized (currentOperation) {
                    Logger3.info(TAG, "Executing " + cmd.action);
                    switch (cmd.action) {
                        case INSTALL_APP:
                            // Most actions expect a Bundle in extras; a different extras type
                            // throws a ClassCastException from the cast before the handler is
                            // entered.
                            installPackage((Bundle) cmd.extras);
                            break;
                        case UNINSTALL_APP:
                            uninstallPackage((Bundle) cmd.extras);
                            break;
                        case CLEANUP_ON_REMOVEMDMCONTROL_COMPLETE:
                            sendCleanupCompleteIntent();
                            break;
                        case CHANGE_EMAIL_PASSWORD:
                            changeEmailPassword();
                            break;

                        case CONFIGURE_VPN:
                            configureVpn((Bundle) cmd.extras);
                            break;
                        case DELETE_VPN:
                            deleteVpn((Bundle) cmd.extras);
                            break;
                        case BLOCK_APP:
                            blockApps((Bundle) cmd.extras);
                            break;
                        case UNBLOCK_APP:
                            unblockApps((Bundle) cmd.extras);
                            break;
                        case BLACKLIST_APP:
                            blacklistApps((Bundle) cmd.extras);
                            break;
                        case REMOVE_BLACKLIST_APP:
                            removeBlacklistApps((Bundle) cmd.extras);
                            break;
                        case REMOVE_CERTS:
                            // The two certificate-removal actions carry a List<String> of names
                            // instead of a Bundle. A null list sends removeCerts down its
                            // remove-all-configured-certs path.
                            removeCerts((List<String>) cmd.extras);
                            break;
                        case REMOVE_USER_CERTS:
                            removeUserCerts((List<String>) cmd.extras);
                            break;
                        case START_GPS:
                            startGps((Bundle) cmd.extras);
                            break;
                        case STOP_GPS:
                            stopGps();
                            break;
                        case DISABLE_REMOVE_MDM_ADMINS:
                            // These admin cases release the queue inline instead of in a finally
                            // block, so startService runs only if the preceding call returns
                            // normally.
                            controlApplication.getSdkVersion().getLocation().disableRemoveAdmin();
                            startService();
                            break;
                        case ENABLE_REMOVE_MDM_ADMINS:
                            controlApplication.getSdkVersion().getLocation().enableRemoveAdmin();
                            startService();
                            break;
                        case INSTALL_CERTS:
                            // installCertificates is public, and its finally block also calls
                            // startService.
                            installCertificates((Bundle) cmd.extras);
                            break;
                        case START_APP:
						  startApplication((Bundle) cmd.extras);
						  break;
                        case ENABLE_AND_REMOVE_MDM_ADMINS:
                            // cleanupMdmAdmins itself does not release the queue, so startService
                            // follows it here.
                            cleanupMdmAdmins();
                            startService();
                            break;
                        case REMOVE_IP_TABLE:
                            removeIpTable((Bundle) cmd.extras);
                            break;
                        // An unrecognised action does nothing except release the queue, so it
                        // cannot block the commands behind it.
                        default:
                            startService();
                            break;
                    }
                }
            } else {
                Logger3.debug(TAG, "Operation queue is empty");
            }
        } else {
            // Reached while a command is still in flight. The new command stays queued until that
            // command's handler calls startService.
            Logger3.debug(TAG, "Cannot process since queue is not empty");
        }
    }

    /**
     * Turns admin removal back on first, then asks ControlAgentIntentHandler to clean up the
     * existing device admins. The caller releases the queue afterwards.
     */
    private void cleanupMdmAdmins() {
        controlApplication.getSdkVersion().getLocation().enableRemoveAdmin();
        final Intent intent = new Intent(controlApplication, ControlAgentIntentHandler.class);
        intent.setAction("ACTION_CLEANUP_EXISTING_MAAS_DEVICE_ADMIN");
        IntentLauncher.startServiceSafely(controlApplication, intent);
    }

    @Override
    public void startService() {
        if (currentOperation != null) {
            currentOperation = null;
            if (!operationQueue.isEmpty()) {
                processQueue();
            }
        }
    }

    /**
     * Checks for the enterprise API: a non-null ApplicationPolicy means the SDK is present, and
     * getEnterpriseSdkVer names the version. If there is no policy, or the constructor or policy
     * lookup throws, the version stays unchanged. If the policy is present but reading the version
     * throws, the version falls back to 1.0. Catching Throwable means linkage errors also land in
     * the fallback.
     */
    public void detectSdkVersion() {
        boolean isEnterpriseSdk = false;

        try {
            // Replaces the manager that initSdk created, so getEnterpriseManager and the direct
            // API calls in this class use this instance.
            this.enterpriseDeviceManager = new EnterpriseDeviceManager(ControlApplication.getInstance());
            ApplicationPolicy appPolicy = enterpriseDeviceManager.getApplicationPolicy();
            isEnterpriseSdk = (appPolicy != null);
            if (!isEnterpriseSdk) {
                return;
            }

            EnterpriseDeviceManager.EnterpriseSdkVersion version = enterpriseDeviceManager.getEnterpriseSdkVer();
            // The enum name is passed to setSdkVersion, which turns it into a dotted form.
            setSdkVersion(version.toString());

            Logger3.debug(TAG, "Samsung Enterprise SDK version:" + version);
            return;
        } catch (Throwable throwable) {
            // handled by the fallback below
        }

        // Set only when the policy check succeeded before the throw. A throw from the constructor
        // leaves this false, and the version stays unchanged.
        if (isEnterpriseSdk) {
            // Enterprise SDK is present but its version could not be read
            setSdkVersion("ENTERPRISE_SDK_VERSION_1");
        }
    }

    /**
     * Removes the enum prefix, turns underscores into dots, and adds ".0" after a lone character.
     * For example, ENTERPRISE_SDK_VERSION_2_1 becomes 2.1 and ENTERPRISE_SDK_VERSION_3 becomes
     * 3.0, while a two-character result such as 10 is left as is. An empty or null input leaves
     * the previous value in place.
     */
    private static void setSdkVersion(String sdkVer) {
        Logger3.info(TAG, "Safe Enterprise sdk version from api : ", sdkVer);
        if (!TextUtils.isEmpty(sdkVer)) {
            sdkVersion = sdkVer.replace("ENTERPRISE_SDK_VERSION_", "").replace("_", ".");
            if (!TextUtils.isEmpty(sdkVersion)) {
                if(sdkVersion.length() == 1){
                    sdkVersion += ".0";
                }
                Logger3.info(TAG, "Safe Enterprise sdk version : ", sdkVersion);
            }
        }
    }

    /**
     * Returns the shared dotted version string that the version gates in this class pass to
     * DeviceUtils.compareVersions.
     */
    @Override
    public String getName() {
        return sdkVersion;
    }

    /**
     * Reads the install parameters from the bundle. Apps flagged IS_KNOX_APP go to the mode
     * provider, and all others go to installPackageWithRetry. Missing keys give null strings, 0
     * for the try count and false for the flags. The finally block releases the queue in every
     * case, including a null bundle.
     */
    private void installPackage(Bundle cmdBundle) {
        String installPackageURI, installPackageName, installPackageId, installDisplayName;
        int installTryCount;
        boolean isInstallFromUI = false;
        try {
            if (cmdBundle != null) {
                installPackageURI = cmdBundle.getString("INSTALL_PACKAGE_URI");
                installPackageName = cmdBundle.getString("INSTALL_PACKAGE_NAME");
                installPackageId = cmdBundle.getString("INSTALL_PACKAGE_ID");
                installDisplayName = cmdBundle.getString("INSTALL_PACKAGE_DISPLAY_NAME");
                installTryCount = cmdBundle.getInt("INSTALL_PACKAGE_TRY_COUNT");
                boolean isKnoxApp = cmdBundle.getBoolean("IS_KNOX_APP");
                isInstallFromUI = cmdBundle.getBoolean("apps.install.isInstallFromUI");
                if (isKnoxApp) {
                    PolicyController knoxManager = controlApplication.getModeProvider();
                    if (knoxManager != null) {
                        knoxManager.installPackage(installPackageURI, installPackageName, installPackageId, installDisplayName, installTryCount, isInstallFromUI);
                    } else {
                        Logger3.info(TAG, "Knox manager service is null, skipping installation");
                        // When there is no provider, the install is dropped and the app catalog is
                        // notified with the URI and package ID instead.
                        AppCatalogRouter.getInstance().onAppStatusChanged(installPackageURI, installPackageId);
                    }
                } else {
                    installPackageWithRetry(installPackageURI, installPackageName, installPackageId, installDisplayName, installTryCount, isInstallFromUI);
                }
            } else {
                Logger3.error(TAG, "Install package Bundle is null.");
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in installing package");
        } finally {
            startService();
        }
    }

    /**
     * Installs directly through ApplicationPolicy. On failure it either gives up or posts a new
     * INSTALL_PACKAGE_INTENT with the try count raised by one. The retry is a separate intent, not
     * a loop here, so this queue slot is released before the next attempt.
     */
    private void installPackageWithRetry(String installPackageURI, String installPackageName,
                                         String installPackageId, String installDisplayName, int installTryCount, boolean isInstallFromUI) {
        Logger3.debug(TAG, "Samsung install package received: ",
                installPackageURI, " ID: ", installPackageId);
        try {
            if (!DeviceUtils.isNotEmpty(installPackageURI)) {
                Logger3.error(TAG, "Install Package intent: URI is empty");
            } else {
                boolean result = enterpriseDeviceManager.getApplicationPolicy().installApplication(installPackageURI, false);
                if (result) {
                    // On success, the display-name entry is removed from the store right away. The
                    // installed file is left for the package-added handling to delete.
                    controlApplication.getClock().remove(installDisplayName);
                    Logger3.info(TAG, "Successfully Installed the package: ", installPackageURI);
                    Logger3.info(TAG, "Package Added Intent will take care of Removing the File");
                } else {
                    Logger3.error(TAG, "Failed to Install the package: ", installPackageURI);
                    // Gives up when the package name is empty, the count is 0 or the count is
                    // above 3. If each posted intent leads to another attempt, a first try with
                    // count 1 that keeps failing posts 2, 3 and 4, and the attempt at 4 gives up,
                    // so four installs are tried. A command that arrives with count 0 never
                    // retries.
                    if (!DeviceUtils.isNotEmpty(installPackageName) || (installTryCount == 0) || (installTryCount > 3)) {
                        removeInstallFile(installPackageURI, installPackageId);
                        // Only installs started from the UI have their display-name entry dropped
                        // when they give up.
                        if (isInstallFromUI) {
                            Logger3.info(TAG, "Installation is from UI, showing installation failure notification : " + installDisplayName);
                            controlApplication.getClock().removeEntry(installDisplayName);
                        }
                        Logger3.info(TAG, "Package installation retry attributes are not avaialable, ignoring retry operation.deleting file ");
                    } else {
                        Intent installPkgIntent = new Intent(controlApplication,
                                DeviceManagerIntentHandler.class);
                        installPkgIntent.setAction("INSTALL_PACKAGE_INTENT");
                        // The retry bundle carries only the URI, name, ID, display name and count.
                        // IS_KNOX_APP and the from-UI flag are not copied, so a later getBoolean
                        // on this bundle returns false for both.
                        Bundle cmdBundle = new Bundle();
                        cmdBundle.putString("INSTALL_PACKAGE_URI", installPackageURI);
                        cmdBundle.putString("INSTALL_PACKAGE_NAME", installPackageName);
                        cmdBundle.putString("INSTALL_PACKAGE_ID", installPackageId);
                        cmdBundle.putString("INSTALL_PACKAGE_DISPLAY_NAME", installDisplayName);
                        cmdBundle.putInt("INSTALL_PACKAGE_TRY_COUNT", installTryCount + 1);
                        installPkgIntent.putExtra("ACTION_BUNDLE", cmdBundle);
                        IntentLauncher.startServiceSafely(controlApplication, installPkgIntent);
                        Logger3.info(TAG, "Will retry the Installation of package: " + installPackageURI + " try Count:" + installTryCount);
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Failed to Install the package: " + installPackageURI);
        }

    }

    /**
     * With a non-empty package ID, the catalog is notified and the file is left alone. The file at
     * filePath is deleted only when the ID is null or empty, and the result of the delete is not
     * checked.
     */
    private void removeInstallFile(String filePath, String packageId) {
        if (!TextUtils.isEmpty(packageId)) {
            AppCatalogRouter.getInstance().onAppStatusChanged(filePath, packageId);
        } else {
            Logger3.info(TAG, "Removing file ", filePath);
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Unpacks the bundle and chooses between the mode provider and a direct uninstall. The
     * remove-data flag is negated on the way in. A bundle value of true reaches
     * uninstallApplication as false, and a missing key, read as false, reaches it as true. The
     * finally block releases the queue in every case.
     */
    private void uninstallPackage(Bundle cmdBundle) {
        String unInstallPackageName, actionId, displayName = null;
        Boolean removeData;
        try {
            if (cmdBundle != null) {
                try {
                    unInstallPackageName = cmdBundle.getString("UNINSTALL_PACKAGE_NAME");
                    removeData = cmdBundle.getBoolean("UNINSTALL_PACKAGE_REMOVE_DATA");
                    if (cmdBundle.containsKey("REMOVE_APP_ACTION_ID")) {
                        actionId = cmdBundle.getString("REMOVE_APP_ACTION_ID");
                    } else {
                        actionId = null;
                    }
                    if (cmdBundle.containsKey("REMOVE_APP_DISPLAY_NAME")) {
                        displayName = cmdBundle.getString("REMOVE_APP_DISPLAY_NAME");
                    }
                    // Packages that DeviceUtils.isSecContainerPackage accepts go to the mode
                    // provider instead of the direct policy call.
                    if (DeviceUtils.isSecContainerPackage(unInstallPackageName)) {
                        PolicyController knoxManager = controlApplication.getModeProvider();
                        if (knoxManager != null) {
                            knoxManager.uninstallPackage(unInstallPackageName, !removeData, actionId, displayName);
                        } else {
                            Logger3.info(TAG, "Knox manager service is null, skipping un installation :" + unInstallPackageName);
                            // A status is written only when the command carried
                            // REMOVE_APP_ACTION_ID; without one, the failure is only logged.
                            if (actionId != null) {
                                controlApplication.getClock().putValue(actionId, "ERROR", null);
                            }
                        }
                    } else {
                        uninstallPackageNow(unInstallPackageName, !removeData, actionId, displayName);
                    }
                } catch (Exception e) {
                    Logger3.error(TAG, e, "Error in uninstalling package");
                }
            } else {
                Logger3.error(TAG, "UnInstall package Bundle is null.");
            }
        } finally {
            startService();
        }
    }

    /**
     * Returns without writing any status when the name is empty or the package is not installed,
     * so an action ID stays unset in that case. Otherwise it calls
     * setApplicationUninstallationEnabled for the package before uninstalling, and it falls back
     * to wiping the app data if the uninstall fails.
     */
    private void uninstallPackageNow(String unInstallPackageName, boolean removeData, String actionId,
                                     String displayName) {
        Logger3.debug(TAG, "Samsung uninstall package received : ",
                unInstallPackageName, "  name : ", displayName);
        try {
            if (!DeviceUtils.isNotEmpty(unInstallPackageName) || !DeviceUtils.isAppInstalled(unInstallPackageName)) {
                Logger3.error(TAG, "unInstall Package intent: package Name is empty");
            } else {
                ApplicationPolicy appPolicy = enterpriseDeviceManager.getApplicationPolicy();
                PolicyStore policyStore = controlApplication.getClock();
                appPolicy.setApplicationUninstallationEnabled(unInstallPackageName);
                boolean result = appPolicy.uninstallApplication(unInstallPackageName, removeData);
                // Status for an action ID: uninstall succeeds gives COMPLETE; uninstall fails but
                // wipe succeeds gives COMPLETE with WIPE_SUCCESS_MESSAGE; both fail gives ERROR.
                // The display-name entry is removed only after a real uninstall.
                if (true == result) {
                    Logger3.debug(TAG, "Successfully unInstalled the package: ", unInstallPackageName);
                    if (displayName != null) {
                        policyStore.removeValue(displayName);
                    }
                    if (actionId != null) {
                        policyStore.putValue(actionId, "COMPLETE", null);
                    }
                } else {
                    Logger3.error(TAG, "Failed to unInstall the package: ", unInstallPackageName);
                    Logger3.debug(TAG, "Trying to clear the application data for the package ", unInstallPackageName);
                    boolean status = appPolicy.wipeApplicationData(unInstallPackageName);
                    if (true == status) {
                        Logger3.debug(TAG, "Successfully wiped the application data for the package: " + unInstallPackageName);
                        if (actionId != null) {
                            policyStore.putValue(actionId, "COMPLETE", WIPE_SUCCESS_MESSAGE);
                        }
                    } else {
                        Logger3.debug(TAG, "Failed to wipe the application data for the package: ", unInstallPackageName);
                    }
                    // Runs only after a failed wipe, so a single action never gets both COMPLETE
                    // and ERROR.
                    if (actionId != null && !status) {
                        policyStore.putValue(actionId, "ERROR", null);
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Failed to unInstall the package: " + unInstallPackageName);
        }
    }

    /**
     * Takes the email config from the ActiveSync policy and finds the account by address,
     * description and profile key. It then calls setPassword with the config's domain value and
     * that account id. The accounts-changed broadcast goes out whether or not setPassword
     * succeeded. A missing policy object throws, and the error is logged.
     */
    private void changeEmailPassword() {
        try {
            ExchangeAccountPolicy exchAccountPolicy = enterpriseDeviceManager.getExchangeAccountPolicy();
            MailAccountProfile mailProfile = controlApplication.getAccountService().getDevicePolicies().getExchangeActiveSyncPolicy().emailConfig;
            long accountId = exchAccountPolicy.getAccountId(mailProfile.emailAddress, mailProfile.description, mailProfile.profileKey);
            boolean status = exchAccountPolicy.setPassword(mailProfile.domain, accountId);
            exchAccountPolicy.sendAccountsChangedBroadcast();
            if (status) {
                Logger3.info(TAG, "Changed password for exchange account with emailAddress:" + mailProfile.serverAddress);
            } else {
                Logger3.error(TAG, "Error in changing password for exchange account with email address:" + mailProfile.serverAddress);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in changing password for exchange account");
        } finally {
            startService();
        }
    }

    /**
     * Reads the VPN_CONFIG parcelable; a null bundle throws inside the try and is only logged. The
     * queue is released in finally.
     */
    private void configureVpn(Bundle cmdBundle) {
        try {
            Maas360VpnConfig config = (Maas360VpnConfig) cmdBundle.getParcelable("VPN_CONFIG");
            if (config != null) {
                configureVpnProfile(config);
            } else {
                Logger3.debug(TAG, "VPN configuration to add is empty");
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in adding vpn configuration");
        } finally {
            startService();
        }
    }

    /**
     * Builds a VpnAdminProfile whose type-specific fields depend on the mapped vpnType. It then
     * deletes the profile named config.domainName, creates the new one, and reports the result as
     * CONFIGURE_VPN. A type outside the five mapped names is skipped without any completion
     * intent.
     */
    private void configureVpnProfile(Maas360VpnConfig config) {
        try {
            VpnPolicy vpnPolicy = enterpriseDeviceManager.getVpnPolicy();
            String vpnType = getVpnTypeName(config.vpnType);
            if (vpnType != null) {
                VpnAdminProfile vpnProfile = new VpnAdminProfile();
                vpnProfile.profileName = config.profileName;
                vpnProfile.serverName = config.serverAddress;
                vpnProfile.vpnType = vpnType;
                if (vpnType.equals("PPTP")) {
                    vpnProfile.PPTPEncryptionEnable = config.mppeEnabled;
                } else if (vpnType.equals("L2TP")) {
                    vpnProfile.L2TPSecretEnable = config.encryptionEnabled;
                    vpnProfile.L2TPSecret = config.username;
                } else if (vpnType.equals("L2TP_IPSEC_PSK")) {
                    vpnProfile.L2TPSecretEnable = config.encryptionEnabled;
                    vpnProfile.L2TPSecret = config.username;
                    vpnProfile.IPSecPreSharedKey = config.preSharedKey;
                } else if (vpnType.equals("IPSEC_XAUTH_PSK")) {
                    vpnProfile.IPSecPreSharedKey = config.preSharedKey;
                    vpnProfile.ipsecIdentifier = config.xauthPassword;
                } else if (vpnType.equals("IPSEC_XAUTH_RSA")) {
                    vpnProfile.IPSecCaCertificate = config.privateKeyAlias;
                    vpnProfile.IPSecUserCertificate = DeviceUtils.getCertNameForTemplate(config.caCertificate);
                }
                // deleteVpnProfile sends its own DELETE_VPN completion with status true, so one
                // configure produces two completion intents: DELETE_VPN first, then CONFIGURE_VPN.
                deleteVpnProfile(config.domainName);
                boolean status = vpnPolicy.createProfile(vpnProfile);
                if (status) {
                    Logger3.info(TAG, "Successfully configured vpn with configId:", config.domainName);
                } else {
                    Logger3.error(TAG, "Error in configuring vpn with configId:", config.domainName);
                }
                // config.domainName is used as the correlation id in the completion intent.
                applyPolicy(config.domainName, ControlAction.CONFIGURE_VPN, status);
            } else {
                Logger3.info(TAG, "Skipping vpn configuration - Not a valid vpnType:" + config.vpnType.toString());
            }
        } catch (Exception e) {
            Logger3.warn(TAG, "Error in adding vpn with config Id:", config.domainName);
        }
    }

    /**
     * Deletes the profile named by VPN_CONFIG_ID; an empty or missing id only logs. The queue is
     * released in finally.
     */
    private void deleteVpn(Bundle cmdBundle) {
        try {
            String vpnConfigId = cmdBundle.getString("VPN_CONFIG_ID");
            if (DeviceUtils.isNotEmpty(vpnConfigId)) {
                deleteVpnProfile(vpnConfigId);
            } else {
                Logger3.debug(TAG, "VPN configuration to add is empty");
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in deleting vpn configuration");
        } finally {
            startService();
        }
    }

    /**
     * Reports DELETE_VPN with status true in both branches, including a null configId where
     * nothing is deleted, and the deleteProfile result is not read. Only a throw from the policy
     * lookup or the delete skips the report.
     */
    private void deleteVpnProfile(String configId) {
        try {
            VpnPolicy vpnPolicy = enterpriseDeviceManager.getVpnPolicy();
            if (configId != null) {
                vpnPolicy.deleteProfile(configId);
                Logger3.info(TAG, "Successfully deleted vpn with configId:", configId);
            } else {
                Logger3.error(TAG, "Skipping vpn delete - No vpn with configName:", configId);
            }
            applyPolicy(configId, ControlAction.DELETE_VPN, true);
        } catch (Exception e) {
            Logger3.warn(TAG, "Error in deleting vpn with config Id:", configId);
        }
    }

    /**
     * Maps the five supported VpnType values to the type strings that configureVpnProfile compares
     * against. Any other constant returns null, which the caller treats as unsupported, and a null
     * argument throws from the switch.
     */
    private String getVpnTypeName(VpnType vpnClientType) {
        String vpnName = null;
        switch (vpnClientType) {
            case PPTP:
                vpnName = "PPTP";
                break;
            case L2TP:
                vpnName = "L2TP";
                break;
            case L2TP_IPSEC_PSK:
                vpnName = "L2TP_IPSEC_PSK";
                break;
            case IPSEC_XAUTH_PSK:
                vpnName = "IPSEC_XAUTH_PSK";
                break;
            case IPSEC_XAUTH_RSA:
                vpnName = "IPSEC_XAUTH_RSA";
                break;
            default:
                break;
        }
        return vpnName;
    }

    /**
     * Blocks each requested package that is not already blocked. The blocked list is read once
     * before the loop and not updated inside it, so a package listed twice in the request is
     * blocked twice. A null bundle throws inside the try and is logged.
     */
    private void blockApps(final Bundle cmdBundle) {
        try {
            ArrayList<String> appPackageList = null;
            final ApplicationPolicyHelper enterpriseApplicationPolicy = this.controlApplication.getSdkVersion().getPolicyManager();
            final List<String> blockList = enterpriseApplicationPolicy.getBlockedApps();
            appPackageList = cmdBundle.getStringArrayList("BLOCK_APP_IDS_EXTRA");
            if (appPackageList == null || appPackageList.size() == 0) {
                Logger3.debug(TAG, "Apps to block list is empty");
            } else {
                for (final String appPackageName : appPackageList) {
                    if (blockList != null && blockList.contains(appPackageName)) {
                        continue;
                    }
                    if (enterpriseApplicationPolicy.blockApp(appPackageName)) {
                        Logger3.debug(TAG, "Blocking of app succeeded ", appPackageName);
                    } else {
                        Logger3.debug(TAG, "Blocking of app failed ", appPackageName);
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in blocking apps");
        } finally {
            this.startService();
        }
    }

    /**
     * Enables the blocked apps, narrowed to the requested ones when a non-empty
     * UNBLOCK_APP_IDS_EXTRA list is given. For example, blocked [a, b, c] with request [b, d]
     * leaves [b], so only b is enabled and d is ignored. A null bundle or an empty or missing list
     * keeps the whole blocked list, which is how enable re-enables every app.
     */
    private void unblockApps(final Bundle cmdBundle) {
        try {
            final ApplicationPolicyHelper enterpriseApplicationPolicy = this.controlApplication.getSdkVersion().getPolicyManager();
            final List<String> blockList = enterpriseApplicationPolicy.getBlockedApps();
            ArrayList<String> appPackageList = null;
            if (cmdBundle != null) {
                appPackageList = cmdBundle.getStringArrayList("UNBLOCK_APP_IDS_EXTRA");
                if (appPackageList != null && appPackageList.size() > 0) {
                    Logger3.debug(TAG, "Apps to un block list is not empty");
                    if (blockList != null) {
                        blockList.retainAll(appPackageList);
                    }
                }
            }
            if (blockList != null) {
                for (final String appPackageName : blockList) {
                    Logger3.debug(TAG, "Remove MDM control triggerred, enabling all the disabled apps " + appPackageName);
                    if (enterpriseApplicationPolicy.enableApp(appPackageName)) {
                        Logger3.debug(TAG, "Enable of app succeeded ", appPackageName);
                    } else {
                        Logger3.debug(TAG, "Enable of app failed ", appPackageName);
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in unblocking apps");
        } finally {
            this.startService();
        }
    }

    /**
     * Runs only when compareVersions ranks the detected version at or above the 2.1 constant;
     * otherwise the command is used up with no log. Each package goes to blacklistApp, and its
     * result is ignored.
     */
    private void blacklistApps(final Bundle cmdBundle) {
        try {
            if (DeviceUtils.compareVersions(getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1.version) >= 0) {
                final ApplicationPolicyHelper enterpriseApplicationPolicy = this.controlApplication.getSdkVersion().getPolicyManager();
                ArrayList<String> appPackageList = null;
                appPackageList = cmdBundle.getStringArrayList("BLACKLIST_APP_IDS_EXTRA");
                if (appPackageList == null || appPackageList.size() == 0) {
                    Logger3.debug(TAG, "Apps to block list is empty");
                } else {
                    for (final String appPackageName : appPackageList) {
                        enterpriseApplicationPolicy.blacklistApp(appPackageName);
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in blacklisting apps");
        } finally {
            this.startService();
        }
    }

    /**
     * Uses the same 2.1 gate as blacklistApps. Each package goes to removeBlacklistApp, and its
     * result is not checked.
     */
    private void removeBlacklistApps(final Bundle cmdBundle) {
        try {
            if (DeviceUtils.compareVersions(getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1.version) >= 0) {
                final ApplicationPolicyHelper enterpriseApplicationPolicy = this.controlApplication.getSdkVersion().getPolicyManager();
                ArrayList<String> appPackageList = null;
                appPackageList = cmdBundle.getStringArrayList("REMOVE_BLACKLIST_APP_IDS_EXTRA");
                if (appPackageList == null || appPackageList.size() == 0) {
                    Logger3.debug(TAG, "Apps to unblock list is empty");
                } else {
                    for (final String appPackageName : appPackageList) {
                        enterpriseApplicationPolicy.removeBlacklistApp(appPackageName);
                    }
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, "Error in removing blacklist apps");
        } finally {
            this.startService();
        }
    }

    /**
     * Starts ActionIntentHandler with a COMMAND_COMPLETE_INTENT that names the action. Only the
     * listed email and VPN actions also get the correlation id, a ServiceResponse and a
     * CommandStatus flag. For any other action the status argument is dropped. The first parameter
     * serves only as the correlation id: VPN callers pass a config id, and email callers pass a
     * server or email address.
     */
    @Override
    public void applyPolicy(final String serverAddress, final ControlAction eventControlAction,
                                final boolean status) {
        final Intent operationCompleteIntent = new Intent(this.controlApplication, ActionIntentHandler.class);
        operationCompleteIntent.setAction("COMMAND_COMPLETE_INTENT");
        operationCompleteIntent.putExtra("Command", eventControlAction.toString());
        if (eventControlAction == ControlAction.CONFIGURE_EMAIL || eventControlAction == ControlAction.DELETE_EMAIL
                || eventControlAction == ControlAction.CONFIGURE_GENERIC_EMAIL
                || eventControlAction == ControlAction.DELETE_GENERIC_EMAIL
                || eventControlAction == ControlAction.CONFIGURE_VPN
                || eventControlAction == ControlAction.DELETE_VPN) {
            operationCompleteIntent.putExtra("CorrelationId", serverAddress);
            if (status) {
                operationCompleteIntent.putExtra("ServiceResponse", ServiceResponse.getResponseObject(ServiceResponse.SUCCESS));
                operationCompleteIntent.putExtra("CommandStatus", true);
            } else {
                operationCompleteIntent.putExtra("ServiceResponse", ServiceResponse.getResponseObject(ServiceResponse.UNKNOWN_ERROR));
                operationCompleteIntent.putExtra("CommandStatus", false);
            }
        }
        IntentLauncher.startServiceSafely(this.controlApplication, operationCompleteIntent);
    }

    /**
     * Requires that compareVersions rank the version at or above the 2 constant. A non-null list
     * removes each named cert under the CACERT_ prefix. A null list removes every root cert in the
     * certificates policy under CACERT_, and every identity entry under USRCERT_. Missing device
     * or certificate policies end the command early, and that return still passes through finally,
     * which releases the queue.
     */
    private void removeCerts(final List<String> certList) {
        try {
            if (DeviceUtils.compareVersions(getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                if (certList != null) {
                    for (final String certName : certList) {
                        if (this.certificateInstaller.removeCertificate(certName, "CACERT_")) {
                            Logger3.info(TAG, "Removed root cert :", certName);
                        } else {
                            Logger3.warn(TAG, "Cannot remove cert with certName: ", certName);
                        }
                    }
                } else {
                    final DevicePolicies devicePolicies = this.controlApplication.getAccountService().getDevicePolicies();
                    if (devicePolicies == null) {
                        return;
                    }
                    final CertPolicy certificatesPolicy = devicePolicies.getCertificatesPolicy();
                    if (certificatesPolicy == null) {
                        return;
                    }
                    final Map<String, CertInfo> rootCertificates = certificatesPolicy.getCertificates();
                    if (rootCertificates != null) {
                        for (final CertInfo certInfo : rootCertificates.values()) {
                            if (this.certificateInstaller.removeCertificate(certInfo.certName, "CACERT_")) {
                                Logger3.info(TAG, "Removed root cert :", certInfo.certName);
                            }
                        }
                    } else {
                        Logger3.info(TAG, "No Configured Root Certs found");
                    }
                    final Map<String, String> userCertificates = certificatesPolicy.getIdentityCerts();
                    if (userCertificates != null) {
                        for (final String certAlias : userCertificates.keySet()) {
                            // Each identity entry gets two removal attempts, first by its mapped
                            // value and then by its key. Failed attempts are not logged.
                            if (this.certificateInstaller.removeCertificate(userCertificates.get(certAlias), "USRCERT_")) {
                                Logger3.info(TAG, "Removed user cert :", userCertificates.get(certAlias));
                            }
                            if (this.certificateInstaller.removeCertificate(certAlias, "USRCERT_")) {
                                Logger3.info(TAG, "Removed user cert :", certAlias);
                            }
                        }
                    } else {
                        Logger3.info(TAG, "No Configured User Certs found");
                    }
                }
            } else {
                Logger3.info(TAG, "Remove cert can not processed as available sdk does not support it");
            }
        } catch (Exception e) {
            Logger3.debug(TAG, e);
        } finally {
            this.startService();
        }
    }

    /**
     * Removes each alias under the USRCERT_ prefix once the version 2 gate passes. Unlike
     * removeCerts, there is no null-list fallback: a null list throws, is logged at debug level,
     * and the queue is still released.
     */
    private void removeUserCerts(final List<String> certList) {
        try {
            if (DeviceUtils.compareVersions(getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                for (final String certAlias : certList) {
                    if (this.certificateInstaller.removeCertificate(certAlias, "USRCERT_")) {
                        Logger3.info(TAG, "Removed user cert with certId:", certAlias);
                    }
                }
            } else {
                Logger3.info(TAG, "Remove user cert can not processed as available sdk does not support it");
            }
        } catch (Exception e) {
            Logger3.debug(TAG, e);
        } finally {
            this.startService();
        }
    }

    /**
     * Starts ControlAgentIntentHandler with the completion action and then frees the queue slot.
     * There is no try block, so startService runs only if starting the intent returns normally.
     */
    private void sendCleanupCompleteIntent() {
        final Intent intent = new Intent(this.controlApplication, ControlAgentIntentHandler.class);
        intent.setAction("CLEANUP_ON_REMOVE_MDM_CONTROL_COMPLETION_INTENT");
        IntentLauncher.startServiceSafely(this.controlApplication, intent);
        this.startService();
    }

    /**
     * On version 3 or later, turns GPS on if it is off and sets
     * EXTRA_NOTIFY_ON_LOCATE_DEVICE_COMPLETE in the command bundle only in that case. The bundle
     * is then sent with START_GPS_INTENT_COMPLETE whether or not the gate passed. Below version 3,
     * the locate flow continues with GPS unchanged.
     */
    private void startGps(final Bundle cmdBundle) {
        try {
            if (DeviceUtils.compareVersions(this.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                if (!this.getBluetooth().isGpsEnabled()) {
                    this.getBluetooth().setGpsEnabled(true);
                    cmdBundle.putBoolean("EXTRA_NOTIFY_ON_LOCATE_DEVICE_COMPLETE", true);
                    Logger3.info(TAG, "GPS enabled to locate device");
                }
            }
            Intent startGpsIntent = new Intent(controlApplication, DeviceManagerIntentHandler.class);
            startGpsIntent.setAction("START_GPS_INTENT_COMPLETE");
            startGpsIntent.putExtra("ACTION_BUNDLE", cmdBundle);
            IntentLauncher.startServiceSafely(controlApplication, startGpsIntent);
        } catch (Exception e) {
            Logger3.debug(TAG, e, "Exception: ");
        } finally {
            this.startService();
        }
    }

    /**
     * On version 3 or later, turns GPS off only if it is currently on. It gets no bundle, so it
     * does not see the notify flag that startGps may have set.
     */
    private void stopGps() {
        try {
            if (DeviceUtils.compareVersions(this.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                if (this.getBluetooth().isGpsEnabled()) {
                    this.getBluetooth().setGpsEnabled(false);
                    Logger3.info(TAG, "GPS disabled after locating device");
                }
            }
        } catch (Exception e) {
            Logger3.debug(TAG, e, "Exception: ");
        } finally {
            this.startService();
        }
    }

    /**
     * Remove-control cleanup. The direct steps run first, then cleanup commands are queued in
     * order. CLEANUP_ON_REMOVEMDMCONTROL_COMPLETE goes last, so the completion intent follows the
     * other commands. A new ControlCommand object is created for each step; when nothing else is in
     * flight, each checkPermission call runs its command before returning.
     */
    @Override
    public void enable() {
        Logger3.info(TAG, "Clean up on Remove Control: Kiosk mode Disabled OnRemoveCorpControl.");
        // Kiosk mode is turned off, Knox removal is requested and the lockscreen settings are
        // reset directly, before any command is queued, so these steps do not wait for the queue.
        controlApplication.getContainerPolicy().setKioskModeActive(false);

        removeKnoxContainer();
        LockscreenOverlayHelper.resetLockscreenSettings();

        // The account service is cleared before REMOVE_CERTS is queued. With null extras,
        // removeCerts reads the device policies from the account service, so it sees whatever
        // state this clear leaves.
        controlApplication.clearAccountService();
        uninstallAppStoreApps();

        Logger3.info(TAG, "Clean up on Remove Control: Removing the Installed certs.");
        ControlCommand controlCommand = new ControlCommand();
        controlCommand.action = ControlAction.REMOVE_CERTS;
        // Null extras send removeCerts down the path that removes every configured root and
        // identity cert.
        controlCommand.extras = null;

        if (!checkPermission(controlCommand))
            Logger3.info(TAG, "Failed to execute remove certs operation.");

        Logger3.info(TAG, "Clean up on Remove Control: Removing Ip table entry .");
        controlCommand = new ControlCommand();
        controlCommand.action = ControlAction.REMOVE_IP_TABLE;
        // removeIpTable never reads its bundle, so null extras are enough.
        controlCommand.extras = null;

        if (!checkPermission(controlCommand))
            Logger3.info(TAG, "Failed to execute enable Removing Ip table entry operation.");

        Logger3.info(TAG, "Clean up on Remove Control: Updating the list to clean blocked apps .");
        controlCommand = new ControlCommand();
        controlCommand.action = ControlAction.UNBLOCK_APP;
        // Null extras make unblockApps enable every app that is currently blocked, not a requested
        // subset.
        controlCommand.extras = null;
        if (!checkPermission(controlCommand))
            Logger3.info(TAG, "Failed to execute unblock apps operation.");

        Logger3.info(TAG, "Clean up on Remove Control: Enabling Remove MDM admin for the Device manager .");
        controlCommand = new ControlCommand();
        // This action calls enableRemoveAdmin through getLocation and releases the queue inline.
        controlCommand.action = ControlAction.ENABLE_REMOVE_MDM_ADMINS;
        controlCommand.extras = null;
        if (!checkPermission(controlCommand))
            Logger3.info(TAG, "Failed to execute enable remove MDM admins operation.");


        Logger3.info(TAG, "Clean up on Remove Control: sending intent letting app know that corp settings removal clean up completed.");
        controlCommand = new ControlCommand();
        controlCommand.action = ControlAction.CLEANUP_ON_REMOVEMDMCONTROL_COMPLETE;
        controlCommand.extras = null;
        if (!checkPermission(controlCommand))
            Logger3.info(TAG, "Failed to execute clean up on remove mdm completion operation.");
    }

    /**
     * Checks whether the Exchange account from the ActiveSync policy exists and reports
     * CONFIGURE_EMAIL success or failure, with the server address as correlation id. The lookup
     * uses the stored email_username and email_domain preferences plus the part of profileKey
     * before the first colon: abc:42 gives abc, and a key without a colon is used whole. Any id
     * above 0 counts as configured.
     */
    @Override
    public void disable() {
        removePendingIntent("EVALUATE_EXCHANGE_CONFIG_STATUS_INTENT");
        DevicePolicies devicePolicy = controlApplication.getAccountService().getDevicePolicies();
        if (devicePolicy != null) {
            ExchangeConfig exchConfig = devicePolicy.getExchangeActiveSyncPolicy();
            if (exchConfig != null && exchConfig.emailConfig != null) {
                String[] key = exchConfig.emailConfig.profileKey.split(":");

                PreferenceStore2 preferences = controlApplication.getPreferenceManager().getPreferences();
                String username = preferences.getString("email_username");
                String domain = preferences.getString("email_domain");
                long accountId = getAppControl().getExchangeAccountId(domain, username, key[0]);
                if (accountId > 0) {
                    applyPolicy(exchConfig.emailConfig.serverAddress, ControlAction.CONFIGURE_EMAIL, true);
                    Logger3.info(TAG, "Exchange account : ", username, " configured");
                } else {
                    applyPolicy(exchConfig.emailConfig.serverAddress, ControlAction.CONFIGURE_EMAIL, false);
                }
            }
        }
    }

    /**
     * Runs the same check for the generic email policy. The account id is looked up by username,
     * incoming server and lower-cased email address. The result is reported as
     * CONFIGURE_GENERIC_EMAIL, with the original-case email address as correlation id.
     */
    @Override
    public void wipe() {
        removePendingIntent("EVALUATE_GENERIC_EMAIL_CONFIG_STATUS_INTENT");
        DevicePolicies devicePolicy = controlApplication.getAccountService().getDevicePolicies();
        if (devicePolicy != null) {
            GenericEmailPolicy genericEmail = devicePolicy.getGenericEmailPolicy();
            if (genericEmail != null && genericEmail.credentials != null) {
                long accountId = getAppControl().getGenericAccountId(genericEmail.credentials.username,
                        genericEmail.credentials.incomingServerAddress, genericEmail.credentials.emailAddress.toLowerCase());

                if (accountId > 0) {
                    applyPolicy(genericEmail.credentials.emailAddress, ControlAction.CONFIGURE_GENERIC_EMAIL, true);
                    Logger3.info(TAG, "Generic email : " + genericEmail.credentials.emailAddress + " configured");
                } else {
                    applyPolicy(genericEmail.credentials.emailAddress, ControlAction.CONFIGURE_GENERIC_EMAIL, false);
                }
            }
        }
    }


    /**
     * Switches on INSTALL_CERT_TYPE_EXTRA: RootIdentity installs the policy's root certs,
     * UserIdentity installs the stored user certs, and any other value does nothing. An early
     * return below version 2 still releases the queue in finally. A null type or null device
     * policies throws and is logged as a warning.
     */
    public void installCertificates(Bundle cmdBundle) {
        try {
            if (DeviceUtils.compareVersions(controlApplication.getSdkVersion().getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                return;
            }
            String certTypePolicy = cmdBundle
                    .getString("INSTALL_CERT_TYPE_EXTRA");
            CertPolicy certificatesPolicy = controlApplication.getAccountService()
                    .getDevicePolicies().getCertificatesPolicy();
            if (certificatesPolicy != null) {
                if (certTypePolicy
                        .equals("RootIdentity")) {
                    installRootCertificates(certificatesPolicy);
                } else if (certTypePolicy
                        .equals("UserIdentity")) {
                    installUserCertificates();
                }
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        } finally {
            startService();
        }
    }

    /**
     * Installs each stored user certificate as PKCS12 unless it is filtered out or already
     * installed. A cert goes ahead only when the credential storage status is 1; otherwise
     * KeyStore error is logged and the next cert is checked afresh. Install results are only
     * logged, so a failure neither stops the loop nor changes the command's outcome.
     */
    private void installUserCertificates() {
        DeviceControl deviceControl = controlApplication.getSdkVersion();
        DevicePolicies devicePolicies = controlApplication.getAccountService().getDevicePolicies();
        List<UserCert> userIdentityCerts = controlApplication.getDataStore().getUserCertStore().getUserCertificates();
        if (userIdentityCerts.size() > 0) {
            boolean status = false;
            WifiProfiles wifiProfiles = devicePolicies.getWifiProfilePolicy();
            VpnPolicy2 vpnProfiles = devicePolicies.getVpnPolicy();
            for (UserCert userCert : userIdentityCerts) {
                String certIdentifier = userCert.getIdentifier();
                // skip certs whose template is used by neither a wifi nor a vpn profile
                if ("PKCS12".equals("PKCS12")) {
                    // A cert is skipped only when both profile sets exist and neither the wifi nor
                    // the VPN profiles use its template id. If either set is null, the cert is
                    // still installed.
                    if ((wifiProfiles != null && !wifiProfiles.isTemplateInUse(userCert.getTemplateId())) &&
                            (vpnProfiles != null && !vpnProfiles.isProfileCertMatch(userCert.getTemplateId()))) {
                        continue;
                    }
                }
                if (deviceControl.getLocation().isUserCertInstalled(userCert)) {
                    continue;
                }
                if (1 == deviceControl.getLocation().getCredentialStorageStatus()) {
                    status = true;
                } else {
                    status = false;
                    Logger3.info(TAG, "KeyStore error");
                }
                if (status) {
                    // The stored data is turned into bytes with the platform default charset and
                    // passed through Base64Codec.encode before installation. The cert's own
                    // password is sent along with it.
                    byte[] certData = userCert.getData().getBytes();
                    status = deviceControl.getLocation().installCertificate(
                            "PKCS12",
                            Base64Codec.encode(certData),
                            certIdentifier,
                            userCert.getPassword());
                    Logger3.info(TAG, "Cert installed/failed with cert identifier : " + certIdentifier + " status : " + status);

                }
            }
        }
    }

    /**
     * Installs each root cert in the policy map as CERT, with certName as the identifier and the
     * entry's unused field as the last argument. Certs already installed, and those met while the
     * credential storage status is not 1, are skipped. A null or empty map installs nothing.
     */
    private void installRootCertificates(CertPolicy certificatesPolicy) {
        DeviceControl deviceControl = controlApplication.getSdkVersion();
        DevicePolicies devicePolicies = controlApplication.getAccountService().getDevicePolicies();
        Map<String, CertInfo> certificatesMap = certificatesPolicy.getCertificates();
        int size = 0;
        if (certificatesMap != null) {
            size = certificatesMap.size();
        }
        if (size > 0) {
            boolean status = false;
            WifiProfiles wifiProfiles = devicePolicies.getWifiProfilePolicy();
            VpnPolicy2 vpnProfiles = devicePolicies.getVpnPolicy();
            CertInfo valueCertInfo = null;
            for (Map.Entry<String, CertInfo> item : certificatesMap.entrySet()) {
                valueCertInfo = item.getValue();
                String certIdentifier = valueCertInfo.certName;
                if ("PKCS12".equals("CERT")) {
                    if ((wifiProfiles != null && !wifiProfiles.isTemplateInUse(valueCertInfo.certId)) &&
                            (vpnProfiles != null && !vpnProfiles.isProfileCertMatch(valueCertInfo.certId))) {
                        continue;
                    }
                }
                if (deviceControl.getLocation().isCertificateInstalled(valueCertInfo)) {
                    continue;
                }
                if (1 == deviceControl.getLocation().getCredentialStorageStatus()) {
                    status = true;
                } else {
                    Logger3.info(TAG, "KeyStore error");
                    status = false;
                }
                if (status) {
                    byte[] certData = valueCertInfo.certData.getBytes();
                    status = deviceControl.getLocation().installCertificate(
                            "CERT",
                            Base64Codec.encode(certData),
                            certIdentifier,
                            valueCertInfo.unused);
                    Logger3.info(TAG, "Cert installed/failed with cert identifier : " + certIdentifier + " status : " + status);
                }
            }
        }
    }

    /**
     * On version 3 or later, adds this app's package to the current admin package list and applies
     * the list through enableAdminPackages. PersistentService.running is set only when that
     * succeeds. Older versions start PersistentService as an ordinary service instead.
     */
    @Override
    public void lock() {
        if (DeviceUtils.compareVersions(getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
            ApplicationPolicyHelper applicationPolicy = getPolicyManager();
            List<String> curApps = applicationPolicy.getAdminPackages();
            curApps.add(controlApplication.getPackageName());
            boolean status = applicationPolicy.enableAdminPackages(curApps);
            if (status) {
                PersistentService.running = true;
                Logger3.info(TAG, "Persistent Service enabled using samsung APIs");
            } else {
                Logger3.error(TAG, "Persistent Service not enabled, as Samsung API failed");
            }
        } else {
            Intent startPersistentService = new Intent();
            startPersistentService.setClass(controlApplication, PersistentService.class);
            IntentLauncher.startServiceSafely(controlApplication, startPersistentService);
        }
    }

    /**
     * Reverses lock. On version 3 or later it removes this package through disableAdminPackage and
     * clears PersistentService.running on success; older versions stop the service directly.
     */
    @Override
    public void unlock() {
        if (DeviceUtils.compareVersions(getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
            Logger3.debug(TAG, "Disabling persistent service using samsung apis.");
            boolean status = getPolicyManager().disableAdminPackage(controlApplication
                    .getPackageName());
            if (status) {
                PersistentService.running = false;
                Logger3.info(TAG, "Persistent Service disabled using samsung APIs");
            } else {
                Logger3.error(TAG, "Persistent Service not disabled, as Samsung API failed");
            }
        } else {
            Intent stopPersistentService = new Intent();
            stopPersistentService.setClass(controlApplication, PersistentService.class);
            controlApplication.stopService(stopPersistentService);
        }
    }


    /**
     * Returns the manager assigned last, which is the one created by detectSdkVersion unless that
     * constructor threw.
     */
    @Override
    public EnterpriseDeviceManager getEnterpriseManager() {
        return enterpriseDeviceManager;
    }

    /**
     * Only asks for removal by starting ControlAgentIntentHandler with REMOVE_KNOX_CONTAINER, so
     * enable goes on without waiting for it to finish.
     */
    private void removeKnoxContainer() {
        Logger3.info(TAG, "Knox : Removing Knox container on Remove MDM control.");
        final Intent Intent = new Intent(controlApplication, ControlAgentIntentHandler.class);
        Intent.setAction("REMOVE_KNOX_CONTAINER");
        IntentLauncher.startServiceSafely(this.controlApplication, Intent);
    }

    /**
     * Launches the named package and class through the applicationPolicy field when the version is
     * 2 or later; below that it logs and the command is used up. It is public, but its finally
     * block calls startService, so calling it directly rather than through the queue also clears
     * any in-flight command.
     */
    public void startApplication(Bundle cmdBundle) {
		try {
			if (DeviceUtils.compareVersions(getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
				Logger3.error(TAG, "Device doesn't support to start an application remotely");
			} else {
				String pkgName = cmdBundle.getString("startApplication.START_APP_PACKAGE_NAME");
				String className = cmdBundle.getString("startApplication.START_APP_CLASS_NAME");
				applicationPolicy.launchApp(pkgName, className);
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Error in starting application");
		} finally {
			startService();
		}
	}

	/**
	 * Clears the firewall rules through ipTablePolicy when the version is 2 or later. It never
	 * reads the bundle, and its finally block releases the queue.
	 */
	public void removeIpTable(Bundle cmdBundle) {
		try {
			if (DeviceUtils.compareVersions(getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
				Logger3.error(TAG, "Device doesn't support to remove Ip table");
			} else {
				ipTablePolicy.clearIptablesRules();
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Error in removing Ip table");
		} finally {
			startService();
		}
	}
}
