/*
 * Builds a small XML document with an AuthData root holding a device id, a gateway GUID and a
 * timestamp. encode signs the document's bytes with the given CmsCodec and returns the signed
 * output as unwrapped Base64. buildAuthXml assembles the DOM in a fixed element order, and
 * toXmlString serializes it with a default Transformer.
 */
package unnamed;

import android.util.Base64;

import java.io.IOException;
import java.io.StringWriter;
import java.security.cert.CertificateEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.OperatorCreationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuthDataXmlBuilder {

    private static final String TAG = AuthDataXmlBuilder.class.getSimpleName();

    /**
     * These element names appear verbatim in the signed XML, so renaming one changes what the
     * receiver gets.
     */
    public static final String GATEWAY_GUID = "GatewayGUID";
    public static final String DEVICE_ID = "DeviceID";
    public static final String TIMESTAMP = "Timestamp";
    public static final String AUTH_DATA = "AuthData";

    private String deviceId;
    private String gatewayGuid;
    /**
     * Written as a decimal string through Long.toString, so 1500 becomes the text 1500.
     */
    private long timestamp;

    public AuthDataXmlBuilder(String maasDeviceId, String gatewayGuid, long currentTime) {
        this.deviceId = maasDeviceId;
        this.gatewayGuid = gatewayGuid;
        this.timestamp = currentTime;
    }

    /**
     * getBytes uses the platform default charset, and NO_WRAP keeps the Base64 output on a single
     * line. If toXmlString returned null, the getBytes call throws NullPointerException before any
     * signing happens.
     */
    public String encode(CmsCodec codec) throws IOException, CertificateEncodingException,
            ParserConfigurationException, CMSException, OperatorCreationException {
        return Base64.encodeToString(codec.sign(buildAuthXml().getBytes()), Base64.NO_WRAP);
    }

    /**
     * Child order is DeviceID, then GatewayGUID, then Timestamp, each holding a single text node.
     */
    private String buildAuthXml() throws ParserConfigurationException {
        Document document =
                DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        Element authDataElement = document.createElement(AUTH_DATA);

        Element deviceIdElement = document.createElement(DEVICE_ID);
        deviceIdElement.appendChild(document.createTextNode(deviceId));
        authDataElement.appendChild(deviceIdElement);

        Element gatewayGuidElement = document.createElement(GATEWAY_GUID);
        gatewayGuidElement.appendChild(document.createTextNode(gatewayGuid));
        authDataElement.appendChild(gatewayGuidElement);

        Element timestampElement = document.createElement(TIMESTAMP);
        timestampElement.appendChild(document.createTextNode(Long.toString(timestamp)));
        authDataElement.appendChild(timestampElement);

        // The root is attached only after all three children are filled in.
        document.appendChild(authDataElement);

        return toXmlString(document);
    }

    /**
     * Returns null when the transform throws TransformerException, after reporting the error
     * through Logger3.error.
     */
    private static String toXmlString(Document document) {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        String xmlString = null;
        try {
            Transformer transformer = transformerFactory.newTransformer();
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            xmlString = writer.getBuffer().toString();
        } catch (TransformerException e) {
            Logger3.error(TAG, e,
                    "Exception in generating XML for relay auth for MaaS360 gateway");
        }
        return xmlString;
    }
}
