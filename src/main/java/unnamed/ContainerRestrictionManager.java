package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.sec.enterprise.knox.ContainerRestrictionPolicy;
import com.sec.enterprise.knox.EnterpriseContainerManager;

/**
 * Applies Knox container restrictions. Each setter writes only when the requested state differs
 * from the current one. Only SecurityException is caught here; IllegalArgumentException is not,
 * unlike ContainerPasswordManager.
 */
public class ContainerRestrictionManager {

    private static final String TAG = ContainerRestrictionManager.class.getSimpleName();

    private static ContainerRestrictionManager instance;

    /**
     * Return Singleton instance of ContainerRestrictionManager
     */

    public static ContainerRestrictionManager getInstance() {
        if (instance == null) {
            instance = new ContainerRestrictionManager();
        }
        return instance;
    }

    /**
     * Enable or disable camera in knox container, if the requested value is different from current value.
     *
     * @param isCameraEnabled
     */

    private boolean setCameraEnabled(boolean isCameraEnabled) {
        // False both when no write was needed and when the write failed. True only when
        // setCameraState reports success.
        boolean isCameraStateChanged = false;
        try {
            ContainerRestrictionPolicy containerPolicy = getContainerRestrictionPolicy();
            if (containerPolicy != null && containerPolicy.isCameraEnabled(false) != isCameraEnabled) {
                isCameraStateChanged = containerPolicy.setCameraState(isCameraEnabled);
                if (isCameraStateChanged) {
                    Logger3.info(TAG, "Enabled/Disable camera  : " + isCameraEnabled);
                } else {
                    Logger3.info(TAG, "Failed to enable/disable camera : " + isCameraEnabled);
                }
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setCameraState : ");
        }
        return isCameraStateChanged;
    }

    /**
     * Enable or disable only secure keypad in knox container
     * If the requested value is different from current value.
     *
     * @param enabled
     */

    private boolean setSecureKeypadOnly(boolean enabled) {
        boolean isUseSecureKeypadChanged = false;
        try {
            ContainerRestrictionPolicy containerPolicy = getContainerRestrictionPolicy();
            if (containerPolicy != null && containerPolicy.isUseSecureKeypadEnabled() != enabled) {
                isUseSecureKeypadChanged = containerPolicy.setUseSecureKeypad(enabled);
                if (isUseSecureKeypadChanged) {
                    Logger3.info(TAG, "Enabled/Disable use only secure keypad  : " + enabled);
                } else {
                    Logger3.info(TAG, "Failed to enable/disable use only secure keypad : " + enabled);
                }
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setUseSecureKeypad : ");
        }
        return isUseSecureKeypadChanged;
    }

    /**
     * Allow or disallow sharing in knox container
     * If the requested value is different from current value.
     *
     * @param enabled
     */

    private boolean setShareListAllowed(boolean enabled) {
        boolean isShareListChanged = false;
        try {
            ContainerRestrictionPolicy containerPolicy = getContainerRestrictionPolicy();
            if (containerPolicy != null && containerPolicy.isShareListAllowed() != enabled) {
                isShareListChanged = containerPolicy.allowShareList(enabled);

                if (isShareListChanged) {
                    Logger3.info(TAG, "Allow/Disallow sharing  : " + enabled);
                } else {
                    Logger3.info(TAG, "Failed to allow/disallow camera : " + enabled);
                }
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while allowShareList : ");
        }
        return isShareListChanged;
    }

    /**
     * Apply restriction policy on knox container
     *
     * @param restrictionPolicy
     */

    public void applyRestrictionPolicy(DisabledFeaturesPolicy restrictionPolicy) {
        // The settings hold "disable" flags, so the camera and sharing flags are negated into the
        // enabled or allowed value the setters take; disabling the non-secure keypad means secure
        // keypad only. For example, disableCamera true requests the camera disabled.
        setCameraEnabled(!restrictionPolicy.disableCamera);
        setSecureKeypadOnly(restrictionPolicy.disableNonSecureKeypad);
        setShareListAllowed(!restrictionPolicy.disableShareVia);
    }

    /**
     * Returns the container restriction policy from EnterpriseContainerManager
     */

    private ContainerRestrictionPolicy getContainerRestrictionPolicy() {
        // Null when offline or no container manager exists. The setters then do nothing and log
        // nothing.
        ContainerRestrictionPolicy policy = null;
        if (ControlApplication.getInstance().isOnline()) {
            final EnterpriseContainerManager containerManager = ContainerManagerHelper
                    .getInstance()
                    .getContainerManager();
            if (containerManager != null) {
                policy = containerManager.getContainerRestrictionPolicy();
            }
        }
        return policy;
    }


}
