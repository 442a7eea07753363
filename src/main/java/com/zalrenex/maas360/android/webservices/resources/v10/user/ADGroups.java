/*
 * Builds a GET request that fetches the directory groups of the current device user and holds the
 * parsed answer. Overrides supply the endpoint, XML content and accept headers, a platformId
 * header and an XmlObjectParser. The response under the adGroups root is read into the adGroups
 * list.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.user;

import com.zalrenex.maas360.android.webservices.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AuthToken;
import unnamed.XmlObjectParser;
import unnamed.QueryParams;
import unnamed.XmlParser;

/**
 * The class implements resource to get the groups.
 */
public class ADGroups extends AbstractWebserviceResource {

  
  private static final String XML_ROOT_TAG = "adGroups";
  private static final String REQUEST_TYPE = "ADGRPS";
  
  /**
   * Receives each adGroup element found under the root; stays null until a response is parsed or
   * setAdGroups is called.
   */
  @SerializedName("adGroup")
  private List<ADGroup> adGroups;
  
  
  @Override
  public String getEndPointWithQuery(
      String environmentUrl, QueryParams query) {
    // For environment URL E and billing id B the result is
    // E/device-apis/user/1.0/getADGroupsForDeviceUser/B; the query argument is ignored.
    return new StringBuilder(environmentUrl)
    .append("/device-apis/user/1.0/getADGroupsForDeviceUser/")
    .append(getBillingId()).toString();
  }

  @Override
  public AuthToken getAuthToken() {
    return authTokenManager.getAuthToken();
  }

  @Override
  public Map<String, String> getExtraGETRequestHeaders() {
    // A new map is built on every call, so a caller may change it without affecting later
    // requests.
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("platformId", "5");
    return headers;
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
    return XML_ROOT_TAG;
  }
 
  /**
   * 
   * @return List of ADGroup.
   */
  public List<ADGroup> getAdGroups() {
    return adGroups;
  }

  /**
   * 
   * @param adGroups to be set
   */
  public void setAdGroups(List<ADGroup> adGroups) {
    this.adGroups = adGroups;
  }
  
  @Override
  public XmlParser getPojofier() {
    return new XmlObjectParser();
  }

  @Override
  public String getRequestType() {
    return REQUEST_TYPE;
  }
}
