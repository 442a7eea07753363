/*
 * Requests a sync of the app catalog as a JSON GET that accepts gzip, and holds the parsed result:
 * app data, bundle and featured lists, and an advanced-mode flag. A caller may set timeStamp first
 * to add it as the ts query parameter. timeStamp is excluded from Gson in both directions, so it
 * only shapes the request. After parsing, copyGsonObject moves the four parsed fields into this
 * instance, where the getters read them.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.appcatalog;

import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.annotations.ExcludeFromGsonDeSerialization;
import com.zalrenex.maas360.android.webservices.annotations.ExcludeFromGsonSerialization;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AuthToken;
import unnamed.GsonStreamParser;
import unnamed.StreamParser;
import unnamed.QueryParams;
import unnamed.TransmissionChannel;

public class AppSyncDataResponse extends AbstractWebserviceResource {

    private static final String REQUEST_TYPE = "APPSYN";
    /**
     * Ends in a slash, so a query is appended as .../sync/?ts=... .
     */
    String  V30_SYNC = "/sync/";

    private List<BundleData> bundleList;
    @ExcludeFromGsonSerialization
    @ExcludeFromGsonDeSerialization
    private String timeStamp;
    private AppData appData;
    private List<FeaturedData> featuredList;
    /**
     * Parsed from the response and carried over by copyGsonObject; it reads false until then.
     */
    private boolean advancedModeEnabled;

    public AppSyncDataResponse() {
        this.transmissionChannel = TransmissionChannel.JSON;
    }

    /**
     * Returns "0" when unset, but getEndPointWithQuery reads the field itself, so an unset
     * timestamp adds no ts parameter even though this getter reports "0".
     */
    public String getTimeStamp() {
        if (timeStamp != null) {
            return timeStamp;
        } else {
            return "0";
        }
    }

    public void setTimeStamp(String time) {
        timeStamp = time;
    }

    public AppData getAppData() {
        return appData;
    }

    public List<BundleData> getBundleList() {
        return bundleList;
    }

    public List<FeaturedData> getFeaturedList() {
        return featuredList;
    }

    @Override
    protected StreamParser getJsonPojofier() {
        return new GsonStreamParser();

    }

    @Override
    public String getEndPointWithQuery(String root, QueryParams queryParams) {

        String url = root + "/apps-apis/app-catalog/3.0/customer/" + getBillingId() + V30_SYNC;
        // With root R, billing id B and timeStamp "12345" the result is
        // R/apps-apis/app-catalog/3.0/customer/B/sync/?ts=12345. A null or empty timestamp leaves
        // it ending at /sync/.
        if (!TextUtils.isEmpty(timeStamp)) {
            url = url + "?ts=" + timeStamp;
        }

        return url;
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    public Map<String, String> getExtraGETRequestHeaders() {

        Map<String, String> extra = new HashMap<String, String>();
        extra.put("platformId", "5");
        // For getting Gzip response
        extra.put("Accept-Encoding", "gzip");

        return extra;
    }

    @Override
    public String toString() {
        return "AppSyncDataResponse{" + "bundleList=" + bundleList + ", v30_APP_LIST=', timeStamp="
                + '\'' + timeStamp + '\'' + ", appData=" + appData + ", featuredList=" + featuredList + '}';
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    public <T> void copyGsonObject(T source) {
        // The cast throws ClassCastException when source is not an AppSyncDataResponse; timeStamp
        // is not copied and keeps the caller's value.
        AppSyncDataResponse sourceResponse = (AppSyncDataResponse) source;
        appData = sourceResponse.appData;
        bundleList = sourceResponse.bundleList;
        featuredList = sourceResponse.featuredList;
        this.advancedModeEnabled = sourceResponse.advancedModeEnabled;
    }

    public boolean getAdvancedModeEnabled() {
        return advancedModeEnabled;
    }

}
