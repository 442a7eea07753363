/*
 * Builds a GET request that asks the server for a device session id and describes how its XML
 * reply, rooted at "sessionInfo", is read. The URL is made from a base URL, a fixed path, the
 * billing id and the csn as the deviceId query value. Credentials, domain and the current GMT time
 * travel in extra headers, so username, password, domain and csn must be set before the request is
 * built. The session id and expiry fields are held through plain getters and setters.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth;

import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import unnamed.AuthToken;
import unnamed.QueryParams;

public class ADAuthenticationResource extends AbstractWebserviceResource {
    public static final String DEVICE_ID = "deviceId";
    public static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";
    public static final String GMT_TIME_ZONE = "GMT";
    public static final String FBL_AUTH_HEADER = "X-Fbl-Authtype";
    public static final String AUTHORIZATION_HEADER = "Www-Authenticate";
    public static final String FBL_DATE_HEADER = "X-Amz-Date";
    
    public static final String FBL_DOMAIN_HEADER = "Domain";

    private String csn;
    private static final String REQUEST_TYPE = "SESSID";

    private String sessionExpiryInSec;

    private String sessionId;

    private String username;

    private String password;

    private String domain;

    private String GET_SESSION_ID = "getSessionId";

    public String getSessionExpiryInSec() {
        return sessionExpiryInSec;
    }

    public void setSessionExpiryInSec(String sessionExpiryInSec) {
        this.sessionExpiryInSec = sessionExpiryInSec;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }



    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }



    public String getCsn() {
        return csn;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams params) {
        // The query params argument is ignored; for example, base "B", billing id "42" and csn "X"
        // give "B/device-apis/devices/1.0/getSessionId/42/?deviceId=X".
        return baseUrl + "/device-apis/devices/1.0/" + GET_SESSION_ID + "/" + getBillingId() + "/" + "?" + DEVICE_ID + "=" + getCsn();
    }

    @Override
    public String getContentTypeHeader() {
        return "application/xml";
    }

    @Override
    public String getAcceptsHeader() {
        return "application/xml";
    }

    @Override
    protected String getXmlRootTag() {
        return "sessionInfo";
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    /**
     * Makes the protected root tag readable from outside subclasses, so XML parsing code can use
     * it.
     */
    public String getXmlRootTagForParsing() {
        return getXmlRootTag();
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    public Map<String, String> getExtraGETRequestHeaders(){
        Map<String, String> extraPostHeaders = new HashMap<String, String>();

        // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        // Setting GMT makes both the formatted time and the "zzz" zone name come out in GMT.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(GMT_TIME_ZONE));

        Date now = new Date(System.currentTimeMillis());
        // The header value is the word AWS, a space, then username and password joined by a colon,
        // for example "AWS u:p".
        String auth = "AWS" + " " + getUsername() + ":" + getPassword();
        String date = simpleDateFormat.format(now);
        String fblAuth = "USER";
        // Throws NullPointerException if setDomain was never called.
        String domain = getDomain().toUpperCase();

        extraPostHeaders.put(AUTHORIZATION_HEADER, auth);
        extraPostHeaders.put(FBL_AUTH_HEADER, fblAuth);
        extraPostHeaders.put(FBL_DATE_HEADER, date);
        extraPostHeaders.put(FBL_DOMAIN_HEADER, domain);

        return extraPostHeaders;
    }
}
