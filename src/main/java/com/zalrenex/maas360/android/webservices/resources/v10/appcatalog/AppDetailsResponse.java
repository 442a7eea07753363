/*
 * Requests the detail record for one app from the app catalog's appDetail path, and holds its
 * reviews, screenshots, description and rating fields. The caller sets the app id, and
 * getEndPointWithQuery builds the URL from it and the inherited billing id. A GsonStreamParser
 * reads the JSON reply, and copyGsonObject moves the parsed values into this instance.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.appcatalog;

import com.zalrenex.maas360.android.webservices.annotations.ExcludeFromGsonDeSerialization;
import com.zalrenex.maas360.android.webservices.annotations.ExcludeFromGsonSerialization;
import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AuthToken;
import unnamed.GsonStreamParser;
import unnamed.QueryParams;
import unnamed.StreamParser;
import unnamed.TransmissionChannel;

public class AppDetailsResponse extends AbstractWebserviceResource
{

	/**
	 * Each call builds a new map holding the single platformId header, so callers may add to it
	 * without affecting other requests.
	 */
	@Override
	public Map<String,String> getExtraGETRequestHeaders() {
		Map<String,String> httpHeaders = new HashMap<String,String>();
		httpHeaders.put("platformId", "5");
		return httpHeaders;
	}

	/**
	 * Kept out of Gson both ways, so parsing the reply never sets it and copyGsonObject leaves it
	 * alone; only setAppId fills it.
	 */
	@ExcludeFromGsonDeSerialization
	@ExcludeFromGsonSerialization
	private String mAppId;

	@ListSerializationWithoutParent
	@SerializedName("reviews")
	@com.google.gson.annotations.SerializedName("reviews")
	private List<AppUserReviews> reviewList;

	@ListSerializationWithoutParent
	@SerializedName("screenshotsURL")
	@com.google.gson.annotations.SerializedName("screenshotsURL")
	private List<String> screenShotURLList;

	private AppUserReviews userReview;
	private RatingMap ratingMap;

	private List<AppCustomAttributesResponse> custAttributes;

	private String description;
	/**
	 * Held as a String here, and getId gives "0" when the reply lacks it.
	 */
	private String id;
	private String whatsNew;
	private static final String REQUEST_TYPE = "APPDTL";
	private static final String V30_APP_DETAIL = "/appDetail/";

	//Rating stuff 
	private String playRating;
	private String playReviewsCount;
	private float maasRating;
	private long maasRatingCount;
	
	public void setAppId(String appId)
	{
		this.mAppId = appId;
	}

	public List<AppCustomAttributesResponse> getCustAttributes()
	{
		return custAttributes;
	}

	public String getDescription()
	{
		return description != null ? description : "";
	}

	public String getId()
	{
		return id != null ? id : "0";
	}

	public List<AppUserReviews> getReviewList()
	{
		return reviewList;
	}

	public List<String> getScreenShotURLList()
	{
		return screenShotURLList;
	}

	/**
	 *Returns a concrete string built using imagesURl List
	 * @return
	 */
	public String getScreenShotURLString()
	{
		// Entries are joined with "||" and no trailing separator. For example, ["a","b","c"] gives
		// "a||b||c", while a null or empty list gives an empty string.
		StringBuilder imgUrlString = new StringBuilder();
		if(screenShotURLList!=null) {
			for (int i=0; i<screenShotURLList.size() ;i++) {
				if(i!=0) {
					imgUrlString.append("||");
				}
				imgUrlString.append(screenShotURLList.get(i));
			}
		}
		return imgUrlString.toString();
	}

	public String getPlayRating() {
		return playRating != null?playRating:"";
	}
	public String getPlayReviewsCount() {
		return playReviewsCount != null?playReviewsCount:"";
	}

	public String getWhatsNew()
	{
		return whatsNew != null ? whatsNew : "";
	}

	/**
	 * @return the userReview
	 */
	public AppUserReviews getUserReview() {
		return userReview;
	}

	/**
	 * Casts the parsed object, so any other type throws ClassCastException. The lists and nested
	 * objects are shared by reference, not copied, and the play rating strings pass through their
	 * getters, so a missing value is stored as "".
	 */
	@Override
	public <T> void copyGsonObject(T response) {
		AppDetailsResponse followUpDetails = (AppDetailsResponse)response;
		this.id = followUpDetails.id;
		this.custAttributes = followUpDetails.custAttributes;
		this.description = followUpDetails.description;
		this.whatsNew = followUpDetails.whatsNew;
		this.reviewList = followUpDetails.reviewList;
		this.screenShotURLList = followUpDetails.screenShotURLList;
		this.userReview = followUpDetails.userReview;
		this.ratingMap = followUpDetails.ratingMap;
		this.playRating = followUpDetails.getPlayRating();
		this.playReviewsCount = followUpDetails.getPlayReviewsCount();
		this.maasRating = followUpDetails.getMaasRating();
		this.maasRatingCount = followUpDetails.getMaasRatingCount();
	}

	public AppDetailsResponse()
	{

		transmissionChannel = TransmissionChannel.JSON;
	}

	@Override
	protected StreamParser getJsonPojofier() {
		return new GsonStreamParser();
	}
	/**
	 * Uses only the base URI, billing id and app id; queryParams is not read. With billing id 7
	 * and app id 42 the path ends in /customer/7/appDetail/42, and an unset app id gives
	 * /appDetail/0.
	 */
	@Override
	public String getEndPointWithQuery(String baseURI, QueryParams queryParams)
	{

		StringBuilder endPoint = new StringBuilder(baseURI + "/apps-apis/app-catalog/3.0/customer/"
				+ getBillingId()
				+ V30_APP_DETAIL + getAppId());

		return endPoint.toString();
	}

	public String getAppId()
	{
		return mAppId != null ? mAppId : "0";
	}

	@Override
	public AuthToken getAuthToken()
	{

		return authTokenManager.getAuthToken();
	}

	public RatingMap getRatingMap() {
		return ratingMap;
	}

	@Override
	public String getRequestType() {
		return REQUEST_TYPE;
	}

	/**
	 * These are primitive fields, so both read 0 until copyGsonObject assigns the parsed values.
	 */
	public float getMaasRating() {
		return maasRating;
	}

	public long getMaasRatingCount() {
		return maasRatingCount;
	}
}
