/*
 * Builds the body of the request that re-authenticates the device with its refresh token. A new
 * maaS360DeviceAuth element gets a csn child, from setCsn, and a refreshToken child, from the
 * inherited refresh token, under request type REFDEV. The returned token replaces the manager's
 * main auth token. The csn must be set before the body is built, because it is read only at that
 * point.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth.refresh;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AuthToken;

/**
 * @brief Resource used to do the re-authentication of the device
 *
 */
public class RefreshDeviceAuth extends RefreshAuthTokenResource {

    private static final String REQUEST_TYPE = "REFDEV";
    
    private String csn;
    /**
     * @return the csn
     */
    public String getCsn() {
        return csn;
    }

    /**
     * @param csn
     *            the csn to set
     */
    public void setCsn(String csn) {
        this.csn = csn;
    }

    private static final String TAG_XML_CHILD = "maaS360DeviceAuth";
    private static final String TAG_XML_CSN = "csn";
    private static final String TAG_XML_REFRESH_TOKEN = "refreshToken";

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected void appendElementsToChild(Document document, Element childAuthElement) {
        // csn is appended first, then refreshToken, and the element order in the XML follows these
        // calls.
        Element nodeCsn = document.createElement(TAG_XML_CSN);
        nodeCsn.appendChild(document.createTextNode(csn));
        childAuthElement.appendChild(nodeCsn);

        Element nodeRefreshToken = document.createElement(TAG_XML_REFRESH_TOKEN);
        nodeRefreshToken.appendChild(document.createTextNode(getRefreshToken()));
        childAuthElement.appendChild(nodeRefreshToken);
    }

    @Override
    protected Element getChildAuthElem(Document document) {
        return document.createElement(TAG_XML_CHILD);
    }

    @Override
    protected void storeToken(AuthToken authToken) {
        authTokenManager.setAuthToken(authToken);
    }

    @Override
    public void storeRefreshToken(String refreshToken) {
        authTokenManager.setUserName(refreshToken);        
    }
}
