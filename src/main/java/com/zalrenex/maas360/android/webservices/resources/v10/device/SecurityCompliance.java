/*
 * Fetches the security-compliance state of one device. The URL carries the billing id in its path
 * and csn as the deviceId query value. The XML reply, under the "securityCompliance" root, is
 * handed to a new XmlObjectParser. The complianceAttributes field carries a name mapping for that
 * parsing.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device;

import com.zalrenex.maas360.android.webservices.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import unnamed.AuthToken;
import unnamed.XmlObjectParser;
import unnamed.QueryParams;
import unnamed.XmlParser;

public class SecurityCompliance extends AbstractWebserviceResource {

    private static final String REQUEST_TYPE = "SACINF";

    /**
     * The annotation binds this field to the name complianceAttributes.
     */
    @SerializedName("complianceAttributes")
    ComplianceAttributes complianceAttributes;
    private String csn;

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        // Without a csn the endpoint is the empty string rather than a URL, so setCsn must come
        // first. With billing id 42 and csn X, the URL ends in
        // /mdSecurityCompliance/42?deviceId=X. csn is appended as it is, with no encoding.
        return (csn != null) ? baseUrl + "/device-apis/devices/1.0/mdSecurityCompliance/"
                + getBillingId() + "?deviceId=" + csn : "";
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
        return "securityCompliance";
    }
    
    @Override
    public AuthToken getAuthToken(){
        return authTokenManager.getAuthToken();
    }
    
    @Override
    public XmlParser getPojofier() {
        // A fresh parser is created on each call.
        return new XmlObjectParser();
    }

    public String getXmlRootTagForParsing() {
        // Exposes the protected root tag publicly, so parsing code outside the class hierarchy can
        // read "securityCompliance".
        return getXmlRootTag();
    }
    
    public ComplianceAttributes getComplianceAttributes() {
        return complianceAttributes;
    }

    public void setComplianceAttributes(ComplianceAttributes complianceAttributes) {
        this.complianceAttributes = complianceAttributes;
    }

    /**
     * @return the csn
     */
    public String getCsn() {
        return csn;
    }

    /**
     * @param csn the csn to set
     */
    public void setCsn(String csn) {
        this.csn = csn;
    }

}
