/*
 * Asks the server to approve one device for a messaging system. The billing id goes into the URL
 * path. The inherited device id and the activesync device id travel as UTF-8 form fields. The
 * class requests XML and reads its reply under the "actionResponse" root. activesyncDeviceID must
 * be set before buildRequestEntity runs, because it is read only there.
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

/**
 * The web service implementation of approveDeviceMessagingSystem in backend.
 *
 */
public class ApproveDeviceMessagingSystemAction extends ActionResponse {

    private static final String REQUEST_TYPE = "APRDEV";
    private static final String ACTIVE_SYNC_DEVICE_ID = "activesyncDeviceID";
    private String activesyncDeviceID;
    
    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        // queryParams is ignored and the path ends in a slash, so base B with billing id 42 gives
        // B/device-apis/devices/1.0/approveDeviceMessagingSystem/42/.
        return baseUrl 
                + "/device-apis/devices/1.0/approveDeviceMessagingSystem/" 
                + getBillingId()
                + "/";
    }

    @Override
    public HttpEntity buildRequestEntity() {
        HttpEntity entity = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The fields go in order, device id first, so device D1 and activesync id A1 give
        // deviceId=D1&activesyncDeviceID=A1.
        params.add(new BasicNameValuePair("deviceId",getDeviceId()));
        params.add(new BasicNameValuePair(ACTIVE_SYNC_DEVICE_ID, activesyncDeviceID));
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The record goes to the logger named after SelectiveWipeAction, and null is returned
            // as the entity.
            Logger.getLogger(SelectiveWipeAction.class.getName()).log(Level.SEVERE,
                        "Error building request eneititle.", e);
        }
        return entity;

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
    public String getAcceptsHeader() {
        return "application/xml";
    }

    @Override
    public String getContentTypeHeader() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    protected String getXmlRootTag() {
        return "actionResponse";
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }
}
