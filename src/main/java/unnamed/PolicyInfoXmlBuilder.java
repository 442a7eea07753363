/*
 * Produces a policies XML string holding one policy entry filled from the container's device
 * state. When the profile data reports no policy info, it returns a fixed empty-policies string
 * instead. getPolicyInfoXml picks between the two, and buildPolicyInfoXml creates the DOM and asks
 * buildPolicyElement for the single child. formatTimestamp turns the parsed registration id into a
 * GMT date for the last-updated field. A parser-configuration failure or any failure during
 * serialization makes buildPolicyInfoXml return null.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates policy info xml data.
 */

public class PolicyInfoXmlBuilder {

    private static final String logTag = DeviceUtils.getSimpleClassName(PolicyInfoXmlBuilder.class);

    /**
     * Public element names for the children of each policy element, in the order
     * buildPolicyElement appends them.
     */
    public static final String policyIdElement = CharCodeDecoder.decode(new Integer[]{105, 100});
    public static final String policyNameElement = CharCodeDecoder.decode(new Integer[]{110, 97, 109, 101});
    public static final String policyVersionElement = CharCodeDecoder.decode(new Integer[]{118, 101, 114, 115, 105, 111, 110});
    public static final String policyTypeElement = CharCodeDecoder.decode(new Integer[]{116, 121, 112, 101});
    public static final String policyIsDefaultElement = CharCodeDecoder.decode(new Integer[]{105, 115, 68, 101, 102, 97, 117, 108, 116});
    public static final String policyLastUpdatedElement = CharCodeDecoder.decode(new Integer[]{108, 97, 115, 116, 85, 112, 100, 97, 116, 101, 100});
    public static final String policyElement = CharCodeDecoder.decode(new Integer[]{112, 111, 108, 105, 99, 121});
    public static final String policiesElement = CharCodeDecoder.decode(new Integer[]{112, 111, 108, 105, 99, 105, 101, 115});

    /**
     * Returned verbatim, without going through the DOM or the transformer.
     */
    public static final String emptyPoliciesXml = CharCodeDecoder.decode(new Integer[]{60, 112, 111, 108, 105, 99, 105, 101, 115, 62, 60, 47, 112, 111, 108, 105, 99, 105, 101, 115, 62});

    /**
     * Create policy info data, or an empty policies xml when the profile data has none.
     *
     * @return policy info data.
     */
    public String getPolicyInfoXml() {
        ControlApplication ctrlApp = ControlApplication.getInstance();
        MaasStore profileData = ctrlApp.getProfileProvider().getProfileData();
        // Only this profile-data flag decides whether a document is built; device state is not
        // consulted for that choice.
        if (profileData.isPolicyInfoAvailable()) {
            return buildPolicyInfoXml();
        }
        return emptyPoliciesXml;
    }

