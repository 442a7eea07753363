/*
 * Wraps SecurityPolicy and PasswordPolicy calls from an EnterpriseDeviceManager so that exceptions
 * are logged and turned into a default return value instead of propagating. It also works out
 * which policy certificates and identity certificates are actually on the device, by comparing
 * their encodings with the installed certificate of the same name. From that it builds display
 * summaries of pending and installed names. Several methods act only when the application's
 * enterprise SDK version is at or above a given level, and below it they return their defaults.
 * Each call fetches a fresh policy object from the manager.
 */
package unnamed;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.PasswordPolicy;
import android.app.enterprise.SecurityPolicy;
import android.content.ComponentName;
import android.os.ParcelFileDescriptor;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SecurityPolicyWrapper {
    private static final String TAG = DeviceUtils.getSimpleClassName(SecurityPolicyWrapper.class);
    /**
     * Read only by isBiometricAuthenticationEnabled. The other methods fetch the application
     * instance themselves.
     */
    private ControlApplication controlApplication;
    private EnterpriseDeviceManager devicePolicyManager;

    public SecurityPolicyWrapper(EnterpriseDeviceManager edm) {
        this.devicePolicyManager = edm;
        this.controlApplication = ControlApplication.getInstance();
    }

    /**
     * Removes only when the credential storage status is 1. Any other status, or a
     * SecurityException, returns false.
     */
    public boolean removeCertificate(String alias, String certType) {
        boolean ret = false;
        SecurityPolicy sp = this.devicePolicyManager.getSecurityPolicy();
        try {
            if (sp.getCredentialStorageStatus() == 1) {
                ret = sp.removeCertificate(alias, certType);
            }
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException: ");
        }
        return ret;
    }

    /**
     * Same gate as removeCertificate: installs only when the status is 1, and otherwise or on a
     * SecurityException returns false.
     */
    public boolean installCertificate(String alias, byte[] cert, String certType, String password) {
        boolean ret = false;
        SecurityPolicy sp = this.devicePolicyManager.getSecurityPolicy();
        try {
            if (sp.getCredentialStorageStatus() == 1) {
                ret = sp.installCertificate(alias, cert, certType, password);
            }
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException: ");
        }
        return ret;
    }

    /**
     * Returns null when the policy call throws a SecurityException.
     */
    public CertificateInfo getInstalledCertificate(String alias) {
        CertificateInfo ret = null;
        SecurityPolicy sp = this.devicePolicyManager.getSecurityPolicy();
        try {
            ret = sp.getInstalledCertificate(alias);
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException: ");
        }
        return ret;
    }

    public int getCredentialStorageStatus() {
        // Defaults to 1, the status that removeCertificate and installCertificate require, so a
        // SecurityException here reports that value.
        int ret = 1;
        SecurityPolicy sp = this.devicePolicyManager.getSecurityPolicy();
        try {
            ret = sp.getCredentialStorageStatus();
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException: ");
        }
        return ret;
    }

    public boolean setRequireDeviceEncryption(ComponentName admin, boolean requireEncryption) {
        // True only means no SecurityException was thrown, because the policy call's own outcome
        // is not read.
        boolean ret = true;
        SecurityPolicy sp = this.devicePolicyManager.getSecurityPolicy();
        try {
            sp.setRequireDeviceEncryption(admin, requireEncryption);
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException: ");
            ret = false;
        }
        return ret;
    }

    public boolean setRequireStorageCardEncryption(ComponentName admin, boolean requireEncryption) {
        // As above: false only on a SecurityException.
        boolean ret = true;
        SecurityPolicy sp = this.devicePolicyManager.getSecurityPolicy();
        try {
            sp.setRequireStorageCardEncryption(admin, requireEncryption);
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException: ");
            ret = false;
        }
        return ret;
    }

    public boolean isInternalStorageEncrypted() {
        // False both when storage is not encrypted and when the call throws.
        boolean bret = false;
        SecurityPolicy sp = this.devicePolicyManager.getSecurityPolicy();
        try {
            bret = sp.isInternalStorageEncrypted();
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException: ");
        }
        return bret;
    }

    public boolean setInternalStorageEncryption(boolean encrypt) {
        // True unless a SecurityException is thrown.
        boolean bret = true;
        SecurityPolicy sp = this.devicePolicyManager.getSecurityPolicy();
        try {
            sp.setInternalStorageEncryption(encrypt);
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException: ");
            bret = false;
        }
        return bret;
    }

    public boolean isExternalStorageEncrypted() {
        // False both when external storage is not encrypted and when the call throws.
        boolean bret = false;
        SecurityPolicy sp = this.devicePolicyManager.getSecurityPolicy();
        try {
            bret = sp.isExternalStorageEncrypted();
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException: ");
        }
        return bret;
    }

    public boolean setExternalStorageEncryption(boolean encrypt) {
        // True unless a SecurityException is thrown.
        boolean bret = true;
        SecurityPolicy sp = this.devicePolicyManager.getSecurityPolicy();
        try {
            sp.setExternalStorageEncryption(encrypt);
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException: ");
            bret = false;
        }
        return bret;
    }

    /**
     * Does nothing on SDK versions below ENTERPRISE_SDK_VERSION_2. setSuccessful becomes true only
     * when the admin was not removable and setAdminRemovable(true) returned true, and it decides
     * which message is logged.
     */
    public void enableRemoveAdmin() {
        String edmSdkVersion = ControlApplication.getInstance().getSdkVersion().getName();
        if (DeviceUtils.compareVersions(edmSdkVersion, EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
            boolean setSuccessful = false;
            try {
                if (!this.devicePolicyManager.getAdminRemovable()) {
                    Logger3.info(TAG, new String[]{" Enable Remove admin : the Admin is set to be not removed."});
                    setSuccessful = this.devicePolicyManager.setAdminRemovable(true);
                } else {
                    Logger3.info(TAG, new String[]{" Enable Remove admin : the user will be able to remove the Admin"});
                }
                if (setSuccessful) {
                    Logger3.info(TAG, new String[]{"Enable remove admin Succeeded"});
                } else {
                    Logger3.info(TAG, new String[]{"Enable remove admin Failed"});
                }
            } catch (SecurityException e) {
                Logger3.warn(TAG, e, "SecurityException: ");
            }
        }
    }

    public void disableRemoveAdmin() {
        String edmSdkVersion = ControlApplication.getInstance().getSdkVersion().getName();
        if (DeviceUtils.compareVersions(edmSdkVersion, EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
            try {
                // Short-circuit: setAdminRemovable(false) is called only when getAdminRemovable()
                // is true. If the admin is already not removable, setFailed is true without any
                // set call.
                boolean setFailed = !this.devicePolicyManager.getAdminRemovable() || !this.devicePolicyManager.setAdminRemovable(false);
                if (setFailed) {
                    Logger3.debug(TAG, new String[]{"Disabling remove admin Failed"});
                } else {
                    Logger3.debug(TAG, new String[]{"Disabling remove admin Succeeded"});
                }
            } catch (SecurityException e) {
                Logger3.warn(TAG, e, "SecurityException: ");
            }
        }
    }

    /**
     * Returns null, not an empty list, when there is no certificates policy or its map is null or
     * empty. Otherwise it returns the map values whose installed state equals isInstalled, in the
     * map's iteration order. Each certificate is checked once, because the else-if branch is
     * reached only when the first test fails on isInstalled.
     */
    public List<CertInfo> getCertificatesByInstallState(boolean isInstalled) {
        ControlApplication controlApplication = ControlApplication.getInstance();
        List<CertInfo> filteredCertInfos = null;
        CertPolicy policy = controlApplication.getDeviceRegistry().getPrimaryState().getCertificatesPolicy();
        if (policy != null) {
            Map<String, CertInfo> certInfos = policy.getCertificates();
            if (certInfos != null && certInfos.size() > 0) {
                filteredCertInfos = new ArrayList<>();
                for (CertInfo certInfo : certInfos.values()) {
                    if (isInstalled && isCertificateInstalled(certInfo)) {
                        filteredCertInfos.add(certInfo);
                    } else if (!isInstalled && !isCertificateInstalled(certInfo)) {
                        filteredCertInfos.add(certInfo);
                    }
                }
            }
        }
        return filteredCertInfos;
    }

    /**
     * A certificate counts as installed only when the SDK is at version 3 or later, a certificate
     * is installed under certName, and its encoding equals the decoded certData byte for byte. Any
     * exception, such as a failed cast or decode, is logged and reported as not installed.
     */
    public boolean isCertificateInstalled(CertInfo certInfo) {
        boolean bret = false;
        ControlApplication controlApplication = ControlApplication.getInstance();
        try {
            DeviceControl sdkVersion = controlApplication.getSdkVersion();
            if (DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                CertificateInfo certInfoKnox = sdkVersion.getLocation().getInstalledCertificate(certInfo.certName);
                if (certInfoKnox != null && org.bouncycastle.util.Arrays.areEqual(((X509Certificate) certInfoKnox.getCertificate()).getEncoded(), Base64Codec.decode(certInfo.certData.getBytes()))) {
                    bret = true;
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, "Error in checking if certificate:", certInfo.certId, " is installed");
        }
        Logger3.debug(TAG, new String[]{"Install status of cert with id:" + certInfo.certId + " name:" + certInfo.certName + " :" + bret});
        return bret;
    }

    /**
     * Returns null when there is no certificates policy or when no identity-cert alias resolves to
     * a stored UserCert. Aliases with no stored cert are dropped silently.
     */
    public List<UserCert> getUserCertsByInstallState(boolean isInstalled) {
        ControlApplication controlApplication = ControlApplication.getInstance();
        DevicePolicies policySet = controlApplication.getDeviceRegistry().getPrimaryState();
        CertPolicy policy = policySet.getCertificatesPolicy();
        if (policy == null) {
            return null;
        }
        List<UserCert> identityCertsFromAlias = new ArrayList<>();
        UserCertStore userCertStore = controlApplication.getDataStore().getUserCertStore();
        Iterator<String> it = policy.getIdentityCerts().keySet().iterator();
        while (it.hasNext()) {
            UserCert userCert = userCertStore.getCertByAlias(it.next().toString());
            if (userCert != null) {
                identityCertsFromAlias.add(userCert);
            }
        }
        if (identityCertsFromAlias.size() <= 0) {
            return null;
        }
        WifiProfiles wifiProfilePolicy = policySet.getWifiProfilePolicy();
        VpnPolicy2 vpnProfiles = policySet.getVpnPolicy();
        List<UserCert> filteredUserCerts = new ArrayList<>();
        // A cert is skipped only when both the Wi-Fi and VPN policies exist and neither references
        // its id. When either policy is missing, every cert goes on to the install check.
        for (UserCert userCert : identityCertsFromAlias) {
            // Skip certs that are used by neither the Wi-Fi nor the VPN policy
            if (wifiProfilePolicy != null && !wifiProfilePolicy.isTemplateInUse(userCert.getCertId())
                    && vpnProfiles != null && !vpnProfiles.isProfileCertMatch(userCert.getCertId())) {
                continue;
            }
            if (isInstalled && isUserCertInstalled(userCert)) {
                filteredUserCerts.add(userCert);
            } else if (!isInstalled && !isUserCertInstalled(userCert)) {
                filteredUserCerts.add(userCert);
            }
        }
        return filteredUserCerts;
    }

    /**
     * Decodes certData into a temporary key store opened with the cert's password and reads the
     * certificate stored under the cert id. That certificate is compared byte for byte with the
     * one installed under the cert's name. A missing installed cert, key store or entry, or any
     * exception, yields false.
     */
    public boolean isUserCertInstalled(UserCert userCert) {
        boolean bret = false;
        ControlApplication controlApplication = ControlApplication.getInstance();
        try {
            DeviceControl sdkVersion = controlApplication.getSdkVersion();
            if (DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                CertificateInfo certInfoKnox = sdkVersion.getLocation().getInstalledCertificate(userCert.getName());
                if (certInfoKnox != null) {
                    X509Certificate installedCert = (X509Certificate) certInfoKnox.getCertificate();
                    ByteArrayInputStream bais = new ByteArrayInputStream(Base64Codec.decode(userCert.getCertData().getBytes()));
                    KeyStore keyStore2 = CryptoUtils2.loadTempKeyStore(bais, userCert.getPassword(), userCert.getCertId());
                    if (keyStore2 != null) {
                        X509Certificate userKnoxCert = (X509Certificate) keyStore2.getCertificate(userCert.getCertId());
                        if (installedCert != null && userKnoxCert != null && org.bouncycastle.util.Arrays.areEqual(installedCert.getEncoded(), userKnoxCert.getEncoded())) {
                            bret = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, "Error in checking if certificate:", userCert.getCertId(), " is installed");
        }
        Logger3.debug(TAG, new String[]{"Install status of cert with id:" + userCert.getCertId() + " name:" + userCert.getName() + " :" + bret});
        return bret;
    }

    /**
     * Builds "<pending label> A, B" and "<installed label> C" from policy certificate names,
     * joined by a newline only when both exist. Below SDK version 3, or with no certificates, it
     * returns an empty string. Each list call rechecks every certificate, so each is checked twice
     * overall.
     */
    public String getCertificateSummary() {
        StringBuffer summary = new StringBuffer();
        ControlApplication controlApplication = ControlApplication.getInstance();
        DeviceControl sdkVersion = controlApplication.getSdkVersion();
        try {
            if (DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                ControlApplication controlApplication2 = ControlApplication.getInstance();
                List<CertInfo> certsPending = getCertificatesByInstallState(false);
                if (certsPending != null && certsPending.size() > 0) {
                    summary.append(controlApplication2.getResources().getString(StringResources4.pending_colon)).append(" ");
                    int i = 0;
                    for (CertInfo certInfo : certsPending) {
                        summary.append(certInfo.certName);
                        // Puts a separator between names but not after the last: three names give
                        // "A, B, C".
                        if (i != certsPending.size() - 1) {
                            summary.append(", ");
                        }
                        i++;
                    }
                }
                List<CertInfo> certsInstalled = getCertificatesByInstallState(true);
                if (certsInstalled != null && certsInstalled.size() > 0) {
                    if (certsPending != null && certsPending.size() > 0) {
                        // The newline is added only when a pending section was written above it.
                        summary.append("\n");
                    }
                    summary.append(controlApplication2.getResources().getString(StringResources4.installed_colon)).append(" ");
                    int i2 = 0;
                    for (CertInfo certInfo2 : certsInstalled) {
                        summary.append(certInfo2.certName);
                        if (i2 != certsInstalled.size() - 1) {
                            summary.append(", ");
                        }
                        i2++;
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in getting cert display summary");
        }
        return summary.toString();
    }

    /**
     * Same layout as getCertificateSummary, but over the identity certs chosen by
     * getUserCertsByInstallState, listed by name.
     */
    public String getUserCertificateSummary() {
        StringBuffer summary = new StringBuffer();
        ControlApplication controlApplication = ControlApplication.getInstance();
        DeviceControl sdkVersion = controlApplication.getSdkVersion();
        try {
            if (DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                ControlApplication controlApplication2 = ControlApplication.getInstance();
                List<UserCert> certsPending = getUserCertsByInstallState(false);
                if (certsPending != null && certsPending.size() > 0) {
                    summary.append(controlApplication2.getResources().getString(StringResources4.pending_colon)).append(" ");
                    int i = 0;
                    for (UserCert certInfo : certsPending) {
                        summary.append(certInfo.getName());
                        if (i != certsPending.size() - 1) {
                            summary.append(", ");
                        }
                        i++;
                    }
                }
                List<UserCert> certsInstalled = getUserCertsByInstallState(true);
                if (certsInstalled != null && certsInstalled.size() > 0) {
                    if (certsPending != null && certsPending.size() > 0) {
                        summary.append("\n");
                    }
                    summary.append(controlApplication2.getResources().getString(StringResources4.installed_colon)).append(" ");
                    int i2 = 0;
                    for (UserCert certInfo2 : certsInstalled) {
                        summary.append(certInfo2.getName());
                        if (i2 != certsInstalled.size() - 1) {
                            summary.append(", ");
                        }
                        i2++;
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in getting cert display summary");
        }
        return summary.toString();
    }

    /**
     * Opens filePath read-write, creating it or truncating it to empty, and hands the descriptor
     * to readFile under policyName. The try-with-resources closes the descriptor afterwards. Any
     * caught exception leaves the result false.
     */
    public boolean readFileIntoPolicy(String policyName, String filePath) {
        boolean ret = false;
        SecurityPolicy sp = this.devicePolicyManager.getSecurityPolicy();
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(filePath),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
            ret = sp.readFile(policyName, pfd);
        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException: ");
        } catch (FileNotFoundException e2) {
            Logger3.error(TAG, e2, "FileNotFoundException: ");
        } catch (IOException e3) {
            Logger3.error(TAG, e3, "IOException: ");
        }
        return ret;
    }

    /**
     * Catches any Exception and makes no SDK version check, unlike
     * isBiometricAuthenticationEnabled. The result is false on failure or exception.
     */
    public boolean setBiometricAllowed(boolean allowed) {
        PasswordPolicy pwdPolicy = this.devicePolicyManager.getPasswordPolicy();
        boolean ret = false;
        try {
            ret = pwdPolicy.setBiometricAuthenticationEnabled(1, allowed);
            if (ret) {
                Logger3.info(TAG, "Biometric authentication : ", allowed ? "Allowed" : "Blocked");
            } else {
                Logger3.warn(TAG, "Unable to ", allowed ? "allow" : "disallow", " biometric authentication");
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception while executing setBiometricAuthenticationEnabled: ");
        }
        return ret;
    }

    public boolean isBiometricAuthenticationEnabled() {
        PasswordPolicy pwdPolicy = this.devicePolicyManager.getPasswordPolicy();
        boolean ret = false;
        try {
            DeviceControl sdkVersion = this.controlApplication.getSdkVersion();
            String currentVersion = sdkVersion.getName();
            // Below SDK version 5.1 the policy is not queried and the result stays false.
            if (DeviceUtils.compareVersions(currentVersion, EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_1.version) >= 0) {
                ret = pwdPolicy.isBiometricAuthenticationEnabled(1);
            }
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException while executing isBiometricAuthenticationEnabled: ");
        }
        return ret;
    }

    /**
     * The delay is passed through unchanged. The result is false if the policy rejects it or any
     * exception is thrown.
     */
    public boolean setPasswordLockDelay(int delayInSeconds) {
        PasswordPolicy pwdPolicy = this.devicePolicyManager.getPasswordPolicy();
        boolean ret = false;
        try {
            ret = pwdPolicy.setPasswordLockDelay(delayInSeconds);
            if (ret) {
                Logger3.info(TAG, new String[]{"setPasswordLockDelay changed to " + delayInSeconds});
            } else {
                Logger3.warn(TAG, "Unable to setPasswordLockDelay");
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception while executing setPasswordLockDelay: ");
        }
        return ret;
    }

    public int getPasswordLockDelay() {
        PasswordPolicy pwdPolicy = this.devicePolicyManager.getPasswordPolicy();
        // Returns -1 when the call throws a SecurityException.
        int ret = -1;
        try {
            ret = pwdPolicy.getPasswordLockDelay();
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException while executing getPasswordLockDelay: ");
        }
        return ret;
    }
}
