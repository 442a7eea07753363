/*
 * Creates a download_manager folder under the app's internal files directory at construction, then
 * three subfolders inside it, in a fixed order. If a folder can't be created, the error is logged
 * and the constructor stops, so that folder's field and every later one stay null. The getters
 * hand back the stored folders and may therefore return null.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class DownloadDirectoryService implements StoragePaths {

    private File distributedDocsDirectory = null;
    private File distributedAppsDirectory = null;
    private File appConfigsDirectory = null;

    public DownloadDirectoryService(Context context) {
        File internalFilesDirRoot = context.getFilesDir();
        File downloadManagerRoot = new File(internalFilesDirRoot, "download_manager");

        // Each folder is reused if present; mkdir creates just one level, which is enough because
        // every parent exists by this point.
        if (!downloadManagerRoot.exists() && !downloadManagerRoot.mkdir()) {
            Logger3.error("DownloadManagerDirectoryServiceImpl", "Fatal: Creation of root directory failed");
            return;
        }

        this.distributedDocsDirectory = new File(downloadManagerRoot, "maas_distributed_docs");
        if (!this.distributedDocsDirectory.exists() && !this.distributedDocsDirectory.mkdir()) {
            Logger3.error("DownloadManagerDirectoryServiceImpl", "Fatal: Creation of maas distributed docs directory failed");
            return;
        }

        this.distributedAppsDirectory = new File(downloadManagerRoot, "maas_distributed_apps");
        if (!this.distributedAppsDirectory.exists() && !this.distributedAppsDirectory.mkdir()) {
            Logger3.error("DownloadManagerDirectoryServiceImpl", "Fatal: Creation of maas distributed apps directory failed");
            return;
        }

        this.appConfigsDirectory = new File(downloadManagerRoot, "dpc_app_configs");
        if (!this.appConfigsDirectory.exists() && !this.appConfigsDirectory.mkdir()) {
            Logger3.error("DownloadManagerDirectoryServiceImpl", "Fatal: Creation of dpc app configs directory failed");
        }
    }

    /**
     * Null when the root, the docs folder or this folder could not be created.
     */
    @Override
    public File getFilesDir() {
        return distributedAppsDirectory;
    }

    /**
     * Null whenever any earlier folder creation failed.
     */
    @Override
    public File getCacheDir() {
        return appConfigsDirectory;
    }

    @Override
    public void clearStorage() {
        // Only triggers a pending migration start and leaves these folders untouched.
        SamsungMigration.startMigrationIfPending();
    }
}
