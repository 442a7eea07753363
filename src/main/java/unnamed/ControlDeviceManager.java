/*
 * Default device-management provider used when no vendor-specific manager applies. Most queries
 * give fixed answers: not enrolled, not logged in, not managed, null token and controllers, empty
 * strings and -1 timestamps. A few queries pick a handler by vendor SDK detection or OS version.
 * The kiosk and policy managers are created on first use with double-checked locking on volatile
 * fields. getVpnConfigHandler calls getPolicyUiController, so it may create the policy evaluator
 * as a side effect.
 */
package unnamed;

import android.os.Build;

import com.zalrenex.maas360.android.control.Dao.model.Action;

public class ControlDeviceManager extends PendingRetryScheduler implements ControlStateProvider {
    private static final String TAG = ControlDeviceManager.class.getSimpleName();

    /**
     * Created on first call to getPolicyUiController. The field is volatile so the unlocked null
     * check sees a fully built instance.
     */
    protected volatile PolicyUiController policyService;
    private volatile KioskHomeManager kioskManager;

    @Override
    public VpnConfigHandler getVpnConfigHandler() {
        // The order of checks matters. An available policy UI controller wins and gives
        // TouchdownClient. MotorolaEmailHandler needs the SDK supported without Blur and no prompt
        // to install. Otherwise null is returned after logging.
        VpnConfigHandler emailClient = null;
        if (getPolicyUiController().isAvailable()) {
            emailClient = new TouchdownClient();
        } else if (VendorSdkDetector.isMotorolaEdmSupportedWithoutBlur() && !ExchangeConfig.isPromptUserInstall()) {
            emailClient = new MotorolaEmailHandler();
        } else {
            Logger3.info(TAG, "Unsupported email client.");
        }
        return emailClient;
    }
    
    @Override
    public VpnConfigHandler2 getVpnConfigHandler2() {
        VpnConfigHandler2 vpnConfigProvider = null;
        // MotorolaVpnHandler is returned only when isMotorolaEdmSupported is true; otherwise the
        // result is null.
        if (VendorSdkDetector.isMotorolaEdmSupported()) {
            vpnConfigProvider = new MotorolaVpnHandler();
        } else {
            vpnConfigProvider = null;
        }
        return vpnConfigProvider;
    }

    @Override
    public GenericEmailClient getGenericEmailClient() {
        return null;
    }

    @Override
    public String getStringProperty(String appName) {
        // appName is ignored. The method only logs and returns an empty string.
        Logger3.debug(TAG, "MaaS360 will be used as DM");
        return "";
    }

    @Override
    public DeviceManufacturer getDeviceManufacturer() {
        return DeviceManufacturer.STANDARD;
    }

    @Override
    public boolean isActionAllowed(Action action) {
        Logger3.error(TAG, "Remote control is only supported on Samsung SAFE devices");
        return false;
    }
    
    /**
     * Below Lollipop (API 21), the action is logged and refused with false. From Lollipop on, the
     * result comes from RemoteControlManager handling the action.
     */
    @Override
    public boolean isActionRestricted(Action action) {
        boolean ret = false;
        
        int osVersion = Build.VERSION.SDK_INT;
        
        if (osVersion < Build.VERSION_CODES.LOLLIPOP) {
            Logger3.error(TAG, "Remote View is only supported on Samsung SAFE devices or on Android devices with OS > Lollipop");
        } else {
            ret = RemoteControlManager.getInstance().handleRemoteControlAction(action);
        }
        return ret;
    }
    
    @Override
    public void refresh() {
        Logger3.error(TAG, "Device disablement is supported only on Samsung SAFE devices");
        return;
    }

    @Override
    public void reset() {
        // no-op
    }

    @Override
    public boolean isEnrolled() {
        return false;
    }

    @Override
    public boolean isDebuggable() {
        return false;
    }

    @Override
    public KioskHomeManager getKioskHomeManager() {
        // If the platform is installed and the container policy supports kiosk,
        // LenovoKioskModeManager is chosen; otherwise KioskModeManager. Once set, the field is
        // never reassigned, so the first choice holds for this object's lifetime.
        if (null == kioskManager) {
            if (application.isAndroidPlatformInstalled() &&
                ContainerContext.getInstance().getStatusHandler().getPolicy().isKioskSupported()) {
                // String literals are interned, so every instance of this class locks the same
                // object here. The inner null check ensures only one manager is created even if
                // two threads pass the outer check.
                synchronized ("KIOSK_MANAGER_LOCK") {
                    if (null == kioskManager) {
                        kioskManager = new LenovoKioskModeManager();
                    }
                }
            } else {
                synchronized ("KIOSK_MANAGER_LOCK") {
                    if (null == kioskManager) {
                        kioskManager = new KioskModeManager();
                    }
                }
            }

        }
        return kioskManager;
    }

    @Override
    public String getLocale() {
        return "";
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean isManaged() {
        return false;
    }
    
    @Override
    public PolicyUiController getPolicyUiController() {
        if (null == policyService) {
            // The same double-checked pattern as the kiosk manager is used here.
            // BasePolicyEvaluator is created once, and callers then share it.
            synchronized ("POLICY_SERVICE") {
                if (null == policyService) {
                    policyService = new BasePolicyEvaluator();
                }
            }
        }
        return policyService;
    }

    @Override
    public KnoxContainerState getContainerState() {
        return KnoxContainerState.CONTAINER_DOESNT_EXIST;
    }

    @Override
    public boolean hasStringFlag(String appIdentifier) {
        return false;
    }

    @Override
    public PolicyController getPolicyController() {
        return null;
    }

    @Override
    public AttestationListener getAttestationListener() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return RemoteControlManager.getInstance().getLogFilePath();
    }

    @Override
    public String getToken() {
        return null;
    }
    
    @Override
    public long queryTimestamp(String appIdentifier, String userName, String domainName) {
        return -1;
    }
    
    @Override
    public long queryTimestamp(KnoxEmailPolicy policy) {
        return -1;
    }

}
