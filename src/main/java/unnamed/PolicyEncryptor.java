package unnamed;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserCustomAttribute;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves user custom attribute placeholders in policy and configuration text. A placeholder is
 * an attribute key between percent signs, such as "%upn%", matched without case against the
 * lower case keys of the attribute map.
 */
public final class PolicyEncryptor {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%\\s]+)%");

    private PolicyEncryptor() {
    }

    /**
     * Returns text with every placeholder of a known attribute replaced by the attribute's value
     * (an attribute without a value gives ""). Unknown placeholders stay as they are; null text
     * or no attributes return text unchanged.
     */
    public static String resolvePlaceholders(String text, Map<String, MaaS360UserCustomAttribute> attributes) {
        if (text == null || attributes == null || attributes.isEmpty()) {
            return text;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            MaaS360UserCustomAttribute attribute = attributes.get(matcher.group(1).toLowerCase());
            String replacement = matcher.group();
            if (attribute != null) {
                replacement = attribute.getValue() == null ? "" : attribute.getValue();
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * The policy text as it is stored: its placeholders resolved with the given attributes (see
     * resolvePlaceholders).
     */
    public static String signPolicy(Map<String, MaaS360UserCustomAttribute> attributes, String policyXml) {
        return resolvePlaceholders(policyXml, attributes);
    }

    /**
     * True when text holds a placeholder of one of the known attributes.
     */
    public static boolean hasPlaceholders(String text, Map<String, MaaS360UserCustomAttribute> attributes) {
        if (text == null || attributes == null || attributes.isEmpty()) {
            return false;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        while (matcher.find()) {
            if (attributes.containsKey(matcher.group(1).toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The persona policy as it is stored: AES-encrypted (hex) with the given key, or as given when
     * there is no key.
     */
    public static String encrypt(String secretKey, String policyData) {
        if (secretKey == null || secretKey.length() == 0 || policyData == null) {
            return policyData;
        }
        try {
            return CryptoUtils3.encryptWithKey(policyData, secretKey);
        } catch (java.security.GeneralSecurityException e) {
            Logger3.error("PolicyEncryptor", e, "Persona policy could not be encrypted");
            return policyData;
        }
    }
}
