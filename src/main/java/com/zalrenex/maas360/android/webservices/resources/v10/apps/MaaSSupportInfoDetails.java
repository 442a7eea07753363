package com.zalrenex.maas360.android.webservices.resources.v10.apps;

import org.apache.http.entity.StringEntity;
import org.apache.http.HttpEntity;
import com.google.gson.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import unnamed.AuthToken;
import unnamed.Logger3;
import unnamed.QueryParams;
import unnamed.TransmissionChannel;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;


/**
 * The Class MaaSSupportInfoDetails represents data received from support info details
 */
public class MaaSSupportInfoDetails extends AbstractWebserviceResource {

	/** XML Tags */
	private static final String	APPS_TAG			= "apps";
	
	private static final String REQUEST_TYPE		= "APPSTS";

	/** The Constant WEBSERVICE_URL. */
	private static final String	WEBSERVICE_URL		= "getMaaSSupportInfoDetails";

	/** The Constant TAG. */
	private static final String	TAG	= MaaSSupportInfoDetails.class.getSimpleName();

	/** The app list. */
	@ListSerializationWithoutParent
	@SerializedName(value = APPS_TAG)
	private List<MaaSSupportInfoDetail>	appList;
	

	/**
	 * Defaults to en-US until setLocale replaces it, including with null.
	 */
	private String locale = "en-US";
	
	private String globalAllowedDomains;
	
	/**
	 * Constructor
	 * Sets the transmission channel to JSON channel always.
	 */
	public MaaSSupportInfoDetails() {
		super();
		// JSON is forced here, so buildRequestEntity takes the JSON branch. The XML builder
		// returns null.
		transmissionChannel = TransmissionChannel.JSON;
	}
	
	@Override
	public String getRequestType() {
		return REQUEST_TYPE;
	}
	
	/**
	 * Gets the app list.
	 *
	 * @return the app list
	 */
	public List<MaaSSupportInfoDetail> getAppList() {
		return appList;
	}

	/**
	 * Sets the app list.
	 *
	 * @param appList
	 *            the new app list
	 */
	public void setAppList(List<MaaSSupportInfoDetail> appList) {
		this.appList = appList;
	}

	@Override
	protected XmlParser getPojofier() {
		return new XmlObjectParser();
	}

	@Override
	public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
		StringBuilder builder = new StringBuilder(baseUrl);
		// queryParams is ignored. Example: billing id 42 always gives base +
		// "/device-apis/devices/1.0/getMaaSSupportInfoDetails/42/".
		builder.append("/").append("device-apis/devices/1.0").append("/").append(WEBSERVICE_URL) .append("/").append(this.getBillingId()).append("/");
		return builder.toString();
	}

	@Override
	protected String getXmlRootTag() {
		return APPS_TAG;
	}

	@Override
	public AuthToken getAuthToken() {
		return authTokenManager.getAuthToken();
	}

	public String getXmlRootTagForParsing() {
		return getXmlRootTag();
	}
	
	/**
	 * @return the locale
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * @param locale the locale to set
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}

	@Override
	public HttpEntity buildRequestEntity() {
		HttpEntity entity = null;
		// Only XML and JSON are handled, and any other channel leaves entity null. A null channel
		// makes this switch throw NullPointerException.
		switch (transmissionChannel) {
		case XML:
			entity = buildXmlRequestEntity();
			break;
		case JSON:
			entity = buildJsonRequestEntity();
			break;
		}
		return entity;
	}

	/**
	 * Builds Json request entity.
	 *
	 * @return the http entity
	 */
	private HttpEntity buildJsonRequestEntity() {
		StringEntity entity = null;
		try {
			String json = super.getGsonForSerialization().toJson(this);
			// Logs the full JSON body on every build, not only when debug is enabled.
			Logger3.debug(TAG, new String[] { "Building string entity for get support info details:", json });
			// If the encoding is unsupported, the error is logged and null is returned.
			entity = new StringEntity(json, "UTF-8");
		} catch (UnsupportedCharsetException e) {
			Logger3.error(TAG, e, e.getLocalizedMessage());
		}
		return entity;
	}

	/**
	 * Builds xml request entity.
	 *
	 * @return the http entity
	 */
	private HttpEntity buildXmlRequestEntity() {
		// XML transmission is not implemented.
		return null;
	}
	
	/**
	 * Copies the parsed fields into this instance after the base class copy. object must be a
	 * MaaSSupportInfoDetails, or the cast throws ClassCastException. Any new field has to be
	 * copied here as well, or it is lost.
	 */
	@Override
	public <T> void copyGsonObject(T object) {
		super.copyGsonObject(object);
		MaaSSupportInfoDetails instance = (MaaSSupportInfoDetails) object;
		this.setAppList(instance.getAppList());
		this.setLocale(instance.getLocale());
		this.setGlobalAllowedDomains(instance.getGlobalAllowedDomains());
	}

	public String getGlobalAllowedDomains() {
		return globalAllowedDomains;
	}

	public void setGlobalAllowedDomains(String globalAllowedDomains) {
		this.globalAllowedDomains = globalAllowedDomains;
	}
}
