/*
 * Process-wide gate for catalog webservice calls. Each call is keyed by its type and app id,
 * registered as pending with the caller's Handler, and run as a WebserviceTask on a shared
 * five-thread pool. A second call with the same key is refused while the first is pending. The
 * running task looks up the Handler by key to report progress and results, then calls
 * removeRequest to free the key. Without a network, the caller's Handler gets message 102 at once
 * and no task starts.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RequestManager implements AppServiceApi {

  private static final String TAG = RequestManager.class.getSimpleName();
  /**
   * Volatile so that the double-checked locking in getInstance() does not publish a partly built
   * instance.
   */
  private static volatile AppServiceApi instance = null;
  private static final Object LOCK = new Object();

  /**
   * Static but guarded by the instance monitor: every read and write happens inside synchronized
   * methods or blocks.
   */
  private static Set<String> pendingRequests = new HashSet<String>();
  private static final Executor executor = Executors.newFixedThreadPool(5);

  /**
   * Concurrent so that getHandler and setHandler can run without taking the monitor.
   */
  ConcurrentHashMap<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

  public static AppServiceApi getInstance() {
    if (instance == null) {
      synchronized (LOCK) {
        if (instance == null) {
          instance = new RequestManager();
        }
      }
    }
    return instance;
  }

  @Override
  public WebserviceTask request(int requestType, String appId, boolean forceRefresh
          , Handler handler) {

    WebserviceTask task = null;

    if (!EnrollmentHelper.hasActiveNetwork()) {
      Logger3.error(TAG, " Network not available");
      Message msg = new Message();
      // network not available
      msg.what = 102;
      handler.sendMessage(msg);
    } else if (registerRequest(appId, requestType, handler)) {
      task = new WebserviceTask(requestType, appId, forceRefresh);
      task.executeOnExecutor(executor);
    }

    return task;
  }

  /* This method should be used only for post review webservice */
  @Override
  public WebserviceTask requestWithParams(int requestType, String appId, int rating, String review,
                                        Handler handler) {

    WebserviceTask task = null;

    if (!EnrollmentHelper.hasActiveNetwork()) {
      Logger3.error(TAG, " Network not available");
      Message msg = new Message();
      // network not available
      msg.what = 102;
      handler.sendMessage(msg);
    } else if (registerRequest(appId, requestType, handler)) {
      task = new WebserviceTask(requestType, appId, true);
      // rating and review arrive as objs[0] and objs[1] in WebserviceTask.doInBackground, which
      // expects exactly that order.
      task.executeOnExecutor(executor, rating, review);
    }

    return task;
  }

  /**
   * Type 1 ignores appId, so only one sync can be pending at a time. Unknown types give null,
   * which registerRequest rejects.
   */
  public static String requestKey(String appId, int type) {

    String key = null;
    switch (type) {

      case 1:
        key = "sync";
        break;
      case 2:
        key = "detail" + appId;
        break;
      case 3:
        key = "get_review" + appId;
        break;
      case 4:
        key = "post_review" + appId;
        break;
      case 5:
        key = "app_view" + appId;
        break;
      default:
        Logger3.error(TAG, "Unknown Type " + type + " and appId ", appId);
    }
    return key;
  }

  @Override
  public synchronized boolean isPending(String appId, int type) {
    return pendingRequests.contains(requestKey(appId, type));
  }

  public synchronized boolean registerRequest(String appId, int type, Handler handler) {
    boolean result = true;
    if (isPending(appId, type)) {
      result = false;
    } else {
      String key = requestKey(appId, type);
      if (!TextUtils.isEmpty(key)) {
        pendingRequests.add(key);
        handlers.put(key, handler);
      } else {
        Logger3.info(TAG, "Request key empty.");
        result = false;
      }
    }
    return result;
  }

  @Override
  public void removeRequest(String key) {
    synchronized (this) {
      pendingRequests.remove(key);
      handlers.remove(key);
    }
  }

  @Override
  public Handler getHandler(String key) {
    return handlers.get(key);
  }

  @Override
  public void setHandler(String appId, int type, Handler handler) {
    String key = requestKey(appId, type);
    if (key != null) {
      handlers.put(key, handler);
    }
  }

}
