/*
 * Holds server policy settings as a map from policy name to ResponseParams, and reads string and
 * integer values from it. parsePolicyXml first tries to hex-decrypt the text, then parses it as
 * XML. It adds one entry per Policy element, keyed by that element's DefName attribute. A missing
 * policy reads as an empty string. The integer getters return a default or a fixed number when the
 * text is empty or not an integer.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PolicyConfig extends XmlDocumentBase {

	private static final long serialVersionUID = 8959169157677658025L;

	private static final String TAG = DeviceUtils.getSimpleClassName(PolicyConfig.class);

	/**
	 * Keyed by the DefName attribute. Adding a name that is already present replaces its params.
	 */
	private Map<String, ResponseParams> policies = new HashMap<String, ResponseParams>();

	@Override
	public Element toXMLElement(Document xmlDocument) {

		return null;
	}

	public void addPolicy(String name, ResponseParams params) {
		policies.put(name, params);
	}

	public String getPolicyValue(String policyName, String key) {
		ResponseParams params = policies.get(policyName);
		// Returns "" when the policy is unknown, and otherwise whatever ResponseParams.getParam
		// returns for the key.
		return params != null ? params.getParam(key) : "";
	}

	public int getIntSetting(String policyName, String key, int defaultValue) {
		return getIntPolicyValue(policyName, key, defaultValue);
	}

	/**
	 * For example, "42" gives 42, while "" or "abc" gives defaultValue, because the parse
	 * exception is swallowed.
	 */
	public int getIntPolicyValue(String policyName, String key, int defaultValue) {
		int policyValue = defaultValue;
		try {
			String val = getPolicyValue(policyName, key);
			if (!DeviceUtils.isNullOrEmpty(val)) {
				policyValue = Integer.valueOf(val);
			}
		} catch (Exception e) {
		}

		return policyValue;
	}

	public int parseIntPolicy(String policyName, String key) {
		// Returned unchanged when the value is empty or fails Integer.valueOf, for example "12x".
		int policyValue = -1111111111;
		try {
			String val = getPolicyValue(policyName, key);
			if (!DeviceUtils.isNullOrEmpty(val)) {
				policyValue = Integer.valueOf(val);
			}
		} catch (Exception e) {
		}

		return policyValue;
	}

	public static String decryptPolicyXml(String data) {
		Logger3.debug(TAG, "Checking if Document is encrypted. Trying to decrypt");
		try {
			// If decryptHex throws, the input is returned as it was, so plain XML passes straight
			// through.
			data = CryptoUtils3.decryptHex(data);
		} catch (Exception e) {
			Logger3.debug(TAG, e, "policy xml is not encrypted");
		}
		return data;
	}

	public static PolicyConfig parsePolicyXml(String policyXml) {
		PolicyConfig policy = new PolicyConfig();
		try {
			policyXml = decryptPolicyXml(policyXml);
			Document doc = XmlDocumentBase.parseXML(policyXml);
			NodeList nodes = doc.getElementsByTagName("Policy");
			// An exception on any node ends the loop, for example when DefName is missing and
			// getNamedItem returns null. Policies added before it are kept, and that partial
			// config is returned rather than null.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node currNode = nodes.item(i);
				policy.addPolicy(currNode.getAttributes().getNamedItem("DefName").getTextContent(),
						ResponseParams.fromNode(currNode));
			}
		} catch (Exception e) {
			Logger3.warn(TAG, e, "Unable to parse policy xml from server");
		}
		return policy;
	}


	public String getValue(String policyName, String key) {
		return getPolicyValue(policyName, key);
	}
}
