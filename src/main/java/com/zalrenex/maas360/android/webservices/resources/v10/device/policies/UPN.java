/*
 * Builds a web-service request that looks up a user principal name from a user name and domain,
 * and holds the user name and principal name as plain properties. Callers set the query user name
 * and domain first. Those setters URL-encode the values, the endpoint method appends them to a
 * query string after a billing-id path, and the request entity repeats them decoded in a form
 * body. XML is declared for both content type and accept, with "user" as the root tag.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device.policies;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import unnamed.AuthToken;
import unnamed.Logger3;
import unnamed.QueryParams;

/**
 * This is the POJO class for interfacing with the UpnService. It looks up the
 * User Principal Name for a user name and domain.
 *
 */
public class UPN extends AbstractWebserviceResource {

    private static final String TAG = UPN.class.getSimpleName();

    /**
     * Holds the URL-encoded form of the user name, not the raw value; it is set only through the
     * setter.
     */
    private String queryUserName;

    private String queryDomain;

    /**
     * Used as the parameter name in both the query string and the form body.
     */
    public static final String USER_NAME = "userName";
    public static final String DOMAIN = "domain";

    private static final String REQUEST_TYPE = "UPNSRV";
    private static final String USER = "user";
    
    /*
     * User name of the user.
     */
    private String userName;
    
    /*
     * User Principle Name obtained from the webservice
     */
    private String upn;
    
    /*
     * Override abstract methods.
     */
    
    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }
    
    /*
     * Getters and setters
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private String getQueryUserName() {
        return queryUserName;
    }

    public void setQueryUserName(String queryUserName) {
        try {
            // For example, "a b@c" becomes "a+b%40c". If encoding fails, the error is logged and
            // the raw value is stored instead.
            queryUserName = URLEncoder.encode(queryUserName,"utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger3.error(TAG, e, "UnsupportedEncodingException for ", queryUserName);
        }
        this.queryUserName = queryUserName;
    }

    private String getQueryDomain() {
        return queryDomain;
    }

    public void setQueryDomain(String queryDomain) {
        try {
            // Encoded the same way as the user name, so the endpoint can append it directly.
            queryDomain = URLEncoder.encode(queryDomain,"utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger3.error(TAG, e, "UnsupportedEncodingException for ", queryDomain);
        }
        this.queryDomain = queryDomain;
    }

    public String getUpn() {
        return upn;
    }

    public void setUpn(String upn) {
        this.upn = upn;
    }

    /**** End Getters and setters ****/
    
    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        StringBuilder url = new StringBuilder();
        // getBillingId comes from the base class and forms the last path segment before the query.
        url.append(baseUrl).append("/user-apis/user/1.0/upn/").append(getBillingId());
        // The fields are appended without further encoding because the setters already encoded
        // them. An unset field appends the text "null".
        url.append("?").append(USER_NAME).append("=").append(queryUserName);
        url.append("&").append(DOMAIN).append("=").append(queryDomain);
        return url.toString();
    }

    @Override
    public HttpEntity buildRequestEntity() {
        // Stays null if UTF-8 encoding fails, so callers can receive a null entity.
        UrlEncodedFormEntity entity = null;
        try {
            ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            // The body repeats the query values, domain first, decoded since the entity encodes them.
            nvps.add(new BasicNameValuePair(DOMAIN, getQueryDomain() == null ? null : URLDecoder.decode(getQueryDomain(), "UTF-8")));
            // A null field gives a pair with a null value instead of being skipped.
            nvps.add(new BasicNameValuePair(USER_NAME, getQueryUserName() == null ? null : URLDecoder.decode(getQueryUserName(), "UTF-8")));
            entity = new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger3.error(TAG, e, "Error building request entity");
        }
        return entity;
    }

    @Override
    protected String getXmlRootTag() {
        return USER;
    }

    @Override
    public String getContentTypeHeader() {
        return "application/xml";
    }

    @Override
    public String getAcceptsHeader() {
        return "application/xml";
    }

}
