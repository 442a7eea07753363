/*
 * Collects the on or off state of a fixed set of services from preferences, account info, license,
 * certificate and container policy, and installed-package checks, then turns it into an XML
 * string. getEnabledServicesXml builds a list of ServiceEntry objects in a fixed order, each
 * carrying the same notification id and type, and hands it to buildServicesXml, which writes one
 * element per entry under a root and a list element. EnrollmentHelper.isServiceCodeNeeded()
 * decides both whether a second group of entries is collected and which child elements each entry
 * gets. Failures are logged: a bad entry is skipped, and most other failures make the result null.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EnabledServicesReporter
{
    /**
     * Simple class name, used as the tag for every log call in this class.
     */
    private static String logTag = EnabledServicesReporter.class.getSimpleName();

    /**
     * State written for a service that is off or unavailable; onValue below is the state for one
     * that is on.
     */
    private static String offValue = "0";
    private static String onValue = "1";

    /**
     * Element names are built once, at class load, by CharCodeDecoder.decode from these integer
     * arrays; this one names the root element, which also gets a type attribute.
     */
    private static final String rootTag = CharCodeDecoder.decode(
            new Integer[] { 100, 101, 118, 105, 99, 101, 68, 97, 116, 97 }
    );

    /**
     * Names the single container element placed directly under the root; every entry element is
     * appended to it.
     */
    private static final String listTag = CharCodeDecoder.decode(
            new Integer[] { 115, 101, 114, 118, 105, 99, 101, 115 }
    );

    /**
     * Names the element created once per ServiceEntry.
     */
    private static final String entryTag = CharCodeDecoder.decode(
            new Integer[] { 115, 101, 114, 118, 105, 99, 101 }
    );

    /**
     * Names the child that holds the service code; it is written only when service codes are
     * needed.
     */
    private static final String labelTag = CharCodeDecoder.decode(
            new Integer[] { 110, 97, 109, 101 }
    );

    /**
     * Names the child that holds the service key; it is written only when service codes are not
     * needed, together with the next two.
     */
    private static final String statusTag = CharCodeDecoder.decode(
            new Integer[] { 110, 115 }
    );

    private static final String displayTag = CharCodeDecoder.decode(
            new Integer[] { 118, 101, 114, 115, 105, 111, 110 }
    );

    private static final String extraTag = CharCodeDecoder.decode(
            new Integer[] { 98, 117, 110, 100, 108, 101 }
    );

    /**
     * The three tags from here on hold the state, notification id and notification type, and are
     * written for every entry in both modes.
     */
    private static final String codeTag = CharCodeDecoder.decode(
            new Integer[] { 101, 110, 97, 98, 108, 101, 100 }
    );

    private static final String idTag = CharCodeDecoder.decode(
            new Integer[] { 110, 111, 116, 105, 102, 105, 99, 97, 116, 105, 111, 110, 73, 100 }
    );

    private static final String valueTag = CharCodeDecoder.decode(
            new Integer[] { 110, 111, 116, 105, 102, 105, 99, 97, 116, 105, 111, 110, 84, 121, 112, 101 }
    );
    
    /**
     * Maps a service key to the code sent in the report; built as an anonymous HashMap subclass
     * with an instance initializer. A key with no mapping returns null, so entries whose key is
     * not listed here either pass their code as a literal or use the short ServiceEntry
     * constructor.
     */
    private static final Map<String, String> serviceCodes = new HashMap<String, String>()
    {
        // The anonymous subclass inherits HashMap's Serializable, so it declares its own
        // serialVersionUID.
        private static final long serialVersionUID = 1L;
        {
            put("APP_CATALOG", "apps");
            put("MAAS_DOCS", "docs");
            put("SHAREPOINT", "docs.sharepoint");
            put("WINDOWS_FILE_SHARE", "docs.wfs");
            put("DOCS_PUBLIC_CLOUD", "docs.public.cloud");
            put("DOCS_USER_SYNC", "docs.usersync");
            put("SECURE_EMAIL", "pim");
            put("SECURE_BROWSER", "sb");
            put("SECURE_VIEWER", "docs.viewer");
            put("DOCS_EDITOR", "docs.editor");
            put("KNOX", "knox");

            put("ENABLE_ELM", "elm");
            put("ENABLE_CMIS_RESOURCES", "docs.content.cmis");
            put("DOCS_IBM_CONNECTIONS", "docs.content.ibmconn");
            put("LENOVO_KIOSK", "lenovoAdvancedMgmt");

            put("MAAS360_GATEWAY", "maas360entgateway");
            put("MEG_INTRANET_ACCESS", "sb.intranet.maas360entgateway");
            put("MEG_APP_SDK", "sdk.maas360entgateway");
            put("DOCS_MEG_WFS", "docs.wfs.maas360entgateway");
            put("DOCS_MEG_ISP", "docs.sharepoint.maas360entgateway");
            put("DOCS_MEG_CMIS", "docs.content.cmis.maas360entgateway");
            put("DOCS_MEG_IBM_CONN", "docs.content.ibmconn.maas360entgateway");
            put("MAAS360_SECURE_CHAT", "maas360securechat");
        }
    };
    
    /**
     * Fetched once, when the reporter is constructed, and used for every lookup that goes through
     * controlApp below.
     */
    private ControlApplication controlApp = ControlApplication.getInstance();

    /**
     * Returns the XML report, or null if any step of collecting or serializing throws; callers
     * must handle null.
     */
    public String getEnabledServicesXml()
    {
        String enabledServicesXml = null;
        try
        {
            ArrayList<ServiceEntry> serviceList = new ArrayList<ServiceEntry>();
            // Any of these lookups returning null would throw a NullPointerException on first use,
            // which lands in the catch at the end and makes the method return null.
            PreferenceStore2 prefs = controlApp.getAccountService().getPreferences();
            DeviceState deviceState = controlApp.getProfileProvider();
            CertificateService certService = controlApp.getCertificateService();
            PiiPolicy piiPolicy = controlApp.getPolicyManager().getRequest();
            String notificationType = null;
            // Maps the stored provider name, case-insensitively, to a display string; for example
            // "mqtt" picks the MQTT resource. A null or unrecognized value falls to the else
            // branch and gets the GCM string, since equalsIgnoreCase on a literal never throws on
            // null.
            String notificationProvider = prefs.getString("pushNotification.type");
            if ("MQTT".equalsIgnoreCase(notificationProvider))
            {
                notificationType = controlApp.getString(StringResources4.notification_type_mqtt);
            }
            else if ("GCM".equalsIgnoreCase(notificationProvider))
            {
                notificationType = controlApp.getString(StringResources4.notification_type_gcm);
            }
            else if ("ADM".equalsIgnoreCase(notificationProvider))
            {
                notificationType = controlApp.getString(StringResources4.notification_type_adm);
            }
            else
            {
                // Default to GCM
                notificationType = controlApp.getString(StringResources4.notification_type_gcm);
            }
            // Each entry gets the key, a state of "1" or "0", the mapped code, an empty display
            // value, an empty package name, the notification id read from preferences and the
            // shared notification type.
            serviceList.add(
                    new ServiceEntry("APP_CATALOG", (AppCatalogRouter.getInstance().isCatalogEnabled() ? onValue : offValue), serviceCodes.get("APP_CATALOG"), "", "",
                            prefs.getString("DeviceNotificationId"),
                            notificationType));
            // Preference-backed flags default to false, so a missing key reports "0".
            serviceList.add(
                    new ServiceEntry("MAAS_DOCS", (prefs.getBoolean("CORP_DOCS_AVAILABLE", false) ? onValue : offValue), serviceCodes
                            .get("MAAS_DOCS"), "", "", prefs.getString("DeviceNotificationId"),
                            notificationType));
            serviceList.add(
                    new ServiceEntry("SHAREPOINT", (prefs.getBoolean("SP_AVAILABLE", false) ? onValue : offValue), serviceCodes.get("SHAREPOINT"), "", "",
                            prefs.getString("DeviceNotificationId"),
                            notificationType));
            serviceList.add(
                    new ServiceEntry("WINDOWS_FILE_SHARE", (prefs.getBoolean("WFS_AVAILABLE", false) ? onValue : offValue), serviceCodes
                            .get("WINDOWS_FILE_SHARE"), "", "", prefs.getString("DeviceNotificationId"),
                            notificationType));
            serviceList.add(
                    new ServiceEntry("DOCS_PUBLIC_CLOUD", (prefs.getBoolean("PUBLIC_CLOUD_AVAILABLE", false) ? onValue : offValue), serviceCodes
                            .get("DOCS_PUBLIC_CLOUD"), "", "", prefs.getString("DeviceNotificationId"),
                            notificationType));
            serviceList.add(
                    new ServiceEntry("ENABLE_CMIS_RESOURCES", (prefs.getBoolean("CMIS_AVAILABLE", false) ? onValue : offValue), serviceCodes
                            .get("ENABLE_CMIS_RESOURCES"), "", "", prefs.getString("DeviceNotificationId"),
                            notificationType));
            serviceList.add(
                    new ServiceEntry("DOCS_IBM_CONNECTIONS", (prefs.getBoolean("IBM_CONN_AVAILABLE", false) ? onValue : offValue), serviceCodes
                            .get("DOCS_IBM_CONNECTIONS"), "", "", prefs.getString("DeviceNotificationId"),
                            notificationType));
            // These states come from the profile provider's account info instead of preferences.
            serviceList.add(
                    new ServiceEntry("DOCS_USER_SYNC", (deviceState.getAccountInfo().isDocsUserSyncEnabled() ? onValue : offValue), serviceCodes.get("DOCS_USER_SYNC"), "", "",
                            prefs.getString("DeviceNotificationId"),
                            notificationType));
            serviceList.add(
                    new ServiceEntry("SECURE_EMAIL", (deviceState.getAccountInfo().isSecureEmailEnabled() ? onValue : offValue), serviceCodes.get("SECURE_EMAIL"), "", "",
                            prefs.getString("DeviceNotificationId"),
                            notificationType));

            // Gateway entries follow the same pattern as the ones above, drawing their states from
            // account info first and then from preference flags.
            serviceList.add(
                    new ServiceEntry("MAAS360_GATEWAY", (deviceState.getAccountInfo().isMaaS360GatewayEnabled() ? onValue : offValue), serviceCodes.get("MAAS360_GATEWAY"), "",
                            "", prefs.getString("DeviceNotificationId"),
                            notificationType));
            serviceList.add(
                    new ServiceEntry("MEG_INTRANET_ACCESS", (deviceState.getAccountInfo().isMaaS360GatewayForIntranetAccessEnabled() ? onValue : offValue), serviceCodes.get("MEG_INTRANET_ACCESS"), "",
                            "", prefs.getString("DeviceNotificationId"),
                            notificationType));
            serviceList.add(
                    new ServiceEntry("MEG_APP_SDK", (deviceState.getAccountInfo().isMaaS360GatewayForAppSdkEnabled() ? onValue : offValue), serviceCodes.get("MEG_APP_SDK"), "", "",
                            prefs.getString("DeviceNotificationId"),
                            notificationType));
            serviceList.add(
                    new ServiceEntry("DOCS_MEG_WFS", (prefs.getBoolean("MEG_WFS_AVAILABLE", false) ? onValue : offValue), serviceCodes.get("DOCS_MEG_WFS"), "",
                            "", prefs.getString("DeviceNotificationId"),
                            notificationType));
            serviceList.add(
                    new ServiceEntry("DOCS_MEG_ISP", (prefs.getBoolean("MEG_ISP_AVAILABLE", false) ? onValue : offValue), serviceCodes.get("DOCS_MEG_ISP"), "",
                            "", prefs.getString("DeviceNotificationId"),
                            notificationType));
            serviceList.add(
                    new ServiceEntry("DOCS_MEG_CMIS", (prefs.getBoolean("MEG_CMIS_AVAILABLE", false) ? onValue : offValue), serviceCodes.get("DOCS_MEG_CMIS"), "",
                            "", prefs.getString("DeviceNotificationId"),
                            notificationType));
            serviceList.add(
                    new ServiceEntry("DOCS_MEG_IBM_CONN", (prefs.getBoolean("MEG_IBM_CONN_AVAILABLE", false) ? onValue : offValue), serviceCodes
                            .get("DOCS_MEG_IBM_CONN"), "", "", prefs.getString("DeviceNotificationId"),
                            notificationType));

            // Reused for every entry from here on; each assignment replaces the previous state.
            String status = null;

            ControlApplication controlApplication = ControlApplication.getInstance();
            
            // An app counts as enabled only if the policy allows it and it is installed
            status = deviceState.getAccountInfo().isBrowserEnabled() && MaaS360AppUtils.isSecureBrowserInstalled(controlApplication, controlApplication.getPackageName())
                    ? onValue : offValue;
            // The four app entries record a package name, derived from this app's own package
            // name, so the report can identify which companion app was checked.
            serviceList.add(
                    new ServiceEntry("SECURE_BROWSER", status, serviceCodes.get("SECURE_BROWSER"), "",
                            MaaS360AppUtils.getSecureBrowserPackage(controlApplication.getPackageName()),
                            prefs.getString("DeviceNotificationId"), notificationType));

            status = deviceState.getAccountInfo().isSecureViewerEnabled() && MaaS360AppUtils.isSecureViewerInstalled(controlApplication, controlApplication.getPackageName())
                    ? onValue : offValue;
            serviceList.add(
                    new ServiceEntry("SECURE_VIEWER", status, serviceCodes.get("SECURE_VIEWER"), "",
                            MaaS360AppUtils.getSecureViewerPackage(controlApplication.getPackageName()),
                            prefs.getString("DeviceNotificationId"), notificationType));

            status = deviceState.getAccountInfo().isSecureEditorEnabled() && MaaS360AppUtils.isSecureEditorInstalled(controlApplication, controlApplication.getPackageName())
                    ? onValue : offValue;
            serviceList.add(
                    new ServiceEntry("DOCS_EDITOR", status, serviceCodes.get("DOCS_EDITOR"), "",
                            MaaS360AppUtils.getSecureEditorPackage(controlApplication.getPackageName()),
                            prefs.getString("DeviceNotificationId"), notificationType));

            status = deviceState.getAccountInfo().isSecureChatEnabled() && MaaS360AppUtils.isSecureChatInstalled(controlApplication, controlApplication.getPackageName())
                    ? onValue : offValue;
            serviceList.add(
                    new ServiceEntry("MAAS360_SECURE_CHAT", status, serviceCodes.get("MAAS360_SECURE_CHAT"), "",
                            MaaS360AppUtils.getSecureChatPackage(controlApplication.getPackageName()),
                            prefs.getString("DeviceNotificationId"), notificationType));

            // The second group is collected only when service codes are needed; the same condition
            // is checked again at the end to choose the XML layout.
            if (EnrollmentHelper.isServiceCodeNeeded())
            {
                status = controlApp.getLicenseService().isContextualRulesEnabled() ? onValue : offValue;
                // The short constructor uses the key as the code, so in code mode
                // "CONTEXTUAL_RULES" itself is written as the name.
                serviceList.add(new ServiceEntry("CONTEXTUAL_RULES", status, prefs.getString("DeviceNotificationId"),
                        notificationType));
                status = certService.isTemEnabled() ? onValue : offValue;
                serviceList.add(new ServiceEntry("TEM", status, prefs.getString("DeviceNotificationId"), notificationType));
                // PII is reported on when the policy request has been loaded, not from a separate
                // enable flag.
                status = piiPolicy.isLoaded() ? onValue : offValue;
                serviceList.add(new ServiceEntry("PII", status, prefs.getString("DeviceNotificationId"), notificationType));
                status = controlApp.isKnoxEnabled() ? onValue : offValue;
                serviceList.add(new ServiceEntry("KNOX", status, serviceCodes.get("KNOX"), "", "",
                        prefs.getString("DeviceNotificationId"), notificationType));

                // The kiosk entry has no map entry and passes "KIOSK" literally as its code.
                boolean kiosk_enabled = controlApplication.getContainerPolicy().isKioskEnabled() ? true: false;

                status = (kiosk_enabled == true) ? onValue : offValue;
                serviceList.add(new ServiceEntry("KIOSK", status, "KIOSK", "", "",
                        prefs.getString("DeviceNotificationId"), notificationType));

                // Get Lenovo Kiosk information
                boolean isLenovoKiosk = false;
                // Only when both the container policy and the device check agree does the code
                // inspect home launchers; otherwise the entry is reported as "0".
                if (ContainerContext.getInstance().getStatusHandler().getPolicySettings().isLenovoKioskEnabled()
                        && ControlApplication.getInstance().isLenovoDevice())
                {
                    // Resolving ACTION_MAIN with CATEGORY_HOME lists every installed home-screen
                    // activity; the kiosk counts as present when any of them belongs to the kiosk
                    // package.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);

                    List<ResolveInfo> resolveInfos = controlApplication.getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo resInfo : resolveInfos)
                    {
                        // Once a match sets the flag it stays true, because non-matching entries
                        // keep the current value; for example, with three launchers where only the
                        // second matches, the result is true.
                        isLenovoKiosk = "com.zalrenex.maas360.android.kiosk.lenovo".equalsIgnoreCase(resInfo.activityInfo.packageName)? true
                                : isLenovoKiosk;
                    }
                }

                status = isLenovoKiosk ? onValue : offValue;
                serviceList.add(new ServiceEntry("LENOVO_KIOSK", status, "LENOVO_KIOSK", "", "",
                        prefs.getString("DeviceNotificationId"), notificationType));
                
                // Samsung remote control package
                status = DeviceUtils.isAppInstalled("com.zalrenex.maas360.android.samsungRemoteControl") ? onValue : offValue;
                // The state comes from the install check and the checked package name is recorded,
                // so the server can tell which package the state refers to.
                serviceList.add(new ServiceEntry("REMOTE_CONTROL", status, "REMOTE_CONTROL", "", "com.zalrenex.maas360.android.samsungRemoteControl",
                        prefs.getString("DeviceNotificationId"), notificationType));

                // When neither condition holds, no PROGRAMMER_MODE entry is added at all, rather
                // than one with state "0".
                if ((CorporatePolicy.getDpcMode() != SyncEngine.NONE) || DeviceUtils.isProgrammerModeSupported()) {
                    boolean isProgrammerModeEntered = prefs.getBoolean("dpc.native.programmerMode", false);
                    status = isProgrammerModeEntered? onValue : offValue;
                    serviceList.add(new ServiceEntry("PROGRAMMER_MODE", status,
                            prefs.getString("DeviceNotificationId"), notificationType));
                } else {
                    Logger3.debug(logTag, "Will not collect programmer mode entered data");
                }
            }
            // Worked count: without service codes the list has 20 entries; with them it has 27, or
            // 28 when the programmer-mode entry is added.
            enabledServicesXml = buildServicesXml(serviceList, EnrollmentHelper.isServiceCodeNeeded());
        }
        catch (Exception e)
        {
            Logger3.error(logTag, "Error in collecting Enabled Services information");
        }
        return enabledServicesXml;
    }

    /**
     * Serializes the entries into an XML document. With isServiceCodeNeeded only the
     * service code is written per entry, otherwise its key, display value and package name.
     */
    private String buildServicesXml(ArrayList<ServiceEntry> serviceList, boolean isServiceCodeNeeded) {
        // Stays null and is returned when the list is null or serialization fails; success returns
        // early from inside the try.
        String servicesXml = null;
        if(serviceList != null){
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.newDocument();
                
                Element root = doc.createElement(rootTag);
                // The type attribute is fixed, so every report carries the same root marker
                // whichever mode is used.
                root.setAttribute("type", "ServicesEnabled");
                doc.appendChild(root);

                Element list = doc.createElement(listTag);
                root.appendChild(list);

                for(ServiceEntry entry:serviceList){
                    // The entry element is appended to the list only after all its children are
                    // built, so an exception drops that whole entry and leaves the rest of the
                    // report intact.
                    try {
                        Element item = doc.createElement(entryTag);
                        // In code mode the entry is identified by its code alone; otherwise the
                        // key, display value and package name take its place.
                        if (isServiceCodeNeeded) {
                            Element label = doc.createElement(labelTag);
                            label.appendChild(doc.createTextNode(entry.getServiceCode()));
                            item.appendChild(label);
                        } else {
                            Element key = doc.createElement(statusTag);
                            key.appendChild(doc.createTextNode(entry.getServiceKey()));
                            item.appendChild(key);

                            Element display = doc.createElement(displayTag);
                            display.appendChild(doc.createTextNode(entry.getDisplay()));
                            item.appendChild(display);

                            Element extra = doc.createElement(extraTag);
                            extra.appendChild(doc.createTextNode(entry.getPackageName()));
                            item.appendChild(extra);

                        }
                        
                        // State, notification id and notification type follow the mode-specific
                        // children in every entry.
                        Element state = doc.createElement(codeTag);
                        state.appendChild(doc.createTextNode(entry.getState()));
                        item.appendChild(state);
                        
                        Element id = doc.createElement(idTag);
                        id.appendChild(doc.createTextNode(entry.getNotificationId()));
                        item.appendChild(id);
                        
                        Element value = doc.createElement(valueTag);
                        value.appendChild(doc.createTextNode(entry.getNotificationType()));
                        item.appendChild(value);
                        
                        list.appendChild(item);
                    }
                    catch (Exception e) {
                        Logger3.error(logTag,e, String.format("Exception,%s", e.getMessage()));
                    }
                }
                try {
                    // A default Transformer, with no output properties set, copies the whole DOM
                    // into the byte stream.
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    DOMSource source = new DOMSource(doc);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    StreamResult result = new StreamResult(baos);
                    transformer.transform(source, result);
                    // The bytes are decoded with the platform default charset; a transform failure
                    // skips this return and falls through to the null result.
                    return new String(baos.toByteArray());
                }
                catch (Exception e) {
                    Logger3.error(logTag,e);
                }
            }
            catch (ParserConfigurationException pce) {
                Logger3.error(logTag,pce);
            }
        }
        return servicesXml;
    }

    /**
     * One line of the report: the service's key and state ("1" or "0"), its service code, display
     * value and package name, and the device's push notification id and type. The short form is
     * for services that have no code of their own: the key stands as the code.
     */
    static class ServiceEntry {
        /**
         * All fields are final and set only in the full constructor, so an entry never changes
         * after it is built.
         */
        private final String serviceKey;
        private final String state;
        private final String serviceCode;
        private final String display;
        private final String packageName;
        private final String notificationId;
        private final String notificationType;

        /**
         * Arguments are stored as given; a null code from a missing map key is kept and later
         * passed to createTextNode.
         */
        ServiceEntry(String serviceKey, String state, String serviceCode, String display, String packageName,
                String notificationId, String notificationType) {
            this.serviceKey = serviceKey;
            this.state = state;
            this.serviceCode = serviceCode;
            this.display = display;
            this.packageName = packageName;
            this.notificationId = notificationId;
            this.notificationType = notificationType;
        }

        /**
         * For example, ("TEM", "1", id, type) becomes key "TEM", code "TEM", empty display, empty
         * package name, and the given id and type.
         */
        ServiceEntry(String serviceKey, String state, String notificationId, String notificationType) {
            this(serviceKey, state, serviceKey, "", "", notificationId, notificationType);
        }

        String getServiceKey() {
            return serviceKey;
        }

        String getState() {
            return state;
        }

        String getServiceCode() {
            return serviceCode;
        }

        String getDisplay() {
            return display;
        }

        String getPackageName() {
            return packageName;
        }

        String getNotificationId() {
            return notificationId;
        }

        String getNotificationType() {
            return notificationType;
        }
    }
}
