package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;

public class SmimeTrustedCertCache extends BaseDownloadTask {

    private static final String TAG = SmimeTrustedCertCache.class.getSimpleName();
    /**
     * Captured once at class load, so the application instance must exist before this class is
     * first used.
     */
    private static final ControlApplication app = ControlApplication.getInstance();

    public SmimeTrustedCertCache() {
        super(app.getProfileProvider().getFeatureService().getDownloadPath());
    }

    @Override
    public String getFolderName() {
        return "smimeTrustedCertificates";
    }

    @Override
    public String getPrefixedFolderName(String certName) {
        // For example, a cert named "root.pem" is stored as "smimeTrustedCertificate_root.pem".
        return "smimeTrustedCertificate_" + certName;
    }

    @Override
    public String getName() {
        return "SmimeTrustedCertificate";
    }

    @Override
    public SettingType getType() {
        return SettingType.SMIME_TRUSTED_CERTIFICATE;
    }

    @Override
    public DownloadListener2 createListener(String certName) {
        return new SmimeCertDownloadListener(certName);
    }

    @Override
    public void onDownloadFinished() {
        applySecureEmailPolicies();
    }

    public static void applySecureEmailPolicies() {
        ExportRestrictionManager exportRestrictionManager = app.getModuleCore().getSecureEmail();
        // The module core may not provide a manager; in that case there is nothing to apply.
        if (null != exportRestrictionManager) {
            exportRestrictionManager.applyPolicies();
        }
    }

    public void deleteDownloadedFiles() {
        Logger3.info(TAG, "Deleting all downloaded files");
        // This path is built from the app's files directory and the same folder name that
        // getFolderName returns.
        File downloadLocation = new File(app.getFilesDir().getAbsolutePath(),
                "smimeTrustedCertificates");
        // The policies are re-applied only if at least one file was actually deleted. An empty or
        // missing folder sends no command.
        int filesDeleted = FileUtils2.deleteRecursively(downloadLocation);
        if (filesDeleted > 0) {
            onDownloadFinished();
        }
    }
}
