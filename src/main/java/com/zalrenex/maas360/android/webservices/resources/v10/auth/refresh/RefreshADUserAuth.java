/*
 * Builds the body of the request that refreshes an AD user's token. A new adAuth element gets a
 * userName child, holding the value set through setUsername, and a refreshToken child, holding the
 * inherited refresh token. The request identifies itself with type REFADU, and the token that
 * comes back is placed in the token manager's session slot. Set the username before the body is
 * built, since it is read only when the children are appended.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth.refresh;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AuthToken;

/**
 * Resource for refreshing of the AD user auth token using the refreshToken.
 */
public class RefreshADUserAuth extends RefreshAuthTokenResource {

    private static final String REQUEST_TYPE = "REFADU";

    private String username;
    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username
     *            the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    private static final String TAG_XML_CHILD = "adAuth";
    private static final String TAG_XML_USERNAME = "userName";
    private static final String TAG_XML_REFRESH_TOKEN = "refreshToken";

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected void appendElementsToChild(Document document, Element childAuthElement) {
        // Children are appended in call order, so userName always comes before refreshToken inside
        // adAuth.
        Element nodeUserName = document.createElement(TAG_XML_USERNAME);
        nodeUserName.appendChild(document.createTextNode(username));
        childAuthElement.appendChild(nodeUserName);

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
        authTokenManager.setSessionToken(authToken);
    }

    @Override
    public void storeRefreshToken(String refreshToken) {
        authTokenManager.setUserId(refreshToken);
    }
}
