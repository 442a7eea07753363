package com.sec.enterprise.knox;

import android.app.enterprise.BrowserPolicy;
import android.app.enterprise.DeviceAccountPolicy;
import android.app.enterprise.ExchangeAccountPolicy;

/**
 * Stand-in for the vendor Knox SDK's EnterpriseContainerManager (one container) (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated Knox licence: no container exists,
 * reads give the defaults, and every change that needs the licence throws SecurityException.
 */
public class EnterpriseContainerManager {
    /** The status of a container that does not exist. */
    public static final int CONTAINER_DOESNT_EXISTS = -1;

    private final int containerId;

    EnterpriseContainerManager(int containerId) {
        this.containerId = containerId;
    }

    /** Containers are only made with the licence, so the caller owns none. */
    public static EnterpriseContainerObject[] getOwnContainers() {
        return new EnterpriseContainerObject[0];
    }

    public static boolean doesContainerExists(int containerId) {
        return false;
    }

    public static boolean createContainer(EnterpriseContainerCallback callback, int encryptionMode) {
        throw Licence.refused("createContainer");
    }

    public static boolean removeContainer(int containerId, EnterpriseContainerCallback callback) {
        throw Licence.refused("removeContainer");
    }

    public int getStatus() {
        return CONTAINER_DOESNT_EXISTS;
    }

    public boolean lock() {
        throw Licence.refused("lock");
    }

    public boolean unlock() {
        throw Licence.refused("unlock");
    }

    public ContainerApplicationPolicy getContainerApplicationPolicy() {
        return new ContainerApplicationPolicy();
    }

    public ContainerRestrictionPolicy getContainerRestrictionPolicy() {
        return new ContainerRestrictionPolicy();
    }

    public ContainerFirewallPolicy getContainerFirewallPolicy() {
        return new ContainerFirewallPolicy();
    }

    public ContainerPasswordPolicy getPasswordPolicy() {
        return new ContainerPasswordPolicy();
    }

    public BrowserPolicy getBrowserPolicy() {
        return new BrowserPolicy();
    }

    public DeviceAccountPolicy getDeviceAccountPolicy() {
        return new DeviceAccountPolicy();
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return new ExchangeAccountPolicy();
    }

    public EnterpriseSSOPolicy getEnterpriseSSOPolicy() {
        return new EnterpriseSSOPolicy();
    }

    public EnterpriseSSOResponse getEnterpriseSSOPolicy(String packageName) {
        return new EnterpriseSSOResponse(new EnterpriseSSOPolicy());
    }
}
