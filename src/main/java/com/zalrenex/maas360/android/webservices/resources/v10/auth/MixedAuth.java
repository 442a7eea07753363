/*
 * Authenticates with a user name, password and domain plus the access key, wrapped in a mixedAuth
 * element, with request type MXAUTH. Both storeToken and handleTokenPersistence are empty, so a
 * successful response changes nothing in the token manager or the refresh resource.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AuthToken;

public class MixedAuth extends AuthResource {

    private String userName;
    private String domain;
    private String password;

    private static final String TAG_XML_USERNAME = "userName";
    private static final String TAG_XML_DOMAIN = "domain";
    private static final String TAG_XML_PASSWORD = "password";

    private static final String REQUEST_TYPE = "MXAUTH";

    private static final String TAG_XML_CHILD = "mixedAuth";

    public String getUsername() {
        return userName;
    }

    public void setUserName(String username) {
        this.userName = username;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected void appendElementsToChild(Document doc, Element child) {
        // After the common elements the order is userName, password, domain, appAccessKey. The
        // local variables shadow the fields, which is why this.password and this.domain are used.
        final Element username = doc.createElement(TAG_XML_USERNAME);
        username.appendChild(doc.createTextNode(userName));
        child.appendChild(username);

        final Element password = doc.createElement(TAG_XML_PASSWORD);
        password.appendChild(doc.createTextNode(this.password));
        child.appendChild(password);

        final Element domain = doc.createElement(TAG_XML_DOMAIN);
        domain.appendChild(doc.createTextNode(this.domain));
        child.appendChild(domain);

        final Element appAccessKeyElem = doc.createElement(TAG_XML_APP_ACCESS_KEY);
        appAccessKeyElem.appendChild(doc.createTextNode(getAppAccessKey()));
        child.appendChild(appAccessKeyElem);
    }

    @Override
    protected Element getChildAuthElem(Document doc) {
        return doc.createElement(TAG_XML_CHILD);
    }

    /**
     * Left empty. The inherited method that calls it is overridden below.
     */
    @Override
    protected void storeToken(AuthToken authToken) {

    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    /**
     * This override skips all of the base work, so groups, group bits, entitlements and the
     * refresh token are not stored.
     */
    @Override
    public void handleTokenPersistence() {
        // tokens are not persisted for mixed authentication
    }
}
