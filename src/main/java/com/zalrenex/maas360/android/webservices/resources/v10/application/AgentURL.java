/*
 * Describes a GET request that asks for an agent URL for one bundle id and holds the bundleId and
 * agentURL values. The endpoint path is built from the inherited billing id plus the bundleId
 * field. Requests carry XML content and accept headers, a platformId header, and the token from
 * the inherited authTokenManager. maasApp is given as the XML root tag.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.application;

import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.util.HashMap;
import java.util.Map;

import unnamed.AuthToken;
import unnamed.QueryParams;

public class AgentURL extends AbstractWebserviceResource {
	private static final String	REQUEST_TYPE	= "AGTURL";
	private static final String	MAAS_APP		= "maasApp";
	private String	bundleId;
	private String agentURL;
	
	@Override
	public String getEndPointWithQuery( String baseUrl, QueryParams queryParams ) {
		// With base X, billing id B7 and bundle id com.a, this gives
		// X/application-apis/applications/1.0/getAgentURL/B7?bundleId=com.a. The bundle id is
		// inserted as is, and a null one becomes the text null.
		baseUrl = baseUrl + "/" + "application-apis/applications" + "/" + "1.0" + "/" + "getAgentURL" + "/" + getBillingId() + "?" +"bundleId"+"="+getBundleId();
		if (queryParams != null) {
			// The bundleId parameter already opened the query with ?, so caller parameters are
			// joined with &.
			baseUrl = baseUrl + "&" + queryParams.toQueryString();
		}
		return baseUrl;
	}

	@Override
	public String getContentTypeHeader() {
		return "application/xml";
	}

	@Override
	public Map<String, String> getExtraGETRequestHeaders() {
		Map<String, String> extraRequestHeaders = new HashMap<String, String>();
		// The value goes in as the string "5", the same text ACManifest writes directly.
		extraRequestHeaders.put("platformId", Integer.toString(5));
		return extraRequestHeaders;
	}

	@Override
	public String getAcceptsHeader() {
		return "application/xml";
	}


	public AgentURL() {
		super();
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}
	
	public String getAgentURL() {
		return agentURL;
	}

	public void setAgentURL(String agentURL) {
		this.agentURL = agentURL;
	}

	@Override
	protected String getXmlRootTag() {
		return MAAS_APP;
	}
	
	@Override
	public AuthToken getAuthToken() {
		return this.authTokenManager.getAuthToken();
	}

	@Override
	public String getRequestType() {
		return REQUEST_TYPE;
	}

}
