/*
 * Gathers named device attributes and named string lists into two sorted maps, then writes them
 * out as one XML string under a single root element. Callers fill the report with put, putAll and
 * the four list setters in any order, then call build. Build leaves both maps unchanged, so it can
 * be called again after more puts. Within the root, every plain value element comes before every
 * list element.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The security and compliance attributes of the device, written as one XML document: each
 * attribute is an element under the root, and each list becomes a wrapper element with one child
 * per entry.
 */
public class ComplianceReport {

    private static final String TAG = ComplianceReport.class.getSimpleName();
    /**
     * The name of the single root element that wraps every attribute and list in the built
     * document.
     */
    private static final String ROOT = "securityCompliance";

    /**
     * These names are passed to put as keys and become element names as they stand. A name that is
     * not a valid XML name makes createElement throw during build, so build returns null.
     */
    public static final String ADB_ENABLED = "adbEnabled";
    public static final String ADDITIONAL_INFO = "additionalInfo";
    public static final String ADMIN_STATUS = "adminStatus";
    public static final String APP_NAME = "appName";
    public static final String AUTO_RESTORE = "autoRestore";
    public static final String AUTO_SYNC = "autoSync";
    public static final String BACKGROUND_DATA = "backgroundData";
    public static final String BACKUP_ENABLED = "backupEnabled";
    public static final String BLACKLISTED_APP_INSTALLED = "blacklistedAppInstalled";
    public static final String BLUETOOTH_ENABLED = "bluetoothEnabled";
    public static final String COMPLIANCE_STATE = "complianceState";
    public static final String DEVICE_ADMIN_SUPPORTED = "deviceAdminSupported";
    public static final String DEVICE_IDENTIFIER = "deviceIdentifier";
    public static final String DEVICE_MODE = "deviceMode";
    public static final String DEVICE_ROOTED = "deviceRooted";
    public static final String GPS_AVAILABLE = "gpsAvailable";
    public static final String KINDLE_FIRE_STATUS = "kindleFireStatus";
    public static final String MASTER_KEY_VULNERABILITY = "masterKeyVulnerability";
    public static final String MAX_FAILED_ATTEMPTS = "maxFailedAttempts";
    public static final String MAX_TIME_TO_LOCK = "maxTimeToLock";
    public static final String MOCK_LOCATION = "mockLocation";
    public static final String NETWORK_DETAILS = "networkDetails";
    public static final String NON_MARKET_APPS = "nonMarketApps";
    public static final String PASSCODE_COMPLIANCE = "passcodeCompliance";
    public static final String PASSCODE_EXPIRATION_DAYS = "passcodeExpirationDays";
    public static final String PASSCODE_EXPIRY_RANGE = "passcodeExpiryRange";
    public static final String PASSCODE_HISTORY = "passcodeHistory";
    public static final String PASSCODE_MIN_LENGTH = "passcodeMinLength";
    public static final String PASSCODE_MIN_SYMBOLS = "passcodeMinSymbols";
    public static final String PASSCODE_QUALITY = "passcodeQuality";
    public static final String POLICY_COMPLIANCE_SUMMARY = "policyComplianceSummary";
    public static final String POLICY_ERRORS = "policyErrors";
    public static final String POLICY_NAME = "policyName";
    public static final String POLICY_UPDATE_TIME = "policyUpdateTime";
    public static final String POLICY_VERSION = "policyVersion";
    public static final String POLICY_WARNINGS = "policyWarnings";
    public static final String REQUIRED_APP_MISSING = "requiredAppMissing";
    public static final String SECURITY_DETAILS = "securityDetails";
    public static final String SECURITY_FEATURE_ENABLED = "securityFeatureEnabled";
    public static final String SHOW_PASSWORD = "showPassword";
    public static final String SIGNATURE_FIELD = "signatureField";
    public static final String SIM_DETAILS = "simDetails";
    public static final String STAY_ON_WHILE_PLUGGED_IN = "stayOnWhilePluggedIn";
    public static final String TACTILE_FEEDBACK = "tactileFeedback";
    public static final String TALRATIA_CONFIG_UPDATE_STATUS = "talratiaConfigUpdateStatus";
    public static final String TALRATIA_LAST_ASSESSMENT_TIME = "talratiaLastAssessmentTime";
    public static final String TALRATIA_MALWARE_DETECTED = "talratiaMalwareDetected";
    public static final String TALRATIA_ONLY_MARKET_APPS = "talratiaOnlyMarketApps";
    public static final String TALRATIA_OS_VERSION_STATUS = "talratiaOsVersionStatus";
    public static final String TALRATIA_SUSPICIOUS_SYSTEM_CONFIG = "talratiaSuspiciousSystemConfig";
    public static final String TALRATIA_WIFI_SECURITY_LEVEL = "talratiaWifiSecurityLevel";
    public static final String THREAT_DETAILS = "threatDetails";
    public static final String TIMESTAMP_FIELD = "timestampField";
    public static final String VISIBLE_PATTERN = "visiblePattern";

