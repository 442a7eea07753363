/*
 * Turns a command type plus named string attributes into an XML request document, and turns the
 * XML reply from the VPN client service back into an F5Response. A caller sets commandType and the
 * attributes inherited from AttributeHolder, calls toXml, sends the string through the service,
 * then passes the reply text to parseResponse on the same request object. Both methods report
 * failures only through logging: toXml then returns null, and parseResponse returns whatever
 * fields it had filled before the failure.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class handles parsing the to and from XML files to perform F5 command and extract response.
 */
class F5CommandRequest extends AttributeHolder {

    private static final String TAG = DeviceUtils.getSimpleClassName(F5CommandRequest.class);

    /**
     * Picks the name attribute of the command element in toXml, so it must be set before toXml is
     * called; a null value yields a command element with no name.
     */
    public F5Command commandType;

    /**
     * XML request format:
     * <mdm>
     * <command name="AddConfiguration">
     * <arg name="name">CLIENTCON</arg>
     * <arg name="server">server address</arg>
     * </command>
     * </mdm>
     */
    public String toXml() {
        Logger3.debug(TAG, "Creating xml file");
        try {
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            // The request always has the shape mdm > command > arg elements, built as an in-memory
            // DOM and serialized at the end.
            Element rootElement = doc.createElement("mdm");
            doc.appendChild(rootElement);

            Element commandNameElement = doc.createElement("command");
            rootElement.appendChild(commandNameElement);

            // Set command name based on command type
            if (F5Command.addConfiguration.equals(commandType)) {
                // Only seven types have a mapping here; wipe, startVPN and getAPIVersion match no
                // branch and produce a command element without a name attribute.
                commandNameElement.setAttribute("name", "AddConfiguration");
            } else if (F5Command.removeConfiguration.equals(commandType)) {
                commandNameElement.setAttribute("name", "RemoveConfiguration");
            } else if (F5Command.listCertificates.equals(commandType)) {
                commandNameElement.setAttribute("name", "ListCertificates");
            } else if (F5Command.addCertificate.equals(commandType)) {
                commandNameElement.setAttribute("name", "AddCertificate");
            } else if (F5Command.listConfigurations.equals(commandType)) {
                commandNameElement.setAttribute("name", "ListConfigurations");
            } else if (F5Command.removeCertificate.equals(commandType)) {
                commandNameElement.setAttribute("name", "RemoveCertificate");
            } else if (F5Command.stopVPN.equals(commandType)) {
                commandNameElement.setAttribute("name", "StopVPN");
            }

            // List of attribute elements
            Element argElement = null;
            // Each attribute becomes one arg element, appended in the order the enumeration yields
            // keys, with the key as its name attribute and the value as text; for example
            // name=CLIENTCON gives <arg name="name">CLIENTCON</arg>.
            Enumeration<String> names = attributes.keys();

            //Loop through each attribute and create the arg tag for it
            while (names.hasMoreElements()) {
                String key = "";
                try {
                    key = names.nextElement();
                    String value = attributes.get(key);
                    argElement = doc.createElement("arg");
                    argElement.appendChild(doc.createTextNode(value));
                    argElement.setAttribute("name", key);
                    commandNameElement.appendChild(argElement);
                } catch (Exception e) {
                    // A failure on one attribute is logged and that arg is skipped, so the rest of
                    // the request is still built and returned.
                    Logger3.logException(TAG, e);
                }
            }

            try {
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                // A transformer made with no stylesheet copies the DOM as is, so the output is the
                // plain serialization of the document built above.
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(doc);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                StreamResult result = new StreamResult(baos);
                transformer.transform(source, result);
                // The serialized bytes are decoded with the platform default charset to give the
                // request string.
                return new String(baos.toByteArray());
            } catch (Exception e) {
                Logger3.logException(TAG, e);
            }
        } catch (ParserConfigurationException e) {
            Logger3.logException(TAG, e);
        }

        // Reached only when the builder or the serialization fails, after the error has been
        // logged.
        return null;
    }

