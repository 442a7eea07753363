package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.Action;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class to create result xml for given list of actions.
 */
public class ActionResultXmlBuilder {

	private static final String TAG = DeviceUtils
			.getSimpleClassName(ActionResultXmlBuilder.class);

	private List<Action> actions;

	/**
	 * Constructor
	 * 
	 * @param actions
	 *            the list of actions
	 */
	public ActionResultXmlBuilder(final List<Action> actions) {
		this.actions = actions;
	}

	/**
	 * This method builds the xml of action result from given list of actions
	 * 
	 * @return the xml of action result, or null if there are no actions
	 */
	public String buildResultsXml() {

		String xml = null;
		// actions must not be null; an empty list yields null rather than an empty ActionResults
		// document.
		int actionsSize = actions.size();

		// return if there are no actions
		if (actionsSize == 0) {
			return xml;
		}

		try {

			DocumentBuilder documentBuilder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();

			Document outDoc = documentBuilder.newDocument();

			// add root node ActionResults
			Element rootNode = outDoc.createElement("ActionResults");

			Element actionResultNode = null;

			String data = null;
			Element dataNode = null;
			NodeList subNodeList;
			// Each action becomes one ActionResult element carrying its ID, its type and a status
			// param holding getTarget().
			for (int i = 0; i < actionsSize; i++) {

				Action action = actions.get(i);
				actionResultNode = outDoc.createElement("ActionResult");

				actionResultNode.setAttribute("ID", action.getId());

				actionResultNode.setAttribute("type",
						String.valueOf(action.getType()));

				Element paramNode = outDoc.createElement("param");

				paramNode.setAttribute("name", "status");
				paramNode.setTextContent(action.getTarget());

				actionResultNode.appendChild(paramNode);

				data = action.getResult();

				// The action result data is present
				if ((data != null) && (data.length() > 0)) {
					Logger3.debug(TAG, "Action Data:", action.getResult());
					// The result string must be well-formed XML. Each child of its root must carry
					// a name attribute, and that child's text becomes the value of a param with
					// the same name.
					Node data1Node = parseXml(action.getResult());
					if (data1Node == null) {
						rootNode.appendChild(actionResultNode);
						continue;
					}
					subNodeList = data1Node.getChildNodes();
					dataNode = outDoc.createElement("data");
					for (int j = 0; j < subNodeList.getLength(); j++) {
						Node paramNode1 = subNodeList.item(j);
						if (paramNode1.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						paramNode = outDoc.createElement("param");
						paramNode.setAttribute("name", paramNode1
								.getAttributes().getNamedItem("name")
								.getTextContent());
						paramNode.appendChild(outDoc.createTextNode(paramNode1
								.getTextContent()));
						dataNode.appendChild(paramNode);

					}

					actionResultNode.appendChild(dataNode);
				}
				rootNode.appendChild(actionResultNode);
			}

			// The root is attached only after every ActionResult has been added, so the document
			// gets exactly one root element.
			outDoc.appendChild(rootNode);

			xml = XmlUtils.toString(outDoc);
			Logger3.debug(TAG, "Action Response xml :", xml);

		} catch (ParserConfigurationException e) {
			Logger3.error(TAG, e);
		}
		return xml;
	}

	/**
	 * This method parses the xml and returns its first child node
	 * 
	 * @param xml
	 *            the xml
	 * @return first child node, or null if parsing failed
	 */
	private Node parseXml(String xml) {

		Node node = null;
		// This factory is separate from the one that builds the output document, so the DOCTYPE
		// restriction applies only to parsing action data.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Reject DOCTYPE declarations so no external entities get resolved
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (ParserConfigurationException e) {
			// Feature not supported by this parser
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Do nothing
		}

		StringReader sr = new StringReader(xml);
		InputSource ip = new InputSource(sr);
		try {
			Document nodes = builder.parse(ip);
			NodeList nl = nodes.getChildNodes();
			if (nl != null) {
				// item(0) is the Document's first child, which is the root element when the data
				// begins with it.
				node = nl.item(0);
			}
		} catch (SAXException e1) {
			Logger3.error(TAG, e1);
		} catch (IOException e2) {
			// Do Nothing
		}
		return node;
	}
}
