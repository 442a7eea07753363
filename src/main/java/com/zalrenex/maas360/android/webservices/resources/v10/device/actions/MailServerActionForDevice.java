/*
 * Queues a mail-server action for one device under the current billing id. The action text is
 * fixed at construction; the two public constants are ready-made values for it. It is sent with
 * the inherited device id as UTF-8 form fields. Only the endpoint, request type, body and content
 * type are set here.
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

public class MailServerActionForDevice extends ActionResponse {

    private static final String REQUEST_TYPE = "ENQMSA";
    public static final String ACTION_RESPONSE_SUCCESS = "0";
    public static final String APPROVE_DEVICE_MAILS = "APPROVE_DEVICE_MAILS";
    public static final String BLOCK_DEVICE_MAILS = "BLOCK_DEVICE_MAILS";
    private static final String ACTION = "action";
    private String action;

    /**
     * There is no setter, so the action cannot change after construction, and a null passed here
     * is sent as the action value.
     */
    public MailServerActionForDevice(String action) {
        this.action = action;
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        // queryParams is ignored; base B with billing id 42 gives
        // B/device-apis/devices/1.0/enqueueMailServerActionForDevice/42/.
        return baseUrl + "/device-apis/devices/1.0/enqueueMailServerActionForDevice/" + getBillingId()
                + "/";
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    public HttpEntity buildRequestEntity() {
        HttpEntity entity = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // For device D1 with BLOCK_DEVICE_MAILS, the body is
        // deviceId=D1&action=BLOCK_DEVICE_MAILS.
        params.add(new BasicNameValuePair("deviceId", getDeviceId()));
        params.add(new BasicNameValuePair(ACTION, action));
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.getLogger(SelectiveWipeAction.class.getName()).log(Level.SEVERE,
                        "Error building request eneititle.", e);
        }
        return entity;
    }

    @Override
    public String getContentTypeHeader() {
        return "application/x-www-form-urlencoded";
    }

}
