/*
 * Supplies device-specific controllers: cached, lazily created controllers for policy, kiosk,
 * attestation and container handling, plus handlers built on each call only when the vendor
 * enterprise SDK reports a high enough version. Version checks compare the name of
 * ControlApplication's getSdkVersion object with EnterpriseSdkVersion constants through
 * DeviceUtils.compareVersions. Container availability is computed once and cached in knoxChecked
 * and containerDisabled, and isLoggedIn, getContainerState and both queryTimestamp overloads
 * depend on that cached result. reset compares the current and pending policy sets and asks the
 * heartbeat handler to refresh the auth token when container configuration is being turned off.
 */
package unnamed;

import android.content.Intent;
import android.os.Environment;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;

import java.io.File;

public class SamsungDeviceManager2 extends PendingRetryScheduler implements
        ControlStateProvider {

    private static final String TAG36 = SamsungDeviceManager2.class.getSimpleName();

    /**
     * Created on the first getPolicyController call and reused after that.
     */
    private volatile PolicyController knoxManager;
    /**
     * Created on the first getAttestationListener call and reused after that.
     */
    private volatile AttestationListener attestationManager;

    
    /**
     * Object reference for the class handling Device policies
     */
    protected volatile PolicyUiController policyService;

    /**
     * Object reference for the class handling UI for Samsung Kiosk Policy
     */
    private volatile KioskHomeManager kioskManager;

    /**
     * Check for the Knox Container Enablement Status
     */
    private boolean containerDisabled = false;
   
    /**
     * Determines if the Knox enablement check has been performed.
     */
    private boolean knoxChecked = false;

    /**
     * Double-checked creation: the volatile field lets callers skip the lock once it is set, and
     * the second check under the lock keeps to a single instance.
     */
    @Override
    public KioskHomeManager getKioskHomeManager() {
        if (kioskManager == null) {
            synchronized ("KIOSK_MANAGER_LOCK") {
                if (kioskManager == null) {
                    kioskManager = new KioskModeEnforcer();
                }
            }
        }
        return kioskManager;
    }

    /**
     * Unlike the kiosk getter, this takes the lock on every call before checking, which still
     * yields a single instance.
     */
    @Override
    public PolicyController getPolicyController() {
        synchronized ("KNOX_MANAGER_LOCK") {
            if (knoxManager == null) {
                knoxManager = new KnoxContainerManager();
            }
        }
        return knoxManager;
    }

    @Override
    public AttestationListener getAttestationListener() {
        synchronized ("ATTESTATION_MANAGER_LOCK") {
            if (attestationManager == null) {
                attestationManager = new KnoxAttestationManager();
            }
        }
        return attestationManager;
    }

    /**
     * The implementation is chosen once, on the first call, by whether the vendor enterprise SDK
     * is supported; a later change in support does not swap it.
     */
    @Override
    public PolicyUiController getPolicyUiController() {
        synchronized ("POLICY_SERVICE") {
            if (policyService == null) {
                if (VendorSdkDetector.isSamsungEnterpriseSdkSupported()) {
                    policyService = new SamsungPolicyHandler();
                } else {
                    policyService = new BasePolicyEvaluator();
                }
            }
        }
        return policyService;
    }

    /**
     * Builds a new handler on each call or returns null. When the policy controller reports
     * available, the first handler type is used. Otherwise a handler is made only if an app
     * package is found, user install prompts are off, that app is not blocked, and the enterprise
     * SDK is supported at version 2.1 or higher.
     */
    @Override
    public VpnConfigHandler getVpnConfigHandler() {
        VpnConfigHandler emailClient = null;
        if (getPolicyUiController().isAvailable()) {
            emailClient = new TouchdownClient();
        } else {
            String packageName = DeviceUtils.findGoogleAppPackage();
            if (DeviceUtils.isNotEmpty(packageName) && !ExchangeConfig.isPromptUserInstall()
                    && !RestrictedAppPolicy.isAppBlocked(packageName)) {

                DeviceControl sdkVersion = ControlApplication.getInstance().getSdkVersion();

                if (VendorSdkDetector.isSamsungEnterpriseSdkSupported()
                        && DeviceUtils.compareVersions(sdkVersion.getName(),
                                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1.version) >= 0) {
                    emailClient = new SamsungEmailConfigurator();
                } else {
                    // Null is returned here, just as when no package is found or one of the
                    // earlier checks fails.
                    Logger3.info(TAG36, "Unsupported email client");
                }
            }
        }
        return emailClient;
    }

    /**
     * Returns a new handler on each call when the SDK version is at least 2.0, otherwise null.
     */
    @Override
    public GenericEmailClient getGenericEmailClient() {
        GenericEmailClient emailSettings = null;
        DeviceControl sdkVersion = ControlApplication.getInstance().getSdkVersion();
        if (DeviceUtils.compareVersions(sdkVersion.getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
            emailSettings = new GenericEmailClientHandler();
        }
        return emailSettings;
    }

    /**
     * Uses the same 2.0 version rule as getGenericEmailClient, returning null below it.
     */
    @Override
    public VpnConfigHandler2 getVpnConfigHandler2() {
        VpnConfigHandler2 certificateManager = null;
        DeviceControl sdkVersion = ControlApplication.getInstance().getSdkVersion();
        if (DeviceUtils.compareVersions(sdkVersion.getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
            certificateManager = new VpnProfileHandler2();
        }
        return certificateManager;
    }

    /**
     * Returns "SAFE" only when the enterprise SDK is supported and policyName is in
     * DeviceControl.intentActions, otherwise the empty string.
     */
    @Override
    public String getStringProperty(String policyName) {
        String dmMode = "";
        if (VendorSdkDetector.isSamsungEnterpriseSdkSupported() && DeviceControl.intentActions.contains(policyName)) {
            Logger3.debug(TAG36, "Samsung is Configured for DM");
            dmMode = "SAFE";
        } else {
            Logger3.debug(TAG36, "MaaS360 will be used as DM");
        }
        return dmMode;
    }

    @Override
    public DeviceManufacturer getDeviceManufacturer() {
        return DeviceManufacturer.SAMSUNG;
    }

    /**
     * The answer is whatever RemoteSessionLauncher.startRemoteControl returns for the action.
     */
    @Override
    public boolean isActionAllowed(Action action) {
        RemoteSessionLauncher sessionLaunch = RemoteSessionLauncher.getInstance();
        return sessionLaunch.startRemoteControl(action);
    }

    /**
     * @param action
     *            the incoming action object
     * @return whether the action is permitted
     */
    @Override
    public boolean isActionRestricted(Action action) {
        RemoteSessionLauncher sessionLaunch = RemoteSessionLauncher.getInstance();
        // The answer is whatever startRemoteView returns on the shared launcher.
        return sessionLaunch.startRemoteView(action);
    }

    /**
     * From SDK 2.0 on, sets the number of failed passwords before device disable to 0 if it is not
     * already 0; any exception is logged and not rethrown.
     */
    @Override
    public void refresh() {
        try {

            DeviceControl sdkVersion = application.getSdkVersion();
            // Checking if SDK version is 2.0 or higher i.e. new version
            if (DeviceUtils.compareVersions(sdkVersion.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG36,
                        "Samsung enterprise SDK version needs to be atleast of 2.0 to handleDeviceDisable");
            } else {
                EnterprisePolicyController eaFw = sdkVersion.getBluetooth();
                if (eaFw.getMaxFailedPasswordsForDeviceDisable() != 0)
                    eaFw.setMaxFailedPasswordsForDeviceDisable(0);
            }

        } catch (Exception e) {
            Logger3.warn(TAG36, e);
        }
    }

    @Override
    public String getDeviceId() {
        // The value returned is the launcher's log file path.
        RemoteSessionLauncher sessionLaunch = RemoteSessionLauncher.getInstance();
        return sessionLaunch.getLogFilePath();
    }

    /**
     * Checks enterprise sdk 3.0 supported or not
     * 
     */
    @Override
    public boolean isEnrolled() {
        DeviceControl sdkVersion = ControlApplication.getInstance().getSdkVersion();
        return VendorSdkDetector.isSamsungEnterpriseSdkSupported()
                && DeviceUtils.compareVersions(sdkVersion.getName(),
                        EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0;
    }

    /**
     * This method checks if Knox is enabled or not.
     * 
     * @return returns whether knox is enabled or not
     */
    @Override
    public boolean isDebuggable() {
        // Computed on the first call and cached for this instance's lifetime, so a later change in
        // container availability is not seen by any caller.
        if (!knoxChecked) {
            containerDisabled = checkKnoxEnabled();
            knoxChecked = true;
        }
        return containerDisabled;
    }

    /**
     * Checks if Knox SDKs available or not
     * 
     * @return true if enterprise SDK 4.0 available and knox SDK 1.0 available
     */
    private boolean checkKnoxEnabled() {
        boolean available = false;
        // Requires isMdmMode and a supported enterprise SDK before any version is read; a null
        // KnoxVersionChecker instance also makes the result false.
        if (EnrollmentHelper.isMdmMode() && VendorSdkDetector.isSamsungEnterpriseSdkSupported()) {
            DeviceControl sdkVersion = ControlApplication.getInstance().getSdkVersion();

            // Checking if Enterprise SDK version is 4.0 or higher i.e. new
            // version
            if (DeviceUtils.compareVersions(sdkVersion.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) >= 0) {
                KnoxVersionChecker knoxInstance = KnoxVersionChecker.getInstance();
                if (knoxInstance != null && knoxInstance.isKnoxAvailable() && DeviceUtils
                        .compareVersions(getLocale(), KnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_1_0.version) >= 0) {
                    available = true;
                }
            }
        }
        return available;
    }

    /**
     * This method returns the Knox version
     * 
     * @return returns Knox version
     */
    @Override
    public String getLocale() {
        // Returns the empty string when no KnoxVersionChecker instance exists.
        KnoxVersionChecker knoxInstance = KnoxVersionChecker.getInstance();
        String version = "";
        if (knoxInstance != null) {
            version = knoxInstance.getKnoxVersion();
        }
        return version;
    }

    /**
     * This method checks if Knox Container is active or not.
     * 
     * @return returns whether knox container is active or not
     */
    @Override
    public boolean isLoggedIn() {
        boolean active = false;
        // True only when the cached isDebuggable check passed and a ContainerManagerHelper
        // instance reports its container running.
        if (isDebuggable()) {
            ContainerManagerHelper helper = ContainerManagerHelper.getInstance();
            if (helper != null && helper.isContainerRunning()) {
                active = true;
            }
        }
        return active;
    }

    /**
     * This method checks if Knox Policy is enabled or not. 
     * 
     * @return true if Knox Policy is enabled and false if disabled
     */
    @Override
    public boolean isManaged() {
        boolean policyEnabled = false;
        DeviceControl sdkVersion = ControlApplication.getInstance().getSdkVersion();
        // Below enterprise SDK 4.0 this returns false without asking LockscreenOverlayHelper.
        if (DeviceUtils.compareVersions(sdkVersion.getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
            return policyEnabled;
        }
        return LockscreenOverlayHelper.isLockscreenConfigured();
    }

    /**
     * Get the current state of knox container.
     * 
     * @return Container state.
     */
    @Override
    public KnoxContainerState getContainerState() {
        KnoxContainerState state = KnoxContainerState.CONTAINER_DOESNT_EXIST;
        // Defaults to CONTAINER_DOESNT_EXIST when the cached check fails or no helper instance
        // exists.
        if (isDebuggable()) {
            ContainerManagerHelper helper = ContainerManagerHelper.getInstance();
            if (helper != null) {
                state = helper.getContainerState();
            }
        }
        return state;
    }

    /**
     * This method retrieves the account Id.
     * 
     * @return account Id
     */
    @Override
    public long queryTimestamp(String userName, String domain, String server) {

        // -1 means no lookup was made or none succeeded; the lookup runs only when current
        // policies exist, their container setup policy has configureKnox set, and isLoggedIn is
        // true. The helper takes the domain first.
        long id = -1;
        DevicePolicies policySet = getPolicyUiController().getCurrentPolicies();
        if (policySet != null) {
            KnoxPolicy knoxPolicy = policySet.getKnoxSetupPolicy();
            if (knoxPolicy != null && knoxPolicy.configureKnox && isLoggedIn()) {
                ExchangeAccountHelper accountHelper = ExchangeAccountHelper.getInstance();
                if (accountHelper != null) {
                    id = accountHelper.getAccountId(domain, userName, server);
                }
            }
        }
        return id;
    }

    /**
     * This method retrieves the account Id.
     * 
     * @return account Id
     */
    @Override
    public long queryTimestamp(KnoxEmailPolicy emailPolicy) {

        // Same gates as the other overload, plus the email policy needs configureActiveSync set
        // and a non-null account, whose username, domain and host name are passed to the lookup.
        long id = -1;
        DevicePolicies policySet = getPolicyUiController().getCurrentPolicies();
        if (policySet != null) {
            KnoxPolicy knoxPolicy = policySet.getKnoxSetupPolicy();
            if (knoxPolicy != null && knoxPolicy.configureKnox && isLoggedIn()) {
                if (emailPolicy != null && emailPolicy.configureActiveSync && emailPolicy.account != null) {
                    String emailAddress = emailPolicy.account.username;
                    String domain = emailPolicy.account.domain;
                    String host = emailPolicy.account.hostName;
                    ExchangeAccountHelper accountHelper = ExchangeAccountHelper.getInstance();
                    if (accountHelper != null) {
                        id = accountHelper.getAccountId(domain, emailAddress, host);
                    }
                }
            }
        }
        return id;
    }

    /**
     * Checks if the knox enterprise db is accessible, by reading the file
     * headers.
     */
    @Override
    public boolean hasStringFlag(String hint) {
        // Below SDK 3.0 this returns false; otherwise readFileIntoPolicy on the SDK's location
        // object decides, given the hint and the fixed database path.
        boolean fileAccess = false;
        DeviceControl sdkVersion = ControlApplication.getInstance().getSdkVersion();
        // Checking if SDK version is less than 3.0 i.e. read file not supported
        if (DeviceUtils.compareVersions(sdkVersion.getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) < 0) {
            Logger3.info(TAG36, "Read file not supported");
        } else {

            File folder = Environment.getDataDirectory();
            String dbPath = "//data//system//enterprise.db";
            new File(folder, dbPath);

            if (dbPath != null) {
                fileAccess = sdkVersion.getLocation().readFileIntoPolicy(hint, dbPath);
            }
        }
        
        return fileAccess;
    }

    /**
     * This method handles the auth token refresh for changes in set
     * KnoxContainerPolicyChange
     */
    @Override
    public void reset() {
        // getting old policy set
        DevicePolicies oldPolicySet = application.getDeviceRegistry().getPrimaryState();
        // With no current policy set, or no container setup policy in it, no refresh is sent at
        // all.
        if (oldPolicySet == null) {
            Logger3.info(TAG36, "Device policies are null, so not performing auth token refresh");
        } else {

            // getting current enterprise knox policy
            KnoxPolicy currentKnoxPolicy = oldPolicySet.getKnoxSetupPolicy();
            if (currentKnoxPolicy == null) {
                Logger3.info(TAG36, "KnoxContainerSettingsPolicy is null, so not performing auth token refresh");
            } else {
                // getting new policy set
                DevicePolicies newPolicySet = application.getDeviceRegistry().getPendingPolicies();
                // A refresh goes out only when the current policy has configureKnox true and the
                // pending set is missing, has no container setup policy, or has configureKnox
                // false. For example, current true and pending false sends it, while current false
                // and pending true does not.
                if (newPolicySet == null) {
                    if (currentKnoxPolicy.configureKnox) {
                        sendAuthTokenRefresh();
                    }
                } else {
                    // getting new enterprise knox policy
                    KnoxPolicy newKnoxPolicy = newPolicySet.getKnoxSetupPolicy();
                    // if new knox policy is null
                    if (newKnoxPolicy == null) {
                        if (currentKnoxPolicy.configureKnox) {
                            sendAuthTokenRefresh();
                        }
                    } else {
                        if (!newKnoxPolicy.configureKnox && currentKnoxPolicy.configureKnox) {
                            sendAuthTokenRefresh();
                        }
                    }
                }
            }
        }
    }

    /**
     * This method sends an Intent to the HeartBeatIntentHandler class for same.
     */
    private void sendAuthTokenRefresh() {
        // Explicit intent to HeartbeatIntentHandler carrying the REFRESH_AUTH_TOKEN_INTENT action,
        // started through IntentLauncher.
        Intent intent = new Intent(application, HeartbeatIntentHandler.class);
        intent.setAction("REFRESH_AUTH_TOKEN_INTENT");
        IntentLauncher.startServiceSafely(application, intent);
    }

    /**
     * Gets the enterprise sdk version.
     * 
     * @return String form of the version, null if lower than 2.0
     */
    @Override
    public String getToken() {
        // From SDK 2.0 on, returns the version string of the SDK's getCertificates object,
        // otherwise null.
        String enterprisVersion = null;
        DeviceControl sdkVersion = ControlApplication.getInstance().getSdkVersion();
        if (DeviceUtils.compareVersions(sdkVersion.getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
            EnterpriseKnoxFwTranslate knoxFwTranslate = sdkVersion.getCertificates();
            enterprisVersion = knoxFwTranslate.getVersionString();
        }
        return enterprisVersion;
    }
}
