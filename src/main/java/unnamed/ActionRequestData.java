package unnamed;

import com.zalrenex.maas360.android.webservices.resources.v10.apps.Action;
import com.zalrenex.maas360.android.webservices.resources.v10.apps.ActionReq;
import com.zalrenex.maas360.android.webservices.resources.v10.apps.Param;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One action request as stored in the action_req tables: its attributes, its parameters and its
 * dynamic parameters (name to value).
 */
public class ActionRequestData {
    public String name;
    public String requestId;
    public String state;
    public String version;
    public String publishDate;
    public String expireDate;
    public String minCoreVersion;
    public Map<String, String> actionParams = new HashMap<>();
    public Map<String, String> dynamicParams = new HashMap<>();

    /**
     * Reads an ActionReq element: the attributes Name, ReqId, State, Version, PublishDate,
     * ExpireDate and minCoreVersion, every Param child (Name attribute, text value) into
     * actionParams and every DynamicParam child into dynamicParams.
     */
    public static ActionRequestData fromNode(Node node) {
        if (!(node instanceof Element)) {
            return null;
        }
        Element element = (Element) node;
        ActionRequestData data = new ActionRequestData();
        data.name = element.getAttribute("Name");
        data.requestId = element.getAttribute("ReqId");
        data.state = element.getAttribute("State");
        data.version = element.getAttribute("Version");
        data.publishDate = element.getAttribute("PublishDate");
        data.expireDate = element.getAttribute("ExpireDate");
        data.minCoreVersion = element.getAttribute("minCoreVersion");
        readParams(element.getElementsByTagName("Param"), data.actionParams);
        readParams(element.getElementsByTagName("DynamicParam"), data.dynamicParams);
        return data;
    }

    private static void readParams(NodeList params, Map<String, String> into) {
        for (int i = 0; i < params.getLength(); i++) {
            Element param = (Element) params.item(i);
            into.put(param.getAttribute("Name"), param.getTextContent().trim());
        }
    }

    /**
     * Takes the attributes of a request from the apps web service, and the Params of its action
     * (ACTFiles, Action, actionParameters) into actionParams; its name stands as the request id
     * when the request carries no other.
     */
    public static ActionRequestData fromActionRequest(ActionReq request) {
        ActionRequestData data = new ActionRequestData();
        data.name = request.getName();
        data.requestId = request.getName();
        data.state = request.getState();
        data.version = request.getVersion();
        data.publishDate = request.getPublishDate();
        data.expireDate = request.getExpireDate();
        data.minCoreVersion = request.getMinCoreVersion();
        Action action = request.getActFiles() == null ? null : request.getActFiles().getAction();
        if (action != null && action.getActionParameters() != null && action.getActionParameters().getParams() != null) {
            for (Param param : action.getActionParameters().getParams()) {
                data.actionParams.put(param.getName(), param.getValue());
            }
        }
        return data;
    }
}
