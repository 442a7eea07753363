/*
 * Collects Name/Value attribute pairs from the element children of one XML node into a string map,
 * as used for the Params section of a response.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResponseParams extends XmlDocumentBase {
    private static final long serialVersionUID = 8011969081798974371L;
    /**
     * Never null; putParam overwrites any earlier value for the same key.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public ResponseParams() {

    }

    public Map<String, String> getParams() {
        return params;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public String getParam(String key) {
        return params.get(key);
    }

    @Override
    public Element toXMLElement(Document doc) {
        return null;
    }

    public static ResponseParams fromNode(Node node) {
        ResponseParams params = new ResponseParams();
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            // Only element children have attributes, so whitespace text nodes give null here and
            // are skipped. Each element child must carry both Name and Value attributes; for
            // example, <param Name="a" Value="1"/> stores a=1.
            NamedNodeMap nMap = n.getAttributes();
            if (nMap != null) {
                Node nameNode = nMap.getNamedItem("Name");
                Node valueNode = nMap.getNamedItem("Value");

                params.putParam(nameNode.getTextContent(), valueNode
                        .getTextContent());
            }
        }

        return params;
    }

}
