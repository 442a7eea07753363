package android.app.enterprise;

/**
 * Stand-in for the vendor enterprise SDK's BluetoothPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 */
public class BluetoothPolicy {
    public boolean isDiscoverable() {
        return true;
    }

    public boolean isPairingAllowed() {
        return true;
    }

    public boolean isProfileEnabled(int profile) {
        return true;
    }

    public boolean isOutgoingCallsAllowed() {
        return true;
    }

    public boolean isDataTransferAllowed() {
        return true;
    }

    public boolean isBluetoothTethering() {
        return true;
    }

    public boolean isDesktopConnectivityAllowed() {
        return true;
    }

    public boolean setDiscoverable(boolean enable) {
        throw Licence.refused("setDiscoverable");
    }

    public boolean setPairingAllowed(boolean allow) {
        throw Licence.refused("setPairingAllowed");
    }

    public boolean setProfileEnabled(boolean enable, int profile) {
        throw Licence.refused("setProfileEnabled");
    }

    public boolean setOutgoingCallsAllowed(boolean allow) {
        throw Licence.refused("setOutgoingCallsAllowed");
    }

    public boolean setDataTransferAllowed(boolean allow) {
        throw Licence.refused("setDataTransferAllowed");
    }

    public boolean setBluetoothTethering(boolean enable) {
        throw Licence.refused("setBluetoothTethering");
    }

    public boolean setDesktopConnectivityAllowed(boolean allow) {
        throw Licence.refused("setDesktopConnectivityAllowed");
    }
}
