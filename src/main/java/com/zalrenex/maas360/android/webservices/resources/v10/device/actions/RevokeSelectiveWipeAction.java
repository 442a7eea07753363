/*
 * Revokes a selective wipe for one device. The URL carries the billing id in its path plus an
 * optional query string. The form body repeats the billing id, adds the device id, and always asks
 * for certificates to be enqueued. The response handling and auth are left to ActionResponse.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device.actions;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.HttpEntity;
import com.zalrenex.maas360.android.webservices.resources.v10.ActionResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.QueryParams;

public class RevokeSelectiveWipeAction extends ActionResponse {

    private static final String REQUEST_TYPE = "RVKSEL";
    private static final String REVOKE_SELECTIVE_WIPE_DEVICE = "revokeSelectiveWipe";
    private static final String ENQUEUE_CERTS = "enqueueCerts";

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        String endPoint = baseUrl + "/device-apis/devices/1.0/" + REVOKE_SELECTIVE_WIPE_DEVICE
                + "/" + getBillingId() + "/";
        // Only a non-null queryParams adds a query. With null and billing id 42, the URL ends in
        // /revokeSelectiveWipe/42/. If toQueryString returns empty text, a bare "?" is still
        // appended.
        if (queryParams != null) {
            endPoint += "?" + queryParams.toQueryString();
        }
        return endPoint;
    }

    @Override
    public String getContentTypeHeader() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public HttpEntity buildRequestEntity() {
        HttpEntity entity = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The billing id appears twice: in the path and in the body as "billingID".
        params.add(new BasicNameValuePair("billingID",getBillingId()));
        params.add(new BasicNameValuePair("deviceId",getDeviceId()));
        // The value is the fixed "yes", so every revoke request carries enqueueCerts=yes.
        params.add(new BasicNameValuePair(ENQUEUE_CERTS,"yes"));
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.getLogger(SelectiveWipeAction.class.getName()).log(Level.SEVERE,
                        "Error building request eneititle.", e);
        }
        return entity;
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }
}
