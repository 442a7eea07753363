/*
 * Fetches the integration keys for the billing ID and reads them from an integrationkey response
 * into the keys list. The request sends the manager's current auth token and uses XML for both the
 * content type and accept headers.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.util.List;

import unnamed.AuthToken;
import unnamed.QueryParams;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

public class IntegrationKeysAuth extends AbstractWebserviceResource {

    private static final String REQUEST_TYPE = "INTKEY";
    private static final String TAG_XML_RESPONSE_INTEGRATION_KEY = "integrationkey";

    /**
     * Null until the parser or setKeys sets it.
     */
    @ListSerializationWithoutParent
    @SerializedName("keys")
    private List<Key> keys;

    public List<Key> getKeys() {
        return keys;
    }

    public void setKeys(List<Key> keys) {
        this.keys = keys;
    }

    @Override
    protected String getXmlRootTag() {
        // Response parsing starts at the integrationkey element.
        return TAG_XML_RESPONSE_INTEGRATION_KEY;
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams params) {
        // params is ignored, and no slash follows the billing ID. With ID 123 the path ends in
        // getIntegrationKeys/123.
        return baseUrl + "/device-apis/devices/1.0/" + "getIntegrationKeys/"
                + getBillingId();
    }

    @Override
    public XmlParser getPojofier() {
        // Each call creates a new parser.
        return new XmlObjectParser();
    }

    @Override
    public AuthToken getAuthToken() {
        // Sends whatever token authTokenManager.getAuthToken returns.
        return authTokenManager.getAuthToken();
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
    public String getRequestType() {
        return REQUEST_TYPE;
    }
}
