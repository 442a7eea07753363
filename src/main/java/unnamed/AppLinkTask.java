/*
 * Resolves an app link in the background. The text after "appData=" is Base64-decoded into JSON
 * and flattened into a string map, and its appId is posted to the AppLinkActivity handler with
 * what 1. If the catalog repository already has a summary for that id, the detail screen opens and
 * the link screen finishes. Otherwise a request keyed by the id is sent with that handler as
 * callback. Any exception along the way posts what 2 with an empty bundle instead.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppDetailActivity;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppLinkActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkTask extends AsyncTask<Void, Void, Void> {

    final AppLinkActivity activity;
    String link;

    public AppLinkTask(AppLinkActivity activity, String link) {
        this.activity = activity;
        this.link = link;
    }

    protected Void doInBackground(Void... voids) {
        try {
            int base64Flags = Base64.DEFAULT;

            // Takes the part after the first "appData="; a link without it throws
            // ArrayIndexOutOfBoundsException, which the catch turns into the failure message. The
            // decoded bytes become text in the platform default charset.
            byte[] linkBytes = Base64.decode(link.split("appData=")[1], base64Flags);
            String jsonString = new String(linkBytes);

            Logger3.info(AppLinkActivity.getLogTag(), jsonString);

            Map<String, String> map = parseJsonToMap(jsonString);

            String appServerId = map.get("appId");

            Message message = AppLinkActivity.getHandler(activity).obtainMessage();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("appId", appServerId);
            message.setData(bundle);
            AppLinkActivity.getHandler(activity).sendMessage(message);

            CatalogItem item = AppCatalogRepository.getInstance().getAppSummary(appServerId);

            if (item != null) {
                activity.startActivity(AppDetailActivity.createIntent(activity, item));
                activity.finish();
            } else {
                RequestManager.getInstance().request(5, appServerId, true, AppLinkActivity.getHandler(activity));
            }

        } catch (Exception e) {
            Logger3.error(AppLinkActivity.getLogTag(), e, "error in parsing app link");

            Message message = AppLinkActivity.getHandler(activity).obtainMessage();
            message.what = 2;
            message.setData(new Bundle());
            AppLinkActivity.getHandler(activity).sendMessage(message);
        }
        return null;
    }

    /**
     * Copies each top-level key of the JSON object into the map, storing non-string values in
     * their string form. Malformed JSON throws JSONException to the caller.
     */
    public Map<String, String> parseJsonToMap(String json) throws JSONException {
        Map<String, String> stringMap = new HashMap<>();
        Logger3.info(AppLinkActivity.getLogTag(), "Received link: ", json);
        JSONObject jsonObject = new JSONObject(json);

        Iterator<?> keys = jsonObject.keys();
        while (keys.hasNext()) {
            Object keyObject = keys.next();

            if (keyObject instanceof String) {
                String key = (String) keyObject;
                String value = jsonObject.getString(key);
                stringMap.put(key, value);
            } else {
                Logger3.warn(AppLinkActivity.getLogTag(), "Expected a string key");
            }
        }
        return stringMap;
    }
}
