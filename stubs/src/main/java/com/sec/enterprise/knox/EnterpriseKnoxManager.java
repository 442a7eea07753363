package com.sec.enterprise.knox;

/**
 * Stand-in for the vendor Knox SDK's EnterpriseKnoxManager (the Knox entry point) (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated Knox licence: no container exists,
 * reads give the defaults, and every change that needs the licence throws SecurityException.
 */
public class EnterpriseKnoxManager {
    /** The Knox level this device reports. */
    public enum EnterpriseKnoxSdkVersion {
        KNOX_ENTERPRISE_SDK_VERSION_1_0,
        KNOX_ENTERPRISE_SDK_VERSION_2_0
    }

    private static final EnterpriseKnoxManager INSTANCE = new EnterpriseKnoxManager();

    private EnterpriseKnoxManager() {
    }

    public static EnterpriseKnoxManager getInstance() {
        return INSTANCE;
    }

    public EnterpriseKnoxSdkVersion getVersion() {
        return EnterpriseKnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_2_0;
    }

    public EnterpriseContainerManager getEnterpriseContainerManager(int containerId) {
        return new EnterpriseContainerManager(containerId);
    }
}
