/*
 * Records an entry in a device's action history for the current billing id. comment and actionName
 * are sent in a UTF-8 form body, and the reply is read as XML under the "actionResponse" root. The
 * class extends the base resource directly and gets its auth token from the inherited
 * authTokenManager. actionStatus has a getter and setter but is not included in the request body.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device.actions;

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

public class CreateActionHistory extends AbstractWebserviceResource {

    /**
     * These constants are the form field names; the server-side names differ from the Java field
     * names.
     */
    private static final String ACTION_NAME = "actionName";
    private static final String COMMENTS = "comments";
    private static final String REQUEST_TYPE = "CRTACT";
    private static final String ACTION_RESPONSE = "actionResponse";
    private static final String TAG = CreateActionHistory.class.getSimpleName();
    /**
     * Sent under the plural field name "comments".
     */
    private String comment;
    private String actionStatus;
    private String actionName;

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        // queryParams is ignored; base B with billing id 42 gives
        // B/device-apis/devices/1.0/createActionHistory/42/.
        return baseUrl + "/device-apis/devices/1.0/createActionHistory/" + getBillingId()
                + "/";
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    protected String getXmlRootTag() {
        return ACTION_RESPONSE;
    }

    /**
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * @param comment the comment to set
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return the actionStatus
     */
    public String getActionStatus() {
        return actionStatus;
    }

    /**
     * @param actionStatus the actionStatus to set
     */
    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }

    /**
     * @return the actionName
     */
    public String getActionName() {
        return actionName;
    }

    /**
     * @param actionName the actionName to set
     */
    public void setActionName(String actionName) {
        this.actionName = actionName;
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
    public HttpEntity buildRequestEntity() {
        HttpEntity entity = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The fields go in order: comment "ok" and action "Lock" give comments=ok&actionName=Lock.
        // An unset field still adds its pair, with a null value.
        params.add(new BasicNameValuePair(COMMENTS, getComment()));
        params.add(new BasicNameValuePair(ACTION_NAME, getActionName()));
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Unlike the other request builders, this one logs through Logger3 with its own tag;
            // null is returned on this path.
            Logger3.error(TAG, e, "Error building request entity");
        }
        return entity;

    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

}
