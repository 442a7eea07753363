/*
 * Operations on the app catalog, most taking the Intent that carries the triggering event's data,
 * on top of the keyed PendingIntent registry inherited from PendingIntentHandler.
 */
package unnamed;

import android.content.Intent;

/**
 * The legacy app catalog's handler: install queue and prompts, catalog sessions, package events,
 * app tags and notifications.
 */
public interface ComponentLauncher extends PendingIntentHandler {
    /**
     * Builds an image download request from the URL, the listener that receives the queue
     * callbacks, a key and an index.
     */
    ImageDownloadRequest createDownloadTask(String url, HttpQueueListener httpQueueListener, String key, int index);

    void processInstallQueue();

    void onPackageAdded(int uid);

    void handleInstantInstall(Intent intent);

    /**
     * Unlike onPackageAdded, also receives the package event's Intent alongside the uid.
     */
    void onPackageRemoved(Intent intent, int uid);

    void addAppTag(String appId, AppTag appTag);

    void deleteDownloadedFile(String apkPath, String appId);

    void notifyUiAppDataChanged();

    void uninstallApp(Intent intent);

    void removeAppTag(String appId, AppTag appTag);

    void showAppNotifications();

    void resetPendingStatus(Intent intent);

    void startSession(Intent intent);

    void endSession(Intent intent);

    void pauseSession(Intent intent);

    void onInstallPromptDone(Intent intent);

    void markNotificationsRead(Intent intent);
}
