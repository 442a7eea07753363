/*
 * Posts the attestation blob and its nonce as a URL-encoded form to validateKnoxAttestation for
 * the account's billing id, with the stored auth token, and reads the XML blobValidation reply
 * into validationResult and blobErrorCode. Blob and nonce come only through the two-argument
 * constructor; the no-argument one leaves them null.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.knox;

import android.util.Base64;

import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import unnamed.AuthToken;
import unnamed.Logger3;
import unnamed.QueryParams;

/**
 * Sends the attestation blob that the device produced for a server nonce, and reads back the
 * server's verdict: validationResult 1 means the device passed; otherwise blobErrorCode says why.
 */
public class BlobValidator extends AbstractWebserviceResource {

    private static final String TAG = BlobValidator.class.getSimpleName();
    private static final String REQUEST_TYPE = "KNXBLB";

    /**
     * Transient, so Gson leaves these request inputs out of its JSON handling; they reach the
     * server only through the form body.
     */
    private transient byte[] blob;
    private transient String nonce;

    /**
     * Filled from the reply; it stays 0 until a reply is read, which differs from the pass value
     * 1.
     */
    private int validationResult;
    private String blobErrorCode;

    public BlobValidator() {
    }

    public BlobValidator(byte[] blob, String nonce) {
        this.blob = blob;
        this.nonce = nonce;
    }

    public int getValidationResult() {
        return validationResult;
    }

    public String getBlobErrorCode() {
        return blobErrorCode;
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        String url = baseUrl + "/device-apis/devices/1.0/validateKnoxAttestation/" + getBillingId();
        // Query params are added only when given; if their toQueryString gives a=1, the URL ends
        // with the billing id followed by ?a=1.
        if (queryParams != null) {
            url += "?" + queryParams.toQueryString();
        }
        return url;
    }

    @Override
    public HttpEntity buildRequestEntity() {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("nonce", nonce));
        // The blob goes as one-line base64 (NO_WRAP adds no line breaks) and is then form-encoded,
        // so bytes 0x01 0x02 become AQI= and are sent as AQI%3D; a null blob sends an empty value.
        form.add(new BasicNameValuePair("blob", blob == null ? "" : Base64.encodeToString(blob, Base64.NO_WRAP)));
        try {
            // Any failure here is logged and yields null instead of being thrown.
            return new UrlEncodedFormEntity(form, "UTF-8");
        } catch (Exception e) {
            Logger3.error(TAG, e, "Unable to build the blob validation request");
            return null;
        }
    }

    @Override
    public String getContentTypeHeader() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public String getAcceptsHeader() {
        return "application/xml";
    }

    @Override
    protected String getXmlRootTag() {
        return "blobValidation";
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
