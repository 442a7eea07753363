package com.zalrenex.maas360.android.webservices.resources.v10.personapolicy;

import android.util.Base64;
import android.util.Xml;

import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import unnamed.AuthToken;
import unnamed.QueryParams;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

/**
 * One persona policy with its payload (data) and the CRC the server computed over it. The same
 * "policyDetails" element is what the server sends and what the device stores in
 * persona_policy.xml: toXML writes it and parserXML reads it back.
 */
public class PersonaPolicyDetails extends AbstractWebserviceResource {

    private static final String REQUEST_TYPE = "PERPOL";
    private static final String ROOT_TAG = "policyDetails";

    private String policyId;
    private String policyName;
    private int policyVersion;
    private String policyType;
    private String data;
    private String crc;
    private String isDefault;
    private String lastUpdatedTime;

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public void setPolicyVersion(int policyVersion) {
        this.policyVersion = policyVersion;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * The setter the XML reader finds by the field's name.
     */
    public void setIsDefault(String isDefault) {
        setDefault(isDefault);
    }

    public String getPolicyType() {
        return policyType;
    }

    public String getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(String lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    /**
     * Writes the fields that are set, each as a child element of policyDetails.
     */
    public String toXML() {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, ROOT_TAG);
            writeElement(serializer, "policyId", policyId);
            writeElement(serializer, "policyName", policyName);
            writeElement(serializer, "policyVersion", Integer.toString(policyVersion));
            writeElement(serializer, "policyType", policyType);
            writeElement(serializer, "data", data);
            writeElement(serializer, "crc", crc);
            writeElement(serializer, "isDefault", isDefault);
            writeElement(serializer, "lastUpdatedTime", lastUpdatedTime);
            serializer.endTag(null, ROOT_TAG);
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Persona policy could not be written", e);
        }
    }

    /**
     * Fills this object from XML that toXML wrote. The stored data is Base64 encoded (the persona
     * policy handler encodes it before storing), so data comes back as the policy text. Throws
     * when the text does not parse.
     */
    public void parserXML(String xml) throws Exception {
        getPojofier().parse(this, null, ROOT_TAG, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        if (data != null) {
            data = new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
        }
    }

    private static void writeElement(XmlSerializer serializer, String name, String value)
            throws java.io.IOException {
        if (value != null) {
            serializer.startTag(null, name);
            serializer.text(value);
            serializer.endTag(null, name);
        }
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        return baseUrl + "/policy-apis/policies/1.0/getPersonaPolicyDetails/" + getBillingId()
                + "?policyId=" + policyId;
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
        return ROOT_TAG;
    }

    @Override
    public XmlParser getPojofier() {
        return new XmlObjectParser();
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
