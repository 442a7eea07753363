/*
 * Asks the gateway enrolment endpoint for the certificate challenge and the target name. The URL
 * always carries requestType=GET_CERT_CSR_DETAILS, followed by any extra query parameters. The
 * body is an XML document that holds only an empty DeviceCertRequest element, and it is built only
 * when the channel is XML. The reply is read with an XmlObjectParser under the
 * CertCSRDetailsResponse root. The certChallenge and certTargetName fields carry the serialized
 * names for those two values.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.gateway;

import org.apache.http.entity.StringEntity;
import org.apache.http.HttpEntity;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AuthToken;
import unnamed.Logger3;
import unnamed.QueryParams;
import unnamed.TransmissionChannel;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

/**
 * Fetches the certificate challenge and target name used for the device
 * certificate request for gateway access.
 *
 */
public class CertCSRDetails extends AbstractWebserviceResource {

    /*
     * Constants
     */
    private static final String LOG_TAG = CertCSRDetails.class.getSimpleName();

    private static final String REQUEST_TYPE = "CCSRDT";
    /**
     * The request and the response use different root tags: this one names the outgoing body, and
     * RESPONSE_ROOT_TAG names the expected reply.
     */
    private static final String REQUEST_ROOT_TAG = "DeviceCertRequest";
    private static final String RESPONSE_ROOT_TAG = "CertCSRDetailsResponse";

    @SerializedName("certChallenge")
    String certChallenge;

    @SerializedName("certTargetName")
    String certTargetName;

    public CertCSRDetails() {
        // The constructor selects XML, which is the only channel for which buildRequestEntity
        // returns a body.
        setTransmissionChannel(TransmissionChannel.XML);
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        StringBuilder url = new StringBuilder();
        // The fixed requestType comes first so that extra parameters can follow after an
        // ampersand. For example, with the query string a=1 the URL ends in
        // ?requestType=GET_CERT_CSR_DETAILS&a=1. If queryParams is null, the URL ends at the fixed
        // parameter.
        url.append(baseUrl).append("/device-apis/devices/1.0/enrolDeviceCertForGatewayAccess/").append(getBillingId())
                .append("?").append("requestType").append("=").append("GET_CERT_CSR_DETAILS");

        if (queryParams != null) {
            url.append("&").append(queryParams.toQueryString());
        }
        return url.toString();
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getXmlRootTag() {
        return RESPONSE_ROOT_TAG;
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    public XmlParser getPojofier() {
        return new XmlObjectParser();
    }

    @Override
    public String getContentTypeHeader() {
        return "application/xml";
    }

    @Override
    public HttpEntity buildRequestEntity() {
        HttpEntity reqEntity = null;
        // Any channel other than XML produces a null entity.
        if (transmissionChannel == TransmissionChannel.XML) {
            reqEntity = buildXmlRequestEntity();
        }
        return reqEntity;
    }

    /**
     * Builds the document with the JDK DOM builder and serializes it through a default Transformer
     * into a byte buffer. It then logs the text and wraps it in a UTF-8 StringEntity.
     */
    private HttpEntity buildXmlRequestEntity() {
        HttpEntity entity = null;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            // No child is added, so this single element is the whole request.
            Element rootElement = doc.createElement(REQUEST_ROOT_TAG);
            doc.appendChild(rootElement);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamResult stringResult = new StreamResult(baos);
            transformer.transform(source, stringResult);
            // The bytes are decoded with the platform default charset before the entity encodes
            // them as UTF-8.
            String strEntity = new String(baos.toByteArray());
            Logger3.debug(LOG_TAG, "XML for Get Cert CSR Details WS: ", strEntity);
            entity = new StringEntity(strEntity, "UTF-8");
        } catch (Exception e) {
            Logger3.error(LOG_TAG, e, "Exception in building XML for Cert CSR Details WS request");
            entity = null;
        }
        return entity;
    }

    /**
     * @return the certChallenge
     */
    public String getCertChallenge() {
        return certChallenge;
    }

    /**
     * @param certChallenge
     *            the certChallenge to set
     */
    public void setCertChallenge(String certChallenge) {
        this.certChallenge = certChallenge;
    }

    /**
     * @return the certTargetName
     */
    public String getCertTargetName() {
        return certTargetName;
    }

    /**
     * @param certTargetName
     *            the certTargetName to set
     */
    public void setCertTargetName(String certTargetName) {
        this.certTargetName = certTargetName;
    }

}
