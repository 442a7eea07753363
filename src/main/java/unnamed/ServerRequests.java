/*
 * Builds what the device agent sends to its management servers. It resolves server addresses from
 * semicolon-separated preference values, falling back to a policy lookup when a value is empty. It
 * also assembles one parameter map per request type, keyed by the RP_ constants. Most builders
 * read identifiers such as CSN, security key and billing id from the account preference store.
 * Each builder catches and logs its own exceptions, so callers always receive a map, possibly
 * partly filled. Registration and deregistration embed an XML document from
 * buildPersonaRequestData, and toNameValuePairs turns any map into HTTP form pairs while masking
 * secrets in debug logs.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All members are static. Shared state lives in the preference store, device registry and data
 * policy reached through ControlApplication.getInstance(), so every method relies on that
 * singleton being initialised before it is called.
 */
public class ServerRequests {

    /**
     * Tag passed to every Logger3 call in this class.
     */
    private static final String logTag = DeviceUtils.getSimpleClassName(ServerRequests.class);

    public static final String REQUEST_TYPE = "RequestType";
    /**
     * Sent as RP_REQUEST_VERSION by every builder here. It is also the fallback agentCoreVersion
     * in the XML body when the package version name cannot be read.
     */
    public static final String REQUEST_VERSION = "1.0";
    public static final String HEADER_DOMAIN = "domain";
    public static final String HEADER_USER_AUTH_TYPE = "X-FBL-UserAuthType";

    /**
     * Standard Java Cryptography Architecture name for HMAC over SHA-1, as accepted by
     * Mac.getInstance.
     */
    public static final String HASH_ALGORITHM = "HmacSHA1";
    public static final String NEWLINE = "\n";
    /**
     * Sent as RP_MSID, and only by buildManifestSyncParams.
     */
    public static final String MSID = "3";
    public static final String PAYLOAD = "PAYLOAD";

    /**
     * Values placed under RP_REQUEST_TYPE; the server tells requests apart by this string alone,
     * so these literals must stay byte-for-byte stable.
     */
    public static final String MANIFEST_SYNCH_REQUEST = "MANIFEST_SYNCH_REQUEST";
    public static final String ACTIONS_SYNCH_REQUEST = "ACTIONS_SYNCH_REQUEST";

    public static final String NOTIFICATION_ID_SYNCH_REQUEST = "NOTIFICATION_ID_SYNCH_REQUEST";
    public static final String ACTIONS_RESPONSE_REQUEST = "ACTIONS_RESPONSE_REQUEST";
    public static final String ACTIONS_ACK_REQUEST = "ACTIONS_ACK_REQUEST";

    public static final String NOTIFICATION_TYPE_ADM = "ADM";
    /**
     * GCM and MQTT are the two values buildNotificationIdSyncParams chooses between when it fills
     * RP_NOTIFICATION_TYPE.
     */
    public static final String NOTIFICATION_TYPE_GCM = "GCM";
    public static final String NOTIFICATION_TYPE_MQTT = "MQTT";

    /**
     * A parameter key without the RP_ prefix. buildNotificationIdSyncParams adds it only for
     * device or profile owners, or when avenger is enabled.
     */
    public static final String ANDROID_WORK_DEVICE_ID = "androidWorkDeviceId";

    public static final String AD_AUTHENTICATE_REQUEST = "AD_AUTHENTICATE_REQUEST";
    public static final String AUTHENTICATE_REQUEST = "AUTHENTICATE_REQUEST";
    public static final String AUTHENTICATE_APPSTORE_REQUEST = "AUTHENTICATE_APPSTORE_REQUEST";

    public static final String GET_CSR_DETAILS = "GET_CERT_CSR_DETAILS";

    public static final String REGISTRATION_REQUEST = "REGISTRATION_REQUEST";
    public static final String DEREGISTRATION_REQUEST = "DEREGISTRATION_REQUEST";
    public static final String SAMSUNG_MOBILE_ENROLLMENT = "SAMSUNG_MOBILE_ENROLLMENT";
    /**
     * The two request types whose parameter maps carry the XML body built by
     * buildPersonaRequestData under RP_REQUEST_DATA.
     */
    public static final String PERSONA_REGISTRATION_REQUEST = "PERSONA.REGISTRATION_REQUEST";
    public static final String PERSONA_DEREGISTRATION_REQUEST = "PERSONA.DEREGISTRATION_REQUEST";

    public static final String MESSAGE_UPLOAD_REQUEST = "MESSAGE_UPLOAD_REQUEST";
    public static final String DEVICE_USAGE_REQUEST = "DEVICE_USAGE_REQUEST";
    public static final String DEVICE_AUTH_REQUEST = "DEVICE_AUTH_REQUEST";
    public static final String EULA_REQUEST = "EULA_REQUEST";
    public static final String USAGE_POLICY_REQUEST = "USAGE_POLICY_REQUEST";

    public static final String GET_AUTH_TYPE = "GET_AUTH_TYPE";
    public static final String ACTION_SIGN_IN = "ACTION_SIGN_IN";
    public static final String ACTION_SIGN_OUT = "ACTION_SIGN_OUT";

    public static final String DEVICE_CORE_REQUEST = "DEVICE_CORE_REQUEST";
    public static final String DEVICE_IDENTITY_REQUEST = "DEVICE_IDENTITY_REQUEST";

    /* Custom attribute request */
    public static final String SET_CUSTOM_ATTRIBUTE_REQUEST = "SET_CUSTOM_ATTRIBUTE_REQUEST";

    public static final String GET_DEVICE_CERT = "GET_DEVICE_CERT";

    public static final String GET_BRANDABLE_ITEMS = "GET_BRANDABLE_ITEMS";

    public static final String GET_CUSTOMER_CONTEXT = "ANDROID_CUST_CONTEXT_REQUEST";

    public static final String SET_EULA_INFO = "UPDATE_EULA_ACCEPTED_INFO";

    private static String authenticatePath = "/auth-apis/auth/1.0/authenticate";

    public static final String DEVICE = "DEVICE";
    public static final String USER = "USER";

    /**
     * REST path fragments that already carry their leading and trailing slashes, so callers can
     * concatenate them directly without adding separators.
     */
    public static final String CUSTOMER_PROPERTIES = "/getCustomerProperties/";
    public static final String DEVICES_API_VERSION = "/devices/1.0";
    public static final String SET_CUSTOM_ATTRIBUTE = "/setCustomAttributeValue/";

    /* Device Information */
    public static final String DEVICE_CORE_ATTRIBUTES = "/core/";
    public static final String DEVICE_IDENTITY_ATTRIBUTES = "/identity/";

