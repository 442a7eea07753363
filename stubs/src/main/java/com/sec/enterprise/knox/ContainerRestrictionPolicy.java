package com.sec.enterprise.knox;

/**
 * Stand-in for the vendor Knox SDK's ContainerRestrictionPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated Knox licence: no container exists,
 * reads give the defaults, and every change that needs the licence throws SecurityException.
 */
public class ContainerRestrictionPolicy {
    public boolean isCameraEnabled(boolean showMsg) {
        return true;
    }

    public boolean isShareListAllowed() {
        return true;
    }

    public boolean isUseSecureKeypadEnabled() {
        return false;
    }

    public boolean setCameraState(boolean enable) {
        throw Licence.refused("setCameraState");
    }

    public boolean allowShareList(boolean allow) {
        throw Licence.refused("allowShareList");
    }

    public boolean setUseSecureKeypad(boolean enable) {
        throw Licence.refused("setUseSecureKeypad");
    }
}
