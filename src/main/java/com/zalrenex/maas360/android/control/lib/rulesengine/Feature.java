/*
 * Turns a features XML string into a map from feature name to its relevance rule, a string the
 * service later parses as a numeric rule id. Only parsing is used: getFeatureMapFromXML is the
 * sole entry point that fills the package-private name and relevance fields.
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

public class Feature extends XmlDocumentBase {

	public static final String loggerName = DeviceUtils.getSimpleClassName(Feature.class);

	public static final String FEATURES_TAG = "features";

	public static final String FEATURE_TAG = "feature";

	public static final String FEATURE_NAME_ATTR = "name";

	public static final String FEATURE_REL_RULE = "relevance_rule";

	String name;
	String relevance;

	@Override
	public Element toXMLElement(Document document) {
		return null;
	}

	public static Map<String, Feature> getFeatureMapFromXML(final String xmlString) {

		Map<String, Feature> featureMap = new HashMap<String, Feature>();

		try {
			Document document = parseXML(xmlString);
			// getElementsByTagName matches feature elements at any depth, so they are found
			// whether or not they sit under a features element.
			NodeList children = document.getElementsByTagName(FEATURE_TAG);
			for (int k = 0; k < children.getLength(); k++) {
				Node featureate = children.item(k);
				if (featureate.getNodeType() == Node.ELEMENT_NODE) {
					final Element elem = (Element) featureate;
					final String name = elem.getAttribute(FEATURE_NAME_ATTR);
					final String relevance = elem.getAttribute(FEATURE_REL_RULE);

					// DOM getAttribute returns an empty string for a missing attribute, so an
					// element lacking either the name or the relevance_rule attribute is skipped.
					if (DeviceUtils.isNotEmpty(name) && DeviceUtils.isNotEmpty(relevance)) {
						Feature feature = new Feature();
						feature.name = name;
						feature.relevance = relevance;

						// A repeated feature name replaces the earlier entry; the last one in
						// document order wins.
						featureMap.put(name, feature);
					}
				}
			}

		} catch (Exception e) {
			// A parse failure is logged and the features gathered so far are returned, so the
			// result is never null but may be empty.
			Logger3.error(loggerName, e);
		}

		return featureMap;
	}

}
