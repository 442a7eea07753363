/*
 * Parses Rule elements into rules keyed by numeric id. Each rule takes its id, desc and type
 * attributes and the text of a child code element. A type of exactly "function" marks the rule as
 * a callable function and records its functionName; any other type makes it a boolean validation
 * script. A rule without a usable id or without code is dropped.
 */
package com.zalrenex.maas360.android.control.lib.rulesengine;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.DeviceUtils;
import unnamed.XmlDocumentBase;
import unnamed.Logger3;

public class ValidationRule extends XmlDocumentBase {

	public static final String loggerName = DeviceUtils.getSimpleClassName(ValidationRule.class);

	public static final String RULES_TAG = "Rules";

	public static final String RULE_TAG = "Rule";

	public static final String RULE_ID_TAG = "id";

	public static final String RULE_TYPE = "type";

	public static final String RULE_TYPE_ATTRIB_DESC = "desc";

	public static final String FUNCTION_ATTR = "function";

	public static final String FUNCTION_NAME_ATTR = "functionName";

	public static final String CODE_TAG = "code";

	public String ruleDescription;

	public Long ruleId;

	public String code;

	public boolean isFunction;

	public String functionName;

	public ValidationRule(final String desc, final Long id, final String code) {
		this.ruleDescription = desc;
		this.ruleId = id;
		this.code = code;
	}

	@Override
	public Element toXMLElement(final Document document) {
		return null;
	}

	public static ValidationRule loadValidationRuleFromXML(final Element element) {
		ValidationRule validationRule = null;

		try {
			boolean isFunction = false;

			String functionName = "";

			String idVal = element.getAttribute(RULE_ID_TAG);
			// -1 marks a missing id, so an explicit id="-1" is dropped the same way.
			Long id = -1L;
			if (DeviceUtils.isNotEmpty(idVal)) {
				// A non-numeric id throws NumberFormatException, which is logged below, and the
				// method returns null.
				id = Long.valueOf(idVal);
			}
			String desc = element.getAttribute(RULE_TYPE_ATTRIB_DESC);
			String type = element.getAttribute(RULE_TYPE);

			// The match is case-sensitive, so "Function" is treated as a validation script.
			if (DeviceUtils.isNotEmpty(type) && type.equals(FUNCTION_ATTR)) {
				isFunction = true;
				functionName = element.getAttribute(FUNCTION_NAME_ATTR);
			}
			NodeList children = null;
			String code = "";
			if (id != -1) {
				children = element.getChildNodes();

				for (int i = 0; i < children.getLength(); i++) {
					Node node = children.item(i);
					// Only direct children are checked; if several code elements exist, the last
					// one wins.
					if (node.getNodeName().equals(CODE_TAG)) {
						code = node.getTextContent();
					}
				}
			}
			// A valid id with empty or missing code still yields null, so the rule is left out.
			if (DeviceUtils.isNotEmpty(code) && id != -1) {
				validationRule = new ValidationRule(desc, id, code);
				validationRule.isFunction = isFunction;
				validationRule.functionName = functionName;
			}
		} catch (Exception e) {
			Logger3.error(loggerName, e);
		}

		return validationRule;
	}

	public static Map<Long, ValidationRule> loadValidationRulesFromXML(final String xmlString) {

		Map<Long, ValidationRule> rules = new HashMap<Long, ValidationRule>();
		try {

			Document document = parseXML(xmlString);
            // Rule elements are matched at any depth and case-sensitively, so "rule" elements are
            // ignored.
            NodeList children = document.getElementsByTagName(RULE_TAG);

			for (int k = 0; k < children.getLength(); k++) {

				Node rule = children.item(k);

				if (rule.getNodeType() == Node.ELEMENT_NODE) {
					ValidationRule validationRule = loadValidationRuleFromXML((Element) rule);
					if (null != validationRule) {
						// A duplicate id replaces the earlier rule; the last one in document order
						// wins.
						rules.put(validationRule.ruleId, validationRule);
					}
				}
			}

		} catch (Exception e) {
			// A parse error is logged and the rules gathered so far are returned, so the result is
			// never null but may be empty.
			Logger3.error(loggerName, e);
		}

		return rules;

	}

}
