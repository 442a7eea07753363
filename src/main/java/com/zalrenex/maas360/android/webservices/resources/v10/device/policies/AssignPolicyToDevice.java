/*
 * Describes a request that assigns a policy to a device. The endpoint is built from the base URL
 * and the billing ID, the request is sent as form-encoded content, and an XML reply rooted at
 * actionResponse is expected. The actionID and actionStatus fields, with their setters, hold the
 * values of that reply. The auth token comes from the inherited token manager.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device.policies;

import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import unnamed.AuthToken;
import unnamed.QueryParams;

public class AssignPolicyToDevice extends AbstractWebserviceResource {

    /*
     * Constants
     */
    public static final String ACTION_RESPONSE_SUCCESS = "0";
    /**
     * Success value for an action status, kept as a string to match the type of actionStatus.
     */
    private static final String REQUEST_TYPE = "ASNPOL";

    /*
     * Variables
     */
    private String actionID;
    private String actionStatus;

    /*
     * Getters and setters
     */
    public String getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    /*
     * Overridden Methods
     */

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        // queryParams is not used, and the URL always ends with a slash after the billing ID,
        // giving the form B/device-apis/devices/1.0/assignPolicyToDevice/<billingId>/.
        StringBuilder url = new StringBuilder();
        url.append(baseUrl).append("/device-apis/devices/1.0/assignPolicyToDevice/")
                .append(getBillingId()).append("/");
        return url.toString();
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
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getXmlRootTag() {
        return "actionResponse";
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

}
