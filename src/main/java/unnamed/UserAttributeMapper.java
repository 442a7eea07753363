/*
 * Turns a map of placeholder names to values into custom user attributes. Only six placeholders
 * are recognised, case-insensitively: %upn%, %username%, %user%, %domain%, %email% and %deviceid%;
 * any other name is dropped. Each match becomes an attribute whose key and name are the
 * placeholder without its percent signs, whose value is the caller's string and whose type is
 * "STRING". The attributes map must not be null, since its keySet is read straight away.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserCustomAttribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Util used to build user attributes.
 */
public class UserAttributeMapper {

	/**
	 * Builds user attributes
	 * 
	 * @param attributes
	 *            attribute values keyed by placeholder name
	 * 
	 * @return the known attributes keyed by their lower case key
	 */

	public static Map<String, MaaS360UserCustomAttribute> buildUserAttributes(
			Map<String, String> attributes) {
		// Created fresh on each call, so input with no recognised placeholder yields an empty map.
		Map<String, MaaS360UserCustomAttribute> customAttributes = new HashMap<String, MaaS360UserCustomAttribute>();
		// Case variants such as "%UPN%" and "%upn%" both produce key "upn", so the one iterated
		// last wins.
		for (String attributeName : attributes.keySet()) {
			// TextUtils.isEmpty skips null or empty names before the case-insensitive comparison.
			if (!TextUtils.isEmpty(attributeName)
					&& "%upn%"
							.equalsIgnoreCase(attributeName)) {
				String key = "%upn%"
						.toLowerCase();
				// Drops the first and last character: "%upn%" has length 5, so substring(1, 4)
				// gives "upn".
				key = key.substring(1, key.length() - 1);
				// The value is passed through unchanged and may be null if the input maps this
				// name to null.
				MaaS360UserCustomAttribute userCustomAttribute = new MaaS360UserCustomAttribute(
						key, key,
						attributes
								.get(attributeName),
						"STRING");
				customAttributes.put(userCustomAttribute.getKey()
						.toLowerCase(), userCustomAttribute);

			} else if (!TextUtils.isEmpty(attributeName)
					&& "%username%"
							.equalsIgnoreCase(attributeName)) {
				String key = "%username%".toLowerCase();
				// "%username%" has length 10, so substring(1, 9) gives "username".
				key = key.substring(1, key.length() - 1);
				MaaS360UserCustomAttribute userCustomAttribute = new MaaS360UserCustomAttribute(
						key,
						key,
						attributes
								.get(attributeName),
						"STRING");
				customAttributes.put(userCustomAttribute.getKey()
						.toLowerCase(), userCustomAttribute);
			} else if (!TextUtils.isEmpty(attributeName)
					&& "%user%"
							.equalsIgnoreCase(attributeName)) {
				// The match is exact, so "%user%" never catches "%username%" despite the shared
				// prefix.
				String key = "%user%".toLowerCase();
				key = key.substring(1, key.length() - 1);
				MaaS360UserCustomAttribute userCustomAttribute = new MaaS360UserCustomAttribute(
						key, key,
						attributes.get(attributeName),
						"STRING");
				customAttributes.put(userCustomAttribute.getKey()
						.toLowerCase(), userCustomAttribute);
			} else if (!TextUtils.isEmpty(attributeName)
					&& "%domain%"
							.equalsIgnoreCase(attributeName)) {
				String key = "%domain%".toLowerCase();
				key = key.substring(1, key.length() - 1);
				MaaS360UserCustomAttribute userCustomAttribute = new MaaS360UserCustomAttribute(
						key, key,
						attributes.get(attributeName),
						"STRING");
				customAttributes.put(userCustomAttribute.getKey()
						.toLowerCase(), userCustomAttribute);
			} else if (!TextUtils.isEmpty(attributeName)
					&& "%email%"
							.equalsIgnoreCase(attributeName)) {
				String key = "%email%".toLowerCase();
				key = key.substring(1, key.length() - 1);
				MaaS360UserCustomAttribute userCustomAttribute = new MaaS360UserCustomAttribute(
						key, key, attributes.get(attributeName),
						"STRING");
				customAttributes.put(userCustomAttribute.getKey()
						.toLowerCase(), userCustomAttribute);
			} else if (!TextUtils.isEmpty(attributeName)
					&& "%deviceid%"
							.equalsIgnoreCase(attributeName)) {
				String key = "%deviceid%".toLowerCase();
				// "%deviceid%" has length 10, so substring(1, 9) gives "deviceid".
				key = key.substring(1, key.length() - 1);
				MaaS360UserCustomAttribute userCustomAttribute = new MaaS360UserCustomAttribute(
						key,
						key,
						attributes.get(attributeName),
						"STRING");
				customAttributes.put(userCustomAttribute.getKey()
						.toLowerCase(), userCustomAttribute);
			}
		}
		return customAttributes;
	}
}
