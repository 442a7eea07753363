/*
 * Posts a URL-encoded form of device id, attribute name and attribute value to
 * setCustomAttributeValue for the account's billing id, with the stored auth token. The three
 * setters must be called before the request body is built, since buildRequestEntity reads the
 * fields only at that moment. The reply is treated as a plain blank body, so no field is read from
 * it.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.HttpEntity;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AuthToken;
import unnamed.QueryParams;
import unnamed.Logger3;

/**
 * Sets one custom attribute of this device (for example Ownership) on the server. The reply has
 * a plain blank body.
 */
public class DeviceCustomAttributeAction extends AbstractWebserviceResource {

    private static final String REQUEST_TYPE = "UDCA";
    private static final String LOG_TAG = DeviceCustomAttributeAction.class.getSimpleName();

    /**
     * Unlike AbstractDevice subclasses, this class keeps its own device id and sends it in the
     * form body rather than the URL.
     */
    private String deviceId;
    private String customAttributeName;
    private String customAttributeValue;

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        // The URL carries only the billing id; the query params are not used.
        return baseUrl + "/device-apis/devices/1.0/setCustomAttributeValue/" + getBillingId();
    }

    @Override
    public String getContentTypeHeader() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    public boolean hasPlainBlankResponse() {
        return true;
    }

    @Override
    public HttpEntity buildRequestEntity() {
        HttpEntity entity = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Fields go in this order; for device id abc, name Ownership and value Corporate the body
        // is deviceId=abc&attributeName=Ownership&attributeValue=Corporate.
        params.add(new BasicNameValuePair("deviceId", deviceId));
        params.add(new BasicNameValuePair("attributeName", customAttributeName));
        params.add(new BasicNameValuePair("attributeValue", customAttributeValue));
        try {
            // The JVM always supports UTF-8, so the catch is not expected to run; if it did, the
            // error is logged and the method returns null.
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger3.error(LOG_TAG, e);
        }
        return entity;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCustomAttributeName(String customAttributeName) {
        this.customAttributeName = customAttributeName;
    }

    public void setCustomAttributeValue(String customAttributeValue) {
        this.customAttributeValue = customAttributeValue;
    }
}
