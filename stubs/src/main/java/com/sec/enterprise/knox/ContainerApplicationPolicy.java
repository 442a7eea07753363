package com.sec.enterprise.knox;

/**
 * Stand-in for the vendor Knox SDK's ContainerApplicationPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated Knox licence: no container exists,
 * reads give the defaults, and every change that needs the licence throws SecurityException.
 * No container exists, so it holds no package.
 */
public class ContainerApplicationPolicy {
    public String[] getPackages() {
        return new String[0];
    }

    public boolean getApplicationStateEnabled(String packageName) {
        return false;
    }

    public boolean installPackage(String packageName, int installOption, EnterpriseContainerCallback callback) {
        throw Licence.refused("installPackage");
    }

    public boolean uninstallPackage(String packageName, EnterpriseContainerCallback callback) {
        throw Licence.refused("uninstallPackage");
    }

    public boolean setEnableApplication(String packageName) {
        throw Licence.refused("setEnableApplication");
    }

    public boolean setDisableApplication(String packageName) {
        throw Licence.refused("setDisableApplication");
    }

    public boolean startApp(String packageName, String className) {
        throw Licence.refused("startApp");
    }
}
