/*
 * Authenticates a device by adding agentSecKey, csn and appAccessKey after the common elements,
 * inside a maaS360DeviceAuth element. The token from a successful response is saved as the
 * manager's auth token, and the request type is DVAUTH.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AuthToken;

/**
 * Class to authenticate a device.
 */
public class DeviceAuth extends AuthResource {

    private String csn;
    private String agentSecKey;

    private static final String TAG_XML_CSN = "csn";
    private static final String TAG_XML_AGENT_SEC_KEY = "agentSecKey";
    private static final String REQUEST_TYPE = "DVAUTH";

    private static final String TAG_XML_CHILD = "maaS360DeviceAuth";

    public String getCsn() {
        return csn;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public String getAgentSecKey() {
        return agentSecKey;
    }

    public void setAgentSecKey(String agentSecKey) {
        this.agentSecKey = agentSecKey;
    }

    @Override
    protected void appendElementsToChild(Document doc, Element child) {

        // After the common elements the order is agentSecKey, csn, then appAccessKey. The access
        // key comes from the inherited getter.
        final Element agentSecKeyElem = doc.createElement(TAG_XML_AGENT_SEC_KEY);
        agentSecKeyElem.appendChild(doc.createTextNode(agentSecKey));
        child.appendChild(agentSecKeyElem);

        final Element csnElement = doc.createElement(TAG_XML_CSN);
        csnElement.appendChild(doc.createTextNode(csn));
        child.appendChild(csnElement);

        final Element appAccessKeyElem = doc.createElement(TAG_XML_APP_ACCESS_KEY);
        appAccessKeyElem.appendChild(doc.createTextNode(getAppAccessKey()));
        child.appendChild(appAccessKeyElem);
    }

    @Override
    protected Element getChildAuthElem(Document doc) {
        // maaS360DeviceAuth wraps every request field under authRequest.
        return doc.createElement(TAG_XML_CHILD);
    }

    @Override
    protected void storeToken(AuthToken authToken) {
        // Unlike the user variants, the device token goes into the main auth token slot.
        authTokenManager.setAuthToken(authToken);
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }
}
