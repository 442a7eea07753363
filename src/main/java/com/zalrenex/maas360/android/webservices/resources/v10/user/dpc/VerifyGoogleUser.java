/*
 * Sends one e-mail address to the verifyGoogleUser endpoint and holds the reply. The address is
 * fixed at construction and URL-encoded each time the endpoint is built. XmlObjectParser2 parses
 * the XML answer under verifyGoogleUserResponse. statusCode and firstName are the result fields,
 * reached through their setters.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.user.dpc;

import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AuthToken;
import unnamed.XmlObjectParser2;
import unnamed.QueryParams;
import unnamed.XmlParser;

public class VerifyGoogleUser extends AbstractWebserviceResource {
  private static final String VRYGUS = "VRYGUS";
  private static final String EMAIL_ID = "emailId";
  private static final String VERIFY_GOOGLE_USER = "verifyGoogleUser";
  private static final String VERIFY_GOOGLE_USER_RESPONSE = "verifyGoogleUserResponse";

  /**
   * Final, so one instance covers one address; create a new instance for another.
   */
  private final String emailId;
  private String firstName;
  private int statusCode;

  public VerifyGoogleUser(String emailId) {
    this.emailId = emailId;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;

  }

  @Override
  public String getEndPointWithQuery(String environmentUrl, QueryParams query) {
    return new StringBuilder(environmentUrl).append("//user-apis/user/1.0").append("/")
        .append(VERIFY_GOOGLE_USER).append("/")
        .append(getBillingId()).append("?").append(EMAIL_ID).append("=").append(encodeEmailId())
        .toString();
  }

  // Encodes the e-mail id so that characters like '+' or '&' survive in the query string.
  private String encodeEmailId() {
    // A null address is returned as null without reaching URLEncoder.
    if (emailId == null) {
      return null;
    }
    try {
      return URLEncoder.encode(emailId, "utf-8");
    } catch (UnsupportedEncodingException e) {
      // Falls back to the raw address, without logging, if UTF-8 is unsupported.
      return emailId;
    }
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
  public AuthToken getAuthToken() {
    return authTokenManager.getAuthToken();
  }

  @Override
  protected String getXmlRootTag() {
    return VERIFY_GOOGLE_USER_RESPONSE;
  }

  @Override
  public String getRequestType() {
    return VRYGUS;
  }

  @Override
  public XmlParser getPojofier() {
    return new XmlObjectParser2();
  }
}
