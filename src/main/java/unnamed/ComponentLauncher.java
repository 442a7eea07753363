package unnamed;

import android.content.Intent;

/**
 * Starts downloads and components; putOrUpdate is the overwrite-capable counterpart of putItem.
 */
public interface ComponentLauncher extends PendingIntentHandler {
    /**
     * The task reports through httpQueueListener and is identified by key and index.
     */
    ImageDownloadTask createDownloadTask(String url, HttpQueueListener httpQueueListener, String key, int index);

    void start();

    void setLimit(int limit);

    void launchIntent(Intent intent);

    void launchForResult(Intent intent, int requestCode);

    void putItem(String key, AppTag appTag);

    void launchComponent(String packageName, String className);

    void stop();

    void onIntent(Intent intent);

    void putOrUpdate(String key, AppTag appTag);

    void pause();

    void onReceive(Intent intent);

    void onStart(Intent intent);

    void onStop(Intent intent);

    void onPause(Intent intent);

    void onResume(Intent intent);

    void onDestroy(Intent intent);
}
