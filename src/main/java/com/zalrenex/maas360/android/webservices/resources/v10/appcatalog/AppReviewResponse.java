/*
 * Fetches all user reviews for one app from the catalog as a JSON GET request. The caller sets
 * appId, which is excluded from Gson in both directions, so it only shapes the URL. After parsing,
 * copyGsonObject moves the parsed review list into this instance, where getReviews returns it.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.appcatalog;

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

public class AppReviewResponse extends AbstractWebserviceResource {

    private static final String REQUEST_TYPE = "REVRSP";
    private static final String V30_ALL_REVIEWS = "/allReviews";
    private static final String V30_REVIEW = "/review";

    /**
     * Stays null until copyGsonObject copies it from a parsed instance.
     */
    private List<AppUserReviews> reviews;
    @ExcludeFromGsonSerialization
    @ExcludeFromGsonDeSerialization
    private String appId;


    public AppReviewResponse() {
        this.transmissionChannel = TransmissionChannel.JSON;
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    public <T> void copyGsonObject(T source) {
        // The cast throws ClassCastException when source is not an AppReviewResponse; appId is
        // left as the caller set it.
        reviews = ((AppReviewResponse) source).reviews;
    }

    @Override
    protected StreamParser getJsonPojofier() {
        return new GsonStreamParser();
    }

    @Override
    public String getEndPointWithQuery(String root, QueryParams queryParams) {
        // With root R, billing id B and appId "42" this gives
        // R/apps-apis/app-catalog/3.0/customer/B/review/allReviews/42. With no appId set, the last
        // segment is 0.
        return root + "/apps-apis/app-catalog/3.0/customer/" + getBillingId() + V30_REVIEW + V30_ALL_REVIEWS + "/" + getAppId();
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    public Map<String, String> getExtraGETRequestHeaders() {
        Map<String, String> extra = new HashMap<String, String>();
        // Same platformId header value as the other catalog requests here.
        extra.put("platformId", "5");
        return extra;
    }

    public String getAppId() {
        if (appId != null) {
            return appId;
        } else {
            return "0";
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public List<AppUserReviews> getReviews(){
        return this.reviews;
    }
}
