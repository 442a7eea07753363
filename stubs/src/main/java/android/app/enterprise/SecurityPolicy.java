package android.app.enterprise;

import android.content.ComponentName;
import android.os.ParcelFileDescriptor;

/**
 * Stand-in for the vendor enterprise SDK's SecurityPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 * No certificate has been installed through the SDK, and storage is not encrypted.
 */
public class SecurityPolicy {
    public int getCredentialStorageStatus() {
        return 1;
    }

    public CertificateInfo getInstalledCertificate(String alias) {
        return null;
    }

    public boolean installCertificate(String alias, byte[] cert, String certType, String password) {
        throw Licence.refused("installCertificate");
    }

    public boolean removeCertificate(String alias, String certType) {
        throw Licence.refused("removeCertificate");
    }

    public boolean readFile(String policyName, ParcelFileDescriptor file) {
        throw Licence.refused("readFile");
    }

    public boolean isExternalStorageEncrypted() {
        return false;
    }

    public boolean isInternalStorageEncrypted() {
        return false;
    }

    public boolean setExternalStorageEncryption(boolean encrypt) {
        throw Licence.refused("setExternalStorageEncryption");
    }

    public boolean setInternalStorageEncryption(boolean encrypt) {
        throw Licence.refused("setInternalStorageEncryption");
    }

    public boolean setRequireDeviceEncryption(ComponentName admin, boolean require) {
        throw Licence.refused("setRequireDeviceEncryption");
    }

    public boolean setRequireStorageCardEncryption(ComponentName admin, boolean require) {
        throw Licence.refused("setRequireStorageCardEncryption");
    }
}
