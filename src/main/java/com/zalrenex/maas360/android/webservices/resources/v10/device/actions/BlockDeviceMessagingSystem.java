/*
 * Asks the server to block one device from a messaging system. It builds the same two-field UTF-8
 * form body as the approve action, deviceId and activesyncDeviceID, but posts it to the block
 * endpoint. It overrides only the content type, so the Accept header and the XML root tag come
 * from ActionResponse.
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

public class BlockDeviceMessagingSystem extends ActionResponse {

    private static final String REQUEST_TYPE = "BLKDEV";
    public static final String ACTION_RESPONSE_SUCCESS = "0";
    private static final String ACTIVE_SYNC_DEVICE_ID = "activesyncDeviceID";
    private String activesyncDeviceID;

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        // queryParams is ignored; base B with billing id 42 gives
        // B/device-apis/devices/1.0/blockDeviceMessagingSystem/42/ with a trailing slash.
        return baseUrl 
                + "/device-apis/devices/1.0/blockDeviceMessagingSystem/" 
                + getBillingId()
                + "/";
    }

    @Override
    public HttpEntity buildRequestEntity() {
        HttpEntity entity = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // deviceId comes from the inherited getter, and activesyncDeviceID must be set beforehand
        // or the pair carries null.
        params.add(new BasicNameValuePair("deviceId",getDeviceId()));
        params.add(new BasicNameValuePair(ACTIVE_SYNC_DEVICE_ID, activesyncDeviceID));
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Logged under SelectiveWipeAction's logger name; the method then returns null.
            Logger.getLogger(SelectiveWipeAction.class.getName()).log(Level.SEVERE,
                        "Error building request eneititle.", e);
        }
        return entity;

    }

    @Override
    public String getContentTypeHeader() {
        return "application/x-www-form-urlencoded";
    }

    /**
     * @return the activesyncDeviceID
     */
    public String getActivesyncDeviceID() {
        return activesyncDeviceID;
    }

    /**
     * @param activesyncDeviceID the activesyncDeviceID to set
     */
    public void setActivesyncDeviceID(String activesyncDeviceID) {
        this.activesyncDeviceID = activesyncDeviceID;
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }
}
