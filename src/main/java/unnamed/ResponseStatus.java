/*
 * Holds the outcome of a server response read from XML: the Response element's Type and Status
 * attributes, an optional Params block, and ErrorCode and ErrorString elements whose Value
 * attribute carries the detail. parseResponseString turns text into a DOM and passes it to
 * parseResponseDocument. That method builds the object from the first Response element, then
 * attaches params and error fields. Each parse method logs exceptions instead of throwing them,
 * and returns whatever it has built, which may be null.
 */
package unnamed;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResponseStatus extends XmlDocumentBase {
    private static final long serialVersionUID = 2852486709039293361L;
    private static final String TAG = DeviceUtils
            .getSimpleClassName(ResponseStatus.class);

    public static final String RESPONSE_TAG = "Response";

    public static final String RESPONSE_TYPE = "Type";
    public static final String REQUEST_SUCCESS_STATUS = "RequestSuceeded";

    public static final String RESPONSE_STATUS = "Status";

    public static final String PARAMS_TAG = "Params";
    public static final String PARAM_TAG = "param";
    public static final String VALUE = "Value";

    public static final String ERROR_CODE = "ErrorCode";
    public static final String ERROR_STRING = "ErrorString";
    public static final String ERROR_DESCRIPTION = "ErrorDescription";

    public static final String ERRORCODE_TAG = "ErrorCode";
    public static final String ERRORSTRING_TAG = "ErrorString";

    String type;
    /**
     * Set from the Status attribute through Boolean.valueOf, so only "true" in any letter case
     * gives true.
     */
    boolean success;
    ResponseParams params;

    /**
     * Remains 0 when there is no ErrorCode element, no Value attribute, or a non-numeric value.
     */
    int errorCode;
    String errorString;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    /**
     * Params start null, so getParamMap returns null until setParams supplies a block.
     */
    public ResponseStatus(String type, boolean status) {
        super();
        this.type = type;
        this.success = status;
        this.params = null;
    }

    /**
     * Delegates to the attached params; null means the response had no Params element.
     */
    public Map<String, String> getParamMap() {
        if (params != null) {
            return params.getParams();
        } else {
            return null;
        }
    }

    public void setParams(ResponseParams params) {
        this.params = params;
    }

    public String getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public ResponseParams getParams() {
        return params;
    }

    @Override
    public Element toXMLElement(Document doc) {
        return null;
    }

    /**
     * Each lookup uses getElementsByTagName on the whole document, so Params, ErrorCode and
     * ErrorString are found anywhere, not only inside Response. Nothing is built unless a Response
     * element exists, and only the first one of each tag is used.
     */
    public static ResponseStatus parseResponseDocument(Document doc) {
        ResponseStatus response = null;
        try {
            NodeList nl = doc.getElementsByTagName(RESPONSE_TAG);

            Node _response = null;
            if (nl != null && nl.getLength() > 0) {
                _response = nl.item(0);

                // The node list variable is reused for each later lookup.
                nl = doc.getElementsByTagName(PARAMS_TAG);
                ResponseParams params = null;
                if (nl != null && nl.getLength() > 0) {
                    Node x = nl.item(0);
                    if (x != null) {
                        params = ResponseParams.fromNode(x);
                    }
                }

                NamedNodeMap attrs = _response.getAttributes();
                if (attrs != null) {
                    Node node = attrs.getNamedItem(RESPONSE_TYPE);
                    // A missing Type attribute gives "", and a missing Status attribute gives
                    // false.
                    String typeValue = "";
                    if (node != null)
                        typeValue = node.getTextContent();
                    Node statusNode = attrs.getNamedItem(RESPONSE_STATUS);
                    boolean status = false;
                    if (statusNode != null)
                        status = Boolean.valueOf(statusNode.getTextContent());
                    response = new ResponseStatus(typeValue, status);
                    response.setParams(params);
                }

                nl = doc.getElementsByTagName(ERRORCODE_TAG);
                if (nl != null) {
                    // item(0) on an empty list returns null, so this check also covers a document
                    // with no ErrorCode element.
                    Node x = nl.item(0);
                    if (x != null) {
                        NamedNodeMap map = x.getAttributes();
                        if (map != null) {
                            Node n = map.getNamedItem(VALUE);
                            if (n != null) {
                                // A non-numeric ErrorCode is logged and leaves errorCode at 0;
                                // ErrorString is still read.
                                try {
                                    // For example, Value="42" stores 42.
                                    response.setErrorCode(Integer.parseInt(n
                                            .getTextContent()));
                                } catch (NumberFormatException e) {
                                    Logger3.error(TAG, e);
                                }
                            }
                        }
                    }
                }

                nl = doc.getElementsByTagName(ERRORSTRING_TAG);
                if (nl != null) {
                    Node x = nl.item(0);
                    if (x != null) {
                        NamedNodeMap map = x.getAttributes();
                        if (map != null) {
                            Node n = map.getNamedItem(VALUE);
                            if (n != null) {
                                // The error text comes from the Value attribute, not from the
                                // element's own text.
                                response.setErrorString(n.getTextContent());
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
        return response;
    }

    /**
     * Parse the given response and extract the response status.
     *
     * @param data Response to be parsed.
     * @return the parsed response status, or null if it could not be parsed.
     */
    public static ResponseStatus parseResponseString(String data) {
        ResponseStatus response = null;
        try {
            // parseResponseDocument catches its own exceptions, so this handler mainly sees parse
            // failures, and those leave the result null.
            Document doc = XmlDocumentBase.parseXML(data);

            response = parseResponseDocument(doc);

        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception in getResponseStatusFromXML ");
        }

        return response;
    }
}
