/*
 * Requests the complete catalog record for one app and holds every field of the JSON reply for
 * later reads. A caller sets the app id, and getEndPointWithQuery joins it with the inherited
 * billing id under the appView path. A GsonStreamParser reads the reply into a separate instance,
 * and copyGsonObject copies that instance's fields into this one. Every String getter except
 * getSha1Checksum turns null into "" or "0", so callers need no null check for those values. The
 * app id is excluded from Gson both ways, so neither parsing nor copying clears it.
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

public class AppCompleteDetailResponse extends AbstractWebserviceResource
{

	/**
	 * Path segment placed between the billing id and the app id in the request URL.
	 */
	private static final String APP_VIEW = "/appView/";
	/**
	 * Request type code handed back by getRequestType.
	 */
	private static final String REQUEST_TYPE = "APCDTL";

	/**
	 * Falls back to "0" rather than "", the same default as the app id and the date fields, so a
	 * reply without actionId reads as "0".
	 */
	public String getActionId()
	{
		return actionId != null ? actionId : "0";
	}

	public void setActionId(String actionId)
	{
		this.actionId = actionId;
	}

	public int getAuthOnUse()
	{
		return authOnUse;
	}

	public void setAuthOnUse(int authOnUse)
	{
		this.authOnUse = authOnUse;
	}

	public int getBlockWhenOOC()
	{

		return blockWhenOOC;
	}

	public void setBlockWhenOOC(int blockWhenOOC)
	{

		this.blockWhenOOC = blockWhenOOC;
	}

	/**
	 * Category, description and the other free-text fields fall back to an empty string when
	 * unset.
	 */
	public String getCategory()
	{

		return category != null ? category : "";
	}

	public void setCategory(String category)
	{

		this.category = category;
	}

	public List<AppCustomAttributesResponse> getCustAttributes()
	{

		return custAttributes;
	}

	public void setCustAttributes(List<AppCustomAttributesResponse> custAttributes)
	{

		this.custAttributes = custAttributes;
	}

	public String getDescription()
	{

		return description != null ? description : "";
	}

	public void setDescription(String description)
	{

		this.description = description;
	}

	public String getEncKey()
	{

		return encKey != null ? encKey : "";
	}

	public void setEncKey(String encKey)
	{

		this.encKey = encKey;
	}

	public String getFilename()
	{

		return filename != null ? filename : "";
	}

	public void setFilename(String filename)
	{

		this.filename = filename;
	}

	/**
	 * Primitive fields such as this one have no null case; they read 0 until a setter or
	 * copyGsonObject assigns a value.
	 */
	public long getFileSize()
	{

		return fileSize;
	}

	public void setFileSize(long fileSize)
	{

		this.fileSize = fileSize;
	}

	public int getFullscreen()
	{

		return fullscreen;
	}

	public void setFullscreen(int fullscreen)
	{

		this.fullscreen = fullscreen;
	}

	public long getId()
	{

		return id;
	}

	public void setId(long id)
	{

		this.id = id;
	}

	public String getImageUrl()
	{

		return imageUrl != null ? imageUrl : "";
	}

	public void setImageUrl(String imageUrl)
	{

		this.imageUrl = imageUrl;
	}

	public long getInstallCount()
	{

		return installCount;
	}

	public void setInstallCount(long installCount)
	{

		this.installCount = installCount;
	}

	public int getInstallInKnox()
	{

		return installInKnox;
	}

	public void setInstallInKnox(int installInKnox)
	{

		this.installInKnox = installInKnox;
	}

	public int getInstantInstall()
	{

		return instantInstall;
	}

	public void setInstantInstall(int instantInstall)
	{

		this.instantInstall = instantInstall;
	}

	public String getInstantInstallTransport()
	{

		return instantInstallTransport != null ? instantInstallTransport : "";
	}

	public void setInstantInstallTransport(String instantInstallTransport)
	{

		this.instantInstallTransport = instantInstallTransport;
	}

	public int getIsRemovable()
	{

		return isRemovable;
	}

	public void setIsRemovable(int isRemovable)
	{

		this.isRemovable = isRemovable;
	}

	public int getIsWorkPlaceApp()
	{

		return isWorkPlaceApp;
	}

	public void setIsWorkPlaceApp(int isWorkPlaceApp)
	{

		this.isWorkPlaceApp = isWorkPlaceApp;
	}

	public int getCopiedFromChannel()
	{

		return copiedFromChannel;
	}

	public void setCopiedFromChannel(int copiedFromChannel)
	{

		this.copiedFromChannel = copiedFromChannel;
	}	
	/**
	 * Reads mAppId, which only setAppId or setmAppId set; before either call this returns "0" and
	 * the URL ends in /appView/0.
	 */
	public String getAppId()
	{

		return mAppId != null ? mAppId : "0";
	}

	/**
	 * Writes the same field as setAppId, so either setter may be used.
	 */
	public void setmAppId(String mAppId)
	{

		this.mAppId = mAppId;
	}

	/**
	 * Like the app id, an unset market app id reads as "0" rather than an empty string.
	 */
	public String getMarketAppId()
	{

		return marketAppId != null ? marketAppId : "0";
	}

	public void setMarketAppId(String mMarketAppId)
	{

		this.marketAppId = mMarketAppId;
	}

	public String getName()
	{

		return name != null ? name : "";
	}

	public void setName(String name)
	{

		this.name = name;
	}

	/**
	 * The getter and setter drop the trailing s of the noOfRatings field they wrap.
	 */
	public long getNoOfRating()
	{

		return noOfRatings;
	}

	public void setNoOfRating(long noOfRating)
	{

		this.noOfRatings = noOfRating;
	}

	/**
	 * The three package date strings packagePublishDate, packageUpgradeDate and packageUpdateTime
	 * all default to "0" when unset.
	 */
	public String getPackagePublishDate()
	{

		return packagePublishDate != null ? packagePublishDate : "0";
	}

	public void setPackagePublishDate(String packagePublishDate)
	{

		this.packagePublishDate = packagePublishDate;
	}

	public String getPackageUpdateTime()
	{

		return packageUpdateTime != null ? packageUpdateTime
				: "0";
	}

	public void setPackageUpdateTime(String packageUpdateTime)
	{

		this.packageUpdateTime = packageUpdateTime;
	}

	public String getPackageUpgradeDate()
	{

		return packageUpgradeDate != null ? packageUpgradeDate : "0";
	}

	public void setPackageUpgradeDate(String packageUpgradeDate)
	{

		this.packageUpgradeDate = packageUpgradeDate;
	}

	public String getPrice()
	{

		return price != null ? price : "";
	}

	public void setPrice(String price)
	{

		this.price = price;
	}

	public float getRating()
	{

		return rating;
	}

	public void setRating(float rating)
	{

		this.rating = rating;
	}

	public RatingMap getRatingMap()
	{

		return ratingMap;
	}

	public void setRatingMap(RatingMap ratingMap)
	{

		this.ratingMap = ratingMap;
	}

	public int getRemoveOnMDMRemove()
	{

		return removeOnMDMRemove;
	}

	public void setRemoveOnMDMRemove(int removeOnMDMRemove)
	{

		this.removeOnMDMRemove = removeOnMDMRemove;
	}

	public int getRemoveOnSelWipe()
	{

		return removeOnSelWipe;
	}

	public void setRemoveOnSelWipe(int removeOnSelWipe)
	{

		this.removeOnSelWipe = removeOnSelWipe;
	}

	public int getRemoveOnSignOut()
	{

		return removeOnSignOut;
	}

	public void setRemoveOnSignOut(int removeOnSignOut)
	{

		this.removeOnSignOut = removeOnSignOut;
	}

	public int getRemoveOnStopDist()
	{

		return removeOnStopDist;
	}

	public void setRemoveOnStopDist(int removeOnStopDist)
	{

		this.removeOnStopDist = removeOnStopDist;
	}

	/**
	 * The list getters return the stored reference with no default. They give null when the reply
	 * had no such list, and changes made to the returned list change this object.
	 */
	public List<AppUserReviews> getReviewList()
	{

		return reviewList;
	}

	public void setReviewList(List<AppUserReviews> reviewList)
	{

		this.reviewList = reviewList;
	}

	public List<String> getScreenShotURLList()
	{

		return screenShotURLList;
	}

	public void setScreenShotURLList(List<String> screenShotURLList)
	{

		this.screenShotURLList = screenShotURLList;
	}

	public int getSdkVersion()
	{

		return sdkVersion;
	}

	public void setSdkVersion(int sdkVersion)
	{

		this.sdkVersion = sdkVersion;
	}

	/**
	 * The one String getter with no fallback: it returns null when no sha1Checksum was set, while
	 * getSha1ChecksumEnc returns "" in that case.
	 */
	public String getSha1Checksum()
	{

		return sha1Checksum;
	}

	public void setSha1Checksum(String sha1Checksum)
	{

		this.sha1Checksum = sha1Checksum;
	}

	public String getSha1ChecksumEnc()
	{

		return sha1ChecksumEnc != null ? sha1ChecksumEnc : "";
	}

	public void setSha1ChecksumEnc(String sha1ChecksumEnc)
	{

		this.sha1ChecksumEnc = sha1ChecksumEnc;
	}

	public int getShowNotification()
	{

		return showNotification;
	}

	public void setShowNotification(int showNotification)
	{

		this.showNotification = showNotification;
	}

	public String getSource()
	{

		return source != null ? source : "";
	}

	public void setSource(String source)
	{

		this.source = source;
	}

	public String getType()
	{

		return type != null ? type : "";
	}

	public void setType(String type)
	{

		this.type = type;
	}

	public String getUrl()
	{

		return url != null ? url : "";
	}

	public void setUrl(String url)
	{

		this.url = url;
	}

	/**
	 * @return the userReview
	 */
	public AppUserReviews getUserReview()
	{

		return userReview;
	}

	/**
	 * @param userReview
	 *            the userReview to set
	 */
	public void setUserReview(AppUserReviews userReview)
	{

		this.userReview = userReview;
	}

	public long getVersionCode()
	{

		return versionCode;
	}

	public void setVersionCode(long versionCode)
	{

		this.versionCode = versionCode;
	}

	public String getVersionName()
	{

		return versionName != null ? versionName : "";
	}

	public void setVersionName(String versionName)
	{

		this.versionName = versionName;
	}

	public String getWhatsNew()
	{

		return whatsNew != null ? whatsNew : "";
	}

	public void setWhatsNew(String whatsNew)
	{

		this.whatsNew = whatsNew;
	}

	public int getWrappedApp()
	{

		return wrappedApp;
	}

	public void setWrappedApp(int wrappedApp)
	{

		this.wrappedApp = wrappedApp;
	}

	/**
	 * A new map is built on each call, holding only the platformId header with a fixed value, so a
	 * caller can add headers without affecting later requests.
	 */
	@Override
	public Map<String,String> getExtraGETRequestHeaders() {
		Map<String,String> httpHeaders = new HashMap<String,String>();
		httpHeaders.put("platformId", "5");
		return httpHeaders;
	}

	/**
	 * Both Gson exclusions keep the app id out of the reply parse. The id the caller set therefore
	 * survives copyGsonObject, which also does not assign it.
	 */
	@ExcludeFromGsonSerialization
	@ExcludeFromGsonDeSerialization
	private String mAppId;

	/**
	 * Both the project annotation and Gson's own map this list to the reviews key of the reply.
	 */
	@ListSerializationWithoutParent
	@SerializedName("reviews")
	@com.google.gson.annotations.SerializedName("reviews")
	private List<AppUserReviews> reviewList;

	/**
	 * Mapped the same way to the screenshotsURL key.
	 */
	@ListSerializationWithoutParent
	@SerializedName("screenshotsURL")
	@com.google.gson.annotations.SerializedName("screenshotsURL")
	private List<String> screenShotURLList;
	
	private AppUserReviews userReview;
	private RatingMap ratingMap;
	private List<AppCustomAttributesResponse> custAttributes;

	/**
	 * These fields are package-private, so classes in this package can read them directly and
	 * bypass the getters' null fallbacks.
	 */
	String name;
	String type;
	String source;
	String url;
	String imageUrl;
	String actionId;
	
	long fileSize;
	String packagePublishDate;
	String packageUpgradeDate;
	String sha1Checksum;
	String sha1ChecksumEnc;
	String encKey;
	String filename;

	float rating;
	String marketAppId;

	long noOfRatings;
	String category;
	String price;
	int instantInstall;
	int installInKnox;
	String instantInstallTransport;

	int authOnUse;
	int blockWhenOOC;
	int removeOnMDMRemove;
	int removeOnSelWipe;
	int removeOnStopDist;

	int removeOnSignOut;
	int wrappedApp;
	int isWorkPlaceApp;

	int copiedFromChannel;

	String versionName;
	long versionCode;
	int sdkVersion;
	int fullscreen;
	int isRemovable;
	int showNotification;

	String packageUpdateTime;

	long installCount;
	private long id;

	private String description;
	private String whatsNew;
	/**
	 * Has no setter; it is filled only by copyGsonObject and read through featuredImageUrl(),
	 * which returns "" when it is null.
	 */
	private String featuredImageUrl;

	//Rating stuff
	private String playRating;
	/**
	 * The two play rating strings also have no setters and are filled only by copyGsonObject.
	 */
	private String playReviewsCount;

	/**
	 * A new GsonStreamParser is returned on each call; it pairs with the JSON channel set in the
	 * constructor.
	 */
	@Override
	protected StreamParser getJsonPojofier() {
		return new GsonStreamParser();
	}
	/**
	 * Only the base URI, billing id and app id go into the URL; queryParams is not read. With
	 * billing id 7 and app id 42 the result is the base followed by
	 * /apps-apis/app-catalog/3.0/customer/7/appView/42.
	 */
	@Override
	public String getEndPointWithQuery(String baseURI, QueryParams queryParams)
	{

		StringBuilder endPoint = new StringBuilder(baseURI + "/apps-apis/app-catalog/3.0/customer/"
				+ getBillingId()
				+ APP_VIEW + getAppId());

		return endPoint.toString();
	}

	/**
	 * Named without a get prefix, unlike the other accessors; returns "" when no featured image
	 * URL was parsed.
	 */
	public String featuredImageUrl(){
		return featuredImageUrl!=null?featuredImageUrl:"";
	}
	/**
	 * Delegates to the inherited authTokenManager, so the token comes from the superclass's
	 * manager and not from this object.
	 */
	@Override
	public AuthToken getAuthToken()
	{

		return authTokenManager.getAuthToken();
	}

	/**
	 * Prints the raw fields, so unset Strings show as null rather than the getters' "" or "0". It
	 * leaves out featuredImageUrl, playRating and playReviewsCount.
	 */
	@Override
	public String toString()
	{

		return "AppCompleteDetailResponse{" + "actionId='" + actionId + '\''
				+ ", name='" + name + '\'' + ", type='" + type + '\'' + ", source='" + source
				+ '\'' + ", url='" + url + '\'' + ", imageUrl='" + imageUrl + '\'' + ", fileSize="
				+ fileSize + ", packagePublishDate='" + packagePublishDate + '\''
				+ ", packageUpgradeDate='" + packageUpgradeDate + '\'' + ", sha1Checksum='"
				+ sha1Checksum + '\'' + ", sha1ChecksumEnc='" + sha1ChecksumEnc + '\''
				+ ", encKey='" + encKey + '\'' + ", filename='" + filename + '\''
				+ ", marketAppId='" + marketAppId + '\'' + ", category='" + category + '\''
				+ ", rating=" + rating + ", noOfRating=" + noOfRatings + ", price='" + price + '\''
				+ ", instantInstall=" + instantInstall + ", installInKnox=" + installInKnox
				+ ", instantInstallTransport='" + instantInstallTransport + '\''
				+ ", authOnUse=" + authOnUse + ", blockWhenOOC=" + blockWhenOOC
				+ ", removeOnMDMRemove=" + removeOnMDMRemove + ", removeOnSelWipe=" + removeOnSelWipe
				+ ", removeOnStopDist=" + removeOnStopDist + ", removeOnSignOut=" + removeOnSignOut
				+ ", wrappedApp=" + wrappedApp + ", isWorkPlaceApp=" + isWorkPlaceApp
				+ ", copiedFromChannel = " + copiedFromChannel + ", versionName='"
				+ versionName + '\'' + ", versionCode=" + versionCode + ", sdkVersion="
				+ sdkVersion + ", fullscreen=" + fullscreen + ", isRemovable=" + isRemovable
				+ ", showNotification=" + showNotification + ", packageUpdateTime='"
				+ packageUpdateTime + '\'' + ", installCount=" + installCount + ", id='" + id + '\''
				+ ", custAttributes=" + custAttributes + ", description='" + description + '\''
				+ ", whatsNew='" + whatsNew + '\'' + ", userReview=" + userReview
				+ ", ratingMap=" + ratingMap + ", reviewList=" + reviewList
				+ ", screenShotURLList=" + screenShotURLList + ", mAppId='" + mAppId + '\'' + '}';
	}

	/**
	 * Sets the inherited transmission channel to JSON, which pairs with the Gson parser from
	 * getJsonPojofier.
	 */
	public AppCompleteDetailResponse()
	{
		transmissionChannel = TransmissionChannel.JSON;
	}

	/**
	 * Casts the parsed object to this type, so any other type throws ClassCastException. Lists and
	 * nested objects are shared by reference, not copied, so later changes through either instance
	 * show in both. mAppId is not touched.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> void copyGsonObject(T response)
	{
		AppCompleteDetailResponse appDetail = (AppCompleteDetailResponse)response;
		reviewList = appDetail.reviewList;
		screenShotURLList = appDetail.screenShotURLList;
		userReview = appDetail.userReview;
		ratingMap = appDetail.ratingMap;
		name = appDetail.name;
		type = appDetail.type;
		source = appDetail.source;
		url = appDetail.url;
		imageUrl = appDetail.imageUrl;
		fileSize = appDetail.fileSize;
		packagePublishDate = appDetail.packagePublishDate;
		packageUpgradeDate = appDetail.packageUpgradeDate;
		sha1Checksum = appDetail.sha1Checksum;
		sha1ChecksumEnc = appDetail.sha1ChecksumEnc;
		encKey = appDetail.encKey;
		filename = appDetail.filename;
		marketAppId = appDetail.marketAppId;
		category = appDetail.category;
		actionId = appDetail.actionId;
		rating = appDetail.rating;
		noOfRatings = appDetail.noOfRatings;
		price = appDetail.price;
		instantInstall = appDetail.instantInstall;
		installInKnox = appDetail.installInKnox;
		instantInstallTransport = appDetail.instantInstallTransport;
		authOnUse = appDetail.authOnUse;
		blockWhenOOC = appDetail.blockWhenOOC;
		removeOnMDMRemove = appDetail.removeOnMDMRemove;
		removeOnSelWipe = appDetail.removeOnSelWipe;
		removeOnStopDist = appDetail.removeOnStopDist;
		removeOnSignOut = appDetail.removeOnSignOut;
		wrappedApp = appDetail.wrappedApp;
		isWorkPlaceApp = appDetail.isWorkPlaceApp;
		copiedFromChannel = appDetail.copiedFromChannel;
		versionName = appDetail.versionName;
		versionCode = appDetail.versionCode;
		sdkVersion = appDetail.sdkVersion;
		fullscreen = appDetail.fullscreen;
		isRemovable = appDetail.isRemovable;
		showNotification = appDetail.showNotification;
		packageUpdateTime = appDetail.packageUpdateTime;
		installCount = appDetail.installCount;
		id = appDetail.id;
		custAttributes = appDetail.custAttributes;
		description = appDetail.description;
		whatsNew = appDetail.whatsNew;
		featuredImageUrl = appDetail.featuredImageUrl;
		// These two values go through getters, so a missing value is stored as "" here. For
		// example, a reply with no playRating leaves this object's field as "" rather than null.
		playRating = appDetail.getPlayRating();
		playReviewsCount = appDetail.getPlayReviewsCount();
	}
	/**
	 * Sets the same field as setmAppId; call one of them before the request URL is built.
	 */
	public void setAppId(String mAppId)
	{

		this.mAppId = mAppId;
	}
	public String getPlayRating() {
		return playRating != null?playRating:"";
	}
	public String getPlayReviewsCount() {
		return playReviewsCount != null?playReviewsCount:"";
	}

    /**
     * Gives this request's type code; AppDetailsResponse uses a different code for its appDetail
     * path.
     */
    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

}
