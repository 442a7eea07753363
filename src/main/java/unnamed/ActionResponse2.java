/*
 * Turns an XML action response into an ActionResponse2. The shared header (type, success flag,
 * params) is read by ResponseStatus.parseResponseString, and then each Action element in the
 * document becomes an Action object. Each action takes its type from an attribute. Its name, id,
 * priority and value come from the param elements of its first actionParameters descendant, and
 * its data from the first data descendant, kept as serialized XML text. Any exception during
 * parsing is logged and ends the walk, so callers must handle a null result or a null action list.
 */
package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.Action;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActionResponse2 extends ResponseStatus {
    private static final long serialVersionUID = -2087591063709110895L;
    private static final String TAG = DeviceUtils.getSimpleClassName(ActionResponse2.class);
    /**
     * Stays null unless parsing finishes without an exception, because setActions is the last step
     * of parseActionResponse.
     */
    List<Action> actions;

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public ActionResponse2(String type, boolean status) {
        super(type, status);
    }

    /**
     * Returns null when the XML cannot be parsed or has no Response element. The string is parsed
     * twice: once here for the Action walk and once inside parseResponseString for the header.
     */
    public static ActionResponse2 parseActionResponse(String responseString) {
        ActionResponse2 actionResponse = null;
        ResponseStatus response = null;
        try {
            Document doc = XmlDocumentBase.parseXML(responseString);

            response = ResponseStatus.parseResponseString(responseString);
            // parseResponseString logs its own failures and returns null, so a missing Response
            // element ends parsing here with a null result.
            if (response == null) {
                return actionResponse;
            }

            actionResponse = new ActionResponse2(response.getType(), response.isSuccess());
            actionResponse.setParams(response.getParams());

            List<Action> actions = new ArrayList<Action>();
            // Matches Action elements at any depth in document order, so the list order follows
            // the XML.
            NodeList nodes = doc.getElementsByTagName("Action");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node actionNode = nodes.item(i);

                if (actionNode.getNodeType() == Node.ELEMENT_NODE) {
                    Action action = new Action();
                    // Every parsed action starts with the fixed target EXECUTING, and nothing in
                    // the XML overrides it.
                    action.setTarget("EXECUTING");

                    Element elm = (Element) actionNode;

                    Node type = actionNode.getAttributes().getNamedItem("type");
                    if (type != null) {
                        String s = type.getTextContent();
                        if (!DeviceUtils.isNullOrEmpty(s)) {
                            // A non-numeric type throws NumberFormatException. The outer catch
                            // then returns the response with no action list, because setActions
                            // has not run yet.
                            action.setType(Integer.parseInt(s));
                        }
                    }

                    // Both lookups search all descendants of this Action, and only the first match
                    // of each is used below.
                    NodeList actionParams = elm.getElementsByTagName("actionParameters");
                    NodeList data = elm.getElementsByTagName("data");

                    Logger3.debug(TAG, "Actions Params Node length " + actionParams.getLength());
                    Logger3.debug(TAG, "Data Params Node length " + data.getLength());
                    if (actionParams.getLength() > 0) {
                        Node actionParamsNode = actionParams.item(0);
                        Logger3.debug(TAG, actionParamsNode.getNodeName());
                        if (actionParamsNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element actionElm = (Element) actionParamsNode;
                            Logger3.debug(TAG, actionElm.getNodeName());
                            String name, value;
                            NodeList paramNodes = actionElm.getElementsByTagName("param");
                            for (int j = 0; j < paramNodes.getLength(); j++) {
                                Node n = paramNodes.item(j);
                                // Reset for each param, so a param without a name attribute
                                // matches no branch and is skipped.
                                name = value = "";
                                NamedNodeMap nMap = n.getAttributes();
                                value = n.getTextContent();
                                if (nMap != null) {
                                    Node nameNode = nMap.getNamedItem("name");
                                    if (nameNode != null) {
                                        name = nameNode.getTextContent();
                                    }
                                }
                                // Unknown names are ignored, and a repeated name overwrites the
                                // earlier value; for example, two ID params leave the second id.
                                if (name.equals("ActionName")) {
                                    action.setName(value);
                                } else if (name.equals("ID")) {
                                    action.setId(value);
                                } else if (name.equals("Priority")) {
                                    // An empty Priority is skipped and priority stays unset. A
                                    // non-numeric one throws and aborts the whole parse.
                                    if (!DeviceUtils.isNullOrEmpty(value))
                                        action.setPriority(Integer.valueOf(value));
                                } else if (name.equals("Date")) {
                                    // The Date param is stored through setValue, not through a
                                    // dedicated date field.
                                    action.setValue(value);
                                }
                            }
                        }
                    }

                    if (data.getLength() > 0) {
                        Node dataNode = data.item(0);
                        if (dataNode.getNodeType() == Node.ELEMENT_NODE) {

                            StringWriter stringWriter;

                            // A default Transformer copies the node unchanged, so the string holds
                            // the data element with its own tags and children.
                            Transformer transformer = TransformerFactory
                                    .newInstance().newTransformer();
                            DOMSource source = new DOMSource(dataNode);

                            stringWriter = new StringWriter();
                            transformer.transform(source, new StreamResult(
                                    stringWriter));

                            action.setData(stringWriter.toString());
                        }
                    }
                    // Added even when it has no params or data, so each Action element yields one
                    // entry.
                    actions.add(action);
                }
            }

            actionResponse.setActions(actions);
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception in getActionResponseFromXML ");
        }

        return actionResponse;
    }

}
