/*
 * Watches one app's download and, once it completes, deletes the download manager's file and asks
 * the corporate store handler to install the app. Only completion is acted on, and every other
 * download callback is a no-op. The listener unregisters itself by download ID before cleanup and
 * before sending the install request.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.OldCorporateStoreIntentHandler;

import java.io.File;

/**
 * Prompts the user to install an app once its download has completed.
 */
public class AppInstallDownloadListener implements DownloadListener2 {

    private static final String TAG = AppInstallDownloadListener.class.getSimpleName();
    /**
     * Taken from the shared singleton when the listener is built; used both to unregister and to
     * look up the finished download's local path.
     */
    private DownloadManagerService downloadTracker = DownloadManagerService.getInstance();
    private AppStoreItem app;

    public AppInstallDownloadListener(AppStoreItem app) {
        this.app = app;
    }

    @Override
    public void onComplete(long downloadId) {
        downloadTracker.removeListener(downloadId);

        // Remove the download manager's copy of the file
        try {
            // Any failure here, such as a missing download record, is caught and logged, and the
            // install prompt below still runs.
            File file = new File(downloadTracker.queryDownload(downloadId).getLocalPath());
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Error deleting download manager copy");
        }

        Logger3.debug(TAG, "Download complete. Prompting user to install: ", app.title);
        promptInstall();
    }

    @Override
    public void onPaused(long downloadId) {
        // ignore
    }

    @Override
    public void onPostProcessing(long downloadId) {
        // ignore
    }

    @Override
    public void onProgress(long downloadId, long bytes) {
        // ignore
    }

    @Override
    public void onResumed(long downloadId) {
        // ignore
    }

    @Override
    public void onWaiting(long downloadId) {
        // ignore
    }

    @Override
    public void onCancelled(long downloadId) {
        // ignore
    }

    /**
     * A failed download is ignored, so there is no cleanup or prompt and the listener stays
     * registered.
     */
    @Override
    public void onFailed(long downloadId) {
        // ignore
    }

    @Override
    public void onSized(long downloadId, long totalSize, long sizeSoFar) {
        // ignore
    }

    @Override
    public void onRemoved(long downloadId) {
        // ignore
    }

    @Override
    public void onStatusChanged(long downloadId, int statusCode, String statusMessage) {
        // ignore
    }

    @Override
    public void onError(long downloadId, Exception error) {
        // ignore
    }

    /**
     * Sends the download complete event for the refreshed app to the corporate store intent handler.
     */
    private void promptInstall() {
        ItemRepository itemRepository = ControlApplication.getInstance().getAccountService().getItemRepository();
        ControlApplication context = ControlApplication.getInstance();
        // Reloads the app by its store ID so the intent carries current data; the field keeps this
        // reloaded item from then on.
        app = itemRepository.getItem2(app.storeId);

        Intent intent = new Intent("download_complete");
        intent.setComponent(new ComponentName(context, OldCorporateStoreIntentHandler.class));
        intent.putExtra("extra_media_id", app.storeId);
        // Marks the request as an immediate install, and the app's required flag is sent under the
        // KNOX key.
        intent.putExtra("INSTANT_INSTALL", true);
        intent.putExtra("IS_KNOX_APP", app.isRequired);

        IntentLauncher.startServiceSafely(context, intent);
    }
}
