package unnamed;

import android.util.Base64;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import security.SecureRandomSource;

/**
 * Action requests parsed from an encrypted request file, keyed by request id.
 */
public class ActionRequestManifest extends XmlDocumentBase {

    private static final long serialVersionUID = -5291775551780049395L;
    private static final String TAG = DeviceUtils.getSimpleClassName(ActionRequestManifest.class);
    public String sourceId;
    public Map<String, ActionRequestData> requests;

    @Override
    public Element toXMLElement(Document parent) {

        return null;
    }

    /**
     * Parse the action request file and return instance of it.
     * 
     * @param reqFile the action request file
     * @param packageName id stored as the source of the parsed requests
     * @return the action request manifest, or null if parsing fails
     */
    public static ActionRequestManifest parseManifest(File reqFile, String packageName) {

        try {
            byte[] tempBytes = SecureRandomSource.getKeyBytes();
            // Base64.DEFAULT means the key text includes the line terminator that encoding
            // appends.
            String keyValue = Base64.encodeToString(tempBytes, Base64.DEFAULT);
            DecryptingInputStream2 inputStream = new DecryptingInputStream2(reqFile, true, keyValue);
            Element rootNode;
            try {
                rootNode = parseXML(inputStream).getDocumentElement();
            } finally {
                inputStream.close();
            }

            NodeList requestList = rootNode.getElementsByTagName("ActionReq");

            ActionRequestManifest response = new ActionRequestManifest();
            // Records the package name given by the caller as the source of these requests.
            response.sourceId = packageName;
            response.requests = new HashMap<String, ActionRequestData>();

            for (int i = 0; i < requestList.getLength(); i++) {
                Node requestNode = requestList.item(i);
                if (requestNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                ActionRequestData request = ActionRequestData.fromNode(requestNode);
                if (request != null
                        && (request.name.equals("AndroidSoftwareDistributionActionRequest")
                        || request.name.equals("DocumentDistributionActionRequest"))) {
                    // app/doc distribution requests are not added to the request map
                    Logger3.info(TAG, "details of app/doc in manifest , hence skipping populating the requestMap");
                } else if (request != null && DeviceUtils.isNotEmpty(request.requestId)) {
                    // A repeated request id replaces the earlier request.
                    response.requests.put(request.requestId, request);
                } else {
                    // Null requests and requests without an id are logged and skipped, and parsing
                    // continues.
                    Logger3.error(TAG, "Invalid request id of request");
                }
            }

            return response;

        } catch (Exception ex) {
            Logger3.error(TAG, ex, "Exception parsing Manifest");
        }
        // Unlike IdentityCertStore, any failure returns null rather than a partial result.
        return null;
    }
}
