/*
 * Gives guarded access to the enterprise device manager's Bluetooth policy. Each public method
 * fetches the policy afresh through policy(), calls one getter or setter on it, and turns any
 * exception into a warning log and a false result. Because of that, callers cannot tell a disabled
 * setting from a failed read, and a setter's false may mean either that the policy rejected the
 * change or that the call threw.
 */
package unnamed;

import android.app.enterprise.BluetoothPolicy;
import android.app.enterprise.EnterpriseDeviceManager;

/**
 * Helper for the Bluetooth policy of the enterprise device manager. A failed read answers false
 * and a failed change answers false; the exception is logged.
 */
public class CameraPolicyHelper {

    private static final String TAG = DeviceUtils.getSimpleClassName(CameraPolicyHelper.class);

    /**
     * Held for the object's lifetime; if it is null, every call fails inside its try block with a
     * NullPointerException and returns false.
     */
    private final EnterpriseDeviceManager enterpriseDeviceManager;

    public CameraPolicyHelper(EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    /**
     * Not cached, so each call sees the manager's current policy object; an exception from
     * getBluetoothPolicy itself is caught by the calling method.
     */
    private BluetoothPolicy policy() {
        return enterpriseDeviceManager.getBluetoothPolicy();
    }

    public boolean isDiscoverable() {
        try {
            return policy().isDiscoverable();
        } catch (Exception e) {
            // Logged at warn level together with the exception, so failures show in the log even
            // though the caller only sees false.
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * Returns the policy's own answer to the change; the state is not read again afterwards.
     */
    public boolean setDiscoverable(boolean enable) {
        try {
            return policy().setDiscoverable(enable);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean isPairingAllowed() {
        try {
            return policy().isPairingAllowed();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean setPairingAllowed(boolean allow) {
        try {
            return policy().setPairingAllowed(allow);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /** profile is a Bluetooth profile flag: 1 headset, 2 hands-free, 8 A2DP. */
    public boolean isProfileEnabled(int profile) {
        try {
            return policy().isProfileEnabled(profile);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * The enable flag comes first and the profile flag second, as in the policy call; for example,
     * setProfileEnabled(false, 8) asks to turn A2DP off.
     */
    public boolean setProfileEnabled(boolean enable, int profile) {
        try {
            return policy().setProfileEnabled(enable, profile);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean isOutgoingCallsAllowed() {
        try {
            return policy().isOutgoingCallsAllowed();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean setOutgoingCallsAllowed(boolean allow) {
        try {
            return policy().setOutgoingCallsAllowed(allow);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean isDataTransferAllowed() {
        try {
            return policy().isDataTransferAllowed();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean setDataTransferAllowed(boolean allow) {
        try {
            return policy().setDataTransferAllowed(allow);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean isBluetoothTethering() {
        try {
            return policy().isBluetoothTethering();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * Setters pass the boolean straight through; the helper keeps no record of what it has set, so
     * the state lives only in the policy.
     */
    public boolean setBluetoothTethering(boolean enable) {
        try {
            return policy().setBluetoothTethering(enable);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean isDesktopConnectivityAllowed() {
        try {
            return policy().isDesktopConnectivityAllowed();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean setDesktopConnectivityAllowed(boolean allow) {
        try {
            return policy().setDesktopConnectivityAllowed(allow);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }
}
