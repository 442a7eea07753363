/*
 * Runs one catalog webservice request off the main thread and reports the outcome through the
 * Handler that RequestManager registered under the request's key. onPreExecute sends 99, and
 * doInBackground fetches or skips the call by request type and records the outcome in a Bundle.
 * onPostExecute turns that Bundle into message 98 when no call was made, 100 when the call
 * succeeded, or 101 with the status code in arg1. The Bundle's "KEY" entry must equal the key
 * RequestManager built, because onPostExecute uses it both to find the handler and to clear the
 * pending entry.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class WebserviceTask extends AsyncTask<Object, Object, Bundle> {

  private static final String TAG = WebserviceTask.class.getSimpleName();

  int requestType = 0;

  String appId = null;

  /**
   * When true, types 1 to 3 call the service whatever the fetch age; types 4 and 5 never read it.
   */
  boolean forceRefresh = false;

  public WebserviceTask(int type, String appId, boolean forceRefresh) {
    this.requestType = type;
    this.appId = appId;
    this.forceRefresh = forceRefresh;
  }

  @Override
  protected void onPreExecute() {
    Message msg = new Message();
    // request is being processed
    msg.what = 99;
    // Builds the same key that RequestManager registered, so the handler set before execution is
    // found here.
    String key = RequestManager.requestKey(appId, requestType);
    Handler handler = RequestManager.getInstance().getHandler(key);
    if (handler != null) {
      handler.sendMessage(msg);
    }
  }

  @Override
  protected Bundle doInBackground(Object[] objs) {

    Bundle bundle = new Bundle();

    ToggleState result = null;

    AppCatalogManager catalogManager = AppCatalogManager.getInstance();
    DatabaseManager dbManager = AppDatabaseManager.getInstance();

    long time = 0;

    // Every branch that calls the service sets "WEBSERVICE_HAPPENED" and "Result". A skipped call
    // leaves both unset, and onPostExecute reads them as false.
    switch (requestType) {

      case 1:
        // 1- If flag set, do call and return
        // 2- Is that call made recently, if not do the call
        // 3- if call in past, not recent, not do the call
        String syncTs = dbManager.getSettings().getValue(
                "syncTimeLocalStamp");
        if (!TextUtils.isEmpty(syncTs)) {
          time = Long.valueOf(syncTs);
        }

        // The age check reads the local fetch time, while the service call receives the separate
        // "syncTS" value.
        if (forceRefresh || isStale(time)) {
          bundle.putBoolean("WEBSERVICE_HAPPENED", true);
          syncTs = dbManager.getSettings().getValue(
                  "syncTS");
          result = catalogManager.syncAppList(syncTs, null);
          bundle.putBoolean("Result", result.isEnabled());
          bundle.putInt("http_status_code", result.getCount());
        } else {
          Logger3.info(TAG,
                  "ACW: Not making sync call as threshold not exceeded");
        }

        bundle.putString("KEY",
                "sync");

        break;
      case 2:

        time = dbManager.getAppDetailStore().getDetailFetchTime(appId);

        if (forceRefresh || isStale(time)) {
          bundle.putBoolean("WEBSERVICE_HAPPENED", true);
          result = catalogManager.fetchAppDetails(appId);
          bundle.putBoolean("Result", result.isEnabled());
          bundle.putInt("http_status_code", result.getCount());
        } else {
          Logger3.info(TAG,
                  "ACW: Not making app detail call for appId ", appId,
                  " as threshold not exceeded");
        }

        bundle.putString("KEY",
                keyForType(2));
        break;

      case 3:
        time = dbManager.getAppDetailStore().getReviewFetchTime(appId);
        // Besides the force flag and staleness, a stored review time of exactly 1 also forces a
        // fetch.
        if (forceRefresh || isStale(time) || time == 1) {
          bundle.putBoolean("WEBSERVICE_HAPPENED", true);
          result = catalogManager.fetchAppReviews(appId);
          bundle.putBoolean("Result", result.isEnabled());
          bundle.putInt("http_status_code", result.getCount());
        } else {
          Logger3.info(TAG,
                  "ACW: Not making app reviews call for appId ", appId,
                  " as threshold not exceeded");
        }

        bundle.putString("KEY",
                keyForType(3));
        break;

      case 4:


        // The params must be rating then review, in the order that
        // RequestManager.requestWithParams passes them.
        if (objs.length < 2) {
          Logger3.error(TAG, "ACW: Not doing post review as param are not proper for appId ",
                  appId);
          bundle = null;
          break;
        } else {
          Logger3.info(TAG, "ACW: going to do post review webservice call for appId ", appId);
        }


        String comnt = (String) objs[1];
        int rating = ((Integer) objs[0]).intValue();

        bundle.putBoolean("WEBSERVICE_HAPPENED", true);
        bundle.putBoolean("Result", catalogManager.postAppReview(appId, rating, comnt));
        bundle.putString("KEY",
                keyForType(4));
        break;
      case 5:
        // Type 5 always calls the service, with no freshness check.
        result = catalogManager.fetchCompleteAppDetails(appId);

        bundle.putString("KEY",
                keyForType(5));
        bundle.putBoolean("WEBSERVICE_HAPPENED", true);
        bundle.putBoolean("Result", result.isEnabled());
        bundle.putInt("http_status_code", result.getCount());
        break;
    }

    return bundle;
  }

  /**
   * Returns true when the fetch time is 0, lies in the future, or is more than 900000 ms (15
   * minutes) old. For example, a fetch 10 minutes ago is not stale, while one 16 minutes ago is.
   */
  private boolean isStale(long time) {

    boolean isStale = false;
    long currentTimeInMillis = System
            .currentTimeMillis();
    // stale after 15 minutes, if never fetched or if the clock went back
    if ((currentTimeInMillis < time)
            || ((currentTimeInMillis - time) > 900000L || time == 0)) {
      isStale = true;
    }
    return isStale;
  }

  @Override
  protected void onPostExecute(Bundle result) {
    super.onPostExecute(result);
    String keyFromResult = result
            .getString("KEY");

    Handler handler = RequestManager.getInstance().getHandler(keyFromResult);

    // A missing "Result" defaults to false, so only an explicit true produces message 100.
    boolean isCallMade = result.getBoolean("WEBSERVICE_HAPPENED", false);
    boolean lastCallWebserviceCall = result.getBoolean("Result");
    int status = result.getInt("http_status_code", 0);
    if (handler == null) {
      Logger3.info(TAG, "no handler registered for key ", keyFromResult);
    } else if (!isCallMade) {
      Logger3.info(TAG, "webservice call was not done");
      Message noExecutemsg = new Message();
      noExecutemsg.what = 98;
      handler.sendMessage(noExecutemsg);
    } else if(lastCallWebserviceCall) {
      Message msg = new Message();
      msg.what = 100;
      handler.sendMessage(msg);
    }else {
      Message msg = new Message();
      msg.what = 101;
      msg.arg1 = status;

      handler.sendMessage(msg);
    }

    // Remove key after posting message
    RequestManager.getInstance()
            .removeRequest(keyFromResult);
  }

  /**
   * Mirrors RequestManager.requestKey for the types this task handles. If the two diverged, the
   * pending key would never be cleared, and later requests with that key would be refused.
   */
  private String keyForType(int type) {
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
    }
    return key;
  }

}
