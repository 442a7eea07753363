/*
 * Requests a password reset for one user under the current billing id and holds the text flag that
 * reports whether it worked. The caller sets userName before the body is built, because the name
 * travels only in the UTF-8 form body and not in the URL. The class asks for XML, names "user" as
 * its XML root tag, and isResetPasswordSuccessful turns resetPwdSuccessful into a boolean.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.HttpEntity;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AuthToken;
import unnamed.QueryParams;

public class ResetPassword extends
        AbstractWebserviceResource {

    private static final String REQUEST_TYPE = "RSTPWD";
    private static final String TRUE = "true";
    private static final String USER = "user";
    private static final String USERNAME = "userName";

    private String userName;
    /**
     * Kept as text; only a case-insensitive "true" is treated as success.
     */
    private String resetPwdSuccessful;

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 
     * @return the successful
     */
    public String getResetPwdSuccessful() {
        return resetPwdSuccessful;
    }

    /**
     * @param resetPwdSuccessful the successful to set
     */
    public void setResetPwdSuccessful(String resetPwdSuccessful) {
        this.resetPwdSuccessful = resetPwdSuccessful;
    }

    public boolean isResetPasswordSuccessful() {
        // The constant is on the left, so a null flag gives false instead of throwing, and "TRUE"
        // or "True" also count as success.
        return TRUE.equalsIgnoreCase(resetPwdSuccessful);
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        // queryParams is ignored and the billing id is the last path segment, so base B with
        // billing id 42 gives B/device-apis/user/1.0/resetPasswordForUser/42.
        return baseUrl + "/device-apis/user/1.0/resetPasswordForUser/" + getBillingId();
    }

    @Override
    public HttpEntity buildRequestEntity() {
        HttpEntity entity = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // With userName "a b" the form body becomes userName=a+b.
        params.add(new BasicNameValuePair(USERNAME, getUserName()));
        try {
            // UTF-8 is a charset every Java runtime must support; if this call threw anyway,
            // entity would stay null and null would be returned.
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return entity;
    }
    
    @Override
    public String getContentTypeHeader() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public String getAcceptsHeader() {
        return "application/xml";
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    protected String getXmlRootTag() {
        return USER;
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

}
