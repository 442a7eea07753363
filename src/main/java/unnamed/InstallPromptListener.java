/*
 * Listens to one corporate app download and acts only on completion. At that point it detaches
 * itself, deletes the download manager's copy of the file, and starts the install service for the
 * app identified by appId. All other download events are ignored.
 */
package unnamed;

import java.io.File;

public class InstallPromptListener implements DownloadListener2 {

    private static final String TAG = InstallPromptListener.class.getSimpleName();
    private DownloadManagerService downloadManager;
    private String appId;
    private String appName;

    public InstallPromptListener(String appId, String appName) {
        downloadManager = DownloadManagerService.getInstance();
        this.appId = appId;
        this.appName = appName;
    }

    @Override
    public void onWaiting(long id) {
        //              Do Nothing
    }

    @Override
    public void onProgress(long id, long totalBytes) {
        //              Do Nothing
    }

    @Override
    public void onPaused(long id) {
        //              Do Nothing
    }

    @Override
    public void onResumed(long id) {
        //              Do Nothing
    }

    /**
     * Any exception while locating or deleting the file is logged and not rethrown, so the install
     * prompt still runs.
     */
    @Override
    public void onComplete(long id) {
        //              Remove listener before user intervention
        downloadManager.removeListener(id);
        // Delete the download manager's copy of the file
        try {
            File downloadedFile = new File(downloadManager.queryDownload(id).getFilePath());
            if (downloadedFile.exists()) {
                downloadedFile.delete();
            }
        } catch (Exception e) {
            Logger3.logException(TAG, e, "Error deleting download manager copy");
        }

        Logger3.debug(TAG, new String[]{"Download complete. Prompting user to install: ", appName});
        promptInstall();
    }

    @Override
    public void onPostProcessing(long id) {
        //              Do Nothing
    }

    @Override
    public void onSized(long id, long downloadedBytes, long totalBytes) {
        //              Do Nothing
    }

    @Override
    public void onCancelled(long id) {
        //              Do Nothing
    }

    @Override
    public void onFailed(long id) {
        //              Do Nothing
    }

    @Override
    public void onError(long id, Exception e) {
        //              Do Nothing
    }

    @Override
    public void onRemoved(long id) {
        //              Do Nothing
    }

    @Override
    public void onStatusChanged(long downloadId, int pctComplete, String state) {
        //              Do Nothing
    }

    /**
     * Loads the app row by appId, builds its install intent with the flag false, and starts it
     * through IntentLauncher.startServiceSafely.
     */
    private void promptInstall() {
        AppDao appDao = AppDatabaseManager.getInstance().getAppDao();
        IntentLauncher.startServiceSafely(ContainerContext.getInstance().getContext(),
                AppCatalogUtils.getInstallIntent(appDao.getApp(appId), false));}

}
