/*
 * Fetches the details of one gateway by its GUID over XML. The caller sets guid before the URL is
 * built; the endpoint puts it in the gatewayGuid parameter and then appends any extra query
 * parameters. The reply is read by an XmlObjectParser under the GatewayDetails root. Setters exist
 * for the mode, the name, the relay and direct URLs, the user auth type and the certificate, so
 * these fields can hold the reply's values.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.gateway;

import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import unnamed.AuthToken;
import unnamed.QueryParams;
import unnamed.TransmissionChannel;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

/**
 * Fetches the details of the gateway identified by its GUID.
 *
 */
public class GatewayDetails extends AbstractWebserviceResource {

    private static final String REQUEST_TYPE = "GTWDET";

    private static final String ROOT_TAG = "GatewayDetails";

    /**
     * An input rather than a reply value: it goes into the request URL, so it must be set before
     * getEndPointWithQuery is called.
     */
    private String guid;

    private String gatewayMode;

    private String name;

    private String relayUrl;

    private String directUrl;

    private String userAuthType;

    private String certificate;

    public GatewayDetails() {
        setTransmissionChannel(TransmissionChannel.XML);
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        StringBuilder url = new StringBuilder();
        // The guid is appended without URL encoding. For guid g and the extra query a=1, the
        // result is B/device-apis/devices/1.0/getGatewayDetails/<billingId>?gatewayGuid=g&a=1.
        url.append(baseUrl).append("/device-apis/devices/1.0/getGatewayDetails/").append(getBillingId()).append("?")
                .append("gatewayGuid").append("=").append(getGuid());

        if (queryParams != null) {
            url.append("&").append(queryParams.toQueryString());
        }
        return url.toString();
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getXmlRootTag() {
        return ROOT_TAG;
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    public XmlParser getPojofier() {
        return new XmlObjectParser();
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGatewayMode() {
        return gatewayMode;
    }

    public void setGatewayMode(String gatewayMode) {
        this.gatewayMode = gatewayMode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelayUrl() {
        return relayUrl;
    }

    public void setRelayUrl(String relayUrl) {
        this.relayUrl = relayUrl;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public void setDirectUrl(String gatewayAddress) {
        // The parameter has a different name, but the value is stored in directUrl and is returned
        // by getDirectUrl.
        this.directUrl = gatewayAddress;
    }

    public String getUserAuthType() {
        return userAuthType;
    }

    public void setUserAuthType(String userAuthType) {
        this.userAuthType = userAuthType;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

}
