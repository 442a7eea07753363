/*
 * Holds a device policy set read from XML and turns its named bundles into typed policy objects.
 * parseXml reads the set's name, version and publish time from the first Policies element. It then
 * builds a map from bundle name to PolicyBundle out of every Policy element. loadPolicies must run
 * after that map is set: it looks up bundles by fixed names and parses each into its own field.
 * The getters return those fields, or null for any policy not loaded. loadPolicies and many of the
 * getters are synchronized on the instance, so those getters do not return while a load is
 * running.
 */
package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.BookmarkSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DevicePolicies extends XmlDocumentBase {

    private static final long serialVersionUID = 2909366889109979632L;

    /**
     * Tag passed to every Logger3 call in this class.
     */
    private static String LOG_TAG = DeviceUtils.getSimpleClassName(
            DevicePolicies.class);

    private String name;
    private String version;
    /**
     * Bundle name to bundle, as built by parseXml or passed to setPolicies. It is null until one
     * of them runs, and every reader here treats null as an empty set.
     */
    private Map<String, PolicyBundle> policyMap;
    /**
     * Each typed policy field below starts null and is assigned only inside loadPolicies, and only
     * when its bundle is found. A bundle missing from a later set therefore leaves the object
     * parsed from an earlier set in place.
     */
    private WifiProfiles wifiProfilePolicy = null;
    private ExchangeConfig exchangeActiveSyncPolicy = null;
    private DeviceSecuritySettings exchangeAccountPolicy = null;
    private MailSyncSettings exchangeMailPolicy = null;
    private DevicePasscodePolicy securityPolicy = null;
    private ProxySettings proxyPolicy = null;
    private RestrictedAppPolicy appPolicy = null;
    private DeviceStatus deviceAdminPolicy = null;
    private VpnPolicy2 vpnPolicy = null;
    private DeviceFeaturePolicy deviceFeaturePolicy = null;
    private ApnEnforcer apnPolicy = null;
    private BookmarkSettings bookmarkSettings = null;
    private WallpaperPolicy wallpaperPolicy = null;
    private CertPolicy certificatesPolicy = null;
    private GenericEmailPolicy genericEmailPolicy = null;
    private BluetoothPolicy bluetoothPolicy = null;
    private BrowserConfig browserPolicy = null;
    private KioskPolicy kioskModePolicy = null;
    private EmailPolicy exchangeRulesPolicy = null;
    private DlpPolicy dlpPolicy = null;
    private KnoxPolicy knoxSetupPolicy = null;
    private PasscodePolicy2 knoxSecurityPolicy = null;
    private DisabledFeaturesPolicy knoxRestrictionsPolicy = null;
    private KnoxBrowserPolicy knoxBrowserPolicy = null;
    private AccountPolicyConfig knoxAccountsPolicy = null;
    private KnoxEmailPolicy knoxActiveSyncPolicy = null;
    private AppPolicy knoxAppPolicy = null;
    private KnoxSsoPolicy knoxSsoPolicy = null;
    private LockScreenPolicy lockscreenPolicy = null;
    private TalratiaPolicy androidMdmTalratiaPolicy = null;
    private CorporatePolicy androidWorkPolicy = null;
    private FirewallPolicy2 firewallPolicy = null;

    /**
     * Filled by parseXml from the publishTime attribute of the first Policies element.
     */
    private String publishTime;

    public DevicePolicies() {
        super();

    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * Builds a new list on each call, so callers may reorder it without touching policyMap, though
     * the bundles themselves are shared. Order comes from PolicyPriorityComparator rather than map
     * order; the result is empty when no map is set.
     */
    public List<PolicyBundle> getPolicies() {
        List<PolicyBundle> policies = new ArrayList<PolicyBundle>();
        if (policyMap != null) {
            policies.addAll(policyMap.values());
            Collections.sort(policies, new PolicyPriorityComparator());
        }
        return policies;
    }

    /**
     * Keeps only bundles whose getDeviceSettings() is exactly the string "true", so "TRUE" or "1"
     * do not count. Names are then sorted in natural String order, e.g. enabled bundles named "b"
     * and "a" give ["a", "b"].
     */
    public List<String> getEnabledPolicyNames() {
        List<String> policies = new ArrayList<String>();
        if (policyMap != null) {
            for (PolicyBundle code : policyMap.values()) {

                if (code.getDeviceSettings().equals("true")) {
                    policies.add(code.getName());
                }
            }
            Collections.sort(policies);
        }
        return policies;
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes to that map show up in every
     * lookup. Typed policy fields are not refreshed until loadPolicies runs again.
     */
    public void setPolicies(Map<String, PolicyBundle> policies) {
        this.policyMap = policies;

    }

    @Override
    public Element toXMLElement(Document document) {
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Plain Map.get on the name. It returns null both when no map is set and when no bundle has
     * that name.
     */
    public PolicyBundle getPolicyByName(String name) {
        if (policyMap != null) {
            return policyMap.get(name);
        }
        return null;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns null, not a partial object, if anything throws while parsing, after logging the
     * error, so callers must check for null. A missing attribute on Policies becomes an empty
     * string. With no Policies element at all, name, version and publish time stay null.
     */
    public static DevicePolicies parseXml(String xml) {
        DevicePolicies policyset = new DevicePolicies();
        try {
            Document doc = parseXML(xml);
            // Only the first Policies element is read; any later ones are ignored.
            NodeList childNodes = doc.getElementsByTagName("Policies");
            if (childNodes.getLength() > 0) {
                Node child = childNodes.item(0);
                if (child != null) {
                    Node publishTimeNode = child.getAttributes().getNamedItem("publishTime");
                    String publishTime = publishTimeNode != null ? publishTimeNode.getTextContent() : "";
                    Node nameNode = child.getAttributes().getNamedItem("name");
                    Node versionNode = child.getAttributes().getNamedItem("version");
                    String version = versionNode != null ? versionNode.getTextContent() : "";

                    String name = nameNode != null ? nameNode.getTextContent() : "";
                    policyset.setName(name);
                    policyset.setVersion(version);
                    policyset.setPublishTime(publishTime);
                }
            }

            Map<String, PolicyBundle> bundles = new HashMap<String, PolicyBundle>();

            // Policy elements are collected from the whole document in document order, not only
            // from under the first Policies element.
            NodeList policyNodes = doc.getElementsByTagName("Policy");
            for (int i = 0; i < policyNodes.getLength(); i++) {
                Node err = policyNodes.item(i);
                PolicyBundle bundle = PolicyBundle.fromNode(err);
                if (bundle != null) {
                    // Keyed by bundle name, so a repeated name keeps the later element: two Policy
                    // nodes both named X leave one entry, the second. Nodes for which fromNode
                    // returns null are dropped.
                    bundles.put(bundle.getName(), bundle);
                }
            }
            // The map is set even when empty, so later lookups see an empty set rather than null.
            policyset.setPolicies(bundles);
        } catch (Exception ex) {
            Logger3.error(LOG_TAG, ex, "Error parsing policies");
            policyset = null;
        }
        return policyset;
    }

    /**
     * Synchronized like loadPolicies, so a caller waits for a running load to finish instead of
     * reading a field midway.
     */
    public synchronized DevicePasscodePolicy getSecurityPolicy() {
        return securityPolicy;
    }

    public synchronized DeviceFeaturePolicy getDeviceFeaturePolicy() {
        return deviceFeaturePolicy;
    }

    /** The app policy, whose block lists the app blocker enforces. */
    public RestrictedAppPolicy getAppBlockPolicy() {
        return getAppPolicy();
    }

    public synchronized RestrictedAppPolicy getAppPolicy() {
        return appPolicy;
    }

    public synchronized WifiProfiles getWifiProfilePolicy() {
        return wifiProfilePolicy;
    }

    /** The device admin policy, with the TEM collection and upload periods. */
    public DeviceStatus getPolicy() {
        return getDeviceAdminPolicy();
    }

    public synchronized DeviceStatus getDeviceAdminPolicy() {
        return deviceAdminPolicy;
    }

    /**
     * Returns the same object as getDeviceAdminPolicy; there is no separate registration field.
     */
    public synchronized DeviceStatus getDeviceRegistration() {
        return getDeviceAdminPolicy();
    }

    public synchronized ExchangeConfig getExchangeActiveSyncPolicy() {
        return exchangeActiveSyncPolicy;
    }

    /**
     * Parsed from the same Exchange Active Sync bundle as getExchangeActiveSyncPolicy, into a
     * different object.
     */
    public synchronized DeviceSecuritySettings getExchangeAccountPolicy() {
        return exchangeAccountPolicy;
    }

    /**
     * Also built from the Exchange Active Sync bundle. Unlike the two getters above, it is not
     * synchronized.
     */
    public MailSyncSettings getExchangeMailPolicy() {
        return exchangeMailPolicy;
    }

    public synchronized VpnPolicy2 getVpnPolicy() {
        return vpnPolicy;
    }

    public synchronized ProxySettings getProxyPolicy() {
        return proxyPolicy;
    }

    public synchronized ApnEnforcer getApnPolicy() {
        return apnPolicy;
    }

    public synchronized BookmarkSettings getBookmarkSettings() {
        return bookmarkSettings;
    }

    public synchronized WallpaperPolicy getWallpaperPolicy() {
        return wallpaperPolicy;
    }

    public CertPolicy getCertificatesPolicy() {
        return certificatesPolicy;
    }

    public GenericEmailPolicy getGenericEmailPolicy() {
        return genericEmailPolicy;
    }

    public BluetoothPolicy getBluetoothPolicy() {
        return bluetoothPolicy;
    }

    public BrowserConfig getBrowserPolicy() {
        return browserPolicy;
    }

    public KioskPolicy getKioskModePolicy() {
        return kioskModePolicy;
    }

    public DlpPolicy getDlpPolicy() {
        return dlpPolicy;
    }

    /** The Enterprise DLP policy, which lists the document services (see DlpPolicy.getServices). */
    public DlpPolicy getServicesPolicy() {
        return getDlpPolicy();
    }

    public KnoxPolicy getKnoxSetupPolicy() {
        return knoxSetupPolicy;
    }

    public PasscodePolicy2 getKnoxSecurityPolicy() {
        return knoxSecurityPolicy;
    }

    public DisabledFeaturesPolicy getKnoxRestrictionsPolicy() {
        return knoxRestrictionsPolicy;
    }

    public KnoxBrowserPolicy getKnoxBrowserPolicy() {
        return knoxBrowserPolicy;
    }

    public AccountPolicyConfig getKnoxAccountsPolicy() {
        return knoxAccountsPolicy;
    }

    public KnoxEmailPolicy getKnoxActiveSyncPolicy() {
        return knoxActiveSyncPolicy;
    }

    public AppPolicy getKnoxAppPolicy() {
        return knoxAppPolicy;
    }

    /**
     * Writes a debug log line on every call, then returns the field, which only the full load
     * branch of loadPolicies fills.
     */
    public LockScreenPolicy getLockscreenPolicy() {
        Logger3.debug(LOG_TAG, "getting an instance of lockscreenPolicy");
        return lockscreenPolicy;
    }

    public KnoxSsoPolicy getKnoxSsoPolicy() {
        return knoxSsoPolicy;
    }

    public TalratiaPolicy getAndroidMdmTalratiaPolicy() {
        return androidMdmTalratiaPolicy;
    }

    public CorporatePolicy getAndroidWorkPolicy() {
        return androidWorkPolicy;
    }
    //firewall
    public FirewallPolicy2 getFirewallPolicy() {
        return firewallPolicy;
    }

    /**
     * Fills the typed policy fields from policyMap, so setPolicies or parseXml must come first;
     * with no map, every lookup returns null and no field changes. The DLP and Android Work
     * bundles load in every state, while the rest depend on the device admin checks below. Any
     * exception is logged and ends the remaining steps, leaving fields assigned before it in
     * place.
     */
    public synchronized void loadPolicies() {
        try {
            // Loaded before the admin check, so it is available even when the device is not under
            // admin control.
            PolicyBundle dlpPolicyEntry = getPolicyByName("Enterprise DLP policy");
            if (dlpPolicyEntry != null) {
                dlpPolicy = DlpPolicy.parsePolicy(
                        dlpPolicyEntry);
                Logger3.debug(LOG_TAG, "DLP Policy : ", dlpPolicy
                        .toString());
            }

            PolicyBundle androidWorkPolicyEntry = getPolicyByName("Android Work Policy");
            if (androidWorkPolicyEntry != null) {
                // Like DLP, parsed regardless of device admin or owner state.
                androidWorkPolicy = CorporatePolicy.fromSource(androidWorkPolicyEntry);
            }

            // The full load runs only when device admin is active and the app is not device owner.
            // If that check is false, control falls to the narrower branch at the end.
            if (DeviceUtils.isDeviceAdminActive() && !DeviceUtils.isDeviceOwner()) {
                // App Policy must load first because the Exchange and VPN steps below add packages
                // to appPolicy. If appPolicy is still null, those steps skip it.
                PolicyBundle policy = getPolicyByName("App Policy");
                if (policy != null) {
                    appPolicy = RestrictedAppPolicy.fromPolicy(policy);
                }
                policy = getPolicyByName("Device Admin Policy");
                if (policy != null) {
                    deviceAdminPolicy = DeviceStatus.fromPolicy(
                            policy);
                }

                policy = getPolicyByName("Device Feature Policy");
                if (policy != null) {
                    deviceFeaturePolicy = DeviceFeaturePolicy.fromProfile(
                            policy);
                }

                policy = getPolicyByName("Security Policy");
                if (policy != null) {
                    securityPolicy = DevicePasscodePolicy.fromPolicyEntry(policy);
                }

                policy = getPolicyByName("Exchange Active Sync");

                if (policy != null) {

                    exchangeActiveSyncPolicy = ExchangeConfig.parseExchangeConfig(
                            policy);
                    // TouchDown packages are added only when the parsed config has
                    // promptUserInstall set and both objects exist. A null parse result or missing
                    // app policy skips the addition.
                    if (exchangeActiveSyncPolicy != null && exchangeActiveSyncPolicy.promptUserInstall
                            && appPolicy != null) {
                        appPolicy.addTouchDownPackages();
                    }
                }

                policy = getPolicyByName("Proxy Policy");
                if (policy != null) {
                    proxyPolicy = ProxySettings.fromSettings(policy);
                }

                // The same Exchange Active Sync bundle is looked up again here and below. It is
                // parsed into four separate objects in all: this one, the mail settings and the
                // rules policy further down.
                policy = getPolicyByName("Exchange Active Sync");
                if (policy != null) {
                    exchangeAccountPolicy = DeviceSecuritySettings.fromPolicy(policy);
                }

                policy = getPolicyByName("Exchange Active Sync");
                if (policy != null) {
                    exchangeMailPolicy = MailSyncSettings.fromConfig(policy);
                }

                policy = getPolicyByName("VPN Profiles");
                if (policy != null) {
                    vpnPolicy = VpnPolicy2.parsePolicy(policy);

                    // hasEnabledProfileOfType is called on the class, not on vpnPolicy, which only
                    // has to be non-null. Each VPN type is checked on its own, so a set with both
                    // AnyConnect and F5 profiles enabled adds both packages.
                    if (vpnPolicy != null && appPolicy != null && VpnPolicy2.hasEnabledProfileOfType(VpnType.CISCO_ANYCONNECT)) {
                        appPolicy.addCiscoAnyConnect();
                    }

                    if (vpnPolicy != null && appPolicy != null && VpnPolicy2.hasEnabledProfileOfType(VpnType.ARUBA_VIA)) {
                        appPolicy.addArubaViaPackage();
                    }

                    if (vpnPolicy != null && appPolicy != null && VpnPolicy2.hasEnabledProfileOfType(VpnType.F5_EDGE_CLIENT)) {
                        appPolicy.addF5Package();
                    }
                }

                policy = getPolicyByName("Wifi Profile Policy");
                if (policy != null) {
                    wifiProfilePolicy = WifiProfiles.createFromDescriptor(
                            policy);
                }

                policy = getPolicyByName("APN Policy");
                if (policy != null) {
                    apnPolicy = ApnEnforcer.load(policy);
                }

                policy = getPolicyByName("Bookmark Settings");
                if (policy != null) {
                    bookmarkSettings = BookmarkSettings.loadBookmarkSettings(
                            policy);
                }

                policy = getPolicyByName("Wallpapers");
                if (policy != null) {
                    wallpaperPolicy = WallpaperPolicy.parseWallpaperPolicy(
                            policy);
                }

                policy = getPolicyByName("Generic Email Policy");
                if (policy != null) {
                    genericEmailPolicy = GenericEmailPolicy.parsePolicy(policy);
                }

                policy = getPolicyByName("Bluetooth Policy");
                if (policy != null) {
                    bluetoothPolicy = BluetoothPolicy.load(policy);
                }

                policy = getPolicyByName("Browser Policy");
                if (policy != null) {
                    browserPolicy = BrowserConfig.parse(policy);
                }

                policy = getPolicyByName("Kiosk Mode Policy");
                if (policy != null) {
                    kioskModePolicy = KioskPolicy.parsePolicy(policy);
                }

                policy = getPolicyByName("Certificates Payload");
                if (policy != null) {
                    certificatesPolicy = CertPolicy.fromPayload(
                            policy);
                }

                // The fourth object parsed from the Exchange Active Sync bundle, after the
                // ActiveSync config, account settings and mail settings.
                policy = getPolicyByName("Exchange Active Sync");
                if (policy != null) {
                    exchangeRulesPolicy = EmailPolicy.parse(policy);
                }

                // The KNOX bundles below are parsed only in the full load branch, each into its
                // own field.
                policy = getPolicyByName("KNOX Setup Policy");
                if (policy != null) {
                    knoxSetupPolicy = KnoxPolicy.parse(policy);
                }

                policy = getPolicyByName("KNOX Security Policy");
                if (policy != null) {
                    knoxSecurityPolicy = PasscodePolicy2.parse(policy);
                }

                policy = getPolicyByName("KNOX Restrictions Policy");
                if (policy != null) {
                    knoxRestrictionsPolicy = DisabledFeaturesPolicy.parse(policy);
                }

                policy = getPolicyByName("KNOX Browser Policy");
                if (policy != null) {
                    knoxBrowserPolicy = KnoxBrowserPolicy.load(policy);
                }

                policy = getPolicyByName("KNOX Accounts Policy");
                if (policy != null) {
                    knoxAccountsPolicy = AccountPolicyConfig.parsePolicy(policy);
                }

                policy = getPolicyByName("KNOX ActiveSync");
                if (policy != null) {
                    knoxActiveSyncPolicy = KnoxEmailPolicy.load(policy);
                }

                policy = getPolicyByName("KNOX App Policy");
                if (policy != null) {
                    knoxAppPolicy = AppPolicy.load(policy);
                }

                // The lockscreen policy is filled only here, so getLockscreenPolicy returns null
                // or an older object when the full branch is skipped.
                policy = getPolicyByName("Lockscreen Policy");
                if (policy != null) {
                    lockscreenPolicy = LockScreenPolicy.fromPolicy(policy);
                }

                policy = getPolicyByName("KNOX SSO Policy");
                if (policy != null) {
                    knoxSsoPolicy = KnoxSsoPolicy.parse(policy);
                }

                policy = getPolicyByName("Android MDM Talratia Policy");
                if (policy != null) {
                    androidMdmTalratiaPolicy = TalratiaPolicy.fromPolicy(policy);
                }

                policy = getPolicyByName("Firewall Policy");
                if (policy != null) {
                    firewallPolicy = FirewallPolicy2.fromPolicy(policy);
                }

            } else if (EnrollmentHelper.isEnrollmentPending() || EnrollmentHelper.isAppSetupDone()) {
                // Without full admin rights, only the Device Admin Policy loads, and only while
                // enrollment is pending or app setup is done. In any other state nothing past the
                // DLP and Android Work bundles is touched, and other fields keep whatever they
                // held before.
                PolicyBundle deviceAdminPolicyEntry = getPolicyByName("Device Admin Policy");
                if (deviceAdminPolicyEntry != null) {
                    deviceAdminPolicy = DeviceStatus.fromPolicy(
                            deviceAdminPolicyEntry);
                }
            }

        } catch (Exception ex) {
            // The error is logged and not rethrown, so the caller cannot tell a failed load from a
            // complete one except by checking which fields are set.
            Logger3.error(LOG_TAG, ex);
        }
    }
}
