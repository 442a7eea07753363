/*
 * Sends an attestation statement to the server for validation and keeps the numeric result. The
 * constructor stores the statement, and buildRequestEntity posts it as a single form field. An
 * XmlObjectParser parses the XML answer under the knoxBlobResponse root into validationResult.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.user.dpc;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.HttpEntity;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AuthToken;
import unnamed.XmlObjectParser;
import unnamed.QueryParams;
import unnamed.XmlParser;
import unnamed.Logger3;

public class ValidateGoogleAttestationResponse extends AbstractWebserviceResource {

  private static final String TAG = ValidateGoogleAttestationResponse.class.getSimpleName();
  private static final String VGARES = "VGARES";
  private static final String ATTESTATION_STATEMENT = "attestationStatement";
  private static final String TAG_XML_RESPONSE_BLOB_VALIDATION = "knoxBlobResponse";
  public static final String TAG_XML_RESPONSE_BLOB = "validationResult";
  /**
   * Zero until set, since an int field starts at 0; this class gives no meaning to particular
   * values.
   */
  private int validationResult;

  public int getValidationResult() {
    return validationResult;
  }

  public void setValidationResult(int validationResult) {
    this.validationResult = validationResult;
  }

  /**
   * Sent unchanged as the attestationStatement form value; the form entity applies the URL
   * encoding.
   */
  private String attestationStatement;

  public ValidateGoogleAttestationResponse(String statement) {
    attestationStatement = statement;
  }

  @Override
  public String getEndPointWithQuery(String environmentUrl, QueryParams query) {
    // Result is E/device-apis/devices/1.0/validateGoogleAttestationResponse/B for environment URL
    // E and billing id B.
    return new StringBuilder(environmentUrl).append("/device-apis/devices/1.0").append("/")
        .append("validateGoogleAttestationResponse").append("/").append(getBillingId()).toString();
  }

  /**
   * Matches the form body built by buildRequestEntity, while the response is expected as XML.
   */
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
  public String getRequestType() {
    return VGARES;
  }

  @Override
  protected String getXmlRootTag() {
    return TAG_XML_RESPONSE_BLOB_VALIDATION;
  }

  @Override
  public HttpEntity buildRequestEntity() {
    List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
    UrlEncodedFormEntity entity = null;
    // The body holds exactly one pair, e.g. attestationStatement=abc, encoded as UTF-8; if that
    // charset is rejected, the error is logged and null is returned.
    formParams.add(new BasicNameValuePair(ATTESTATION_STATEMENT, this.attestationStatement));
    try {
      entity = new UrlEncodedFormEntity(formParams, "UTF-8");
    } catch (UnsupportedEncodingException uee) {
      Logger3.error(TAG, uee, "Error building request entity.");
    }
    return entity;
  }

@Override
public XmlParser getPojofier() {
    return new XmlObjectParser();
}
}
