/*
 * Sends a certificate signing request to the gateway enrolment endpoint and receives the device
 * certificate. The CSR is passed to the constructor and placed as text inside a CSR element under
 * a DeviceCertRequest root, which is sent as XML. The URL carries requestType=GET_DEVICE_CERT plus
 * any extra query parameters. The reply is parsed by an XmlObjectParser under the
 * DeviceCertResponse root. The deviceCert field carries the serialized name for the returned
 * certificate.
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
import unnamed.DebugFlags;
import unnamed.Logger3;
import unnamed.QueryParams;
import unnamed.TransmissionChannel;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

/**
 * Sends a CSR and receives the device certificate for gateway access.
 *
 */
public class DeviceCertDetails extends AbstractWebserviceResource {

    /*
     * Constants
     */
    private static final String LOG_TAG = DeviceCertDetails.class.getSimpleName();

    private static final String REQUEST_TYPE = "DVCERT";
    private static final String REQUEST_ROOT_TAG = "DeviceCertRequest";
    private static final String RESPONSE_ROOT_TAG = "DeviceCertResponse";

    /**
     * Child element under REQUEST_ROOT_TAG whose text is the csr field.
     */
    private static final String CSR_TAG = "CSR";

    @SerializedName("deviceCert")
    String deviceCert;

    /**
     * Set only by the one-argument constructor. There is no setter, and the no-argument
     * constructor leaves this field null.
     */
    private String csr;

    public DeviceCertDetails() {
        setTransmissionChannel(TransmissionChannel.XML);
    }

    public DeviceCertDetails(String csr) {
        setTransmissionChannel(TransmissionChannel.XML);
        this.csr = csr;
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        StringBuilder url = new StringBuilder();
        // Has the same shape as the challenge request and differs only in requestType: the URL
        // ends in ?requestType=GET_DEVICE_CERT, followed by &extra when queryParams is not null.
        url.append(baseUrl).append("/device-apis/devices/1.0/enrolDeviceCertForGatewayAccess/").append(getBillingId())
                .append("?").append("requestType").append("=").append("GET_DEVICE_CERT");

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
        // Only the XML case yields a body. Both constructors set XML, so this returns null only if
        // the channel is changed after construction.
        switch (transmissionChannel) {
        case XML:
            reqEntity = buildXmlRequestEntity();
            break;
        default:
            reqEntity = null;
        }
        return reqEntity;
    }

    private HttpEntity buildXmlRequestEntity() {
        HttpEntity entity = null;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            Element rootElement = doc.createElement(REQUEST_ROOT_TAG);
            doc.appendChild(rootElement);

            Element csrElement = doc.createElement(CSR_TAG);
            // The CSR is added as a text node, so the serializer escapes characters such as < or &
            // instead of letting them break the document.
            csrElement.appendChild(doc.createTextNode(csr));
            rootElement.appendChild(csrElement);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamResult stringResult = new StreamResult(baos);
            transformer.transform(source, stringResult);
            // The bytes are decoded with the platform default charset before the entity encodes
            // them as UTF-8.
            String strEntity = new String(baos.toByteArray());
            Logger3.debug(LOG_TAG, "Building string entity for Get Device Cert WS");
            entity = new StringEntity(strEntity, "UTF-8");
        } catch (Exception e) {
            // Failures return null. The exception is logged only when WS debugging is enabled, so
            // with debugging off a failure leaves no log entry.
            if (DebugFlags.isWSDebugEnabled()) {
                Logger3.debug(LOG_TAG, e, e.getLocalizedMessage());
            }
            entity = null;
        }
        return entity;
    }

    public String getDeviceCert() {
        return deviceCert;
    }

    public void setDeviceCert(String deviceCert) {
        this.deviceCert = deviceCert;
    }
}
