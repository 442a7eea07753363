/*
 * Runs a single background loop that pulls schedulable download rows from a content provider,
 * hands each to a fixed thread pool as a DownloadRunnable, and reacts to each task's callbacks by
 * updating its row, notifying the listener registered for that id and waking the loop again.
 * Control flows one way: public commands and task callbacks write a row's state, then call
 * reevaluateDownloads, which drops a token into wakeQueue; run() blocks on that queue and
 * schedules a fresh batch on each token. activeTasks is shared across the loop thread, pool
 * threads and callers, and is the source of truth for which ids already occupy a slot. run() must
 * be running for any queued work to start.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadService implements DownloadListener3, Runnable {
  static final String TAG = DownloadService.class.getSimpleName();

  /**
   * Volatile because callers on other threads set these flags while the loop thread reads them
   * between waits.
   */
  private volatile boolean networkChanged = false;
  private volatile boolean stopRequested = false;
  private final Context context;
  /**
   * Listeners keyed by download id; each callback looks up its own id and skips notification when
   * nothing is registered.
   */
  private final Map<Long, DownloadListener2> observers;
  /**
   * Ids of downloads currently submitted to the pool; entries are removed when a task ends, pauses
   * or is cancelled, which frees a slot for the next scheduling pass.
   */
  private final Map<Long, DownloadRunnable> activeTasks;
  private final HttpFetcherFactory connectionProvider;
  private final PlaceholderFactory notifier;
  /**
   * Capacity 2 lets wake requests coalesce: offer() silently drops a token when two are already
   * waiting, and one pass picks up every pending change anyway.
   */
  private final LinkedBlockingQueue<Boolean> wakeQueue;
  private final Handler mainHandler;

  public DownloadService(Context context, DownloadPolicy policy, HttpFetcherFactory provider, PlaceholderFactory notifier) {
    int maxDown = policy.getMaxConcurrentDownloads();
    this.context = context;
    // The policy passed here only sizes the map; run() takes the pool size from
    // DownloadManagerService's policy instead.
    this.activeTasks = new ConcurrentHashMap<Long, DownloadRunnable>(maxDown);
    this.observers = new ConcurrentHashMap<Long, DownloadListener2>();
    this.connectionProvider = provider;
    this.notifier = notifier;
    this.wakeQueue = new LinkedBlockingQueue<Boolean>(2);
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public void run() {
    Logger3.info(TAG, "Starting DownloadService");
    ExecutorService pool = null;
    try {
      // Returning here still runs the finally block, so state is reset and stopRequested stays
      // true.
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      ConnectivityType type = ConnectivityChangeReceiver.getNetworkType(context);
      if (type == ConnectivityType.NONE) {
        Logger3.error(TAG, "Cannot run service without data connectivity");
        stopRequested = true;
        return;
      }

      networkChanged = false;
      stopRequested = false;
      pool = Executors.newFixedThreadPool(
          DownloadManagerService.getInstance()
              .getPolicy()
              .getMaxConcurrentDownloads());
      // Seeds the queue so the first take() returns at once and the first pass scans rows already
      // waiting.
      reevaluateDownloads();
      while (!stopRequested) {
        try {
          // An interrupt is only logged; the loop then rechecks stopRequested and carries on with
          // a scan.
          wakeQueue.take();
        } catch (InterruptedException e) {
          Logger3.error(TAG, e);
        }

        if (stopRequested) {
          break;
        }

        // Each pass schedules at most as many rows as there are free slots, as computed in
        // queryPendingDownloads.
        for (DownloadInfo info : queryPendingDownloads()) {
          try {
            int connectionType = info.getConnectionType();
            HttpConnection connection = connectionProvider.createConnection(connectionType);
            if (connection == null) {
              Logger3.error(TAG, "Error scheduling download: " + info + " Unknown connection type.");
              onFailed(info);
              // After a failure the rest of this batch is skipped; onFailed wakes the loop, so the
              // remaining rows are picked up on the next pass.
              break;
            }

            String[] params = info.getConnectionParams();
            connection.setUrl(info.getUrl(), params);
            DownloadRunnable task = new DownloadRunnable(info, connection, this);
            // Registering the task before submitting keeps the next query from handing out the
            // same id again while the task is starting.
            activeTasks.put(info.getId(), task);
            pool.submit(task);
          }

          catch (Exception e) {
            Logger3.error(TAG, e, "Error scheduling download: " + info);
            onFailed(info);
            break;
          }
        }
      }

      // Reached only on a normal stop; each running task is told whether the stop came from a
      // network loss.
      for (DownloadRunnable task : activeTasks.values()) {
        task.interrupt(networkChanged);
      }

    } catch (final Exception e) {
      Logger3.error(TAG, e, "DownloadService died with exception ");
      // The restart is posted to the main thread so it starts only after this failing run has
      // unwound through its finally block.
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          Logger3.info(TAG, "Restarting crashed download service");
          DownloadManagerService.getInstance().start();
        }
      });
    } finally {
      stopRequested = true;
      activeTasks.clear();
      wakeQueue.clear();
      if (pool != null) {
        pool.shutdownNow();
      }
    }
  }

  final void reevaluateDownloads() {
    Logger3.debug(TAG, "Re-evaluating downloads");
    // Non-blocking, so it can be called from callbacks on pool threads or the main thread; a
    // rejected offer is harmless because a token is already queued.
    wakeQueue.offer(true);
  }

  /**
   * Both flags are set before the wake, so the loop sees stopRequested on return from take() and
   * interrupts its tasks with this disconnected flag.
   */
  public void onNetworkChange(boolean disconnected) {
    Logger3.info(TAG, "Stopping DownloadService (NetworkChange:" + disconnected, ")");
    networkChanged = disconnected;
    stopRequested = true;
    reevaluateDownloads();
  }

  private List<DownloadInfo> queryPendingDownloads() {
    List<DownloadInfo> downloadsList = new ArrayList<DownloadInfo>();

    ConnectivityType nType = ConnectivityChangeReceiver.getNetworkType(context);
    Logger3.info(TAG, "Network Type while querying dowload " + nType);

    // Builds: STATE is post-processing OR ((WAITING or WAITING_FOR_NETWORK) AND (no retry time or
    // retry time passed) plus the optional filters below); the outer paren is closed at the end,
    // so post-processing rows bypass every network and size filter.
    SelectionBuilder query = new SelectionBuilder()
        // any processing downloads
        .column("STATE")
        .equalTo(DownloadState.POST_DOWNLOAD_PROCESSING.ordinal())
        .or()

        .openParen()

        // any waiting downloads
        .openParen()
        .column("STATE")
        .equalTo(DownloadState.WAITING.ordinal())
        .or()
        .column("STATE")
        .equalTo(DownloadState.WAITING_FOR_NETWORK.ordinal())
        .closeParen()

        // AND
        .and()
        .openParen()

        // whose retry time has passed or is not set
        .column("NEXT_RETRY_TIME")
        .equalTo("0")
        .or()
        .column("NEXT_RETRY_TIME")
        .lessThan(Long.toString(System.currentTimeMillis()))
        .closeParen();

    // whose wifi_only bit is matched with connection type
    if (nType != ConnectivityType.WIFI) {
      // Off Wi-Fi, rows flagged Wi-Fi-only are excluded.
      query = query.and()
          .column("WIFI_ONLY")
          .notEqualTo(1);
    }

    // whose disallow_on_roaming bit is matched with connection type
    if (nType == ConnectivityType.MOBILE_ROAMING) {
      // On a roaming mobile connection, rows that forbid roaming are excluded as well.
      query = query.and()
          .column("DISALLOW_ON_ROAMING")
          .notEqualTo(1);
    }

    // whose total bytes are below max file size
    long maxFileSize = DownloadManagerService.getInstance()
        .getPolicy()
        .getMaxFileSize();
    // A size limit of zero or less means no limit, and no size filter is added.
    if (maxFileSize > 0) {
      query = query.and()
          .column("TOTAL_BYTES")
          .lessThan(maxFileSize);
    }

    SelectionBuilder queryString = query.closeParen();
    Logger3.debug(TAG, "SQL query to get downloads: ", queryString.toString());
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(
          DownloadManagerService.CONTENT_URI,
          DownloadsColumns.COLUMNS,
          queryString.toString(),
          null,
          "SCHEDULED_TIME asc");
      if (cursor == null || cursor.getCount() < 1) {
        Logger3.debug(TAG, "DownloadService found no downloads to process");
        if (cursor != null) {
          cursor.close();
        }
        return downloadsList;
      }

      // For example, a limit of 3 with 1 active task leaves 2 slots, so at most 2 new rows are
      // returned; a zero or negative result returns an empty list.
      final int maxActiveFreeSlots = DownloadManagerService.getInstance().getPolicy().getMaxConcurrentDownloads()
          - activeTasks.size();
      while (cursor.moveToNext() && downloadsList.size() < maxActiveFreeSlots) {
        DownloadInfo info = DownloadInfo.fromCursor(cursor);
        // Rows already running are skipped without using up a slot.
        if (!activeTasks.containsKey(info.getId())) {
          Logger3.debug(TAG, "Queuing download: " + info);
          downloadsList.add(info);
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return downloadsList;
  }

  @Override
  public void onInterrupted(DownloadInfo info) {
    DownloadListener2 observer = observers.get(info.getId());
    if (observer != null) {
      observer.onWaiting(info.getId());
    }
    // The row's state is not touched here; the interrupted task gives up its slot so a later pass
    // can schedule it again.
    activeTasks.remove(Long.valueOf(info.getId()));
    reevaluateDownloads();
  }

  @Override
  public void onPaused(DownloadInfo info) {
    DownloadListener2 observer = observers.get(info.getId());
    if (observer != null) {
      observer.onPaused(info.getId());
    }
    reevaluateDownloads();
  }

  @Override
  public void onCannotResume(DownloadInfo info) {
    // The partial file cannot be reused, so it is deleted and the row is reset to NOT_STARTED with
    // zero bytes, which keeps the next query from scheduling it.
    try {
      File file = new File(info.getFilePath());
      if (file.exists()) {
        file.delete();
      }
    } catch (Exception e) {
      Logger3.error(TAG, e);
    }

    // The in-memory info is updated to match the row written just below.
    info.setCompletedBytes(0L);
    info.setState(DownloadState.NOT_STARTED);
    ContentValues values = new ContentValues();
    values.put("COMPLETED_BYTES", info.getCompletedBytes());
    values.put("STATE", info.getState().ordinal());
    DownloadManagerService.getInstance().updateRow(values, info.getId());

    DownloadListener2 observer = observers.get(info.getId());
    if (observer != null) {
      observer.onRemoved(info.getId());
    }
    activeTasks.remove(Long.valueOf(info.getId()));
    reevaluateDownloads();
  }

  @Override
  public void onStarted(DownloadInfo info) {
    DownloadListener2 observer = observers.get(info.getId());
    if (observer != null) {
      observer.onWaiting(info.getId());
    }
  }

  @Override
  public void onUnauthorized(DownloadInfo info) {
    onFailed(info);
  }

  @Override
  public void onProgress(DownloadInfo info) {
    DownloadListener2 observer = observers.get(info.getId());
    if (observer != null) {
      observer.onSized(info.getId(), info.getCompletedBytes(), info.getTotalBytes());
    }
  }

  @Override
  public void onFailed(DownloadInfo info) {
    DownloadListener2 observer = observers.get(info.getId());
    // The retry count is checked before scheduleRetry increments it: with a limit of 3, counts 0,
    // 1 and 2 retry and a count of 3 marks the row FAILED.
    if (info.getRetryCount() < DownloadManagerService.getInstance()
        .getPolicy()
        .getMaxRetries()) {
      scheduleRetry(info);
      if (observer != null) {
        // scheduleRetry has already incremented the count, so this value equals the back-off delay
        // in seconds, e.g. 60 after the second retry.
        observer.onProgress(info.getId(), info.getRetryCount() * 30);
      }
    } else {
      info.setState(DownloadState.FAILED);
      ContentValues values = new ContentValues();
      values.put("STATE", info.getState().ordinal());
      DownloadManagerService.getInstance().updateRow(values, info.getId());
      if (observer != null) {
        observer.onFailed(info.getId());
      }
    }
    activeTasks.remove(Long.valueOf(info.getId()));
    reevaluateDownloads();
  }

  @Override
  public void onCancelled(DownloadInfo info) {
    // The file is deleted first so the parent folder is empty when its deletion is attempted;
    // File.delete() leaves a non-empty folder in place.
    File file = new File(info.getFilePath());
    if (file.exists()) {
      File folder = file.getParentFile();
      file.delete();
      if (folder.exists()) {
        folder.delete();
      }
    }

    DownloadListener2 observer = observers.get(info.getId());
    if (observer != null) {
      observer.onCancelled(info.getId());
    }
    reevaluateDownloads();
  }

  @Override
  public void onComplete(DownloadInfo info) {
    // The slot is freed before listeners are notified, so the next pass can start while observers
    // react.
    activeTasks.remove(Long.valueOf(info.getId()));
    reevaluateDownloads();

    DownloadListener2 observer = observers.get(info.getId());
    if (observer != null) {
      observer.onComplete(info.getId());
    }
  }

  @Override
  public void onPostProcessing(DownloadInfo info) {
    DownloadListener2 observer = observers.get(info.getId());
    if (observer != null) {
      observer.onPostProcessing(info.getId());
    }
  }

  @Override
  public void onHttpError(DownloadInfo info, int code, String message) {
    // Listeners see the HTTP status before the retry-or-fail decision, which mirrors onFailed.
    DownloadListener2 observer = observers.get(info.getId());
    if (observer != null) {
      observer.onStatusChanged(info.getId(), code, message);
    }
    if (info.getRetryCount() < DownloadManagerService.getInstance()
        .getPolicy()
        .getMaxRetries()) {
      scheduleRetry(info);
      if (observer != null) {
        observer.onProgress(info.getId(), info.getRetryCount() * 30);
      }
    } else {
      info.setState(DownloadState.FAILED);
      ContentValues values = new ContentValues();
      values.put("STATE", info.getState().ordinal());
      DownloadManagerService.getInstance().updateRow(values, info.getId());
      if (observer != null) {
        observer.onFailed(info.getId());
      }
    }
    activeTasks.remove(Long.valueOf(info.getId()));
    reevaluateDownloads();
  }

  @Override
  public void onError(DownloadInfo info, Exception e) {
    // Same retry-or-fail path as onHttpError, but listeners first receive the exception.
    DownloadListener2 observer = observers.get(info.getId());
    if (observer != null) {
      observer.onError(info.getId(), e);
    }
    if (info.getRetryCount() < DownloadManagerService.getInstance()
        .getPolicy()
        .getMaxRetries()) {
      scheduleRetry(info);
      if (observer != null) {
        observer.onProgress(info.getId(), info.getRetryCount() * 30);
      }
    } else {
      info.setState(DownloadState.FAILED);
      ContentValues values = new ContentValues();
      values.put("STATE", info.getState().ordinal());
      DownloadManagerService.getInstance().updateRow(values, info.getId());
      if (observer != null) {
        observer.onFailed(info.getId());
      }
    }
    activeTasks.remove(Long.valueOf(info.getId()));
    reevaluateDownloads();
  }

  @Override
  public void onFileError(DownloadInfo info) {
    // File errors skip the retry path and mark the row FAILED at once.
    info.setState(DownloadState.FAILED);
    ContentValues values = new ContentValues();
    values.put("STATE", info.getState().ordinal());
    DownloadManagerService.getInstance().updateRow(values, info.getId());
    DownloadListener2 observer = observers.get(info.getId());
    if (observer != null) {
      observer.onResumed(info.getId());
    }
    activeTasks.remove(Long.valueOf(info.getId()));
    reevaluateDownloads();
  }

  public boolean isStopped() {
    return stopRequested;
  }

  /**
   * Stores the row's network flags; the next pass schedules by them.
   */
  public void updateNetworkConstraints(DownloadInfo info, boolean wifiOnly, boolean disallowOnRoaming) {
    // Only the Wi-Fi flag is mirrored onto the info; both flags are stored as 1 or 0 to match the
    // query's notEqualTo(1) checks.
    info.setWifiOnly(wifiOnly);
    ContentValues values = new ContentValues();
    values.put("WIFI_ONLY", wifiOnly ? 1 : 0);
    values.put("DISALLOW_ON_ROAMING", disallowOnRoaming ? 1 : 0);
    DownloadManagerService.getInstance().updateRow(values, info.getId());
    reevaluateDownloads();
  }

  public void addObserver(long id, DownloadListener2 listener) {
    observers.put(id, listener);
  }

  public void removeObserver(long id) {
    observers.remove(id);
  }

  public long insertDownload(DownloadInfo info) {
    ContentValues values = DownloadsDatabaseHelper.toContentValues(info);
    // The key is dropped so the provider assigns the row id itself.
    values.remove("_id");
    Uri id = context.getContentResolver().insert(DownloadManagerService.CONTENT_URI, values);
    long rowid = -1L;
    if (id == null) {
      Logger3.error(TAG, "Inserting request failed:", info.getUrl());
      return rowid;
    }
    try {
      // the new row id is the second path segment of the returned Uri
      rowid = Long.valueOf(id.getPathSegments().get(1));
      if (rowid <= 0) {
        Logger3.error(TAG, "Download insert failed:", info.getUrl());
      } else {
        Logger3.info(TAG, "Added download successfully: ", info.toString(), " with id " + rowid);
      }
    } catch (NumberFormatException e) {
      Logger3.error(TAG, "Inserting request failed:", info.getUrl());
    }
    return rowid;
  }

  public void enqueueDownload(DownloadInfo info) {
    // Only fresh or user-paused downloads can be queued; any other state is logged and left
    // unchanged.
    if (info.getState() != DownloadState.NOT_STARTED
        && info.getState() != DownloadState.USER_PAUSED) {
      Logger3.error(TAG, "Cannot enqueue download with ID: " + info.getId()
          + " State: " + info.getState().name());
    } else {
      info.setState(DownloadState.WAITING);
      ContentValues values = new ContentValues();
      values.put("STATE", info.getState().ordinal());
      DownloadManagerService.getInstance().updateRow(values, info.getId());
      DownloadListener2 observer = observers.get(info.getId());
      if (observer != null) {
        observer.onWaiting(info.getId());
      }
      reevaluateDownloads();
    }
  }

  public void pauseDownload(DownloadInfo info) {
    if (info.getState() != DownloadState.ONGOING
        && info.getState() != DownloadState.WAITING
        && info.getState() != DownloadState.WAITING_FOR_NETWORK) {
      Logger3.error(TAG, "Cannot pause download with ID: " + info.getId() + " State: "
          + info.getState().name());
    } else if (!info.isSupportsResume()) {
      Logger3.error(TAG, "Cannot pause non-resumable download with ID: " + info.getId());
    } else {
      info.setState(DownloadState.USER_PAUSED);
      ContentValues values = new ContentValues();
      values.put("STATE", info.getState().ordinal());
      DownloadManagerService.getInstance().updateRow(values, info.getId());
      // With a running task, the task is told to pause and its slot is freed here; with none,
      // onPaused is called directly so listeners are still notified and the loop is woken.
      DownloadRunnable task = activeTasks.get(info.getId());
      if (task != null) {
        task.pause();
        activeTasks.remove(Long.valueOf(info.getId()));
      } else {
        onPaused(info);
      }
    }
  }

  public void resumeDownload(DownloadInfo info) {
    // Only USER_PAUSED rows that support resuming go back to WAITING, and they become eligible on
    // the next pass.
    if (info.getState() != DownloadState.USER_PAUSED) {
      Logger3.error(TAG, "Cannot resume download with ID: " + info.getId()
          + " State: " + info.getState().name());
    } else if (!info.isSupportsResume()) {
      Logger3.error(TAG, "Cannot pause non-resumable download with ID: " + info.getId());
    } else {
      info.setState(DownloadState.WAITING);
      ContentValues values = new ContentValues();
      values.put("STATE", info.getState().ordinal());
      DownloadManagerService.getInstance().updateRow(values, info.getId());
      DownloadListener2 observer = observers.get(info.getId());
      if (observer != null) {
        observer.onWaiting(info.getId());
      }
      reevaluateDownloads();
    }
  }

  public void cancelDownload(DownloadInfo info) {
    // Any state except COMPLETE can be cancelled; the state is written before the task is stopped,
    // so the row already reads as cancelled.
    if (info.getState() == DownloadState.COMPLETE) {
      Logger3.error(TAG, "Cannot cancel download with ID: " + info.getId()
          + " State: " + info.getState().name());
    } else {
      info.setState(DownloadState.USER_CANCELLED);
      ContentValues values = new ContentValues();
      values.put("STATE", info.getState().ordinal());
      DownloadManagerService.getInstance().updateRow(values, info.getId());
      DownloadRunnable task = activeTasks.get(info.getId());
      if (task != null) {
        task.cancel();
        activeTasks.remove(Long.valueOf(info.getId()));
      } else {
        onCancelled(info);
      }
    }
  }

  /**
   * Same as cancelDownload but without the state check, so completed downloads are cancelled too.
   */
  public void forceCancelDownload(DownloadInfo info) {
    info.setState(DownloadState.USER_CANCELLED);
    ContentValues values = new ContentValues();
    values.put("STATE", info.getState().ordinal());
    DownloadManagerService.getInstance().updateRow(values, info.getId());
    DownloadRunnable task = activeTasks.get(info.getId());
    if (task != null) {
      task.cancel();
      activeTasks.remove(Long.valueOf(info.getId()));
    } else {
      onCancelled(info);
    }
  }

  public void updateNetworkPreferences(DownloadInfo info, boolean wifi, boolean roaming) {
    info.setWifiOnly(wifi);
    info.setDisallowOnRoaming(roaming);
    ContentValues values = new ContentValues();
    // Unlike updateNetworkConstraints, the flags are stored as booleans and both are mirrored onto
    // the info.
    values.put("WIFI_ONLY", wifi);
    values.put("DISALLOW_ON_ROAMING", roaming);
    DownloadManagerService.getInstance().updateRow(values, info.getId());
    reevaluateDownloads();
  }

  private void scheduleRetry(DownloadInfo info) {
    info.setState(DownloadState.WAITING);
    info.incrementRetryCount();
    // back off 30 seconds per retry already made
    long retryInterval = info.getRetryCount() * 1000 * 30;
    long nextRetryTime = System.currentTimeMillis() + retryInterval;
    info.setNextRetryTime(nextRetryTime);
    ContentValues values = new ContentValues();
    values.put("RETRY_COUNT", info.getRetryCount());
    values.put("NEXT_RETRY_TIME", info.getNextRetryTime());
    values.put("STATE", info.getState().ordinal());
    DownloadManagerService.getInstance().updateRow(values, info.getId());
    // The row's NEXT_RETRY_TIME keeps the query from picking it up early, and this delayed wake
    // makes sure a pass runs once that time has passed, even if nothing else wakes the loop.
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        reevaluateDownloads();
      }
    }, retryInterval);
  }

  @Override
  public PlaceholderFactory getPostProcessorProvider() {
    return notifier;
  }
}
