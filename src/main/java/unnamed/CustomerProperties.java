/*
 * Parses an XML response string into a map from property name to text value. fromXml creates the
 * object, parses the text with the inherited parseXML, then fills the map from the first
 * "properties" element's "property" descendants. Each entry is keyed by the element's name
 * attribute.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomerProperties extends XmlDocumentBase {
    private static final long serialVersionUID = 7548430946733104878L;
    public static final String TAG = CustomerProperties.class.getSimpleName();

    private Map<String, String> propertyMap;

    /**
     * Returns the map itself, not a copy; it is null if parsing failed before the map was
     * assigned.
     */
    public Map<String, String> getPropertyMap() {
        return propertyMap;
    }

    @Override
    public Element toXMLElement(Document doc) {
        return null;
    }

    /**
     * Any exception is logged and swallowed. Because the instance is created before parsing, a
     * malformed string yields an object whose map is null rather than a null result.
     */
    public static CustomerProperties fromXml(String httpResponse) {

        CustomerProperties customerProperties = null;
        try {

            customerProperties = new CustomerProperties();

            Document doc = parseXML(httpResponse);

            customerProperties.propertyMap = parseProperties(doc, "properties");

        } catch (Exception e) {
            Logger3.error(TAG, e);
        }

        return customerProperties;
    }

    /**
     * Only the first element matching the tag argument is read, and getElementsByTagName also
     * finds "property" elements nested at any depth below it. A repeated name keeps the last
     * value. Only the first child's text is taken, so <property name="a">x</property> maps "a" to
     * "x" and an empty element maps to "".
     */
    private static Map<String, String> parseProperties(Document doc, String properties) {
        NodeList list = doc.getElementsByTagName(properties);
        Map<String, String> pMap = new HashMap<String, String>();

        // With no matching element the result is an empty map, never null.
        if (list.getLength() > 0) {
            Element propertiesNode = (Element) list.item(0);

            NodeList propertyList = propertiesNode.getElementsByTagName("property");

            for (int i = 0; i < propertyList.getLength(); i++) {
                Element propertyNode = (Element) propertyList.item(i);

                pMap.put(propertyNode.getAttribute("name"), propertyNode.hasChildNodes()
                        ? propertyNode.getFirstChild().getTextContent() : "");

            }
        }

        return pMap;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CustomerProperties [propertyMap=")
                .append(propertyMap).append("]");
        return builder.toString();
    }
}
