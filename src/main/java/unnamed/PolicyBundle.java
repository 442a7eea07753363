/*
 * Represents one parsed Policy element: its name, priority, out-of-compliance relevance,
 * device-settings flag, and Param children gathered as ConfigSettings. fromNode builds it from a
 * DOM node. It uses isKnownPolicy to decide which names get a "false" device-settings flag turned
 * into "true".
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PolicyBundle extends XmlDocumentBase {

    private static final long serialVersionUID = -743081594787780916L;
    private static final String LOG_TAG = DeviceUtils.getSimpleClassName(
            PolicyBundle.class);

    private int priority;
    private String name;

    private String oocRelevance;
    /**
     * Raw attribute text. DevicePolicies.getEnabledPolicyNames lists the bundle only when this is
     * exactly "true".
     */
    private String deviceSettings;
    /**
     * Package-private, so code in this package can read or replace it without the accessors.
     */
    ConfigSettings params;

    /**
     * Exact, case-sensitive match against twelve fixed names. A null name throws, though fromNode
     * always passes at least an empty string.
     */
    public static boolean isKnownPolicy(String name) {
        return name.equals("Exchange Active Sync") ||
                name.equals("Generic Email Policy") ||
                name.equals("Enterprise DLP policy") ||
                name.equals("VPN Profiles") ||
                name.equals("Proxy Policy") ||
                name.equals("Wifi Profile Policy") ||
                name.equals("APN Policy") ||
                name.equals("Bookmark Settings") ||
                name.equals("Wallpapers") ||
                name.equals("KNOX ActiveSync") ||
                name.equals("KNOX Setup Policy") || "Android Work Policy".equals(name);
    }

    public void setOocRelevance(String oocRelevance) {
        this.oocRelevance = oocRelevance;
    }

    public String getDeviceSettings() {
        return deviceSettings;
    }

    public void setDeviceSettings(String deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    public String getName() {
        return name;
    }

    public PolicyBundle(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public Element toXMLElement(Document doc) {
        return null;
    }

    public ConfigSettings getParams() {
        return params;
    }

    public void setParams(ConfigSettings params) {
        this.params = params;
    }

    /**
     * Returns null only for a null node. Missing attributes become empty strings, and a missing
     * priority becomes 1000.
     */
    public static PolicyBundle fromNode(Node err) {
        PolicyBundle desc = null;
        if (err != null) {
            Node nameAtt = err.getAttributes().getNamedItem("name");
            Node priorityAtt = err.getAttributes().getNamedItem("priority");
            Node oocAtt = err.getAttributes().getNamedItem("oocRelevance");
            Node deviceAtt = err.getAttributes().getNamedItem("deviceSettings");

            String name = nameAtt != null ? nameAtt.getTextContent() : "";
            // Integer.valueOf throws NumberFormatException for non-numeric text. The exception
            // reaches the caller and makes DevicePolicies.parseXml return null.
            int priority = (priorityAtt != null ? Integer.valueOf(priorityAtt.getTextContent()) : 1000);
            String oocRelevance = oocAtt != null ? oocAtt.getTextContent() : "";
            String deviceSettings = "";
            if (deviceAtt != null) {
                deviceSettings = deviceAtt.getTextContent();
                // Only the exact text false is flipped, and only for known names. Wallpapers with
                // false becomes true, while FALSE, or false under an unknown name, keeps its text.
                if (deviceSettings.equals("false") && (PolicyBundle.isKnownPolicy(name))) {
                    deviceSettings = "true";
                }

            }

            desc = new PolicyBundle(name, priority);
            desc.setDeviceSettings(deviceSettings);
            desc.setOocRelevance(oocRelevance);

            // Params come only from element nodes and take every Param descendant. For other node
            // types, params stays null.
            if (err.getNodeType() == Node.ELEMENT_NODE) {
                Element errEl = (Element) err;
                NodeList nl = errEl.getElementsByTagName("Param");
                if (nl != null) {
                    ConfigSettings params = ConfigSettings.fromNodes(nl);
                    desc.setParams(params);
                } else {
                    Logger3.info(LOG_TAG, "No params found for policy ", name);
                }
            }

        }
        return desc;
    }
}
