package android.app.enterprise;

/**
 * Stand-in for the vendor enterprise SDK's PasswordPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 */
public class PasswordPolicy {
    public int getMaximumFailedPasswordsForDeviceDisable() {
        return 0;
    }

    public boolean setMaximumFailedPasswordsForDeviceDisable(int count) {
        throw Licence.refused("setMaximumFailedPasswordsForDeviceDisable");
    }

    public int getPasswordLockDelay() {
        return 0;
    }

    public boolean setPasswordLockDelay(int seconds) {
        throw Licence.refused("setPasswordLockDelay");
    }

    public boolean isBiometricAuthenticationEnabled(int type) {
        return true;
    }

    public boolean setBiometricAuthenticationEnabled(int type, boolean enabled) {
        throw Licence.refused("setBiometricAuthenticationEnabled");
    }
}
