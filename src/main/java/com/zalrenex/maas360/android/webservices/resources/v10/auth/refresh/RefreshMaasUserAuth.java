/*
 * Builds the body of the request that refreshes a MaaS360 user's token. A new maaS360UserAuth
 * element gets a userName child, from setUsername, and a refreshToken child, from the inherited
 * refresh token, under request type REFMSU. The token that comes back is handed to the manager's
 * setRefreshToken. It differs from the AD variant only in the wrapper element name, the request
 * type and where tokens are stored.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth.refresh;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AuthToken;

/**
 * Resource for refreshing of the MaaS360 user auth token using the refreshToken.
 */
public class RefreshMaasUserAuth extends RefreshAuthTokenResource {

    private static final String REQUEST_TYPE = "REFMSU";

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

    private static final String TAG_XML_CHILD = "maaS360UserAuth";
    private static final String TAG_XML_USERNAME = "userName";
    private static final String TAG_XML_REFRESH_TOKEN = "refreshToken";

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected void appendElementsToChild(Document document, Element childAuthElement) {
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
        authTokenManager.setRefreshToken(authToken);
    }

    @Override
    public void storeRefreshToken(String refreshToken) {
        authTokenManager.setTokenId(refreshToken);
        
    }
}
