/*
 * Requests a selective wipe of one device under the current billing id. It uses the same
 * path-plus-optional-query URL pattern as the revoke action. The form body carries the billing id,
 * the device id and a reason text under "actionReason". The reason is the only state this class
 * adds, and it must be set before the body is built.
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

public class SelectiveWipeAction extends ActionResponse {

    private static final String REQUEST_TYPE = "SELWIP";
    private static final String SELECTIVE_WIPE_DEVICE = "selectiveWipeDevice";
    private static final String SELECTIVE_WIPE_REASON = "actionReason";
    private String selectiveWipeReason;
    
    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        // Base B with billing id 42 and no queryParams gives
        // B/device-apis/devices/1.0/selectiveWipeDevice/42/.
        String endPoint = baseUrl + "/device-apis/devices/1.0/" + SELECTIVE_WIPE_DEVICE
                + "/" + getBillingId() + "/";
        // With queryParams present, "?" and its query string are appended after the trailing
        // slash, even if that string is empty.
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
        params.add(new BasicNameValuePair("billingID",getBillingId()));
        params.add(new BasicNameValuePair("deviceId",getDeviceId()));
        // The reason goes under the form name "actionReason"; for reason "lost", billing 42 and
        // device D1 the body is billingID=42&deviceId=D1&actionReason=lost, and an unset reason
        // sends a null value.
        params.add(new BasicNameValuePair(SELECTIVE_WIPE_REASON,getSelectiveWipeReason()));
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // On this path the error is logged and null is returned.
            Logger.getLogger(SelectiveWipeAction.class.getName()).log(Level.SEVERE,
                        "Error building request eneititle.", e);
        }
        return entity;
        
    }
    
    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    /**
     * @return the selectiveWipeReason
     */
    public String getSelectiveWipeReason() {
        return selectiveWipeReason;
    }

    /**
     * @param selectiveWipeReason the selectiveWipeReason to set
     */
    public void setSelectiveWipeReason(String selectiveWipeReason) {
        this.selectiveWipeReason = selectiveWipeReason;
    }

}
