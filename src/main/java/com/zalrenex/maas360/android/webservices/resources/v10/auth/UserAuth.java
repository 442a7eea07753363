/*
 * Shared request body for user-credential logins. It appends ad as userName, as as password, and
 * then the app access key. The wrapping element, token storage and request type are left to
 * subclasses.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class UserAuth extends AuthResource {
    private static final String TAG_XML_AD = "userName";
    private static final String TAG_XML_AS = "password";

    /**
     * Set both before the request is built, since their values become the element text.
     */
    private String ad;
    private String as;

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getAs() {
        return as;
    }

    public void setAs(String as) {
        this.as = as;
    }

    @Override
    protected void appendElementsToChild(Document doc, Element child) {
        // The order is userName, password, appAccessKey. ADAuth calls this method first and then
        // appends domain after these.
        final Element username = doc.createElement(TAG_XML_AD);
        username.appendChild(doc.createTextNode(ad));
        child.appendChild(username);

        final Element password = doc.createElement(TAG_XML_AS);
        password.appendChild(doc.createTextNode(as));
        child.appendChild(password);

        final Element appAccessKeyElem = doc.createElement(TAG_XML_APP_ACCESS_KEY);
        appAccessKeyElem.appendChild(doc.createTextNode(getAppAccessKey()));
        child.appendChild(appAccessKeyElem);
    }
}