    /**
     * Keys are kept in sorted string order, so elements come out alphabetically whatever the call
     * order. For example, putting deviceRooted and then adbEnabled writes adbEnabled first. A null
     * name throws a NullPointerException at put time rather than in build.
     */
    private final Map<String, String> values = new TreeMap<String, String>();
    /**
     * Each list is stored by reference, not copied, so later changes to the caller's list show up
     * in the next build.
     */
    private final Map<String, List<String>> lists = new TreeMap<String, List<String>>();

    /**
     * A null value is written as an empty element; putting a name again replaces its value.
     */
    public void put(String name, String value) {
        // Mapping null to "" keeps createTextNode from ever receiving a null value.
        values.put(name, value == null ? "" : value);
    }

    public void putAll(Map<String, String> entries) {
        // Every entry goes through put, so null values here also become empty elements. A null map
        // throws a NullPointerException.
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public void setDeviceAdmins(List<String> admins) {
        // A second call replaces the earlier list. A null list is accepted and written as an empty
        // wrapper element.
        lists.put("deviceAdmins", admins);
    }

    public void setNonComplianceReasons(List<String> reasons) {
        lists.put("nonComplianceReasons", reasons);
    }

    public void setFailedConfigurations(List<String> failures) {
        lists.put("failedConfigurations", failures);
    }

    public void setSuccessfulConfigurations(List<String> successes) {
        lists.put("successfulConfigurations", successes);
    }

    /**
     * Returns null when the document cannot be written.
     */
    public String build() {
        try {
            // Each call builds a fresh DOM document, which is why repeated builds do not duplicate
            // elements.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(ROOT);
            doc.appendChild(root);
            for (Map.Entry<String, String> entry : values.entrySet()) {
                Element element = doc.createElement(entry.getKey());
                element.appendChild(doc.createTextNode(entry.getValue()));
                root.appendChild(element);
            }
            // Lists are appended only after all plain values. Values and lists live in separate
            // maps, so a value and a list under the same name, such as put("deviceAdmins", ...)
            // plus setDeviceAdmins, produce two sibling elements with that name.
            for (Map.Entry<String, List<String>> entry : lists.entrySet()) {
                Element list = doc.createElement(entry.getKey());
                // A null list iterates as empty and gives an empty wrapper, for example
                // <deviceAdmins/>. A null entry gives an empty item element.
                for (String item : entry.getValue() != null ? entry.getValue() : new ArrayList<String>()) {
                    Element child = doc.createElement("item");
                    child.appendChild(doc.createTextNode(item == null ? "" : item));
                    list.appendChild(child);
                }
                root.appendChild(list);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The transformer has no output properties set, so its default settings decide the
            // serialized form.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            // The bytes are decoded as UTF-8, which assumes the transformer's default output
            // encoding is UTF-8.
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            // Any failure, whether parser setup, an invalid element name or the transform itself,
            // is logged and turned into null. Callers must therefore handle a null report.
            Logger3.error(TAG, e, "Unable to build the compliance report");
            return null;
        }
    }
}
