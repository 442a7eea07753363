package com.zalrenex.maas360.android.webservices.resources.v10.knox;

import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import org.apache.http.HttpEntity;

import unnamed.AuthToken;
import unnamed.QueryParams;

/**
 * Asks the server for a one-time nonce that the Knox attestation blob is then bound to. The
 * response carries the nonce in a "knoxNonce" element.
 */
public class GetKnoxNonceKey extends AbstractWebserviceResource {

    private static final String REQUEST_TYPE = "KNXNCE";

    private String nonce;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        String url = baseUrl + "/device-apis/devices/1.0/getKnoxNonce/" + getBillingId();
        if (queryParams != null) {
            url += "?" + queryParams.toQueryString();
        }
        return url;
    }

    @Override
    public HttpEntity buildRequestEntity() {
        // No body; the billing id is in the URL.
        return null;
    }

    @Override
    public String getAcceptsHeader() {
        return "application/xml";
    }

    @Override
    protected String getXmlRootTag() {
        return "knoxNonce";
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }
}
