/*
 * Posts a request that creates a Google account for a user and holds the outcome. The constructors
 * store the e-mail, the password and optionally the first and last names. buildRequestEntity turns
 * these into a UTF-8 form body, sent as application/x-www-form-urlencoded to the createGoogleUser
 * endpoint. XmlObjectParser2 reads the XML answer under createGoogleUserResponse. created,
 * statusCode and errorDesc carry the result and change only through their setters.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.user.dpc;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.HttpEntity;
import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AuthToken;
import unnamed.XmlObjectParser2;
import unnamed.QueryParams;
import unnamed.XmlParser;
import unnamed.Logger3;

public class CreateGoogleAccount extends AbstractWebserviceResource {
  private static final String USER_EMAIL_ID = "emailId";
  private static final String USER_PASSCODE = "password";
  private static final String USER_FIRST_NAME = "firstName";
  private static final String USER_LAST_NAME = "lastName";
  private static final String CREATE_GOOGLE_USER = "createGoogleUser";
  private static final String CREATE_GOOGLE_USER_RESPONSE = "createGoogleUserResponse";
  private static final String CRTGUS = "CRTGUS";
  
  /**
   * Instance field used only as the log tag when the form body cannot be encoded.
   */
  private String loggerName = CreateGoogleAccount.class.getSimpleName();
  private String firstName;
  private String lastName;
  private String emailId;
  private String password;
  private boolean created;
  private int statusCode;
  private String errorDesc;

  /**
   * Leaves firstName and lastName null, so buildRequestEntity sends only emailId and password.
   */
  public CreateGoogleAccount(String emailId, String password) {
    this.emailId = emailId;
    this.password = password;
  }
  
  public CreateGoogleAccount(String fName, String lName, String emailId, String password) {
    this.firstName = fName;
    this.lastName = lName;
    this.emailId = emailId;
    this.password = password;
  }

  public boolean isCreated() {
    return created;
  }

  public void setCreated(boolean created) {
    this.created = created;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public String getErrorDesc() {
    return errorDesc;
  }

  public void setErrorDesc(String errorDesc) {
    this.errorDesc = errorDesc;
  }

  @Override
  public String getRequestType() {
    return CRTGUS;
  }

  @Override
  public String getEndPointWithQuery(String environmentUrl, QueryParams query) {
    return new StringBuilder(environmentUrl).append("//user-apis/user/1.0")
        .append("/").append(CREATE_GOOGLE_USER).append("/").append(getBillingId()).toString();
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
    return CREATE_GOOGLE_USER_RESPONSE;
  }

  @Override
  public XmlParser getPojofier() {
    return new XmlObjectParser2();
  }

  @Override
  public HttpEntity buildRequestEntity() {
    // Fields go in a fixed order: firstName, lastName, emailId, password; the names are optional,
    // while the other two are added unconditionally.
    List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
    HttpEntity entity = null;
    // TextUtils.isEmpty treats null and "" alike, so a blank name is left out of the body instead
    // of being sent empty.
    if (!TextUtils.isEmpty(this.firstName)) {
      formParams.add(new BasicNameValuePair(USER_FIRST_NAME, this.firstName));
    }
    
    if (!TextUtils.isEmpty(this.lastName)) {
      formParams.add(new BasicNameValuePair(USER_LAST_NAME, this.lastName));
    }
    
    formParams.add(new BasicNameValuePair(USER_EMAIL_ID, this.emailId));
    formParams.add(new BasicNameValuePair(USER_PASSCODE, this.password));
    try {
      // With names "Ann" and "Lee" the body starts firstName=Ann&lastName=Lee&emailId=...; if
      // UTF-8 is rejected, the error is logged and null is returned.
      entity = new UrlEncodedFormEntity(formParams, "UTF-8");
    } catch (UnsupportedEncodingException uee) {
      Logger3.error(loggerName, uee, "Error building request entity.");
    }
    return entity;
  }
}