    /**
     * Every field is read from the DeviceState of ContainerContext. A null string field becomes
     * empty text, except the is-default field, which falls back to "1".
     */
    private Element buildPolicyElement(Document document) {
        Element policyElementValue = document.createElement(policyElement);

        // Add policy id
        DeviceState deviceState = ContainerContext.getInstance()
                .getStatusHandler();
        // The id element's text is the state's user name, or empty when it is null.
        String userName = deviceState.getUserName();
        final Element policyIdElementValue = document
                .createElement(policyIdElement);
        policyIdElementValue.appendChild(document
                .createTextNode(userName == null ? ""
                        : userName));
        policyElementValue.appendChild(policyIdElementValue);

        // Add policy name
        String deviceId = deviceState.getDeviceId();
        // The name element's text is the state's device id.
        final Element policyNameElementValue = document
                .createElement(policyNameElement);
        policyNameElementValue
                .appendChild(document.createTextNode(deviceId == null ? ""
                        : deviceId));
        policyElementValue.appendChild(policyNameElementValue);

        // Add policy version
        int status = deviceState.getPolicyVersion();
        final Element policyVersionElementValue = document
                .createElement(policyVersionElement);
        // The version is an int and is written in decimal, for example 3 gives "3", so it is never
        // empty.
        policyVersionElementValue.appendChild(document.createTextNode(Integer
                .toString(status)));
        policyElementValue.appendChild(policyVersionElementValue);

        // Add policy type
        String serverUrl = deviceState.getServerUrl();
        final Element policyTypeElementValue = document
                .createElement(policyTypeElement);
        // The type element's text is the state's server URL.
        policyTypeElementValue
                .appendChild(document.createTextNode(serverUrl == null ? ""
                        : serverUrl));
        policyElementValue.appendChild(policyTypeElementValue);

        // Add is default flag, '1' when not set
        String token = deviceState.getToken();
        final Element policyIsDefaultElementValue = document
                .createElement(policyIsDefaultElement);
        policyIsDefaultElementValue.appendChild(document
                .createTextNode(token == null ? "1" : token));
        policyElementValue.appendChild(policyIsDefaultElementValue);

        // Add last updated date
        String lastUpdated = formatTimestamp(Long.parseLong(deviceState
                .getRegistrationId()));
        // The registration id is parsed as milliseconds since the epoch and formatted in GMT, so
        // "0" becomes "1970-01-01 00:00:00".
        final Element policyLastUpdatedElementValue = document
                .createElement(policyLastUpdatedElement);
        policyLastUpdatedElementValue.appendChild(document
                .createTextNode(lastUpdated == null ? ""
                        : lastUpdated));
        policyElementValue.appendChild(policyLastUpdatedElementValue);

        return policyElementValue;
    }


    private String buildPolicyInfoXml() {
        try {
            // document builder factory
            final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            final DocumentBuilder docBuilder = docBuilderFactory
                    .newDocumentBuilder();
            final Document doc = docBuilder.newDocument();
            final Element policiesElementObj = doc
                    .createElement(policiesElement);
            // The type attribute value is a literal here, unlike the encoded element names.
            policiesElementObj.setAttribute("type", "POLICY_INFO");
            doc.appendChild(policiesElementObj);
            // policy element
            final Element policyElementObj = buildPolicyElement(doc);
            policiesElementObj.appendChild(policyElementObj);
            // The inner catch handles any serialization failure and logs it. Execution then falls
            // through to the final return null.
            try {
                // write the content into a string
                final TransformerFactory transformerFactory = TransformerFactory
                        .newInstance();
                final Transformer transformer = transformerFactory
                        .newTransformer();
                final DOMSource source = new DOMSource(doc);
                final ByteArrayOutputStream bout = new ByteArrayOutputStream();
                final StreamResult result = new StreamResult(bout);
                transformer.transform(source, result);
                // The bytes are converted with the platform default charset.
                return new String(bout.toByteArray());
            } catch (final Exception e) {
                Logger3.warn(logTag, e);
            }
        } catch (final ParserConfigurationException e) {
            Logger3.warn(logTag, e);
        }
        return null;
    }

    /**
     * transforms timestamp to format: yyyy-MM-dd HH:mm:ss
     *
     * @param timestamp -- long
     */
    private static String formatTimestamp(long timestamp) {
        // For example, 1000 milliseconds formats as "1970-01-01 00:00:01".
        return formatTimestampWithPattern(timestamp, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Formats the timestamp in GMT with the given pattern, or returns an empty string on failure.
     */
    private static String formatTimestampWithPattern(long timestamp,
                                                     String formatString) {
        // The empty string is the result whenever the formatter throws.
        String stringTimestamp = "";
        try {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    formatString);
            // The time zone is fixed to GMT, so the text does not depend on the device's zone.
            TimeZone timeZone = TimeZone.getTimeZone("GMT");
            simpleDateFormat.setTimeZone(timeZone);
            stringTimestamp = simpleDateFormat.format(new Timestamp(timestamp));
        } catch (Exception ex) {
            Logger3.warn(logTag, ex);
        }
        return stringTimestamp;
    }
}
