/*
 * Turns stored analytics records into one JSON object of the form {"data": [...]} for upload, with
 * one entry per app record that has settings, sessions or events. buildPayload reads the billing
 * id and a randomized id from the config store once, then hands them and a shared Gson to
 * buildAppJson for each record. buildAppJson builds the three arrays through its helpers.
 * deleteAnalyticsData separately empties the analytics store and only logs whether that worked.
 */
package unnamed;

import com.google.gson.Gson;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsData;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsEvent;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsSession;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsSetting;
import com.zalrenex.openssl.MaaSSHA256;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUploader {

    private static final String TAG = AnalyticsUploader.class.getSimpleName();

    private final String dataKey = "data";

    /**
     * Returns null when no entry of fullDataList has data, so callers must check before uploading.
     * A null list throws.
     */
    public JSONObject buildPayload(List<MaaS360AnalyticsData> fullDataList) {
        Gson jsonHelper = new Gson();

        JSONArray resultBody = new JSONArray();
        JSONObject result = null;
        PreferenceStore2 configStore = ControlApplication.getInstance().getAccountService()
                .getConfigStore();

        String billingId = configStore.getString("BILLING_ID");

        // When no randomized id is stored, a Base64 SHA-256 hash of the CSN is used instead; it is
        // computed on each call and not written back to the store.
        String randomizedId = configStore.getString("analytics.randomizedId");
        if (TextUtils.isEmpty(randomizedId)) {
            randomizedId = MaaSSHA256.hashToBase64(configStore.getString("CSN"));
        }

        // Every record is stamped with the same two ids, and records for which buildAppJson
        // returns null are skipped, so the array can be shorter than the list.
        for (int index = 0; index < fullDataList.size(); index++) {
            JSONObject analyticsDataJson =
                    buildAppJson(fullDataList.get(index), jsonHelper,
                            billingId, randomizedId);

            if (analyticsDataJson != null) {
                resultBody.put(analyticsDataJson);
            }
        }

        // If no record produced JSON, the method returns null rather than {"data": []}.
        if (resultBody.length() > 0) {
            result = new JSONObject();
            try {
                result.put(dataKey, resultBody);
            } catch (JSONException e) {
                Logger3.info(TAG, e, "Exception while creating analytics json");
            }
        }

        return result;
    }

    /**
     * Returns null only when all three helpers return null, meaning each list was null or empty.
     * When only some arrays are present, org.json's put with a null value removes that key, so the
     * missing sections are left out of the object rather than written as null.
     */
    private JSONObject buildAppJson(MaaS360AnalyticsData wrapper,
            Gson jsonHelper, String billingId, String randomizedId) {
        JSONObject result = new JSONObject();
        JSONArray settingsAJson = buildSettingsJson(wrapper.getMaaS360AnalyticsSettingList(),
                jsonHelper);
        JSONArray sessionsAJson = buildSessionsJson(wrapper.getMaaS360AnalyticsSessionList());
        JSONArray eventsAJson = buildEventsJson(wrapper.getMaaS360AnalyticsEventList(), jsonHelper);

        if (settingsAJson == null && sessionsAJson == null && eventsAJson == null) {
            result = null;
        } else {
            try {
                result.put("billingId", billingId);
                result.put("randomizedAppId", randomizedId);
                result.put("bundleId", wrapper.getApplicationId());
                result.put("settings", settingsAJson);
                result.put("sessions", sessionsAJson);
                result.put("events", eventsAJson);
            } catch (JSONException e) {
                Logger3.error(TAG, e);
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty list; otherwise each output object holds a date plus one
     * entry per session name mapping to its count and duration.
     */
    private JSONArray buildSessionsJson(List<MaaS360AnalyticsSession> sessions) {
        JSONArray sessionsAJson = null;
        if (sessions != null && sessions.size() > 0) {
            sessionsAJson = new JSONArray();
            JSONObject resultObject = null;
            for (int index = 0; index < sessions.size(); index++) {
                try {
                    MaaS360AnalyticsSession session = sessions.get(index);
                    String currentDate = session.getDate();
                    String globalDate = null;
                    // globalDate is null, so TextUtils.isEmpty is true on every pass. Each session
                    // therefore flushes the previous object and starts a new one: two sessions on
                    // the same date give two objects, not one merged object.
                    if (TextUtils.isEmpty(globalDate) || currentDate.equals(globalDate)) {
                        if (resultObject != null) {
                            sessionsAJson.put(resultObject);
                        }
                        resultObject = new JSONObject();
                        resultObject.put("date", currentDate);
                    }
                    JSONObject details = new JSONObject();
                    details.put("count",
                            session.getCount());
                    details.put("duration",
                            session.getDuration());

                    resultObject.put(session.getName(), details);
                } catch (JSONException e) {
                    Logger3.info(TAG, e, "Exception while creating session json");
                }
            }
            // Flushes the object for the last session, which the loop never puts.
            if (resultObject != null) {
                sessionsAJson.put(resultObject);
            }
        }
        return sessionsAJson;
    }

    /**
     * Each event is written out with Gson and parsed back into a JSONObject. An event that fails
     * to parse is logged and skipped. If every event fails, an empty array is returned, which
     * buildAppJson still treats as present.
     */
    private JSONArray buildEventsJson(List<MaaS360AnalyticsEvent> events, Gson jsonHelper) {
        JSONArray eventsAJson = null;

        if (events != null && events.size() > 0) {
            eventsAJson = new JSONArray();
            for (int index = 0; index < events.size(); index++) {
                try {
                    MaaS360AnalyticsEvent event = events.get(index);
                    String json = jsonHelper.toJson(event);
                    eventsAJson.put(new JSONObject(json));
                } catch (JSONException e) {
                    Logger3.warn(TAG, e, "Exception while inserting events");
                }
            }
        }
        return eventsAJson;
    }

    /**
     * Works the same way as buildEventsJson, for settings: null for a null or empty list, and
     * settings that fail to parse are skipped.
     */
    private JSONArray buildSettingsJson(List<MaaS360AnalyticsSetting> settings,
            Gson jsonHelper) {
        JSONArray settingsAJson = null;
        if (settings != null && settings.size() > 0) {
            settingsAJson = new JSONArray();
            for (int index = 0; index < settings.size(); index++) {
                try {
                    MaaS360AnalyticsSetting setting = settings.get(index);
                    String json = jsonHelper.toJson(setting);
                    settingsAJson.put(new JSONObject(json));
                } catch (JSONException e) {
                    Logger3.warn(TAG, e, "Exception while inserting settings");
                }
            }
        }
        return settingsAJson;
    }

    /**
     * The result of deleteAll is only logged; the caller is not told whether the delete failed.
     */
    public void deleteAnalyticsData() {
        ControlApplication application = ControlApplication.getInstance();
        if (application.getAccountService().getAnalyticsStore()
                .deleteAll()) {
            Logger3.info(TAG, new String[]
                { "Successfully delete analytics process data" });

        } else {
            Logger3.info(TAG, new String[]
                { "Failed to delete analytics process data" });
        }
    }
}
