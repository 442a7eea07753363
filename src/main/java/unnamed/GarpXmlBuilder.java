/*
 * Builds an XML authentication document from device and session fields, optional user credentials
 * and an optional user certificate, then signs and encrypts it through a CmsCodec and wraps the
 * Base64 result in a second AuthData element. The constructor fixes the device, session, policy
 * and timestamp values. setCredentials and setUserCert change what the next buildEncryptedAuth
 * call includes, so they must be called before it. Both XML documents go through the shared
 * serialize helper, which logs a transformer failure and returns null.
 */
package unnamed;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.OperatorCreationException;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

import java.io.IOException;
import java.io.StringWriter;
import java.security.cert.CertificateEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GarpXmlBuilder
{
    protected static final String TAG = GarpXmlBuilder.class.getSimpleName();

    String deviceId;
    private String sessionKey;
    private String initVector;
    private String policyId;
    private long timestamp;

    /**
     * buildAuthXml reads this triple as domain (first), user name (second) and password (third),
     * whatever the triple's own names suggest.
     */
    private StringTriple credentials;
    /**
     * When set, its data and password are written into a Certificate element. When null, that
     * element is left out.
     */
    private UserCert userCert;

    public GarpXmlBuilder(String deviceId, String sessionKey, String initVector, String policyId, long timestamp)
    {
        this.deviceId = deviceId;
        this.sessionKey = sessionKey;
        this.initVector = initVector;
        this.policyId = policyId;
        this.timestamp = timestamp;
    }

    public void setCredentials(StringTriple credentials)
    {
        this.credentials = credentials;
    }

    /**
     * The order matters: the plain XML is signed first and the signed bytes are then encrypted, so
     * the receiver must decrypt before verifying. getBytes() uses the platform default charset.
     */
    public String buildEncryptedAuth(CmsCodec codec) throws IOException, CertificateEncodingException, ParserConfigurationException,
                    CMSException, OperatorCreationException
    {
        byte[] authDataBytes = buildAuthXml().getBytes();
        byte[] signedData = codec.sign(authDataBytes);
        byte[] encryptedData = codec.encrypt(signedData);
        // Base64.DEFAULT breaks the output into lines of 76 characters and adds a trailing
        // newline, and these characters end up inside the AuthData text.
        return wrapAuthData(Base64.encodeToString(encryptedData, Base64.DEFAULT));
    }

    /**
     * The outer document is a single AuthData element whose only child is the encoded ciphertext
     * as text.
     */
    private String wrapAuthData(String encryptedAuthData) throws ParserConfigurationException
    {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();

        Document doc = docBuilder.newDocument();
        Element rootElement = doc.createElement("AuthData");
        rootElement.appendChild(doc.createTextNode(encryptedAuthData));
        doc.appendChild(rootElement);

        return serialize(doc);
    }

    private String buildAuthXml() throws ParserConfigurationException
    {
        Logger3.info(TAG, "creating GARP XML");
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();

        Document doc = docBuilder.newDocument();
        Element rootElement = doc.createElement("AuthData");

        Element deviceid = doc.createElement("DeviceID");
        deviceid.appendChild(doc.createTextNode(deviceId));
        rootElement.appendChild(deviceid);

        Element sessionKey = doc.createElement("SessionKey");
        sessionKey.appendChild(doc.createTextNode(this.sessionKey));
        rootElement.appendChild(sessionKey);

        Element initVector = doc.createElement("InitVector");
        initVector.appendChild(doc.createTextNode(this.initVector));
        rootElement.appendChild(initVector);

        Element policyId = doc.createElement("PolicyID");
        policyId.appendChild(doc.createTextNode(this.policyId));
        rootElement.appendChild(policyId);

        Element timeStamp = doc.createElement("Timestamp");
        timeStamp.appendChild(doc.createTextNode(Long.toString(timestamp)));
        rootElement.appendChild(timeStamp);

        // Credentials are optional. Without them, the document carries only the device, session,
        // policy and timestamp fields plus any certificate.
        if (credentials != null)
        {
            Element userCredentials = doc.createElement("UserCredentials");

            Element userName = doc.createElement("Username");
            userName.appendChild(doc.createTextNode(credentials.getSecond()));
            userCredentials.appendChild(userName);

            // TextUtils.isEmpty treats both null and "" as empty, so no Domain element is written
            // for either.
            if (!TextUtils.isEmpty(credentials.getFirst()))
            {
                Element domain = doc.createElement("Domain");
                domain.appendChild(doc.createTextNode(credentials.getFirst()));
                userCredentials.appendChild(domain);
            }

            Element password = doc.createElement("Password");
            // A null password gives an empty Password element. Otherwise the password is
            // Base64-encoded, for example "pw" becomes "cHc=" followed by a newline because of the
            // DEFAULT flag.
            String pass = credentials.getThird() == null ? "" : Base64.encodeToString(credentials.getThird().getBytes(),
                    Base64.DEFAULT);
            password.appendChild(doc.createTextNode(pass));
            userCredentials.appendChild(password);

            rootElement.appendChild(userCredentials);
        }

        if (userCert != null)
        {
            Element serverCertificate = doc.createElement("Certificate");
            {
                Logger3.info(TAG, "Adding User cert to GARP xml");

                Element data = doc.createElement("Data");
                Element password = doc.createElement("Password");
                {
                    if (userCert != null)
                    {
                        Logger3.info(TAG, "User cert for GARP is not NULL");
                        data.appendChild(doc.createTextNode(userCert.getData()));
                        password.appendChild(doc.createTextNode(userCert.getPassword()));
                    }
                }

                serverCertificate.appendChild(data);
                serverCertificate.appendChild(password);
            }

            rootElement.appendChild(serverCertificate);
        }

        // Children appear in a fixed order: DeviceID, SessionKey, InitVector, PolicyID and
        // Timestamp, then UserCredentials and Certificate when present.
        doc.appendChild(rootElement);
        return serialize(doc);
    }

    /**
     * Uses a default identity Transformer to write the DOM into an in-memory string. If the
     * transform fails, the exception is logged and null is returned instead.
     */
    private static String serialize(Document doc)
    {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        String xmlString = null;
        try
        {
            Transformer transformer = transformerFactory
                    .newTransformer();

            StringWriter writer = new StringWriter();

            transformer.transform(new DOMSource(doc), new StreamResult(writer));

            xmlString = writer.getBuffer().toString();
        }
        catch (TransformerException e)
        {
            Logger3.error(TAG, e);
        }
        return xmlString;
    }

    /**
     * Takes effect only for buildEncryptedAuth calls made after it.
     */
    public void setUserCert(UserCert userCert)
    {
        this.userCert = userCert;
    }
}
