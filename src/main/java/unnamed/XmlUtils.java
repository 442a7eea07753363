package unnamed;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes DOM trees out as text.
 */
public final class XmlUtils {
    private static final String TAG = XmlUtils.class.getSimpleName();

    private XmlUtils() {
    }

    /**
     * Serializes the node (a whole document, or one element and its children) without an XML
     * declaration; returns null when it cannot be written.
     */
    public static String toString(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            Logger3.error(TAG, e, "Could not write XML");
            return null;
        }
    }
}
