/*
 * Adds a domain element to the user authentication request and saves the returned token as the
 * session token. The request body puts the inherited userName, password and appAccessKey elements,
 * then domain, inside an adAuth element.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AuthToken;

public class ADAuth extends UserAuth {

    private static final String REQUEST_TYPE = "ADAUTH";
    private static final String TAG_XML_CHILD = "adAuth";

    private static final String TAG_XML_DOMAIN = "domain";

    private String domain;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    protected void appendElementsToChild(Document doc, Element child) {
        // The parent runs first so that domain comes last, after userName, password and
        // appAccessKey.
        super.appendElementsToChild(doc, child);
        final Element domainElem = doc.createElement(TAG_XML_DOMAIN);
        domainElem.appendChild(doc.createTextNode(domain));
        child.appendChild(domainElem);
    }

    @Override
    protected Element getChildAuthElem(Document doc) {
        return doc.createElement(TAG_XML_CHILD);
    }

    @Override
    protected void storeToken(AuthToken authToken) {
        authTokenManager.setSessionToken(authToken);
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }
}
