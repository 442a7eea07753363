/*
 * User authentication that wraps the inherited user fields in a maaS360UserAuth element and saves
 * the returned token through setRefreshToken. The request type is USAUTH.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AuthToken;

public class MaaS360UserAuth extends UserAuth {

    private static final String REQUEST_TYPE = "USAUTH";
    private static final String TAG_XML_CHILD = "maaS360UserAuth";

    @Override
    protected Element getChildAuthElem(Document doc) {
        return doc.createElement(TAG_XML_CHILD);
    }

    @Override
    protected void storeToken(AuthToken authToken) {
        // The token goes into the refresh slot, not the auth or session slot.
        authTokenManager.setRefreshToken(authToken);
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }
}
