/*
 * Requests the device's app list and holds its parsed form: a Version value and an Actions
 * element, read by an XmlObjectParser under the ACManifest root tag. The endpoint adds the billing
 * id and always sends isWebClipSupported=1, with any caller query parameters after it. Requests
 * carry XML headers, WSClient=DEVICE and platformId=5 headers, and the token from the inherited
 * authTokenManager.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.apps;

import com.zalrenex.maas360.android.webservices.annotations.Attribute;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.util.HashMap;
import java.util.Map;

import unnamed.AuthToken;
import unnamed.QueryParams;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

public class ACManifest extends AbstractWebserviceResource {
	private static final String	REQUEST_TYPE	= "APPLST";
	@Attribute
	@SerializedName("Version")
	private String				version;
	@SerializedName("Actions")
	private Actions				actions;

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the actions
	 */
	public Actions getActions() {
		return actions;
	}

	/**
	 * @param actions
	 *            the actions to set
	 */
	public void setActions(Actions actions) {
		this.actions = actions;
	}

	@Override
	public XmlParser getPojofier() {
		// A new parser is built on every call, so parsing of separate responses shares no parser
		// instance.
		return new XmlObjectParser();
	}

	@Override
	public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
		StringBuilder builder = new StringBuilder(baseUrl);
		// With base X and billing id B7, this yields
		// X/apps-apis/apps/1.0/appList/B7/?isWebClipSupported=1, with a slash left before the ?.
		builder.append("/").append("apps-apis/apps/1.0").append("/").append("appList").append("/").append(getBillingId()).append("/")
				.append("?").append("isWebClipSupported=1");
		if (queryParams != null) {
			// The fixed flag has already opened the query, so caller parameters must follow an &
			// rather than a ?.
			builder.append("&").append(queryParams.toQueryString());
		}
		return builder.toString();
	}

	@Override
	public String getContentTypeHeader() {
		return "application/xml";
	}

	@Override
	public String getAcceptsHeader() {
		return "application/xml";
	}

	@Override
	protected String getXmlRootTag() {
		return "ACManifest";
	}

	@Override
	public AuthToken getAuthToken() {
		return authTokenManager.getAuthToken();
	}

	/**
	 * Public wrapper that exposes the protected root tag name, ACManifest, to code outside the
	 * class hierarchy.
	 */
	public String getXmlRootTagForParsing() {
		return getXmlRootTag();
	}

	@Override
	public Map<String, String> getExtraGETRequestHeaders() {
		Map<String, String> extraRequestHeaders = new HashMap<String, String>();
		extraRequestHeaders.put("WSClient", "DEVICE");
		extraRequestHeaders.put("platformId", "5");
		return extraRequestHeaders;
	}

	@Override
	public String getRequestType() {
		return REQUEST_TYPE;
	}
}
