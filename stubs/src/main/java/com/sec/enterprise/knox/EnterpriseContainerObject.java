package com.sec.enterprise.knox;

/**
 * Stand-in for the vendor Knox SDK's EnterpriseContainerObject (one container of the caller) (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated Knox licence: no container exists,
 * reads give the defaults, and every change that needs the licence throws SecurityException.
 */
public class EnterpriseContainerObject {
    private final int containerId;

    public EnterpriseContainerObject(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }
}