    public static final String CELLULAR_DATA_USG_RESOURCE = "/cellularDataUsage/";
    /**
     * Compared case-insensitively against the subscriber-info PII preference in
     * buildPersonaRequestData; any other value, including empty, counts as no.
     */
    public static final String VALUE_YES = "Yes";
    public static final String VALUE_NO = "No";

    public static final String MDM = "mdm";
    public static final String NON_MDM = "non-mdm";

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Pattern matching the HTTP date format, fixed to a US locale so day and month names do not
     * follow the device language. SimpleDateFormat keeps mutable state, so concurrent use of this
     * shared instance needs external synchronization.
     */
    public static DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    static {
        // Without this the formatter would use the device's default zone, and the zzz field would
        // not print GMT.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Request Parameters
     */
    public static final String RP_REQUEST_TYPE = "RP_REQUEST_TYPE";
    public static final String RP_REQUEST_VERSION = "RP_REQUEST_VERSION";
    public static final String RP_HEARTBEAT_TIMESTAMP = "RP_HEARTBEAT_TIMESTAMP";
    public static final String RP_ACTION_TIMESTAMP = "RP_ACTION_TIMESTAMP";
    public static final String RP_NOTIFICATION_TYPE = "RP_NOTIFICATION_TYPE";
    public static final String RP_DEVICE_NOTIFICATION_ID = "RP_DEVICE_NOTIFICATION_ID";
    public static final String RP_DATA = "RP_DATA";
    public static final String RP_ENROL_MODE = "RP_ENROL_MODE";

    public static final String RP_CORP_ID = "RP_CORP_ID";
    public static final String RP_PLATFORM_ID = "RP_PLATFORM_ID";
    public static final String RP_PRIORITY = "RP_PRIORITY";

    public static final String RP_BILLING_ID = "RP_BILLING_ID";
    public static final String RP_CSN = "RP_CSN";
    public static final String RP_AGENT_SEC_STRING = "RP_AGENT_SEC_STRING";
    public static final String RP_AGENT_CORE_VERSION = "RP_AGENT_CORE_VERSION";
    public static final String RP_MDM_API_VERSION = "RP_MDM_API_VERSION";
    public static final String RP_AUTHTYPE = "RP_AUTH_TYPE";
    public static final String RP_DEVICE_NAME = "RP_DEVICE_NAME";
    public static final String RP_MODEL = "RP_MODEL";
    public static final String RP_HARDWARE_ID = "RP_HARDWARE_ID";
    public static final String RP_EMAIL_ADDRESS = "RP_EMAIL_ADDRESS";
    public static final String RP_IMEI = "RP_IMEI";
    public static final String RP_LICENSE_KEY = "RP_LICENSE_KEY";
    public static final String RP_ENROLLMENT_ID = "RP_ENROLLMENT_ID";
    public static final String RP_CERT_CSR = "RP_CERT_CSR";
    public static final String RP_SEC_KEY = "RP_SEC_KEY";
    public static final String RP_AGENT_CSN = "RP_AGENT_CSN";
    public static final String RP_AGENT_TYPE = "RP_AGENT_TYPE";
    public static final String RP_CREATE_ENROLLMENT = "RP_CREATE_ENROLLMENT";
    public static final String RP_REQUEST_DATA = "RP_REQUEST_DATA";
    public static final String RP_MSID = "RP_MSID";
    public static final String RP_LAST_USER = "RP_LAST_USER";
    public static final String RP_ACT_LIST = "RP_ACT_LIST";
    public static final String RP_DEVICE_DOMAIN = "RP_DEVICE_DOMAIN";
    public static final String RP_PASSWORD = "RP_PASSWORD";
    public static final String RP_PASSCODE = "RP_PASSCODE";
    public static final String RP_SHARED_SECRET = "RP_SHARED_SECRET";
    public static final String RP_MSG_CRC = "RP_MSG_CRC";
    public static final String RP_OWNERSHIP = "RP_OWNERSHIP";
    public static final String RP_MANUFACTURER = "RP_MANUFACTURER";
    public static final String RP_DEVICE_TYPE = "RP_DEVICE_TYPE";
    /**
     * Unlike every other parameter key here, its wire name is lowercase and lacks the RP_ prefix.
     */
    public static final String RP_LANG = "lang";
    public static final String RP_USERNAME = "RP_USERNAME";
    public static final String RP_BULK_ENROL_MODE = "RP_BULK_ENROL_MODE";
    public static final String RP_MSG_SIZE = "RP_MSG_SIZE";
    public static final String RP_COMPRESSED = "RP_COMPRESSED";
    public static final String RP_WMC = "RP_WMC";

    /**
     * Returns the first entry of a semicolon-separated preference value, or "" when the value is
     * empty or cannot be read. Most server getters build on this method.
     */
    public static String getFirstConfigValue(String datakey){
        String firstValue = "";
        try {
            String fullStr = ControlApplication.getInstance().getAccountService().getPreferenceStore().getString(datakey);
            // String.split drops trailing empty pieces but keeps leading ones. For example,
            // "alpha;beta" gives "alpha", ";beta" gives "", and "" gives a one-element array
            // holding "".
            String[] splits = fullStr.split(";");
            if(splits.length > 0){
                firstValue = splits[0];
            }
        } catch (Exception e) {
            // If the preference read yields null, split throws and the method lands here,
            // returning the initial "". Callers therefore never see null from this method.
            Logger3.logException(logTag, e);
        }
        return firstValue;
    }

    /**
     * Resolves a server address through the device registry's UPDATE_PLC policy under defaultKey,
     * paired with the root-id preference via DeviceUtils.lookupPairValue. Returns "" when the
     * policy value is empty or any step throws.
     */
    public static String getDecryptedServerUrl(String defaultKey) {
        String serverUrl = "";
        try {
            String maasRootServKey = "";
            final ControlApplication controlApplication = ControlApplication.getInstance();
            // defaultKey is handed to getPolicyValue as its second argument, so the same key name
            // names both the policy entry and the fallback used by getRegistrationServer,
            // getUploadServer and getAuthServer.
            String strEncryptServeUrl = controlApplication.getDeviceRegistry().
                    getConfig().getPolicyValue("UPDATE_PLC", defaultKey);

            maasRootServKey = controlApplication.getAccountService().getPreferenceStore().
                        getString("MaasRootId");

            Logger3.logDebug(logTag, new String[]{"MAAS ROOT ID ", maasRootServKey});
            // An empty policy value skips the lookup entirely, so the root id is only used when
            // there is something to pair it with.
            if (!"".equals(strEncryptServeUrl))
                serverUrl = DeviceUtils.lookupPairValue(strEncryptServeUrl, maasRootServKey);
            else
                serverUrl = "";
            Logger3.logDebug(logTag, new String[]{"Server URL ", serverUrl});
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }
        return serverUrl;
    }

    /**
     * Joins the first download server and relativePath with one "/" when the path is non-empty.
     * For example, "host" and "files/a" give "host/files/a". Leading or trailing slashes are not
     * trimmed, so a path starting with "/" yields a double slash.
     */
    public static String buildDownloadUrl(Application context,
                                          String relativePath) {

        String downloadServer = getDownloadServer();
        return DeviceUtils.isNotEmpty(relativePath) ? downloadServer + "/" + relativePath : downloadServer;
    }

    /**
     * A stored REGISTRATION_SERVER entry wins. Only when its first entry is null or empty does the
     * policy lookup run, under the same key name.
     */
    public static String getRegistrationServer(Application context) {
        String serverURL = getFirstConfigValue("REGISTRATION_SERVER");
        if (DeviceUtils.isNullOrEmpty(serverURL)) {
            serverURL = getDecryptedServerUrl("REGISTRATION_SERVER");
        }
        return serverURL;
    }

    /**
     * Same two-step resolution as getRegistrationServer, using the UPLOAD_SERVER key for both the
     * preference and the policy lookup.
     */
    public static String getUploadServer(Application context) {
        String serverURL = getFirstConfigValue("UPLOAD_SERVER");
        if (DeviceUtils.isNullOrEmpty(serverURL)) {
            serverURL = getDecryptedServerUrl("UPLOAD_SERVER");
        }
        return serverURL;
    }

    /** Where the Docs app uploads: the upload server (see getUploadServer). */
    public static String getDocsUploadServer(Application context) {
        return getUploadServer(context);
    }

    /**
     * First entry of DownloadServers only, with no policy fallback and no trimming;
     * getDownloadServerList returns every entry, trimmed.
     */
    public static String getDownloadServer() {
        return getFirstConfigValue("DownloadServers");
    }
    /**
     * Returns every non-blank DownloadServers entry, trimmed, in stored order. For example, " a ;
     * ;b" gives [a, b]. If the value cannot be split, the exception is logged and the list comes
     * back empty.
     */
    public static List<String> getDownloadServerList() {
        List<String> downloadServers = new ArrayList<>();
        String serverListString = ControlApplication.getInstance().getAccountService().getPreferenceStore().getString("DownloadServers");
        try {
            String[] serverList = serverListString.split(";");
            if (serverList != null) {
                for (String server: serverList) {
                    String formatServer = server.trim();
                    if (!TextUtils.isEmpty(formatServer)) {
                        downloadServers.add(formatServer);
                    }
                }
            }
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }
        return downloadServers;
    }


    /**
     * First entry of MDMServers with no fallback; the context argument does not affect the result.
     */
    public static String getMdmServer(Application context) {
        return getFirstConfigValue("MDMServers");
    }

    /** Where devices enroll: the MDM server (see getMdmServer). */
    public static String getWebEnrollmentServer() {
        return getMdmServer(ControlApplication.getInstance());
    }

    /**
     * Every MAAS_SERVERS entry, trimmed and without blank ones, as getDownloadServerList reads
     * DownloadServers.
     */
    public static List<String> getServers() {
        List<String> servers = new ArrayList<>();
        String serverListString = ControlApplication.getInstance().getAccountService().getPreferenceStore().getString("MAAS_SERVERS");
        // Unlike getDownloadServerList, this guards null explicitly rather than through a try
        // block, so a missing preference also yields an empty list.
        if (serverListString != null) {
            for (String server : serverListString.split(";")) {
                if (!TextUtils.isEmpty(server.trim())) {
                    servers.add(server.trim());
                }
            }
        }
        return servers;
    }

    /**
     * Tries the plural HeartbeatServers key first and the singular HeartbeatServer key only when
     * that comes back "". Calling equals here is sound because getFirstConfigValue never returns
     * null.
     */
    public static String getHeartbeatServer(Application context) {
        String serverURL = getFirstConfigValue("HeartbeatServers");
        if(serverURL.equals("")) {
            serverURL = getFirstConfigValue("HeartbeatServer");
        }
        return serverURL;

    }

    /**
     * Falls back to the policy lookup under the auth-services key when no AUTH_SERVER entry is
     * stored.
     */
    public static String getAuthServer() {
        String serverURL = getFirstConfigValue("AUTH_SERVER");

        if (!DeviceUtils.isNotEmpty(serverURL)) {
            final PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String maasRootId = prefs.getString("MaasRootId");

            // getDecryptedServerUrl reads the root-id preference itself, so the default "01" must
            // be written before that call. The write persists, so later lookups from any getter
            // reuse it.
            if(DeviceUtils.isNullOrEmpty(maasRootId)) {
                maasRootId = "01";
                prefs.putString("MaasRootId", maasRootId);
            }
            serverURL = getDecryptedServerUrl("ALL_MAAS_AUTH_SERVICES_SERVERS");
        }

        return serverURL;
    }

    /**
     * Same structure as buildRegistrationParams; only RP_REQUEST_TYPE differs. The XML body still
     * carries whatever RequestType value the preferences hold in its requestType element.
     */
    public static Map<String, String> buildDeregistrationParams() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put(RP_REQUEST_TYPE, PERSONA_DEREGISTRATION_REQUEST);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            String requestData = buildPersonaRequestData();
            // When buildPersonaRequestData returns null or "", RP_REQUEST_DATA is left out and
            // only type and version are sent. An exception thrown inside it is caught below with
            // the same effect.
            if (!DeviceUtils.isNullOrEmpty(requestData))
                params.put(RP_REQUEST_DATA, requestData);
            else
                Logger3.logError(logTag, "error while creating Persona registration Request data");
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }
        return params;
    }

    public static Map<String, String> buildRegistrationParams() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            // Registration and deregistration share one XML body; the server distinguishes them by
            // this request type value alone.
            params.put(RP_REQUEST_TYPE, PERSONA_REGISTRATION_REQUEST);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            String requestData = buildPersonaRequestData();
            if (!DeviceUtils.isNullOrEmpty(requestData))
                params.put(RP_REQUEST_DATA, requestData);
            else
                Logger3.logError(logTag, "error while creating Persona registration Request data");
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }
        return params;
    }

    /**
     * Element and attribute names of the XML request body. They are wire names, so renaming any of
     * them changes what the server receives.
     */
    public static final String PERSONA_REQUEST = "Request";
    public static final String PERSONA_VERSION = "version";
    public static final String PERSONA_DEVICE_CONTEXT = "deviceContext";
    public static final String PERSONA_CSN = "csn";
    public static final String PERSONA_WIFIMAC = "wifiMac";
    public static final String PERSONA_ANDROID_ID = "androidId";
    public static final String PERSONA_DEVICE_TYPE = "deviceType";
    public static final String PERSONA_MANUFACTURER = "manufacturer";
    public static final String PERSONA_MODEL = "model";
    public static final String PERSONA_IMEI = "imei";
    public static final String PERSONA_DOMAIN = "domain";
    public static final String PERSONA_LICENSE_KEY = "licenseKey";
    public static final String PERSONA_DEVICE_NAME = "deviceName";
    public static final String PERSONA_ACCESS_KEY = "accessKey";
    public static final String PERSONA_OS_API_VERSION = "apiVersion";

    public static final String PERSONA_AGENT_TYPE = "agentType";
    public static final String PERSONA_ENROLLMENT_ID = "enrollmentId";
    public static final String PERSONA_REQUEST_TYPE = "requestType";
    public static final String PERSONA_AGENT_CORE_VERSION = "agentCoreVersion";
    public static final String PERSONA_ANDROID_WORK = "androidWorkTypeConfigured";

    public static final String PERSONA_USER_CONTEXT = "userContext";
    public static final String PERSONA_USER_NAME = "userName";
    public static final String PERSONA_EMAIL_ADDRESS = "emailAddress";

    public static final String PERSONA_AGENT_SECURITY_KEY = "agentSecKey";
    public static final String PERSONA_BILLING_ID = "billingId";
    public static final String PERSONA_PLATFORM_ID = "platformId";

    /**
     * Gathers device, agent and user facts, then writes them as a "Request" XML document (version
     * 2.0) with billingId, platformId, agentSecKey, a deviceContext and a userContext, and
     * serialises it. Returns null if building or serialising fails. Besides
     * ParserConfigurationException, any exception thrown while gathering values escapes to the
     * caller. It writes the DeviceName preference as a side effect.
     */
    private static String buildPersonaRequestData() {
        String requestData = null;

        try {

            final PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String billingId = pref.getString("BILLING_ID");
            String securityKey = pref.getString("SecurityKey");
            String csn = pref.getString("CSN");
            NetworkInfoCollector networkChecker = new NetworkInfoCollector();
            String wifiMacAddress = networkChecker.getWifiMacAddress();
            // The collector reports "N/A" when no address is available; it is sent as an empty
            // wifiMac element instead.
            if(wifiMacAddress.equals("N/A"))
                wifiMacAddress="";
            String imei = "";
            // The IMEI is read only when ENABLE_PII_FOR_SUBSCRIBER_INFO is not "Yes" in any letter
            // case. Otherwise the imei element below is still emitted, but empty.
            if(!VALUE_YES.equalsIgnoreCase(pref.getString("ENABLE_PII_FOR_SUBSCRIBER_INFO"))){
                DeviceInfo hwInfoCollector = new DeviceInfo(ControlApplication.getInstance());
                imei = hwInfoCollector.getImei();
            }

            String licenseKey = pref.getString("LicenseKey");
            String androidId = DeviceUtils.getDeviceId();
            String enrollmentId = pref.getString("EnrollmentID");
            String requestType = pref.getString("RequestType");
            String customAttr = pref.getString("DEV_CUSTOM_ATTR_VALUES");
            // Default used when there is no PackageManager or the package lookup throws.
            String agentCoreVersion = REQUEST_VERSION;

            PackageManager pm = ControlApplication.getInstance().getPackageManager();
            if (pm != null) {
                try {
                    // The agent's own installed versionName; flag 0 asks for no extra package
                    // details.
                    agentCoreVersion = pm.getPackageInfo(ControlApplication.getInstance().
                            getPackageName(), 0).versionName;
                } catch (Exception e1) {
                    Logger3.logException(logTag, e1);
                }
            }


            String domain = "";
            String userName = "";
            String userEmail = "";

            // The data policy decides where the user identity comes from. When it is not ready,
            // the same preference-based values are used as for the shared case.
            ResultHandler resultHandler = ControlApplication.getInstance().getDataPolicy();

            if (resultHandler.isReady()) {
                String serverUrl = resultHandler.getServerUrl();
                // Any ready policy except the "Corporate Shared" server value supplies name, corp
                // id and email. For example, a ready policy reporting "Corporate Shared" falls
                // through to the DeviceUtils user and the Domain and EmailAddress preferences.
                if (!serverUrl.equals("Corporate Shared")) {
                    userName = resultHandler.getUserName();
                    domain = resultHandler.getCorpId();
                    // The emailAddress element is filled from the handler's device CSN in this
                    // branch.
                    userEmail = resultHandler.getDeviceCsn();
                }else {
                    userName = DeviceUtils.getUsernameOrEmpty();
                    domain = pref.getString("Domain");
                    userEmail = pref.getString("EmailAddress");
                }
            } else {
                userName = DeviceUtils.getUsernameOrEmpty();
                domain = pref.getString("Domain");
                userEmail = pref.getString("EmailAddress");

            }
            String model = DeviceInfo.getModel();
            // For example, display name "Pixel" with model "X1" gives "Pixel-X1".
            String deviceName = DeviceUtils.getDisplayName() + "-" + model;
            // Stored before the XML is built; buildMessageUploadParams reads DeviceName back, so
            // registration must run first for upload requests to carry this value.
            pref.putString("DeviceName", deviceName);
            // May be null; the androidWorkTypeConfigured element is added only when this value is
            // non-empty.
            String androidWorkType = buildAndroidWorkType();
            //building request
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            // root elements
            Document document = documentBuilder.newDocument();

            // Persona request root
            Element requestElement = document.createElement(PERSONA_REQUEST);
            document.appendChild(requestElement);

            // The root carries version 2.0, while deviceContext and userContext each carry their
            // own version "1" attribute.
            Attr attr = document.createAttribute(PERSONA_VERSION);
            attr.setValue("2.0");
            requestElement.setAttributeNode(attr);

            // Agent billing
            Element billingIdElement = document.createElement(PERSONA_BILLING_ID);
            billingIdElement.appendChild(document.createTextNode(billingId));
            requestElement.appendChild(billingIdElement);

            // platformId
            Element platformIdElement = document.createElement(PERSONA_PLATFORM_ID);
            // Same fixed platform id literal that the map builders send as RP_PLATFORM_ID.
            platformIdElement.appendChild(document.createTextNode("5"));
            requestElement.appendChild(platformIdElement);

            // Agent security key
            Element agentSecurityKeyElement = document.createElement(PERSONA_AGENT_SECURITY_KEY);
            // Same fixed literal the map builders send as RP_AGENT_SEC_STRING.
            agentSecurityKeyElement.appendChild(document.createTextNode("YOUR_AGENT_SECURITY_KEY"));
            requestElement.appendChild(agentSecurityKeyElement);

            // device context
            Element devContextElement = document.createElement(PERSONA_DEVICE_CONTEXT);
            requestElement.appendChild(devContextElement);

            attr = document.createAttribute(PERSONA_VERSION);
            attr.setValue("1");
            devContextElement.setAttributeNode(attr);

            // CSN
            Element csnElement = document.createElement(PERSONA_CSN);
            csnElement.appendChild(document.createTextNode(csn));
            devContextElement.appendChild(csnElement);
            // WifiMac
            Element wifimacElement = document.createElement(PERSONA_WIFIMAC);
            wifimacElement.appendChild(document.createTextNode(wifiMacAddress));
            devContextElement.appendChild(wifimacElement);

            // Optional element: omitted entirely when the device id is empty, unlike wifiMac,
            // which is always present even when empty.
            if (DeviceUtils.isNotEmpty(androidId)) {
                Element androidIdElement = document.createElement(PERSONA_ANDROID_ID);
                androidIdElement.appendChild(document.createTextNode(androidId));
                devContextElement.appendChild(androidIdElement);
            }

            // Device type
            Element deviceTypeElement = document.createElement(PERSONA_DEVICE_TYPE);
            // Fixed value, not read from the device.
            deviceTypeElement.appendChild(document.createTextNode("Smartphone"));
            devContextElement.appendChild(deviceTypeElement);

            // model
            Element modelElement = document.createElement(PERSONA_MODEL);
            modelElement.appendChild(document.createTextNode(model));
            devContextElement.appendChild(modelElement);

            // Manufacturer
            Element manufaturerElement = document.createElement(PERSONA_MANUFACTURER);
            manufaturerElement.appendChild(document.createTextNode(DeviceInfo.getManufacturer()));
            devContextElement.appendChild(manufaturerElement);

            // IMEI
            Element imeiElement = document.createElement(PERSONA_IMEI);
            imeiElement.appendChild(document.createTextNode(imei));
            devContextElement.appendChild(imeiElement);

            // Domain appears twice, once in deviceContext and once in userContext, both from the
            // same variable.
            Element domainElement = document.createElement(PERSONA_DOMAIN);
            domainElement.appendChild(document.createTextNode(domain));
            devContextElement.appendChild(domainElement);


            // License Key
            Element licenseKeyElement = document.createElement(PERSONA_LICENSE_KEY);
            licenseKeyElement.appendChild(document.createTextNode(licenseKey));
            devContextElement.appendChild(licenseKeyElement);

            // device name
            Element deviceNameElement = document.createElement(PERSONA_DEVICE_NAME);
            deviceNameElement.appendChild(document.createTextNode(deviceName));
            devContextElement.appendChild(deviceNameElement);

            // securityKey
            if (DeviceUtils.isNotEmpty(securityKey)) {
                Element securityKeyElement = document.createElement(PERSONA_ACCESS_KEY);
                securityKeyElement.appendChild(document.createTextNode(securityKey));
                devContextElement.appendChild(securityKeyElement);
            }


            // agent type
            Element agentTypeElement = document.createElement(PERSONA_AGENT_TYPE);
            // Fixed agent type literal.
            agentTypeElement.appendChild(document.createTextNode("maas360"));
            devContextElement.appendChild(agentTypeElement);

            // OS API Version
            Element apiVersionElement = document.createElement(PERSONA_OS_API_VERSION);
            // The OS SDK level, the same value the map builders send as RP_MDM_API_VERSION.
            apiVersionElement.appendChild(document.createTextNode(DeviceInfo.getSdkVersion()));
            devContextElement.appendChild(apiVersionElement);


            // Enrollment id
            Element enrollmentIdElement = document.createElement(PERSONA_ENROLLMENT_ID);
            enrollmentIdElement.appendChild(document.createTextNode(enrollmentId));
            devContextElement.appendChild(enrollmentIdElement);

            // requestType
            Element requestTypeElement = document.createElement(PERSONA_REQUEST_TYPE);
            requestTypeElement.appendChild(document.createTextNode(requestType));
            devContextElement.appendChild(requestTypeElement);

            // agentCoreVersion
            Element agentCoreVersionElement = document.createElement(PERSONA_AGENT_CORE_VERSION);
            agentCoreVersionElement.appendChild(document.createTextNode(agentCoreVersion));
            devContextElement.appendChild(agentCoreVersionElement);

            //android work type
            if(!TextUtils.isEmpty(androidWorkType)) {
                Element androidWorkTypeElement = document.createElement(PERSONA_ANDROID_WORK);
                androidWorkTypeElement.appendChild(document.createTextNode(androidWorkType));
                devContextElement.appendChild(androidWorkTypeElement);
            }

            // customAttr
            if( customAttr != null && !TextUtils.isEmpty(customAttr)) {
                Element custAttrTypeElement = document.createElement("DEV_CUSTOM_ATTR_VALUES");
                custAttrTypeElement.appendChild(document.createTextNode(customAttr));
                devContextElement.appendChild(custAttrTypeElement);
            }


            // userContext
            Element userContextElement = document.createElement(PERSONA_USER_CONTEXT);
            // userContext is a sibling of deviceContext under the root and holds the identity
            // chosen from the data policy above.
            requestElement.appendChild(userContextElement);

            attr = document.createAttribute(PERSONA_VERSION);
            attr.setValue("1");
            userContextElement.setAttributeNode(attr);

            // userName
            Element userNameElement = document.createElement(PERSONA_USER_NAME);
            userNameElement.appendChild(document.createTextNode(userName));
            userContextElement.appendChild(userNameElement);

            // emailAddress
            Element emailAddressElement = document.createElement(PERSONA_EMAIL_ADDRESS);
            emailAddressElement.appendChild(document.createTextNode(userEmail));
            userContextElement.appendChild(emailAddressElement);

            // domain
            Element domainElem = document.createElement(PERSONA_DOMAIN);
            domainElem.appendChild(document.createTextNode(domain));
            userContextElement.appendChild(domainElem);

            // An identity Transformer copies the DOM tree unchanged into an in-memory byte stream.
            try {
                final DOMSource domSource = new DOMSource(document);
                final TransformerFactory transformerFactory = TransformerFactory.newInstance();
                final Transformer transformer = transformerFactory.newTransformer();
                final ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                final StreamResult xmlStream = new StreamResult(byteOutputStream);
                transformer.transform(domSource, xmlStream);
                // The bytes are decoded with the platform default charset; if that differs from
                // the transformer's output encoding, non-ASCII values could change.
                requestData = new String(byteOutputStream.toByteArray());

                // Guarded so the full XML, which includes the security key and IMEI, reaches the
                // log only in debug builds of the logger.
                if(Logger3.isDebugEnabled()){
                    Logger3.logDebug(logTag, new String[]{requestData});
                }

            } catch (TransformerConfigurationException e) {
                Logger3.logException(logTag, e);
            } catch (Exception e) {
                Logger3.logException(logTag, e);
            }
        } catch (ParserConfigurationException e) {
            Logger3.logException(logTag, e);
        }

        return requestData;
    }
    /**
     * Determines the Android work management type configured for the device.
     * @return the management type name, or null when none applies.
     */
    private static String buildAndroidWorkType() {
        String androidWorkType = null;
        final DeviceSettings deviceSettings = ControlApplication.getInstance().getDeviceSettings();
        // While enrollment is pending, ownership decides the type. Device owner is checked first,
        // so a device reporting both gets WORK_NATIVE_DEVICE. Neither gives null, and the WORK_APP
        // branch is never reached.
        if(EnrollmentHelper.isEnrollmentPending()){
            if(DeviceUtils.isDeviceOwner()){
                androidWorkType = ManagementType.WORK_NATIVE_DEVICE.name();
            } else if(DeviceUtils.isProfileOwner()){
                androidWorkType = ManagementType.WORK_NATIVE_PROFILE.name();
            }
        } else if(EnrollmentHelper.isAppSetupDone() && deviceSettings.isAvengerEnabled()){
            androidWorkType = ManagementType.WORK_APP.name();
        }
        return androidWorkType;
    }


    /**
     * Converts each map entry into a BasicNameValuePair for form posting. Pair order follows
     * HashMap iteration, not the order the builders inserted keys. Null values are passed through
     * unchanged.
     */
    public static List<NameValuePair> toNameValuePairs(Map<String, String> params) {
        List<NameValuePair> lParams = new ArrayList<NameValuePair>();
        for (String key : params.keySet()) {
            if(Logger3.isDebugEnabled()){
                String value = null;
                // Only the log line is masked, for RP_PASSWORD, RP_IMEI, RP_SEC_KEY,
                // RP_SHARED_SECRET and RP_PASSCODE; any other key is logged with its real value.
                if(key.equals(RP_PASSWORD)){
                    value = " ********";
                    Logger3.logDebug(logTag, new String[]{key, value});
                } else if(key.equals(RP_IMEI)){
                    value = " ********";
                    Logger3.logDebug(logTag, new String[]{key, value});
                } else if(key.equals(RP_SEC_KEY) || key.equals(RP_SHARED_SECRET) || key.equals(RP_PASSCODE)){
                    value = " ********";
                    Logger3.logDebug(logTag, new String[]{key, value});
                }else {
                    Logger3.logDebug(logTag, new String[]{key, " ", params.get(key)});
                }
            }
            // The real value goes into the pair regardless of masking.
            lParams.add(new BasicNameValuePair(key, params.get(key)));
        }
        return lParams;
    }

    /**
     * Manifest sync identifies the device by billing id, CSN and security key, and adds the two
     * stored sync timestamps plus the MSID.
     */
    public static Map<String, String> buildManifestSyncParams() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            final PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String csn = pref.getString("CSN");
            String securityKey = pref.getString("SecurityKey");
            String billingId = pref.getString("BILLING_ID");
            String heartbeatTimeStamp = pref.getString("ProdTimestamp");
            String actionTimeStamp = pref.getString("ProdActTimestamp");

            params.put(RP_REQUEST_TYPE, MANIFEST_SYNCH_REQUEST);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_BILLING_ID, billingId);
            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_CSN, csn);
            params.put(RP_SEC_KEY, securityKey);
            // The stored ProdTimestamp and ProdActTimestamp values are sent as-is, so the server
            // can compare them with its own; nothing here updates them.
            params.put(RP_HEARTBEAT_TIMESTAMP, heartbeatTimeStamp);
            params.put(RP_ACTION_TIMESTAMP, actionTimeStamp);
            params.put(RP_MSID, MSID);

        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }
        return params;
    }

    /**
     * The minimal identity set (billing id, platform id, CSN, security key) that the actions,
     * sign-in and sign-out builders also send.
     */
    public static Map<String, String> buildActionsSyncParams() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            final PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String csn = pref.getString("CSN");
            String securityKey = pref.getString("SecurityKey");
            String billingId = pref.getString("BILLING_ID");

            params.put(RP_REQUEST_TYPE, ACTIONS_SYNCH_REQUEST);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_BILLING_ID, billingId);
            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_CSN, csn);
            params.put(RP_SEC_KEY, securityKey);
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }
        return params;
    }

    /**
     * Reports the push notification id and channel. Side effect: records the chosen channel in
     * pushNotification.type before any parameter is added.
     */
    public static Map<String, String> buildNotificationIdSyncParams() {
        Map<String, String> params = new HashMap<>();
        try {
            final ControlApplication app = ControlApplication.getInstance();
            final PreferenceStore2 pref = app.getAccountService().getPreferenceStore();
            ProvisioningListener syncScheduler = app.getSyncScheduler();
            DeviceSettings deviceSettings = app.getDeviceSettings();
            String csn = pref.getString("CSN");
            String securityKey = pref.getString("SecurityKey");
            String billingId = pref.getString("BILLING_ID");
            String deviceNotificationId = pref.getString("DeviceNotificationId");
            String apiVersion = DeviceInfo.getSdkVersion();
            String notificationType = NOTIFICATION_TYPE_GCM;

            // MQTT is chosen only when its registration status reads "COMPLETE", in any letter
            // case; every other status, including empty, keeps GCM.
            boolean isMqttNotification = "COMPLETE".
                    equalsIgnoreCase(pref.getString("pushNotification.mqtt.registrationStatus"));
            if (isMqttNotification) {
                notificationType = NOTIFICATION_TYPE_MQTT;
            }
            // Written even if a later step throws, so the stored type can be updated while the
            // returned map stays partial.
            pref.putString("pushNotification.type", notificationType);

            params.put(RP_REQUEST_TYPE, NOTIFICATION_ID_SYNCH_REQUEST);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_BILLING_ID, billingId);
            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_CSN, csn);
            params.put(RP_SEC_KEY, securityKey);

            params.put(RP_MDM_API_VERSION, apiVersion);
            params.put(RP_DEVICE_NOTIFICATION_ID, deviceNotificationId);

            // The GSF Android id is added only for device or profile owners, or when avenger is
            // enabled; other devices omit the key entirely.
            if(DeviceUtils.isDeviceOrProfileOwner() || deviceSettings.isAvengerEnabled()){
                params.put(ANDROID_WORK_DEVICE_ID, syncScheduler.getGsfAndroidId(app));
            }

            params.put(RP_NOTIFICATION_TYPE, notificationType);
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }
        return params;
    }

    /**
     * Identity set plus the caller's payload under RP_DATA, unchanged. A null payload is stored as
     * a null value.
     */
    public static Map<String, String> buildActionsResponseParams(String payload) {
        Map<String, String> params = new HashMap<>();
        try {
            final PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String csn = pref.getString("CSN");
            String securityKey = pref.getString("SecurityKey");
            String billingId = pref.getString("BILLING_ID");

            // Create Request Parameters
            params.put(RP_REQUEST_TYPE, ACTIONS_RESPONSE_REQUEST);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_BILLING_ID, billingId);
            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_CSN, csn);
            params.put(RP_SEC_KEY, securityKey);

            params.put(RP_DATA, payload);

        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }

        return params;

    }

    /**
     * Same identity set as buildActionsResponseParams; only the request type differs, and the
     * payload again goes under RP_DATA.
     */
    public static Map<String, String> buildActionsAckParams(String payload) {
        Map<String, String> params = new HashMap<>();
        try {

            final PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String csn = pref.getString("CSN");
            String securityKey = pref.getString("SecurityKey");
            String billingId = pref.getString("BILLING_ID");
            // Request Parameters
            params.put(RP_REQUEST_TYPE, ACTIONS_ACK_REQUEST);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_BILLING_ID, billingId);
            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_CSN, csn);
            params.put(RP_SEC_KEY, securityKey);


            params.put(RP_DATA, payload);

        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }

        return params;

    }

    /**
     * Message upload adds device name, hardware id, current user and domain to the identity set.
     * The priority is sent as its decimal string, for example 2 becomes "2".
     */
    public static Map<String, String> buildMessageUploadParams(int priority) {
        Map<String, String> params = new HashMap<>();
        try {
            PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String csn = pref.getString("CSN");
            String securityKey = pref.getString("SecurityKey");
            // DeviceName is the value buildPersonaRequestData stored during registration; before
            // that it holds whatever the store returns for an unset key.
            String deviceName = pref.getString("DeviceName");
            String billingId = pref.getString("BILLING_ID");
            String hardwareId = pref.getString("HardwareId");
            // User and domain come from DeviceUtils at call time, not from the preference store.
            String lastUser = DeviceUtils.getUsername();
            String deviceDomain = DeviceUtils.getDomain();

            // Create Request Parameters
            params.put(RP_REQUEST_TYPE, MESSAGE_UPLOAD_REQUEST);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_BILLING_ID, billingId);
            params.put(RP_HARDWARE_ID, hardwareId);
            params.put(RP_CSN, csn);
            params.put(RP_SEC_KEY, securityKey);
            params.put(RP_DEVICE_NAME, deviceName);
            params.put(RP_LAST_USER, lastUser);
            params.put(RP_DEVICE_DOMAIN, deviceDomain);

            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_PRIORITY, String.valueOf(priority));
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }

        return params;
    }

    /**
     * Asks which authentication type applies. Email and corporate id come from the intent, since
     * the preferences may not hold them yet at this step.
     */
    public static Map<String, String> buildGetAuthTypeParams(Intent intent) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            // Read from Intent instead of pref
            String uemail = intent.getStringExtra("EmailAddress");
            String corpId = intent.getStringExtra("CorporateId");
            String apiVersion = DeviceInfo.getSdkVersion();

            params.put(RP_REQUEST_TYPE, GET_AUTH_TYPE);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_EMAIL_ADDRESS, uemail);
            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_AGENT_SEC_STRING, "YOUR_AGENT_SECURITY_KEY");
            params.put(RP_MDM_API_VERSION, apiVersion);
            params.put(RP_CORP_ID, corpId);
            // Bulk enrollment adds RP_BULK_ENROL_MODE: the fixed enrollment-mode constant when the
            // data policy is ready, otherwise the mode from the bulk enrollment config.
            if(intent.getBooleanExtra("enrollment.isBulkEnrollment", false)){
   	        	if(ControlApplication.getInstance().getDataPolicy().isReady())
                    params.put(RP_BULK_ENROL_MODE, SAMSUNG_MOBILE_ENROLLMENT);
                else
                    params.put(RP_BULK_ENROL_MODE, BulkEnrollmentHelper.getEnrollmentConfig().getEnrollmentMode());
            }
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }
        return params;
    }

    /**
     * The identity set plus the signing-in user's name; buildSignOutParams sends the same set
     * without a user name.
     */
    public static Map<String, String> buildSignInParams(String userName) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String billingId = pref.getString("BILLING_ID");
            String csn = pref.getString("CSN");
            String securityKey = pref.getString("SecurityKey");

            params.put(RP_REQUEST_TYPE, ACTION_SIGN_IN);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_BILLING_ID, billingId);
            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_CSN, csn);
            params.put(RP_SEC_KEY, securityKey);
            params.put(RP_USERNAME, userName);
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }
        return params;
    }

    public static Map<String, String> buildSignOutParams() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String billingId = pref.getString("BILLING_ID");
            String csn = pref.getString("CSN");
            String securityKey = pref.getString("SecurityKey");

            params.put(RP_REQUEST_TYPE, ACTION_SIGN_OUT);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_BILLING_ID, billingId);
            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_CSN, csn);
            params.put(RP_SEC_KEY, securityKey);

        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }
        return params;
    }

    /**
     * Builds the authentication request. Device and corporate facts come from preferences, and
     * credentials come from the intent depending on its AuthType extra.
     */
    public static Map<String, String> buildAuthenticateParams(Intent data) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            final ControlApplication controlApplication = ControlApplication.getInstance();
            final PreferenceStore2 pref = controlApplication.getAccountService().getPreferenceStore();
            final String emailAddress = pref.getString("EmailAddress");
            final String apiVersion = DeviceInfo.getSdkVersion();
            final String corporateId = pref.getString("CorporateId");
            final String ownership = pref.getString("Ownership");
            final String agentCSN = pref.getString("CSN");
            // The stored RequestType value is sent as the enrollment mode.
            final String enrollMode = pref.getString("RequestType");

            // create authenticate request
            params.put(RP_REQUEST_TYPE, AUTHENTICATE_REQUEST);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_EMAIL_ADDRESS, emailAddress);
            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_AGENT_SEC_STRING, "YOUR_AGENT_SECURITY_KEY");

            params.put(RP_MDM_API_VERSION, apiVersion);
            params.put(RP_CORP_ID, corporateId);
            params.put(RP_OWNERSHIP, ownership);
            params.put(RP_AGENT_CSN, agentCSN);
            params.put(RP_ENROL_MODE, enrollMode);

            // A missing AuthType extra makes the equals calls below throw. The catch then returns
            // the map with RP_AUTHTYPE present but null and no credentials.
            String authType = data.getStringExtra("AuthType");
            params.put(RP_AUTHTYPE, authType);

            // Password-based types send username and password. For example, TWO_FACTOR ends up
            // with username, password, domain and passcode, while REG_CODE gets only the passcode.
            if (authType.equals("AD")
                    || authType.equals("TWO_FACTOR")
                    || authType.equals("MAAS_AUTH")) {
                String userName = data.getStringExtra("Username");
                String password = data.getStringExtra("Password");

                params.put(RP_LAST_USER, userName);
                params.put(RP_PASSWORD, password);
            }

            // Only AD and TWO_FACTOR add the domain.
            if (authType.equals("AD")
                    || authType.equals("TWO_FACTOR")) {
                String domain = data.getStringExtra("Domain");
                params.put(RP_DEVICE_DOMAIN, domain);
            }

            if (authType.equals("REG_CODE")
                    || authType.equals("TWO_FACTOR")) {
                // The passcode is read under the exact extra key "RegistraionCode", so the sending
                // side must use that same spelling.
                String passCode = data.getStringExtra("RegistraionCode");
                params.put(RP_PASSCODE, passCode);
            }

            // BULK_ENROL sends the shared secret from the bulk enrollment config. When the data
            // policy is ready, it also sets the fixed enrollment mode and overwrites RP_AUTHTYPE,
            // so the server then sees a different auth type than BULK_ENROL.
            if (authType.equals("BULK_ENROL")) {
                 params.put(RP_SHARED_SECRET, BulkEnrollmentHelper.getEnrollmentConfig().getSharedSecret());
	            if (controlApplication.getDataPolicy().isReady()) {

	                params.put(RP_BULK_ENROL_MODE, SAMSUNG_MOBILE_ENROLLMENT);
	                params.put(RP_AUTHTYPE, "KNOX_ENROL");
	            }
            }
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }

        return params;
    }




    /**
     * Requests the device certificate using the stored CSR text, along with identity and corporate
     * details.
     */
    public static Map<String, String> buildGetDeviceCertParams() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            final PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            final String emailAddress = pref.getString("EmailAddress");
            final String corporateId = pref.getString("CorporateId");
            final String apiVersion = DeviceInfo.getSdkVersion();
            final String securityKey = pref.getString("SecurityKey");
            final String enrollmentId = pref.getString("EnrollmentID");
			final String certCSR = pref.getString("certCSR");
            final String csn = pref.getString("CSN");

            // create getcert request

            params.put(RP_REQUEST_TYPE, GET_DEVICE_CERT);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_EMAIL_ADDRESS, emailAddress);
            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_AGENT_SEC_STRING, "YOUR_AGENT_SECURITY_KEY");

            params.put(RP_MDM_API_VERSION, apiVersion);
            params.put(RP_CORP_ID, corporateId);
            params.put(RP_SEC_KEY, securityKey);
            params.put(RP_CERT_CSR, certCSR);

            // The enrollment id is sent only when no security key exists yet and an enrollment id
            // does. Once a security key is stored, the key alone identifies the device.
            if (DeviceUtils.isNullOrEmpty(securityKey) && !DeviceUtils.isNullOrEmpty(enrollmentId)) {
                params.put(RP_ENROLLMENT_ID, enrollmentId);
            }

            params.put(RP_AGENT_CSN, csn);
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }

        return params;
    }


    /**
     * Same fields as buildGetDeviceCertParams minus the CSR and enrollment id; it asks for the
     * details needed to build the CSR that the cert request later sends.
     */
    public static Map<String, String> buildGetCertCsrDetailsParams() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            final PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            final String emailAddress = pref.getString("EmailAddress");
            final String corporateId = pref.getString("CorporateId");
            final String apiVersion = DeviceInfo.getSdkVersion();
            final String securityKey = pref.getString("SecurityKey");
            final String csn = pref.getString("CSN");

            // create CSR details request

            params.put(RP_REQUEST_TYPE, GET_CSR_DETAILS);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_EMAIL_ADDRESS, emailAddress);
            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_AGENT_SEC_STRING, "YOUR_AGENT_SECURITY_KEY");

            params.put(RP_MDM_API_VERSION, apiVersion);
            params.put(RP_CORP_ID, corporateId);
            params.put(RP_SEC_KEY, securityKey);

            params.put(RP_AGENT_CSN, csn);
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }

        return params;
    }

    /**
     * Reports EULA acceptance using the billing id and enrollment id.
     */
    public static Map<String, String> buildEulaUpdateParams() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            final PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            final String billingId = pref.getString("BILLING_ID");
            final String enrollId = pref.getString("EnrollmentID");
            // A null or empty enrollment id is sent as "0", so RP_ENROLLMENT_ID is never missing
            // or blank.
            final String enrolIdTosend = DeviceUtils.isNullOrEmpty(enrollId) ? "0":enrollId;
            
            params.put(RP_REQUEST_TYPE, SET_EULA_INFO);
            params.put(RP_REQUEST_VERSION, REQUEST_VERSION);
            params.put(RP_PLATFORM_ID, "5");
            params.put(RP_AGENT_SEC_STRING, "YOUR_AGENT_SECURITY_KEY");
            params.put(RP_BILLING_ID, billingId);
            params.put(RP_ENROLLMENT_ID, enrolIdTosend);
    
        } catch (Exception e) {
            Logger3.logException(logTag, e);
        }
        return params;
    }

}
