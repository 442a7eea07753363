/*
 * Requests the custom attribute values of one user, identified by user name and domain, over the
 * XML channel. Callers set both values, normally through the encodeAndSet methods, before the
 * endpoint is built. getEndPointWithQuery appends them to the query string exactly as stored. An
 * XmlObjectParser reads the answer under the userCustomAttributes root into userAttributes.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.user;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import unnamed.AuthToken;
import unnamed.XmlObjectParser;
import unnamed.QueryParams;
import unnamed.TransmissionChannel;
import unnamed.XmlParser;
import unnamed.Logger3;

public class UserCustomAttributes extends AbstractWebserviceResource {
  private static final String WEBSERVICE_URL = "userCustomAttributeValues";
  private static final String LOG_TAG = UserCustomAttributes.class.getSimpleName();

  private static final String QUERY_PARAM_USERNAME = "userName";
  private static final String QUERY_PARAM_DOMAIN = "domain";

  private static final String USER_CUSTOM_ATTRIBUTES = "userCustomAttributes";

  private static final String REQUEST_TYPE = "USCUAT";

  private String username;
  private String domain;

  @ListSerializationWithoutParent
  private List<UserCustomAttribute> userAttributes;

  /**
   * Only the channel is fixed here; username and domain stay null until set.
   */
  public UserCustomAttributes() {
    this.transmissionChannel = TransmissionChannel.XML;
  }

  /**
   * Encodes with UTF-8 so separators survive the query string, e.g. "a&b" becomes "a%26b"; if the
   * charset is unsupported, the error is logged and the raw value is kept.
   */
  public void encodeAndSetDomain(String domain) {
    try {
      this.domain = URLEncoder.encode(domain, "utf-8");
    } catch (UnsupportedEncodingException e) {
      Logger3.error(LOG_TAG, e, "UnsupportedEncodingException for ", domain);
      this.domain = domain;
    }
  }

  public void encodeAndSetUsername(String username) {
    try {
      this.username = URLEncoder.encode(username, "utf-8");
    } catch (UnsupportedEncodingException e) {
      Logger3.error(LOG_TAG, e, "UnsupportedEncodingException for ", username);
      this.username = username;
    }
  }

  public List<UserCustomAttribute> getUserAttributes() {
    return userAttributes;
  }

  public void setUserAttributes(List<UserCustomAttribute> userAttributes) {
    this.userAttributes = userAttributes;
  }

  public String getUsername() {
    return username;
  }

  /**
   * Stores the value as given, and the endpoint uses it verbatim, so it must already be
   * URL-encoded; use encodeAndSetUsername for raw input.
   */
  public void setUsername(String username) {
    this.username = username;
  }

  public String getDomain() {
    return domain;
  }

  /**
   * As with setUsername, no encoding is applied here; encodeAndSetDomain is the encoding path.
   */
  public void setDomain(String domain) {
    this.domain = domain;
  }

  @Override
  protected XmlParser getPojofier() {
    return new XmlObjectParser();
  }

  @Override
  public String getEndPointWithQuery(String environmentUrl, QueryParams query) {
    StringBuilder sb = new StringBuilder(environmentUrl);
    // For billing id B, user "jo" and domain "corp" the result is
    // E/user-apis/user/1.0/userCustomAttributeValues/B?userName=jo&domain=corp.
    sb.append("/user-apis/user/1.0").append("/").append(WEBSERVICE_URL)
    .append("/").append(getBillingId()).append("?").append(QUERY_PARAM_USERNAME).append("=").append(username)
    .append("&").append(QUERY_PARAM_DOMAIN).append("=").append(domain);
    return sb.toString();
  }

  @Override
  protected String getXmlRootTag() {
    return USER_CUSTOM_ATTRIBUTES;
  }

  @Override
  public AuthToken getAuthToken() {
    return authTokenManager.getAuthToken();
  }

  @Override
  public String getRequestType() {
    return REQUEST_TYPE;
  }

}
