package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.manifestmodels.ActionRequestFile;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A heartbeat (manifest sync) response: its Response header, read as a ResponseStatus, and the
 * ActionRequestFile elements that list the manifests to download, in document order.
 */
public class ActionRequestFiles {
    private static final String TAG = DeviceUtils.getSimpleClassName(ActionRequestFiles.class);

    private ResponseStatus header;
    private List<ActionRequestFile> files = new ArrayList<ActionRequestFile>();

    public ResponseStatus getHeader() {
        return header;
    }

    public List<ActionRequestFile> getFiles() {
        return files;
    }

    /**
     * Returns null when the response has no Response element or cannot be parsed.
     */
    public static ActionRequestFiles parse2(String responseData) {
        ActionRequestFiles result = null;
        try {
            Document doc = XmlDocumentBase.parseXML(responseData);
            ResponseStatus header = ResponseStatus.parseResponseDocument(doc);
            if (header != null) {
                result = new ActionRequestFiles();
                result.header = header;
                NodeList nodes = doc.getElementsByTagName("ActionRequestFile");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        result.files.add(ActionRequestFile.fromElement((Element) node));
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error parsing heartbeat response");
        }
        return result;
    }
}
