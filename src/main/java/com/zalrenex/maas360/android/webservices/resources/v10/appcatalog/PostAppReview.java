/*
 * Submits a user's rating and review text for one app as a JSON POST and reads back the app's
 * updated rating figures. The caller sets appId, which goes only into the URL, plus rating and
 * review. buildRequestEntity serializes this object, and the Gson exclusions leave rating and
 * review as the only fields declared here that enter the body. After parsing, copyGsonObject moves
 * the returned rating, review, average, count and rating map into this instance.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.appcatalog;

import org.apache.http.entity.StringEntity;
import org.apache.http.HttpEntity;
import com.zalrenex.maas360.android.webservices.annotations.ExcludeFromGsonDeSerialization;
import com.zalrenex.maas360.android.webservices.annotations.ExcludeFromGsonSerialization;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import unnamed.AuthToken;
import unnamed.QueryParams;
import unnamed.TransmissionChannel;
import unnamed.DebugFlags;
import unnamed.Logger3;

public class PostAppReview extends AbstractWebserviceResource {

    private static final String        REQUEST_TYPE   = "PSTRVW";
    private static String              loggerName     = PostAppReview.class.getSimpleName();
    private static final String        REVIEWS        = "review/submit";

    @ExcludeFromGsonDeSerialization
    @ExcludeFromGsonSerialization
    private String                     appId;

    /**
     * This and the next two excluded fields are skipped when serializing but not when parsing, so
     * they only carry values back from the response.
     */
    @ExcludeFromGsonSerialization
    long                               noOfRatings;

    @ExcludeFromGsonSerialization
    float                              avgRating;

    /**
     * rating and review have no exclusion, so they are sent in the body and also read back from
     * the response.
     */
    int                                rating;
    String                             review;
    @ExcludeFromGsonSerialization
    private RatingMap                  reviewRatingMap;

    public PostAppReview() {
        transmissionChannel = TransmissionChannel.JSON;
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    public String getEndPointWithQuery(String root,QueryParams queryParams) {
            // With root R, billing id B and appId "42" this gives
            // R/apps-apis/app-catalog/3.0/customer/B/review/submit/42. Without an appId the last
            // segment is 0.
            return root + "/apps-apis/app-catalog/3.0/customer/" + getBillingId() + "/" + REVIEWS + "/" + getAppId();
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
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

    @Override
    public Map<String, String> getExtraPOSTRequestHeaders() {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("platformId", "5");
        return extra;
    }

    @Override
    public HttpEntity buildRequestEntity() {
        StringEntity stringEntity = null;
        try {
            // The full JSON body, review text included, is logged at debug level before being
            // wrapped as a UTF-8 entity.
            String strEntity = super.getGsonForSerialization().toJson(this);
            Logger3.debug(loggerName, new String[] { "Building string entiy for posting review:" + strEntity });
            stringEntity = new StringEntity(strEntity, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            // On UnsupportedCharsetException only a log gated by the web-service debug flag is
            // written, and the method returns null instead of an entity.
            if (DebugFlags.isWSDebugEnabled()) {
                Logger3.debug(loggerName, e, e.getLocalizedMessage());
            }
        }
        return stringEntity;
    }

    @Override
    public <T> void copyGsonObject(T source) {
        // The base copy runs first, then the fields parsed here are copied over. A source of
        // another type fails the cast below with ClassCastException.
        super.copyGsonObject(source);
        PostAppReview sourceResponse = (PostAppReview) source;
        rating = sourceResponse.getRating();
        review = sourceResponse.getReview();
        avgRating = sourceResponse.getAvgRating();
        noOfRatings = sourceResponse.getNoOfRatings();
        reviewRatingMap = sourceResponse.getReviewRatingMap();
    }

    @Override
    public boolean hasPlainBlankResponse() {
        return false;
    }

    public int getRating() {
        return this.rating;
    }
    
    public String getReview() {
        if(review!=null){
            return review;
        }else{
            return "";
        }
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public float getAvgRating() {
        return avgRating;
    }

    public long getNoOfRatings() {
        return noOfRatings;
    }

    public RatingMap getReviewRatingMap() {
        return reviewRatingMap;
    }

}
