package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The installed packages as the agent sees them (see InstalledAppsStore), as handed out by
 * ControlApplication.getAccountProvider().
 */
public interface PackageRegistry extends InstalledAppsStore {

    /** A package is allowed where the agent knows it as installed. */
    default boolean isAllowed(String packageName) {
        return isInstalled(packageName);
    }

    /**
     * The public key of the certificate that signed the package, in the form the workplace
     * certificate store keeps (PublicKey.toString()); null when the package or its signature
     * cannot be read.
     */
    default String getEncodedSigningCert(String packageName) {
        try {
            PackageInfo info = ControlApplication.getInstance().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            return cert.getPublicKey().toString();
        } catch (Exception e) {
            Logger3.error("PackageRegistry", e, "Cannot read signing certificate of ", packageName);
            return null;
        }
    }

    /** The names of the installed packages (see getInstalledPackages). */
    default java.util.List<String> getInstalledPackageNames() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (PackageInfo info : getInstalledPackages()) {
            names.add(info.packageName);
        }
        return names;
    }

    default boolean isAppInstalled(String packageName) {
        return isInstalled(packageName);
    }

    default boolean isPackageInstalled(String packageName) {
        return isInstalled(packageName);
    }

    /** One of this product's apps under the agent's branding (see MaaS360AppUtils.isMaaS360Package). */
    default boolean isContainerApp(String packageName) {
        return com.zalrenex.maas360.android.utilities.MaaS360AppUtils.isMaaS360Package(packageName,
                ControlApplication.getInstance().getPackageName());
    }
}
