/*
 * Serializes a set of string attributes, inherited from AttributeHolder, into a small XML
 * document. The root element's name, its type attribute and the container-state key are fixed
 * strings built once at class load by CharCodeDecoder.UTF8. Callers fill the attributes first, as
 * ContainerInfoCollector does with setAttribute, and then call toXmlString. toXmlString builds a
 * DOM with one child element per attribute and renders it to a String.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

class ContainerXmlBuilder extends AttributeHolder {

    private static final String TAG = DeviceUtils.getSimpleClassName(ContainerXmlBuilder.class);

    private static final String containerTypeValue;

    /**
     * Public so that callers such as ContainerInfoCollector can store the passcode state under the
     * same key that this builder later writes as an element name.
     */
    public static final String containerStateKey;

    public static final String rootElementName;

    static {
        containerTypeValue = CharCodeDecoder.UTF8(new Integer[] {new Integer(68), new Integer(101),
                new Integer(118), new Integer(105), new Integer(99), new Integer(101), new Integer(67), new Integer(111),
                new Integer(110), new Integer(116), new Integer(97), new Integer(105), new Integer(110), new Integer(101),
                new Integer(114), new Integer(73), new Integer(110), new Integer(102), new Integer(111)});
        containerStateKey = CharCodeDecoder.UTF8(new Integer[] {new Integer(112), new Integer(105), new Integer(110),
                new Integer(69), new Integer(110), new Integer(97), new Integer(98), new Integer(108), new Integer(101),
                new Integer(100)});
        rootElementName = CharCodeDecoder.UTF8(new Integer[] {new Integer(100), new Integer(101), new Integer(118),
                new Integer(105), new Integer(99), new Integer(101), new Integer(68), new Integer(97), new Integer(116),
                new Integer(97)});
    }

    public String getType() {
        return containerTypeValue;
    }

    /**
     * Returns null if no DOM builder can be configured or the transform fails, and otherwise the
     * whole serialized document. The root carries the type attribute and then one element per
     * attribute, holding its value as text. Children appear in the order the attributes
     * enumeration yields them, so callers should not rely on a fixed element order.
     */
    public String toXmlString() {

        String xmlRecord = null;
        Logger3.debug(TAG, "Creating xml file");
        try {
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element root = doc.createElement(rootElementName);
            root.setAttribute("type", getType());
            doc.appendChild(root);
            Enumeration<String> keys = attributes.keys();
            String key;
            String value;
            while (keys.hasMoreElements()) {

                try {
                    key = keys.nextElement();
                    value = attributes.get(key);
                    // An entry that throws is logged and left out, and the remaining entries are
                    // still written. For instance, a key that is not a legal XML element name
                    // makes createElement raise a DOMException.
                    Element element = doc.createElement(key);
                    Text text = doc.createTextNode(value);
                    element.appendChild(text);
                    root.appendChild(element);

                } catch (Exception e) {
                    Logger3.error(TAG, e);
                }

            }

            try {
                // Use a Transformer for output
                TransformerFactory tFactory = TransformerFactory.newInstance();
                Transformer transformer = tFactory.newTransformer();

                DOMSource source = new DOMSource(doc);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                StreamResult result = new StreamResult(bos);
                transformer.transform(source, result);
                // The bytes are turned back into text with the platform default charset.
                xmlRecord = new String(bos.toByteArray());

            } catch (Exception e) {
                Logger3.error(TAG, e);
                // xmlRecord is still null at this point, so a failed transform hands the caller
                // null.
                return xmlRecord;
            }

            try {
                // The full record reaches the log only with debug logging on. A logging failure is
                // caught, so it cannot discard a record that is already built.
                if (Logger3.isDebugEnabled()) {
                    Logger3.debug(TAG, "Data :", xmlRecord);
                }
            } catch (Exception e) {
                Logger3.error(TAG, e);
            }

        } catch (ParserConfigurationException e) {
            Logger3.error(TAG, e);
        }

        return xmlRecord;

    }
}
