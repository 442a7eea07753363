/*
 * Singleton front end that runs a shared DownloadService on its own thread and keeps download rows
 * in the downloads content provider. initialize must run before getInstance returns non-null, and
 * registerReceiver subscribes the receiver to connectivity broadcasts. start first resets rows
 * left ONGOING by an earlier run, then starts a fresh thread over the same store.
 * onConnectivityChanged stops the store on every change and, when the network is acceptable,
 * schedules a restart on the main thread. The per-id operations look the row up with queryDownload
 * and forward it to the store, while cleanUp removes every row and its file.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class DownloadManagerService {

    /**
     * Base URI of the provider; single rows are addressed by appending the row id (queryDownload),
     * while cleanUp, the sanitizing queries and the loader use it bare.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.zalrenex.maas360.android.downloads/downloads");
    private static final String TAG = DownloadManagerService.class.getSimpleName();

    /**
     * Assigned only by initialize, so getInstance returns null before that; a second initialize
     * replaces the instance without stopping or cleaning up the previous one.
     */
    private static DownloadManagerService instance;

    private final Context context;
    private final DownloadService store;
    /**
     * Changed only through setRunning; start, stopService and cleanUp never touch it, so it can
     * differ from whether downloadThread is alive.
     */
    private volatile boolean running;
    /**
     * Replaced by each start that gets past its guard; the earlier thread object is dropped once
     * it has exited.
     */
    private Thread downloadThread;
    private final HttpFetcherFactory listenerRegistry;

    /**
     * Detects CONNECTIVITY_CHANGE intents
     */
    private NetworkChangeReceiver2 networkReceiver;

    private DownloadPolicy policy;

    /**
     * Bound to the main looper, so the delayed restart runs on the main thread;
     * onConnectivityChanged clears all its pending callbacks before acting, so only the restart
     * from the latest change can fire.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private DownloadManagerService(Context context, HttpFetcherFactory listenerRegistry, PlaceholderFactory placeholderFactory) {
        this.context = context;
        // The same policy object is handed to the store and returned by getPolicy, so the checks
        // in onConnectivityChanged and in the store read one shared state.
        policy = new DefaultDownloadPolicy();
        this.store = new DownloadService(context, policy, listenerRegistry, placeholderFactory);
        this.listenerRegistry = listenerRegistry;
        this.networkReceiver = new NetworkChangeReceiver2();
    }

    public static void initialize(Context context, HttpFetcherFactory listenerRegistry, PlaceholderFactory placeholderFactory) {
        instance = new DownloadManagerService(context, listenerRegistry, placeholderFactory);
    }

    /**
     * cleanUp unregisters this receiver and only logs the IllegalArgumentException raised if it
     * was never registered.
     */
    public void registerReceiver() {
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static DownloadManagerService getInstance() {
        return instance;
    }

    /**
     * Returns early while a thread is alive and the store is not stopped; otherwise waits out a
     * stopping thread, sanitizes rows and starts a new thread. Example: right after stopService
     * the old thread is alive with the store stopped, so the loop spins until it exits; if the
     * thread already ended, the loop is skipped.
     */
    public synchronized void start() {

        if (downloadThread != null && downloadThread.isAlive() && !store.isStopped()) {
            Logger3.warn(TAG, "Already started service. Doing nothing!");
            return;
        }
        // A running thread whose store is stopped is still shutting down.
        while ((downloadThread != null) && (downloadThread.isAlive() && store.isStopped())) {
            Logger3.debug(TAG, new String[] { "Waiting for prev. scheduled service thread to stop" });
        }
        // Runs before the new thread starts, so the store never picks up rows still marked ONGOING
        // by a run that no longer exists.
        sanitizeOnStart();

        this.downloadThread = new Thread(store);
        this.downloadThread.setName("DownloadManagerService");
        this.downloadThread.start();
    }

    public void stopService(boolean ensureOnCurrentThread) {
        // Connectivity handling passes true and cleanUp passes false; the flag is handed to the
        // store unchanged.
        this.store.onNetworkChange(ensureOnCurrentThread);
    }

    public void setRunning(boolean isRunning) {
        running = isRunning;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The static instance is not cleared here, so a later call runs cleanUp again on the same
     * object.
     */
    public static synchronized void cleanUpInstance() {
        if (instance == null) {
            Logger3.error(TAG, "Download manager already cleaned up");
        } else {
            instance.cleanUp();
        }
    }

    /**
     * Order matters: stop the store, wait for its thread to exit, unregister the receiver, delete
     * each row's file, then delete all rows. Files go first because their paths are read from the
     * rows.
     */
    private void cleanUp() {
        stopService(false);

        // A running thread whose store is stopped is still shutting down.
        while ((downloadThread != null) && (downloadThread.isAlive() && store.isStopped())) {
            Logger3.debug(TAG, new String[] { "Waiting for service thread to stop" });
        }
        try {
            context.unregisterReceiver(this.networkReceiver);
        } catch (IllegalArgumentException ex) {
            Logger3.error(TAG, ex, "Exception while un registering receiver");
        }

        Cursor downloadRows = null;
        try {
            downloadRows = context.getContentResolver().query(CONTENT_URI, DownloadsColumns.COLUMNS, null, null, null);
            while (downloadRows.moveToNext()) {
                DownloadInfo info = DownloadInfo.fromCursor(downloadRows);
                // A failure on one file is logged and the loop moves on to the next row.
                try {
                    File file = new File(info.getFilePath());
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    Logger3.error(TAG, e);
                }
            }
        } catch (Exception ex) {
            Logger3.error(TAG, ex);
        } finally {
            if (downloadRows != null) {
                downloadRows.close();
            }
        }

        // Runs even when the query or file loop failed, so rows can be removed while their files
        // remain.
        context.getContentResolver().delete(CONTENT_URI, null, null);
    }
    
    /**
     * This method should be used to register for progress related events on this download ID
     */
    public void addListener(long downloadManagerId, DownloadListener2 listener) {
        // A null listener or unknown id is logged and nothing is registered.
        if (listener == null) {
            Logger3.debug(TAG, new String[] { "Null listener. Doing nothing." });
            return;
        }
        DownloadInfo info = queryDownload(downloadManagerId);
        if (info == null) {
            Logger3.error(TAG, "No download with ID: " + downloadManagerId);
            return;
        } 
        
        Logger3.debug(TAG, new String[] { "Registering listener for id: " + downloadManagerId, " listener: " + listener.hashCode() });
        // If a user register's for a progress event after scheduling a download then we have to
        // provide with current download progress
        this.store.addObserver(downloadManagerId, listener);
        
        // Replays the current state at once so a listener added after scheduling is not left
        // waiting for the next event; e.g. an ONGOING row with 40 of 100 bytes gives onSized(id,
        // 40, 100). USER_CANCELLED and any other state send nothing.
        DownloadState state = info.getRunState();
        if (state == DownloadState.WAITING || state == DownloadState.WAITING_FOR_NETWORK) {
            listener.onWaiting(downloadManagerId);
        } else if (state == DownloadState.ONGOING) {
            listener.onSized(downloadManagerId, info.getCurrentBytes(), info.getTotalBytes());
        } else if (state == DownloadState.USER_PAUSED) {
            listener.onPaused(downloadManagerId);
        } else if (state == DownloadState.COMPLETE) {
            listener.onComplete(downloadManagerId);
        } else if (state == DownloadState.FAILED) {
            listener.onFailed(downloadManagerId);
        } else if (state == DownloadState.POST_DOWNLOAD_PROCESSING) {
            listener.onPostProcessing(downloadManagerId);
        }
    }

    public void removeListener(long downloadManagerId) {
        this.store.removeObserver(downloadManagerId);
    }

    public DownloadPolicy getPolicy() {
        return policy;
    }

    public void onConnectivityChanged() {
       
        // Checks run in order: no network, then the wifi-only policy against a non-wifi network,
        // then the roaming policy against a roaming network. Only when all pass is a restart
        // scheduled. Example: wifi to mobile with isMetered true stops the store with no restart.
        ConnectivityType result = ConnectivityChangeReceiver.getNetworkType(context);
        // Drops any restart queued by an earlier change, so rapid changes restart only 30 s after
        // the last acceptable one.
        handler.removeCallbacksAndMessages(null);
        if (result == ConnectivityType.NONE) {
            Logger3.debug(TAG, new String[] { "Lost connectivity. Stopping download manager service" });
            stopService(true);
        } else if (policy.isMetered() && result != ConnectivityType.WIFI) {
            Logger3.debug(TAG, new String[] { "Not connected to wifi, but policy allows downloads only on wifi. Stopping download manager service" });
            stopService(true);
        } else if(policy.isRoaming() && result == ConnectivityType.MOBILE_ROAMING) {
            Logger3.debug(TAG, new String[] { "In roaming network, but policy does not allow download when roaming. Stopping download manager service" });
            stopService(true);
        } else {
            Logger3.debug(TAG, new String[] { "Connectivity changed. Temporarily stopping download manager service" });
            stopService(true);

            DelayedRestart delayedRestart = new DelayedRestart(this);
            // 30 * 1000 ms gives the network 30 s to settle before DelayedRestart is posted to
            // run.
            handler.postDelayed(delayedRestart, 30 * 1000);
        }
    }

    public void restart() {
        Logger3.debug(TAG, new String[] { "Connectivity stabilized. Restarting download manager service" });
        start();
    }

    /**
     * Only inserts a row; startDownload must be called with the returned id to queue it. Returns
     * -1 when the request class has no type id. cloudRequest is dereferenced whenever no matching
     * row exists.
     */
    public synchronized long enqueue(String url, String filePath, String notifTitle, boolean allowOnlyOnWifi, boolean allowOnRoamingNetwork,
                                        boolean notifyCompletion, boolean deleteFileToCleanUpOnCancel, String sourceForTracking,
                                        int notificationDrawableResId, HttpConnection cloudRequest, String decryptionKey, boolean forceReDownload) {
        
    	long downloadId = -1L;
        // Check if the download is an ongoing one
        DownloadInfo scheduledDownload = findExisting(url, filePath);
        // Any row with the same URL and path that is neither FAILED nor USER_CANCELLED counts,
        // including a COMPLETE one, so its id is returned and nothing new is stored.
        if (scheduledDownload != null) {
            Logger3.error(TAG, "Ongoing download already exists: " + scheduledDownload);
            downloadId = scheduledDownload.getId();
        } else {
            int cloudRequestType = this.listenerRegistry.typeIdFor(cloudRequest.getClass());
            if (cloudRequestType == -1) {
                Logger3.error(TAG, "Don't know how to handle ", cloudRequest.getClass().getName());
            } else {
                String[] httpCredentials = cloudRequest.getCredentials();
                // The encryption flag is derived from the key: a non-null decryptionKey marks the
                // row as encrypted.
                DownloadInfo newDownloadInfo =
                        new DownloadInfo(url, filePath, notifTitle, allowOnlyOnWifi, allowOnRoamingNetwork, notifyCompletion, deleteFileToCleanUpOnCancel,
                                            sourceForTracking, notificationDrawableResId, cloudRequestType, httpCredentials, (decryptionKey != null), decryptionKey, forceReDownload);
                downloadId = this.store.insertDownload(newDownloadInfo);
            }
        }
        
        return  downloadId;
    
    }

    public void startDownload(long downloadId) {
        DownloadInfo info = queryDownload(downloadId);
        if (info == null) {
            Logger3.error(TAG, "No download with ID: " + downloadId);
            return;
        } 
        
        // Hands the row to the store's queue; whether it begins at once depends on the store and
        // its thread.
        store.enqueueDownload(info);
    }

    public void pause(long downloadId) {
        DownloadInfo existing = queryDownload(downloadId);
        if (existing == null) {
            Logger3.error(TAG, "No download with ID: " + downloadId);
            return;
        } 
        
        store.pauseDownload(existing);
    }

    public void resume(long downloadId) {
        DownloadInfo existing = queryDownload(downloadId);
        if (existing == null) {
            Logger3.error(TAG, "No download with ID: " + downloadId);
            return;
        } 
        store.resumeDownload(existing);
    }

    public void cancel(long downloadId) {
        DownloadInfo existing = queryDownload(downloadId);
        if (existing == null) {
            Logger3.error(TAG, "No download with ID: " + downloadId);
            return;
        } 
        store.cancelDownload(existing);
    }

    public void remove(long downloadId) {
        DownloadInfo existing = queryDownload(downloadId);
        if (existing == null) {
            Logger3.error(TAG, "No download with ID: " + downloadId);
            return;
        }
        // Unlike cancel, which calls cancelDownload, this goes through forceCancelDownload.
        this.store.forceCancelDownload(existing);
    }

    public void updateRecord(DownloadInfo info, boolean allowOnWifiOnly, boolean disallowOnRoamingNetwork) {
        this.store.updateNetworkConstraints(info, allowOnWifiOnly, disallowOnRoamingNetwork);
    }


    /**
     * Resumable ONGOING rows become USER_PAUSED so they can continue later. Non-resumable ones are
     * cancelled in pauseOrphanedDownloads. Example: a resumable row at 60% is paused, while a
     * non-resumable one is cancelled and must start over.
     */
    private void sanitizeOnStart() {
        // This sanitizes all ONGOING downloads
        ContentValues values = new ContentValues();
        // States are stored as enum ordinals, so reordering DownloadState would change the meaning
        // of rows already stored.
        values.put("STATE", DownloadState.USER_PAUSED.ordinal());

        int rows = context.getContentResolver().update(CONTENT_URI, values,
                "STATE=? AND SUPPORTS_RESUME=1", new String[] { Integer.toString(DownloadState.ONGOING.ordinal()) });
        // Zero rows updated is normal when nothing was ongoing, so only a negative count is
        // logged.
        if (rows < 0) {
            Logger3.error(TAG, "Pre-service start download sanitization failed.");
        }

        pauseOrphanedDownloads();
    }

    private void pauseOrphanedDownloads() {
        Cursor resultCursor = null;
        try {
            resultCursor = context.getContentResolver().query(CONTENT_URI, DownloadsColumns.COLUMNS,
                    "STATE=? AND SUPPORTS_RESUME=0", new String[] { Integer.toString(DownloadState.ONGOING.ordinal()) }, null);
            while (resultCursor.moveToNext()) {
                DownloadInfo info = DownloadInfo.fromCursor(resultCursor);
                // These downloads do not support resume so canceling them would be producing the correct result
                this.store.cancelDownload(info);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Pre-service start download sanitization failed.");
        } finally {
            if (resultCursor != null) {
                resultCursor.close();
            }
        }
    }


    public void updateRow(ContentValues values, long downloadId) {
        int rows = context.getContentResolver().update(CONTENT_URI, values, "_id=?", new String[] { Long.toString(downloadId) });
        // Zero matches is logged as well, because the row with this id must already exist.
        if (rows <= 0) {
            Logger3.error(TAG, "Update failed for download with ID: " + downloadId);
        }
    }

    public DownloadState getStatus(long downloadId) {
        DownloadInfo info = queryDownload(downloadId);
        if (info == null) {
            Logger3.error(TAG, "No download with ID: " + downloadId);
            return null;
        }

        return info.getRunState();
    }

    /** The download with this id, or null (see queryDownload). */
    public DownloadInfo getEntry(long downloadId) {
        return queryDownload(downloadId);
    }

    public DownloadInfo queryDownload(long downloadId) {
        DownloadInfo info = null;
        // Negative ids, including -1 from a failed enqueue, return null without querying.
        if (downloadId < 0) {
            Logger3.error("Invalid downloadManagerId : " + downloadId, new Exception());
            return info;
        }
        Uri downloadUri = ContentUris.withAppendedId(CONTENT_URI, downloadId);
        Cursor downloadQueryCursor = null;
        try {
            // Query exceptions are not caught here and reach the caller; the cursor is still
            // closed in finally.
            downloadQueryCursor = context.getContentResolver().query(downloadUri, DownloadsColumns.COLUMNS, null, null, null);
            if (downloadQueryCursor.getCount() <= 0) {
                return info;
            }
            downloadQueryCursor.moveToFirst();
            info = DownloadInfo.fromCursor(downloadQueryCursor);
        } finally {
            if (downloadQueryCursor != null) {
                downloadQueryCursor.close();
            }
        }
        return info;
    }

    private DownloadInfo findExisting(String url, String filePath) {
        DownloadInfo info = null;
        // Placeholder order must match the arguments below: URL, path, FAILED ordinal,
        // USER_CANCELLED ordinal.
        SelectionBuilder builder = new SelectionBuilder().column("URL").equalTo("?").and().column("FILE_PATH").equalTo("?").and().column("STATE").notEqualTo("?").and().column("STATE").notEqualTo("?");

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(CONTENT_URI, DownloadsColumns.COLUMNS, builder.toString(), 
                    new String[] { url, filePath, Integer.toString(DownloadState.FAILED.ordinal()), Integer.toString(DownloadState.USER_CANCELLED.ordinal()) }, null);

            if (cursor.getCount() <= 0) {
                return info;
            }
            cursor.moveToFirst();
            // With several matches the first row of an unordered query is used.
            info = DownloadInfo.fromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }



    /**
     * Unfinished states are inlined as ordinals and grouped so the SHOW_IN_SETTINGS = 1 condition
     * applies to all of them.
     */
    private String buildOngoingSelection() {
        return new SelectionBuilder()
                .beginGroup().column("STATE").equalTo(Integer.valueOf(DownloadState.ONGOING.ordinal())).or()
                .column("STATE").equalTo(Integer.valueOf(DownloadState.USER_PAUSED.ordinal())).or()
                .column("STATE").equalTo(Integer.valueOf(DownloadState.WAITING.ordinal())).or()
                .column("STATE").equalTo(Integer.valueOf(DownloadState.WAITING_FOR_NETWORK.ordinal())).or()
                .column("STATE").equalTo(Integer.valueOf(DownloadState.POST_DOWNLOAD_PROCESSING.ordinal())).endGroup()
                .and().column("SHOW_IN_SETTINGS").equalTo(Integer.valueOf(1))
                .toString();
        
    }
    
    public final CursorLoader createLoader() {
        // Same selection as cancelAll, with the oldest scheduled time listed first.
        return new CursorLoader(context, CONTENT_URI, DownloadsColumns.COLUMNS, 
                buildOngoingSelection(), null, "SCHEDULED_TIME asc");
    }

    /** Cancels every unfinished download (the ones the downloads screen lists). */
    public void cancelAll(Context context) {
        Cursor rows = null;
        try {
            // Queries through the context argument rather than the field; a failure stops the loop
            // and is logged, and rows cancelled before it stay cancelled.
            rows = context.getContentResolver().query(CONTENT_URI, DownloadsColumns.COLUMNS,
                    buildOngoingSelection(), null, null);
            while (rows != null && rows.moveToNext()) {
                store.cancelDownload(DownloadInfo.fromCursor(rows));
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (rows != null) {
                rows.close();
            }
        }
    }
}