    /**
     * Sample Response:
     * <mdm>
     * <result name="code">Successful</result>
     * <result name="errorMessage">noerror</result>
     * </mdm>
     *
     * @param response - Response directly from F5 client.
     */
    public F5Response parseResponse(String response) {
        // Fields stay unset unless a matching result element is found, which is why callers
        // compare code against "Successful" instead of assuming any field is present.
        F5Response f5Response = new F5Response();
        try {
            // A null response throws here and lands in the catch below, which returns this still
            // empty F5Response.
            InputStream docStream = new ByteArrayInputStream(response.getBytes("utf-8"));
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(new InputSource(docStream));
            doc.getDocumentElement().normalize();
            // Every result element anywhere in the document is visited, whatever its parent.
            NodeList resultNodes = doc.getElementsByTagName("result");

            for (int j = 0; j < resultNodes.getLength(); j++) {
                Element resultElement = (Element) resultNodes.item(j);
                // This if safeguards from null result nodes coming from F5 client.
                if (resultElement != null && resultElement.getFirstChild() != null) {
                    // The first child's text is read for every result; the certificates and
                    // configurations results ignore it and read nested elements instead.
                    String element = resultElement.getFirstChild().getNodeValue();
                    String resultElementName = resultElement.getAttribute("name");
                    // Recognized names are code, errorMessage, id, certificates and
                    // configurations; a result with any other name is skipped.
                    if ("code".equals(resultElementName)) {
                        f5Response.code = element;
                    } else if ("errorMessage".equals(resultElementName)) {
                        f5Response.errorMessage = element;
                    } else if ("id".equals(resultElementName)) {
                        f5Response.id = element;
                    } else if ("certificates".equals(resultElementName)) {
                        // Map each certificate name to its id
                        NodeList certs = doc.getElementsByTagName("certificate");
                        // Certificate elements are looked up across the whole document, not only
                        // under this result. A certificate is kept only when both its name and id
                        // params are non-empty, and a repeated name keeps the id seen last: two
                        // certificates named vpnca with ids 3 then 7 map vpnca to 7.
                        Map<String, String> certMap = new HashMap<String, String>();
                        for (int i = 0; i < certs.getLength(); i++) {
                            Element certElement = (Element) certs.item(i);
                            NodeList paramNodes = certElement.getElementsByTagName("param");
                            String certName = null;
                            String certId = null;
                            for (int k = 0; k < paramNodes.getLength(); k++) {
                                Element nameValueElement = (Element) paramNodes.item(k);
                                if (nameValueElement != null && nameValueElement.getFirstChild() != null) {
                                    element = nameValueElement.getFirstChild().getNodeValue();
                                    String name = nameValueElement.getAttribute("name");
                                    if ("name".equals(name)) {
                                        certName = element;
                                    }
                                    if ("id".equals(name)) {
                                        certId = element;
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(certName) && !TextUtils.isEmpty(certId)) {
                                certMap.put(certName, certId);
                            }
                        }
                        f5Response.certificateIds = certMap;
                    } else if ("configurations".equals(resultElementName)) {
                        // Configurations are also searched document-wide. Each becomes a
                        // NamedValue2 whose name is the profile and whose value is its
                        // ClientCertID.
                        NodeList configs = doc.getElementsByTagName("configuration");
                        List<NamedValue2> configurations = new ArrayList<NamedValue2>();
                        // One F5Response instance is shared as the constructor argument of every
                        // NamedValue2 in this list.
                        F5Response parentResponse = new F5Response();
                        for (int i = 0; i < configs.getLength(); i++) {
                            Element configElement = (Element) configs.item(i);
                            NodeList paramNodes = configElement.getElementsByTagName("param");
                            // Every configuration element adds an entry even when it has no
                            // params, in which case name and value stay as the NamedValue2
                            // constructor leaves them; params other than name and ClientCertID are
                            // ignored.
                            NamedValue2 configValue = new NamedValue2(parentResponse);
                            for (int k = 0; k < paramNodes.getLength(); k++) {
                                Element nameValueElement = (Element) paramNodes.item(k);
                                if (nameValueElement != null && nameValueElement.getFirstChild() != null) {
                                    element = nameValueElement.getFirstChild().getNodeValue();
                                    String name = nameValueElement.getAttribute("name");
                                    if ("name".equals(name)) {
                                        configValue.name = element;
                                    } else if ("ClientCertID".equals(name)) {
                                        configValue.value = element;
                                    }
                                }
                            }
                            configurations.add(configValue);
                        }
                        f5Response.configurationList = configurations;
                    }
                }
            }
        } catch (Exception e) {
            //If any exception or parsing of XML does not fix right or its unexpected, return what was parsed so far
            Logger3.warn(TAG, e, "Exception while parsing xml ");
        }
        // Returned in all cases, including after an exception, so the result is never null.
        return f5Response;
    }
}
