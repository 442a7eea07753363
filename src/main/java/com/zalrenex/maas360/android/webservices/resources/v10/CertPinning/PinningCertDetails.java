/*
 * Describes the request that fetches pinned certificates for the inherited billing id, and holds
 * the reply. The constructor switches the channel to XML and getEndPointWithQuery builds the URL.
 * getPojofier, getXmlRootTag and getContentTypeHeader pair an XmlObjectParser with the
 * maasPinnedCerts root and an XML content type, and the certificate entries are tagged pinnedCerts
 * for pinnedCertsList.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.CertPinning;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.util.List;

import unnamed.AuthToken;
import unnamed.QueryParams;
import unnamed.TransmissionChannel;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

public class PinningCertDetails extends AbstractWebserviceResource {
	
	private static final String RESPONSE_ROOT_TAG = "maasPinnedCerts";
	private static final String REQUEST_TYPE = "PINCRT";
	@ListSerializationWithoutParent
    @SerializedName("pinnedCerts")
	private List<PinnedCerts> pinnedCertsList;

	public PinningCertDetails() {
		super();
		setTransmissionChannel(TransmissionChannel.XML);
	}

	@Override
	public String getEndPointWithQuery(final String baseURI, final QueryParams queryParams) {
		final StringBuilder endPoint = new StringBuilder(baseURI + "/device-apis/devices/1.0/getMaaSPinningCerts/" 
				+ getBillingId());
		// Query parameters are optional. With null the URL ends at the billing id; otherwise it
		// becomes base/device-apis/devices/1.0/getMaaSPinningCerts/billingId?query, where the
		// query is whatever toQueryString returns.
		if (queryParams != null) {
			endPoint.append("?").append(queryParams.toQueryString());
		}
		return endPoint.toString();
	}

	@Override
	public String getRequestType() {
		return REQUEST_TYPE;
	}

	@Override
	protected String getXmlRootTag() {
		return RESPONSE_ROOT_TAG;
	}

	@Override
	public AuthToken getAuthToken() {
		return authTokenManager.getAuthToken();
	}

	@Override
	public XmlParser getPojofier() {
		return new XmlObjectParser();
	}

	@Override
	public String getContentTypeHeader() {
		return "application/xml";
	}
	public List<PinnedCerts> getPinnedCertsList() {
		return pinnedCertsList;
	}

	public void setPinnedCertsList(List<PinnedCerts> pinnedCertsList) {
		this.pinnedCertsList = pinnedCertsList;
	}

}
