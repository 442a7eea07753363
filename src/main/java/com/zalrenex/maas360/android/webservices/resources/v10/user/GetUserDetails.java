/*
 * Fetches the profile of one user, named by user name and domain, over the JSON channel. The
 * constructor URL-encodes both values and selects JSON, and getEndPointWithQuery places them in
 * the query string. The Gson stream parser produces a separate GetUserDetails, whose user
 * copyGsonObject copies into this one. getAuthType then reads from that user.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.user;

import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AuthToken;
import unnamed.GsonStreamParser;
import unnamed.StreamParser;
import unnamed.QueryParams;
import unnamed.TransmissionChannel;
import unnamed.Logger3;

public class GetUserDetails extends AbstractWebserviceResource {

  private static final String LOG_TAG = GetUserDetails.class.getSimpleName();
  private static final String QUERYSTRING = "/user-apis/user/1.0/getUserDetails/";
  public static final String XML_ROOT_TAG = "user";
  public static final String REQUEST_TYPE = "USRDTL";

  private User user;
  private String userName;
  private String domain;

  /**
   * Both values pass through the encoding setters, so a user name such as "a b+c" is stored as
   * "a+b%2Bc".
   */
  public GetUserDetails(String username, String domain) {
    this.setUserName(username);
    this.setDomain(domain);
    this.transmissionChannel = TransmissionChannel.JSON;
  }

  public void setUserName(String username) {
    // If UTF-8 were not supported, the error is logged and the raw name is kept, so the query
    // string then carries it unencoded.
    try {
      this.userName = URLEncoder.encode(username, "utf-8");
    } catch (UnsupportedEncodingException e) {
      Logger3.error(LOG_TAG, e, "UnsupportedEncodingException for ", username);
      this.userName = username;
    }
  }

  public String getUserName() {
    return userName;
  }

  public void setDomain(String domain) {
    try {
      this.domain = URLEncoder.encode(domain, "utf-8");
    } catch (UnsupportedEncodingException e) {
      Logger3.error(LOG_TAG, e, "UnsupportedEncodingException for ", domain);
      this.domain = domain;
    }
  }

  public String getDomain() {
    return domain;
  }

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }
  
  /**
   * Returns the authentication type of the current user.
   * 
   * @return authType
   */
  public String getAuthType() {
    // Returns an empty string rather than null until a user has been received.
    return (this.user != null) ? user.getAuthType() : "";
  }

  @Override
  public String getEndPointWithQuery(String environmentUrl, QueryParams queryParams) {
    StringBuilder endPointStringBuilder = new StringBuilder(environmentUrl);
    // For billing id B, user "jo" and domain "corp" this yields
    // E/user-apis/user/1.0/getUserDetails/B?userName=jo&domain=corp; the values are appended as
    // already encoded.
    endPointStringBuilder.append(QUERYSTRING).append(this.getBillingId()).append("?")
        .append("userName").append("=").append(this.userName).append("&")
        .append("domain").append("=").append(this.domain);
    return endPointStringBuilder.toString();
  }

  @Override
  public String getContentTypeHeader() {
    return "application/json";
  }

  @Override
  public String getAcceptsHeader() {
    return "application/json";
  }

  @Override
  protected String getXmlRootTag() {
    return XML_ROOT_TAG;
  }
  
  @Override
  protected StreamParser getJsonPojofier() {
    return new GsonStreamParser();
  }

  @Override
  public AuthToken getAuthToken() {
    return authTokenManager.getAuthToken();
  }

  @Override
  public String getRequestType() {
    return REQUEST_TYPE;
  }

  @Override
  public <T> void copyGsonObject(T gsonObject) {
    // The argument must be a GetUserDetails, or the cast throws ClassCastException; only user is
    // copied, leaving this instance's userName and domain unchanged.
    this.user = ((GetUserDetails)gsonObject).user;
  }
}
