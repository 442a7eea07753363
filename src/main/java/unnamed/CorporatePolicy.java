/*
 * Turns a downloaded policy bundle into a work-profile policy and answers status questions about
 * it for the compliance screens. fromSource reads every setting from the bundle's ConfigSettings.
 * It always fills the global restrictions and the app-list holder, and builds the passcode,
 * ActiveSync, restricted-account, browser, CA-certificate and VPN sections only when their enable
 * flag is true, so those getters can return null. Multi-valued settings arrive as parallel
 * ConfigDict maps that share keys, and each build helper walks one map's keys and looks up the
 * same key in the others. The VPN status methods compare each profile's hashCode with integers
 * kept in the account preference store under the profile name. The *PolicyParams methods turn
 * these checks into UIPolicyParam rows, and createIntent maps a row's intentKey to a service
 * Intent.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCNativeSecureDBIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCNativeServiceIntentHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds one parsed policy and also implements IntentFactory, so the rows this class produces can
 * be turned into launch intents by the same object.
 */
public class CorporatePolicy implements IntentFactory
{
    /**
     * Logging tag passed to every Logger3 call in this class.
     */
    private static final String tag = CorporatePolicy.class.getSimpleName();
    public String policyName;

    /**
     * Always non-null after fromSource, unlike the section fields below.
     */
    private RestrictionPolicy2 globalSettings;

    /**
     * The fields from here through restrictedAccounts stay null unless fromSource saw their enable
     * flag, except appsPolicy, which is always created.
     */
    private SecureEmailAccount activeSyncConfig;
    private DpcPasscodePolicy passcodePolicy;
    private PackageFilterConfig chromePolicy;
    private AccountList caCertPolicy;
    private VpnConfigMap vpnPolicy;
    private AppListPair appsPolicy;
    private StringListPair restrictedAccounts;

    /**
     * Builds a policy in a fixed order: global settings, then each flag-gated section, then VPN.
     * ps and ps.getParams() are dereferenced without checks, so both must be non-null. Sections
     * whose flag is false or absent are skipped and keep their null field.
     */
    public static CorporatePolicy fromSource(PolicyBundle ps)
    {
        CorporatePolicy ret = new CorporatePolicy();

        ret.policyName = ps.getName();

        ConfigSettings cs = ps.getParams();

        ret.globalSettings = new RestrictionPolicy2();
        // Name and value dictionaries are matched by key, so name entry k pairs with value entry
        // k. A missing dictionary gives an empty list rather than null.
        ret.globalSettings.globalSettings = buildChromeSettings(cs.getDictionary("globalSettingName"),
            cs.getDictionary("globalSettingValue"));
        // The last argument of each getEnum or getBoolean call is the value passed for use when
        // the key has no value in the bundle.
        ret.globalSettings.shareScope = cs.getEnum("workAllowClipboardSharing", ShareScope.class, ShareScope.YES);
        ret.globalSettings.allowScreenshots = cs.getBoolean("workAllowScreenCapture", true);
        ret.globalSettings.showNotifications = cs.getBoolean("workAllowNotifications", true);
        ret.globalSettings.muteVolume = cs.getBoolean("workMuteMasterVolume", false);
        ret.globalSettings.contactVisibility = cs.getEnum("workAllowContactSharing", ContactVisibility.class,
            ContactVisibility.YES);

        // The widget names are taken as a plain list, with no flag gating them.
        ret.globalSettings.whitelistedNames = cs.getListValues("allowedWidget");

        ret.globalSettings.appSourcePolicy = cs.getEnum("workAllowedInputMethodsRestrictionLevel",
            AppSourcePolicy.class, AppSourcePolicy.NO_RESTRICTIONS);
        // blacklistedNames is filled from the input-method list only when the level is
        // ALLOW_THIRD_PARTY_APPS. For any other level it keeps whatever RestrictionPolicy2 starts
        // with.
        if (AppSourcePolicy.ALLOW_THIRD_PARTY_APPS.equals(ret.globalSettings.appSourcePolicy)) {
            ret.globalSettings.blacklistedNames = cs.getListValues("allowedInputMethods");
        }

        // Same pattern as above: the level enum decides whether the accessibility-service list is
        // copied into trustedKeys.
        ret.globalSettings.keyboardPolicy = cs.getEnum("workAllowedAccessibilityServicesRestrictionLevel",
            AppSourcePolicy.class, AppSourcePolicy.NO_RESTRICTIONS);
        if (AppSourcePolicy.ALLOW_THIRD_PARTY_APPS.equals(ret.globalSettings.keyboardPolicy)) {
            ret.globalSettings.trustedKeys = cs.getListValues("allowedAccessibilityServices");
        }

        // The action, category and MIME-type dictionaries must share keys, because
        // buildIntentFilters looks up each action key in the other two.
        if (cs.getBoolean("enableWorkProfileIntentFilters", false)) {
            ret.globalSettings.allowedIntentFilters = buildIntentFilters(
                cs.getDictionary("workIntentFilterAction"),
                cs.getDictionary("workIntentFilterCategory"),
                cs.getDictionary("workIntentFiltermimeType")
            );
        }

        if (cs.getBoolean("enablePersonalProfileIntentFilters", false)) {
            // Uses the same builder as the work-profile filters, but reads from the
            // personal-profile keys and writes to blockedIntentFilters.
            ret.globalSettings.blockedIntentFilters = buildIntentFilters(
                cs.getDictionary("personalIntentFilterAction"),
                cs.getDictionary("personalIntentFilterCategory"),
                cs.getDictionary("personalIntentFiltermimeType")
            );
        }

        if (cs.getBoolean("enablePreferredAppsIntentFilters", false)) {
            // Needs five key-aligned dictionaries. The app id and activity dictionaries are not
            // null-checked by buildActionFilters, so they must be present whenever the first three
            // are.
            ret.globalSettings.preferredActivities = buildActionFilters(
                cs.getDictionary("preferredAppAction"),
                cs.getDictionary("preferredAppCategory"),
                cs.getDictionary("preferredAppmimeType"),
                cs.getDictionary("preferredAppId"),
                cs.getDictionary("preferredAppActivity")
            );
        }

        // Both flags default to true when the bundle does not carry them.
        ret.globalSettings.allowSync = cs.getBoolean("workAllowInstallationOfNonGooglePlayApplications", true);
        ret.globalSettings.allowExport = cs.getBoolean("workAllowUSBDebugging", true);

        boolean configActiveSync = cs.getBoolean("workConfigureActiveSyncAccount", false);
        if (configActiveSync)
        {
            // Built only when the ActiveSync flag is set, so getActiveSyncConfig returns null
            // otherwise and callers such as isActiveSyncCertPending test for that.
            ret.activeSyncConfig = new SecureEmailAccount();
            ret.activeSyncConfig.serverHost = cs.getString("workActiveSyncServerName", null);
            ret.activeSyncConfig.clientType = cs.getEnum("workActiveSyncServerType", MailClientType.class, MailClientType.EXCHANGE);
            ret.activeSyncConfig.useSsl = cs.getBoolean("workActiveSyncUseSSL", true);
            // The three DlpPolicy resolvers each take raw bundle strings. The username key is read
            // twice, once for domainName and once together with the domain key for emailAddress.
            ret.activeSyncConfig.userName = DlpPolicy.resolveEmailAddress(cs.getString("workActiveSyncEmailAddress", null));
            ret.activeSyncConfig.domainName = DlpPolicy.resolveUserName(cs.getString("workActiveSyncUsername", null));
            ret.activeSyncConfig.emailAddress = DlpPolicy.resolveDomainName(
                cs.getString("workActiveSyncDomain", null),
                cs.getString("workActiveSyncUsername", null));
            ret.activeSyncConfig.acceptAllCerts = cs.getBoolean("workActiveSyncAcceptAllServerCertificates", false);
            ret.activeSyncConfig.authType = cs.getEnum("workActiveSyncCredentialsType", AuthType.class, AuthType.PASSWORD);
            // displayName holds the idCert value. isIdCertMatch, hasCertForTemplate and
            // isActiveSyncCertPending later compare it with certificate aliases or template ids.
            ret.activeSyncConfig.displayName = cs.getString("idCert", null);
            ret.activeSyncConfig.signature = cs.getString("workActiveSyncDefaultSignature", null);
            ret.activeSyncConfig.allowSync = cs.getBoolean("workActiveSyncAllowTask", false);
            // The bundle value is multiplied by 1024, so 10 becomes 10240. An absent key gives 0 *
            // 1024 = 0.
            ret.activeSyncConfig.syncDays = cs.getInt("workActiveSyncMaxAttachmentSize", 0) * 1024;

            // For this client type serverHost must be non-null, since contains is called on it.
            // The contains check appends the suffix at most once, so "host" becomes
            // "host/servlet/traveler" and a host that already has the path is left as is.
            if (ret.activeSyncConfig.clientType == MailClientType.NOTES_TRAVELER) {
                if (!ret.activeSyncConfig.serverHost.contains("/servlet/traveler")) {
                    ret.activeSyncConfig.serverHost = ret.activeSyncConfig.serverHost + "/servlet/traveler";
                }

            }
        }

        boolean configPasscode = cs.getBoolean("awConfigurePasscodePolicy", false);
        if (configPasscode)
        {
            // Every numeric field falls back to 0 when its key is absent, and quality falls back
            // to NUMERIC.
            ret.passcodePolicy = new DpcPasscodePolicy();
            ret.passcodePolicy.quality = cs.getEnum("awPasscodeQuality", PasscodeComplexity.class, PasscodeComplexity.NUMERIC);
            ret.passcodePolicy.minLength = cs.getInt("awMinPasscodeLength", 0);
            ret.passcodePolicy.expirationDays = cs.getInt("awMaxPasscodeAge", 0);
            ret.passcodePolicy.maxTimeToLockSeconds = cs.getInt("awAllowedIdleTimeBeforeAutoLock", 0);
            ret.passcodePolicy.historyLength = cs.getInt("awPasscodeHistory", 0);
            ret.passcodePolicy.maxFailedAttempts = cs.getInt("awFailedAttempts", 0);
            ret.passcodePolicy.minNumeric = cs.getInt("awMinNumericLength", 0);
            ret.passcodePolicy.minLetters = cs.getInt("awMinCharacterLength", 0);
            ret.passcodePolicy.minLowerCase = cs.getInt("awMinLowercaseCharacterLength", 0);
            ret.passcodePolicy.minUpperCase = cs.getInt("awMinUppercaseCharacterLength", 0);
            ret.passcodePolicy.minNonLetter = cs.getInt("awMinNonCharacterLength", 0);
            ret.passcodePolicy.minSymbols = cs.getInt("awMinComplexCharacterLength", 0);
        }

        boolean configRestrict = cs.getBoolean("awConfigureRestrictedAccounts", false);
        if (configRestrict)
        {
            // Both lists are copied as the bundle gives them, with no key alignment between them.
            ret.restrictedAccounts = new StringListPair();
            ret.restrictedAccounts.allowedNames = cs.getListValues("RestrictedAccountType");
            ret.restrictedAccounts.blockedNames = cs.getListValues("workWhiteListedEmailAccount");
        }

        // Created unconditionally, so getAppsPolicy is non-null after fromSource. Its two lists
        // remain unset when their flags are off.
        ret.appsPolicy = new AppListPair();

        boolean configWhitelist = cs.getBoolean("workConfigureWhitelistedApps", false);
        if (configWhitelist)
        {
            // Only the dictionary values are kept; the keys are dropped by valuesOf.
            ret.appsPolicy.allowedPackages = valuesOf(cs.getDictionary("whitelistedAppName"));
        }

        boolean configRequired = cs.getBoolean("workConfigureRequiredApps", false);
        if (configRequired)
        {
            ret.appsPolicy.blockedPackages = valuesOf(cs.getDictionary("requiredAppName"));
        }

        boolean configChrome = cs.getBoolean("workConfigureChromeSettings", false);
        if (configChrome)
        {
            // The two URL lists are copied directly, and the bookmark and setting pairs go through
            // buildChromeSettings.
            ret.chromePolicy = new PackageFilterConfig();
            ret.chromePolicy.allowedPackageNames = cs.getListValues("blackListedURL");
            ret.chromePolicy.blockedPackageNames = cs.getListValues("whiteListedURL");

            ret.chromePolicy.allowedFilters = buildChromeSettings(cs.getDictionary("BrowserManagedBookmarksName"),
                cs.getDictionary("BrowserManagedBookmarksURL"));
            ret.chromePolicy.blockedFilters = buildChromeSettings(cs.getDictionary("chromeSettingName"),
                cs.getDictionary("chromeSettingValue"));
        }

        boolean configCa = cs.getBoolean("workConfigureCACertificates", false);
        if (configCa)
        {
            ret.caCertPolicy = new AccountList();
            // Each certificate becomes one AccountEntry2 keyed by the id dictionary. See
            // buildBookmarks for which dictionary feeds which field.
            ret.caCertPolicy.accounts = buildBookmarks(cs.getDictionary("workCertName"),
                cs.getDictionary("workCertId"), cs.getDictionary("workCertSubType"),
                cs.getDictionary("workCertificateData"));
        }

        boolean configVpn = cs.getBoolean("workConfigureVpn", false);
        if (configVpn)
        {
            ret.vpnPolicy = new VpnConfigMap();
            // collectVpnConfigs fills vpnPolicy.vpnConfigs in place. It returns that same map,
            // which is ignored here.
            collectVpnConfigs(cs, ret.vpnPolicy.vpnConfigs);
        }

        return ret;
    }

    /**
     * Collects the values of a dictionary in its keySet iteration order. A null dictionary or null
     * entries gives an empty list, never null.
     */
    private static List<String> valuesOf(ConfigDict dict)
    {
        List<String> ret = new ArrayList<String>();

        if (dict != null && dict.entries != null) {
            for (String key : dict.entries.keySet()) {
                ret.add(dict.entries.get(key));
            }
        }

        return ret;
    }

    /**
     * Builds one PreferredActivity per action key, pairing it with the app id, activity name,
     * categories and MIME types stored under the same key. It returns empty when the action,
     * category or MIME dictionaries or their entries are missing.
     */
    private static List<PreferredActivity> buildActionFilters(ConfigDict action,ConfigDict categories, ConfigDict mimeTypes, ConfigDict applicationId, ConfigDict activityName) {
        List<PreferredActivity> ret = new ArrayList<PreferredActivity>();

        if (action == null || categories == null || action.entries == null
                || categories.entries == null || mimeTypes == null || mimeTypes.entries == null) {
            return ret;
        }

        for (String key : action.entries.keySet()) {
            PreferredActivity element = new PreferredActivity();
            element.appId = applicationId.entries.get(key);
            element.activityName = activityName.entries.get(key);
            element.intentFilter = new IntentFilter();

            element.intentFilter.addAction(action.entries.get(key));

            // Comma separated strings
            String s = categories.entries.get(key);
            // split keeps inner empty tokens, so "a,,b" yields "a", "", "b" and the empty one is
            // skipped below. A category repeated in the string is added only once because of
            // hasCategory. The string must be non-null for every action key.
            String[] toks = s.split(",");
            for (String t : toks) {
                if (!TextUtils.isEmpty(t) && !element.intentFilter.hasCategory(t))
                {
                    element.intentFilter.addCategory(t);
                }
            }
            // Comma separated strings
            s = mimeTypes.entries.get(key);
            toks = s.split(",");
            for (String t : toks) {
                // MIME types follow the same rule: empty tokens and repeats are skipped, and the
                // string must exist for every action key.
                if (!TextUtils.isEmpty(t) && !element.intentFilter.hasDataType(t)) {
                    try
                    {
                        element.intentFilter.addDataType(t);
                    }
                    catch (IntentFilter.MalformedMimeTypeException e)
                    {
                        // A malformed type is logged and dropped, but the filter is still added
                        // with its other types.
                        Logger3.error(tag, e, "Unsupported mime type : " + t);
                    }
                }
            }
            ret.add(element);
        }
        return ret;
    }



    /**
     * Produces one IntentFilter per key in action, taking its categories and MIME types from
     * categories and mimeTypes under the same key, with the same comma splitting and skipping
     * rules as buildActionFilters. The result is empty if any dictionary or its entries is missing.
     */
    private static List<IntentFilter> buildIntentFilters(ConfigDict action, ConfigDict categories, ConfigDict mimeTypes)
    {
        // Mirrors buildActionFilters, except that it yields bare IntentFilters with no app id or
        // activity attached.
        List<IntentFilter> ret = new ArrayList<IntentFilter>();

        if (action == null || categories == null || action.entries == null
            || categories.entries == null || mimeTypes == null || mimeTypes.entries == null) {
            return ret;
        }

        for (String key : action.entries.keySet()) {
            IntentFilter element = new IntentFilter();
            element.addAction(action.entries.get(key));

            // Comma separated strings
            String s = categories.entries.get(key);
            String[] toks = s.split(",");
            for (String t : toks) {
                if (!TextUtils.isEmpty(t) && !element.hasCategory(t))
                {
                    element.addCategory(t);
                }
            }
            // Comma separated strings
            s = mimeTypes.entries.get(key);
            toks = s.split(",");
            for (String t : toks) {
                if (!TextUtils.isEmpty(t) && !element.hasDataType(t))
                {
                    try
                    {
                        element.addDataType(t);
                    }
                    catch (IntentFilter.MalformedMimeTypeException e)
                    {
                        // As in buildActionFilters, one bad type only removes that type from the
                        // filter.
                        Logger3.error(tag, e, "Unsupported mime type : " + t);
                    }
                }
            }
            ret.add(element);
        }
        return ret;
    }

    /**
     * Builds one AccountEntry2 per key of the id dictionary. It returns empty when the id or data
     * dictionary, or the id entries, are missing. dSubType is dereferenced without a null check,
     * so it must be non-null whenever dId and dData are.
     */
    private static List<AccountEntry2> buildBookmarks(ConfigDict dName, ConfigDict dId, ConfigDict dSubType, ConfigDict dData)
    {
        List<AccountEntry2> ret = new ArrayList<AccountEntry2>();

        if (dId == null || dData == null || dId.entries == null) {
            return ret;
        }

        for (String key : dId.entries.keySet()) {
            AccountEntry2 bm = new AccountEntry2();
            if (dName != null && dName.entries != null) {
                // accountName and serverUrl both get the name entry. getBookmarkStatusText later
                // shows serverUrl as the certificate's label.
                bm.accountName = dName.entries.get(key);
                bm.serverUrl = dName.entries.get(key);
            }

            if (dSubType.entries != null) {
                // The sub-type entry goes to emailAddress.
                bm.emailAddress = dSubType.entries.get(key);
            }

            if (dData.entries != null) {
                // The certificate data entry goes to userName, which getBookmarks passes to
                // isAccountEnabled to sort certificates into installed and pending.
                bm.userName = dData.entries.get(key);
            }

            ret.add(bm);
        }
        return ret;
    }

    /**
     * Walks the connection-name keys and dispatches each one on its connection-type string. Only
     * the two type strings below create a profile; any other type, or an empty one, is skipped.
     * The name dictionary's entries must be non-null once the dictionary exists.
     */
    private static Map<String, MaaS360VpnConfigForWork> collectVpnConfigs(ConfigSettings cs, Map<String, MaaS360VpnConfigForWork> vpnConfigs)
    {
        ConfigDict vpnConnNameDict       = cs.getDictionary("vpnConnectionName");
        ConfigDict vpnConnTypeDict       = cs.getDictionary("vpnConnectionType");
        if (vpnConnNameDict != null) {
            for (String key : vpnConnNameDict.entries.keySet())
            {
                if (vpnConnTypeDict != null) {
                    String vpnConnectionType = vpnConnTypeDict.entries.get(key);
                    if (DeviceUtils.isNotEmpty(vpnConnectionType)) {
                        if (vpnConnectionType.equals("F5_Edge_Client")) {
                            // Each builder puts its profile into vpnConfigs under the profile
                            // name, so a later key with the same name replaces the earlier
                            // profile.
                            addF5EdgeVpn(cs, vpnConfigs, key);
                        } else if (vpnConnectionType
                                .equals("Pulse_Secure_Client")) {
                            addObraLixVpn(cs, vpnConfigs, key);
                        }
                    }
                }
            }
        } else {
            Logger3.debug(tag, "vpn policy not configured ");
        }
        return vpnConfigs;
    }

    /**
     * Fills the fields shared by both VPN types from dictionaries looked up by the same key. A
     * missing dictionary leaves its field at the config object's default.
     */
    private static void applyVpnCommon(ConfigSettings cs,
                                       MaaS360VpnConfigForWork vpnConfig,
                                       String key)
    {
        ConfigDict vpnConnNameDict       = cs.getDictionary("vpnConnectionName");
        ConfigDict vpnConnServerDict     = cs.getDictionary("hostnameVPNServer");
        ConfigDict vpnDnsSearchDomainDict = cs.getDictionary("dnaSearchDomains");
        ConfigDict vpnPromptToInstall    = cs.getDictionary("promptToInstall");
        ConfigDict vpnUsernameDict       = cs.getDictionary("username");
        ConfigDict vpnAuthTypeDict       = cs.getDictionary("authenticationType");

        // The idCert dictionary feeds caCertificate. hasUsableVpnProfile, getNamesNeedingCheck and
        // hasCertForTemplate treat that value as a certificate template alias.
        ConfigDict vpnCertIDDict         = cs.getDictionary("idCert");

        // This is only a starting value; both callers overwrite vpnType after this method returns.
        vpnConfig.vpnType = VpnType.NONE;

        if (vpnConnNameDict != null) {
            vpnConfig.profileName = vpnConnNameDict.entries.get(key);
            // configKey is always equal to profileName. The vpnConfigs map is keyed by configKey,
            // while mapByConfigName and getAllConfigNames use profileName, so keeping these two
            // equal is what lets the stored values line up with the map entries.
            vpnConfig.configKey = vpnConfig.profileName;
        }

        if (vpnConnServerDict != null) {
            vpnConfig.serverAddress = vpnConnServerDict.entries.get(key);
        }

        if (vpnDnsSearchDomainDict != null) {
            vpnConfig.searchDomains = vpnDnsSearchDomainDict.entries.get(key);
        }

        if (vpnPromptToInstall != null) {
            // Boolean.valueOf(String) is true only for "true" in any case, so "TRUE" gives true,
            // while "yes" or a missing entry (null) gives false.
            vpnConfig.promptToInstall = Boolean.valueOf(vpnPromptToInstall.entries.get(key));
        }

        if (vpnCertIDDict != null) {
            vpnConfig.caCertificate = vpnCertIDDict.entries.get(key);
        }

        if (vpnUsernameDict != null) {
            vpnConfig.username = vpnUsernameDict.entries.get(key);
        }

        if (vpnAuthTypeDict != null) {
            String authType = vpnAuthTypeDict.entries.get(key);
            Logger3.debug(tag, "AuthenticationType:", authType);

            // Matching ignores case. Any other value, including null, leaves authMethod unchanged.
            if ("Certificate".equalsIgnoreCase(authType)) {
                vpnConfig.authMethod = CredentialType.CERTIFICATE;
            } else if ("Password".equalsIgnoreCase(authType)) {
                vpnConfig.authMethod = CredentialType.PASSWORD;
            } else if ("CertificateAndPassword".equalsIgnoreCase(authType)) {
                vpnConfig.authMethod = CredentialType.BOTH;
            }
        }
    }

    /**
     * Builds a profile of type PULSE_SECURE. The common fields are applied first, and the type is
     * set afterwards.
     */
    private static void addObraLixVpn(ConfigSettings cs, Map<String, MaaS360VpnConfigForWork> vpnConfigs, String key)
    {
        MaaS360VpnConfigForWork vpnConfig = new MaaS360VpnConfigForWork();
        applyVpnCommon(cs, vpnConfig, key);

        vpnConfig.vpnType               = VpnType.PULSE_SECURE;
        ConfigDict pulseRealmDict       = cs.getDictionary("realm");
        ConfigDict pulseRoleDict        = cs.getDictionary("role");
        ConfigDict vpnConfigTypeDict    = cs.getDictionary("vpnConfigType");

        // The profile is stored before the realm, role and config-type fields are set. Because the
        // map holds the same object, those later assignments still show up in the stored entry. An
        // empty profileName keeps the profile out of the map entirely.
        if (!TextUtils.isEmpty(vpnConfig.profileName)) {
            vpnConfigs.put(vpnConfig.configKey, vpnConfig);
        } else {
            Logger3.error(tag, "downloaded vpn profile has empty config name ");
        }

        if (pulseRealmDict != null) {
            // The realm entry goes to username2 and the role entry to password.
            vpnConfig.username2 = pulseRealmDict.entries.get(key);
        }

        if (pulseRoleDict != null) {
            vpnConfig.password = pulseRoleDict.entries.get(key);
        }

        if (vpnConfigTypeDict != null) {
            applyVpnConfigType(cs, vpnConfig, vpnConfigTypeDict, key);
        }
    }

    /**
     * Stores the raw config-type string in host. For "App Level" it copies the allowed-apps entry
     * into group, and for "Container Level" it copies the not-allowed-apps entry into certificate.
     * Both comparisons ignore case, and any other non-empty value leaves group and certificate
     * unchanged.
     */
    private static void applyVpnConfigType(ConfigSettings cs,
                                           MaaS360VpnConfigForWork vpnConfig,
                                           ConfigDict vpnConfigTypeDict,
                                           String key)
    {
        String vpnConfigType = vpnConfigTypeDict.entries.get(key);
        vpnConfig.host = vpnConfigType;

        if (TextUtils.isEmpty(vpnConfigType)) {
            Logger3.warn(tag, "Config type of VPN is missing");
        } else if ("App Level".equalsIgnoreCase(vpnConfigType)) {
            ConfigDict appsNotAllowedDict   = cs.getDictionary("appsAllowedToUseVpnConfig");
            if (appsNotAllowedDict != null) {
                vpnConfig.group = appsNotAllowedDict.entries.get(key);
            }
        } else if ("Container Level".equalsIgnoreCase(vpnConfigType)) {
            ConfigDict appsNotReqDict       = cs.getDictionary("appsNotAllowedToUseVpnConfig");
            if (appsNotReqDict != null) {
                vpnConfig.certificate = appsNotReqDict.entries.get(key);
            }
        }
    }

    /**
     * Builds a profile of type F5_EDGE_CLIENT. Its put also happens before applyVpnConfigType,
     * which relies on the same shared-object behavior as addObraLixVpn.
     */
    private static void addF5EdgeVpn(ConfigSettings cs,
                                    Map<String, MaaS360VpnConfigForWork> vpnConfigs,
                                    String key) {
        MaaS360VpnConfigForWork vpnConfig = new MaaS360VpnConfigForWork();
        applyVpnCommon(cs, vpnConfig, key);

        ConfigDict vpnLogonModeDict      = cs.getDictionary("logonMode");
        ConfigDict vpnFreezeDict         = cs.getDictionary("freezeUpdates ");
        ConfigDict vpnConfigTypeDict     = cs.getDictionary("configurationType");

        vpnConfig.vpnType = VpnType.F5_EDGE_CLIENT;


        if (vpnLogonModeDict != null) {
            String authenticationType = vpnLogonModeDict.entries.get(key);
            Logger3.debug(tag, "LogonMode:", authenticationType);

            // Logon mode is matched ignoring case. An unrecognized value leaves encryptionType
            // unchanged.
            if ("weblogon".equalsIgnoreCase(authenticationType)) {
                vpnConfig.encryptionType = BrowserType.WEB;
            } else if ("native".equalsIgnoreCase(authenticationType)) {
                vpnConfig.encryptionType = BrowserType.NATIVE;
            }
        }

        // realm2 starts as the string "false". When the dictionary exists, its entry replaces that
        // value even if the entry for this key is null.
        vpnConfig.realm2 = "false";
        if (vpnFreezeDict != null) {
            vpnConfig.realm2 = vpnFreezeDict.entries.get(key);
        }
        if (!TextUtils.isEmpty(vpnConfig.profileName)) {
            vpnConfigs.put(vpnConfig.configKey, vpnConfig);
        } else {
            Logger3.error(tag, "downloaded vpn profile has empty config name ");
        }

        if (vpnConfigTypeDict != null) {
            applyVpnConfigType(cs, vpnConfig, vpnConfigTypeDict, key);
        }
    }

    /**
     * Produces one pair per key of the name dictionary. A value is null when the value entries are
     * null or have no entry for that key, and the list is empty when either dictionary or the name
     * entries are missing.
     */
    private static List<NameValuePair3> buildChromeSettings(ConfigDict dName, ConfigDict dValue)
    {
        List<NameValuePair3> ret = new ArrayList<NameValuePair3>();

        if (dValue == null || dName == null || dName.entries == null) {
            return ret;
        }

        for (String name : dName.entries.keySet()) {
            NameValuePair3 nvp = new NameValuePair3();
            nvp.key = dName.entries.get(name);
            if (dValue.entries != null) {
                nvp.value = dValue.entries.get(name);
            }

            ret.add(nvp);
        }
        return ret;
    }

    public static SyncEngine getDpcMode() {
        ControlApplication app = ControlApplication.getInstance();
        DeviceSettings deviceSettings = app.getDeviceSettings();
        ProvisioningListener provisioningPrefs = app.getSyncScheduler();
        // Native activity is checked first, so NATIVE wins even when the device settings also
        // report configured.
        if ((provisioningPrefs.isNativeActive())) {
            return SyncEngine.NATIVE;
        } else if (deviceSettings.isConfigured()) {
            return SyncEngine.AVENGER;
        } else {
            return SyncEngine.NONE;
        }
    }

    public RestrictionPolicy2 getGlobalSettings()
    {
        return globalSettings;
    }


    public SecureEmailAccount getActiveSyncConfig()
    {
        return activeSyncConfig;
    }

    public DpcPasscodePolicy getPasscodePolicy()
    {
        return passcodePolicy;
    }


    public PackageFilterConfig getChromePolicy()
    {
        return chromePolicy;
    }

    public AccountList getCaCertPolicy()
    {
        return caCertPolicy;
    }

    public VpnConfigMap getVpnPolicy()
    {
        return vpnPolicy;
    }

    public AppListPair getAppsPolicy()
    {
        return appsPolicy;
    }

    public StringListPair getRestrictedAccounts()
    {
        return restrictedAccounts;
    }


    /**
     * Static, so it reads the work policy from the device registry's primary state rather than
     * from this instance. It returns false on selective wipe, and otherwise requires either a
     * pending enrollment with an enforced scheduler or a finished app setup with configured
     * settings. In those cases the result is true when the ActiveSync displayName is empty or
     * isCertInstalled reports that alias.
     */
    public static boolean isActiveSyncCertPending() {
        boolean activeSyncCertPending = false;
        ControlApplication app = ControlApplication.getInstance();
        if (app.isSelectiveWiped()) {
            Logger3.info(tag, "DPC configuration is not relevant since selective wipe is enforced");
            return activeSyncCertPending;
        }
        if (EnrollmentHelper.isEnrollmentPending() ||
                EnrollmentHelper.isAppSetupDone()) {
            DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
            if (policySet != null) {
                CorporatePolicy cp = policySet.getAndroidWorkPolicy();
                if (cp != null) {
                    ProvisioningListener provPrefs = app.getSyncScheduler();
                    DeviceSettings deviceSettings = app.getDeviceSettings();
                    if ((EnrollmentHelper.isEnrollmentPending() &&
                            provPrefs.isEnforced()) ||
                            (EnrollmentHelper.isAppSetupDone() &&
                                    deviceSettings.isConfigured())) {
                        SecureEmailAccount secureEmail = cp.getActiveSyncConfig();
                        if (secureEmail != null) {
                            if (TextUtils.isEmpty(secureEmail.displayName)) {
                                activeSyncCertPending = true;
                            } else if (cp.isCertInstalled(secureEmail.displayName)) {
                                activeSyncCertPending = true;
                            }
                        }
                    }
                }
            }
        }
        return activeSyncCertPending;
    }

    /**
     * Returns null, not an empty list, when ActiveSync is not relevant, so callers must handle
     * null. Otherwise it returns at most one row chosen by the status branches below.
     */
    public ArrayList<UIPolicyParam> getActiveSyncPolicyParams(boolean checkState)
    {

        if (!isActiveSyncCertPending()) {
            Logger3.info(tag, "DPC active sync configiration is not relevant, so not adding to corporate settings");
            return null;
        }

        ControlApplication app = ControlApplication.getInstance();
        ArrayList<UIPolicyParam> data = new ArrayList<UIPolicyParam>();

        if (checkState) {
            // With checkState true the scheduler is disabled before its status is read, so this
            // call has a side effect beyond building rows.
            app.getSyncScheduler().setEnabled(false);
        }

        ConfigStatus configStatus = app.getSyncScheduler().getActiveSyncStatus();

        boolean isDpcEnabled = false;
        Logger3.info(tag, "DPC Activesync configuration status : " + configStatus);
        // Which flag means enabled depends on the enrollment phase. When neither phase applies,
        // isDpcEnabled stays false and the first row is chosen.
        if (EnrollmentHelper.isEnrollmentPending()) {
            isDpcEnabled = app.getSyncScheduler().isActiveSyncEnabled();
        } else if (EnrollmentHelper.isAppSetupDone()) {
            isDpcEnabled = app.getDeviceSettings().isAvengerEnabled();
        }

        // The disabled-case row has no intentKey, so createIntent returns null for it.
        if (!isDpcEnabled) {
            UIPolicyParam item = new UIPolicyParam();
            item.buttonType = ViolationType.NATIVE_DPC;
            item.displayText = app.getString(StringResources4.configure_dpc_activesync_mail);
            item.name = "Android Work Policy";
            item.displaySummary = app.getString(StringResources4.divide_app_unavailable);
            data.add(item);
        } else if (ConfigStatus.NOT_RELEVANT.equals(configStatus) ||
            ConfigStatus.CONFIGURATION_FAILED.equals(configStatus)) {

            UIPolicyParam item = new UIPolicyParam();
            item.buttonType = ViolationType.NATIVE_DPC;
            item.displayText = app.getString(StringResources4.configure_dpc_activesync_mail);

            if (ConfigStatus.CONFIGURATION_FAILED.equals(configStatus)) {
                item.displaySummary = app.getString(StringResources4.configuration_failed);
            }
            item.launchType = ComponentType.SERVICE;
            item.name = "Android Work Policy";
            item.intentKey = ComplianceAction.PROMPT_ACTIVE_SYNC_EMAIL_CREDS;
            data.add(item);
        } else if (ConfigStatus.CONFIGURATION_SUCCESS.equals(configStatus) &&
            checkState) {
            UIPolicyParam item = new UIPolicyParam();

            item.buttonType = ViolationType.NATIVE_DPC;
            item.displayText = app.getString(StringResources4.configure_dpc_activesync_mail);
            item.name = "Android Work Policy";
            item.displaySummary = app.getSyncScheduler().getStatusMessage();
            data.add(item);
        } else if (configStatus.equals(ConfigStatus.CONFIGURATION_INPROGRESS)) {
            UIPolicyParam item = new UIPolicyParam();

            item.buttonType = ViolationType.NATIVE_DPC;
            item.displayText = app.getString(StringResources4.configure_dpc_activesync_mail);
            item.displaySummary = app.getString(StringResources4.dpc_configuration_in_progress);
            item.inProgress = true;
            item.name = "Android Work Policy";
            data.add(item);
        }
        return data;
    }



    /**
     * Maps a row's intentKey to an Intent. The two handled keys come from
     * getActiveSyncPolicyParams and getVpnPolicyParams, and any other key, including null, gives
     * null.
     */
    @Override
    public Intent createIntent(UIPolicyParam uiPolicy)
    {
        Intent intent = null;
        if (ComplianceAction.PROMPT_ACTIVE_SYNC_EMAIL_CREDS.equals(uiPolicy.intentKey)) {
            intent = DPCNativeServiceIntentHandler.createStartEmailConfigurationIntent();
        } else if (ComplianceAction.ENFORCE_WORK_VPN_SETTINGS.equals(uiPolicy.intentKey)) {
            ControlApplication app = ControlApplication.getInstance();
            intent = new Intent(app, DPCNativeSecureDBIntentHandler.class);
            intent.setAction("com.zalrenex.maas360.android.dpc.enforceVPN");
        }

        return intent;
    }

    /**
     * Static, like isActiveSyncCertPending, and reads the registry's policy rather than this
     * instance. It is true only when there is no selective wipe, enrollment is pending, a work
     * policy exists, the scheduler is enforced, and that policy has a CA-cert section.
     */
    public static boolean isCaCertRelevant() {
        boolean caCertRelevant = false;
        ControlApplication app = ControlApplication.getInstance();
        if (app.isSelectiveWiped()) {
            Logger3.info(tag, "DPC CA Cert configuration is not relevant since selective wipe is enforced");
            return caCertRelevant;
        }
        if (EnrollmentHelper.isEnrollmentPending()) {
            DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
            if (policySet == null) {
                return caCertRelevant;
            }
            CorporatePolicy cp = policySet.getAndroidWorkPolicy();
            if (cp == null) {
                return caCertRelevant;
            }
            ProvisioningListener provPrefs = app.getSyncScheduler();
            if (!EnrollmentHelper.isEnrollmentPending() ||
                !provPrefs.isEnforced()) {
                return caCertRelevant;
            }
            caCertRelevant = cp.getCaCertPolicy() == null ? false : true;
        }
        return caCertRelevant;
    }

    /**
     * Returns null when the CA section is not relevant, and an empty list when checkState is
     * false. Otherwise it returns a single status row.
     */
    public ArrayList<UIPolicyParam> getCaCertPolicyParams(boolean checkState)
    {
        if (!isCaCertRelevant()) {
            Logger3.info(tag, "DPC CA Cert configiration is not relevant, so not adding to corporate settings");
            return null;
        }
        ControlApplication app = ControlApplication.getInstance();
        ArrayList<UIPolicyParam> data = new ArrayList<UIPolicyParam>();

        if (checkState) {
            UIPolicyParam item = new UIPolicyParam();

            item.buttonType = ViolationType.NATIVE_DPC;
            item.displayText = app.getString(StringResources4.configure_ca_cert);
            item.name = "Android Work Policy";
            item.displaySummary = getBookmarkStatusText();
            data.add(item);
        }
        return data;
    }

    /**
     * Unlike the static checks, this uses this instance's VPN section. When enrollment is pending
     * but the scheduler is not enforced, it returns true even if no VPN section exists.
     */
    public boolean isVpnRelevant() {
        ControlApplication app = ControlApplication.getInstance();
        boolean vpnRelevant = false;
        if (app.isSelectiveWiped()) {
            vpnRelevant = false;
            Logger3.info(tag, "DPC VPN configuration is not relevant since selective wipe is enforced");
        } else if (!EnrollmentHelper.isEnrollmentPending()) {
            vpnRelevant = false;
        } else if (app.getSyncScheduler().isEnforced()) {
            vpnRelevant = getVpnPolicy() != null ? true : false;
        } else {
            vpnRelevant = true;
        }
        Logger3.info(tag, "Is DPC VPN configuration relevant: ", "" + vpnRelevant);
        return vpnRelevant;
    }

    /**
     * Returns an empty list rather than null when VPN is not relevant, unlike the CA and
     * ActiveSync variants.
     */
    public ArrayList<UIPolicyParam> getVpnPolicyParams(boolean checkState)
    {
        ArrayList<UIPolicyParam> data = new ArrayList<UIPolicyParam>();
        if (!isVpnRelevant()) {
            Logger3.info(tag, "DPC VPN configuration is not relevant, so not adding to corporate settings");
            return data;

        }
        ControlApplication app = ControlApplication.getInstance();

        // All four checks read the same preference-store integers, each against its own rule.
        boolean vpnSettingsInSync = isVpnProfilesSynced();
        boolean vpnSettingsInProgress = hasVpnProfileInState();
        boolean vpnSettingsDiff = hasVpnProfileMismatch();
        String vpnConfiguredProfileNames = getVpnProfileNames();

        // The actionable row, which createIntent maps to the enforce-VPN intent, appears only when
        // some checked profile differs from its stored value, at least one profile can be set up,
        // none is in progress, and the whole set is not already in sync.
        if (vpnSettingsDiff &&
            hasUsableVpnProfile() &&
            !vpnSettingsInProgress &&
            !vpnSettingsInSync) {
            UIPolicyParam item = new UIPolicyParam();

            item.buttonType = ViolationType.VPN;
            item.displayText = app.getResources().getString
                (StringResources4.configure_vpn);
            item.launchType = ComponentType.SERVICE;
            item.name = "VPN Profiles";
            item.intentKey = ComplianceAction.ENFORCE_WORK_VPN_SETTINGS;
            if (!TextUtils.isEmpty(vpnConfiguredProfileNames)) {
                item.displaySummary = app.getResources().getString(StringResources4.
                    configured_vpn_profiles_for_work, vpnConfiguredProfileNames);
            }

            data.add(item);
        } else if (checkState) {
            if (vpnSettingsInSync) {
                UIPolicyParam item = new UIPolicyParam();

                item.buttonType = ViolationType.VPN;
                item.displayText =
                    app.getResources().getString(StringResources4.
                        configure_vpn_success);
                item.displaySummary = vpnConfiguredProfileNames;
                item.name = "VPN Profiles";
                data.add(item);
            } else if (vpnSettingsInProgress) {
                UIPolicyParam item = new UIPolicyParam();

                item.buttonType = ViolationType.VPN;
                item.displayText = app.getResources().getString(StringResources4.
                    configure_vpn);
                item.displaySummary = app.getResources().getString(StringResources4.
                    vpn_config_in_progress);
                item.name = "VPN Profiles";
                item.inProgress = true;
                data.add(item);
            } else if (!vpnSettingsDiff &&
                !TextUtils.isEmpty(vpnConfiguredProfileNames)) {
                UIPolicyParam item = new UIPolicyParam();

                item.buttonType = ViolationType.VPN;
                item.displayText =
                    app.getResources().getString(StringResources4.
                        configure_vpn_success);
                item.displaySummary = vpnConfiguredProfileNames;
                item.name = "VPN Profiles";
                data.add(item);
            }
        }
        return data;
    }
    /**
     * Lists the profile names whose stored integer equals the profile's hashCode, joined by ", ".
     * For example, with profiles A and B where only A matches, the result is "A". The order
     * follows the map returned by getInts, and the result is empty when there is no VPN section.
     */
    public String getVpnProfileNames()
    {
        ControlApplication app = ControlApplication.getInstance();
        PreferenceStore2 pStore = app.getAccountService().getPreferenceStore();
        StringBuilder tmp = new StringBuilder();
        String separator = "";
        VpnConfigMap vpnConfigPolicy = getVpnPolicy();
        if (vpnConfigPolicy != null) {
            Collection<MaaS360VpnConfigForWork> configs = vpnConfigPolicy.vpnConfigs.values();
            Map<String, Integer> checkData = pStore.getInts(getAllConfigNames(configs));
            Map<String, MaaS360VpnConfigForWork> hash = mapByConfigName(configs);

            for (Map.Entry<String, Integer> item : checkData.entrySet())
            {
                if ((hash.get(item.getKey()) != null) &&
                    (hash.get(item.getKey()).hashCode() == item.getValue())) {
                    tmp.append(separator).append(item.getKey());
                    separator = ", ";
                }
            }
        }
        return tmp.toString();
    }




    /**
     * True as soon as one profile of the two known types has its client installed or asks to
     * prompt for install, and also has either no certificate alias or one that VpnPolicy2 reports
     * as available. Profiles of type NONE never count.
     */
    public boolean hasUsableVpnProfile()
    {
        boolean usable = false;

        VpnConfigMap vpnConfigPolicy = getVpnPolicy();
        if (vpnConfigPolicy != null) {
            for (MaaS360VpnConfigForWork config : vpnConfigPolicy.vpnConfigs.values())
            {
                if (VpnType.F5_EDGE_CLIENT == config.vpnType) {
                    if (VpnAppPrompt.isClientInstalled(VpnType.F5_EDGE_CLIENT) ||
                        config.promptToInstall) {
                        String hashedAlias = config.caCertificate;
                        if ((TextUtils.isEmpty(hashedAlias)) ||
                            (VpnPolicy2.hasCertForTemplate(hashedAlias))) {
                            usable = true;
                            break;
                        }
                    }
                } else if (VpnType.PULSE_SECURE ==
                    config.vpnType) {
                    if (VpnAppPrompt.isClientInstalled(VpnType.PULSE_SECURE) ||
                        config.promptToInstall) {
                        String hashedAlias = config.caCertificate;
                        if ((TextUtils.isEmpty(hashedAlias)) ||
                            (VpnPolicy2.hasCertForTemplate(hashedAlias))) {
                            usable = true;
                            break;
                        }
                    }
                }
            }
        }
        return usable;
    }
    /**
     * A null list becomes an empty array, so the getInts callers always receive an array.
     */
    private static String[] toArray(List<String> ls)
    {
        String[] ret = null;

        if (ls != null) {
            ret = new String[ls.size()];
            ls.toArray(ret);
        }
        else {
            ret = new String[0];
        }

        return ret;
    }




    /**
     * Reads the work policy from the device registry rather than this instance, and the primary
     * state is dereferenced without a null check. It reports a mismatch when any checked name has
     * no profile or a stored integer different from that profile's hashCode.
     */
    public boolean hasVpnProfileMismatch()
    {
        boolean mismatch = false;
        ControlApplication app = ControlApplication.getInstance();
        DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
        CorporatePolicy corPolicy = policySet.getAndroidWorkPolicy();

        if (corPolicy != null) {
            PreferenceStore2 pStore = app.getAccountService().getPreferenceStore();
            VpnConfigMap vpnConfigPolicy = corPolicy.getVpnPolicy();
            if (vpnConfigPolicy != null) {
                Collection<MaaS360VpnConfigForWork> configs = vpnConfigPolicy.vpnConfigs.values();
                Map<String, Integer> checkData = pStore.getInts(getNamesNeedingCheck(configs));
                Map<String, MaaS360VpnConfigForWork> hash = mapByConfigName(configs);

                for (Map.Entry<String, Integer> item : checkData.entrySet()) {
                    if ((hash.get(item.getKey()) == null) ||
                            (hash.get(item.getKey()).hashCode() != item.getValue()))
                    {
                        mismatch = true;
                        break;
                    }
                }
            }
        }
        return mismatch;
    }

    /**
     * Collects configKey, whereas getAllConfigNames collects profileName. The two give the same
     * names only because applyVpnCommon sets them equal.
     */
    private String[] getNamesNeedingCheck(Collection<MaaS360VpnConfigForWork> configs)
    {
        List<String> ret = new LinkedList<String>();
        for (MaaS360VpnConfigForWork conf : configs) {
            String idCert = conf.caCertificate;
            // Profiles whose certificate template is not yet available are left out, so
            // hasVpnProfileMismatch does not check them.
            if ((TextUtils.isEmpty(idCert)) ||
                (VpnPolicy2.hasCertForTemplate(idCert))) {
                ret.add(conf.configKey);
            }
        }
        return toArray(ret);
    }

    /**
     * Collects profileName for every profile, in the order of the collection passed in.
     */
    private String[] getAllConfigNames(Collection<MaaS360VpnConfigForWork> configs)
    {
        List<String> ret = new LinkedList<String>();
        for (MaaS360VpnConfigForWork conf : configs) {
            ret.add(conf.profileName);
        }
        return toArray(ret);
    }

    /**
     * Indexes profiles by profileName. Two profiles with the same name keep only the later one.
     */
    private Map<String, MaaS360VpnConfigForWork> mapByConfigName(Collection<MaaS360VpnConfigForWork> configs)
    {
        Map<String, MaaS360VpnConfigForWork> ret = new HashMap<String, MaaS360VpnConfigForWork>();
        for (MaaS360VpnConfigForWork conf : configs)
        {
            ret.put(conf.profileName, conf);
        }
        return ret;
    }

    /**
     * False when there is no VPN section. Otherwise any returned entry whose profile is missing or
     * whose hashCode differs makes it false. If getInts returns an empty map the loop finds
     * nothing and the result is true.
     */
    public boolean isVpnProfilesSynced()
    {

        ControlApplication app = ControlApplication.getInstance();
        PreferenceStore2 pStore = app.getAccountService().getPreferenceStore();

        VpnConfigMap vpnConfigPolicy = getVpnPolicy();
        if (vpnConfigPolicy != null) {
            Collection<MaaS360VpnConfigForWork> configs = vpnConfigPolicy.vpnConfigs.values();
            String[] arrNames = getAllConfigNames(configs);
            Map<String, MaaS360VpnConfigForWork> hash = mapByConfigName(configs);

            Map<String, Integer> checkData = pStore.getInts(arrNames);
            for (Map.Entry<String, Integer> item : checkData.entrySet())
            {
                if ((hash.get(item.getKey()) == null) ||
                    (hash.get(item.getKey()).hashCode() != item.getValue())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    public boolean hasVpnProfileInState()
    {

        ControlApplication app = ControlApplication.getInstance();
        PreferenceStore2 pStore = app.getAccountService().getPreferenceStore();

        VpnConfigMap vpnConfigPolicy = getVpnPolicy();
        if (vpnConfigPolicy != null) {
            Collection<MaaS360VpnConfigForWork> configs = vpnConfigPolicy.vpnConfigs.values();
            String[] arrNames = getAllConfigNames(configs);

            Map<String, Integer> checkData = pStore.getInts(arrNames);
            for (Map.Entry<String, Integer> item : checkData.entrySet())
            {
                // A stored value of exactly 3 for any profile name makes this true.
                if (3 == item.getValue()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * Returns the configKey of each profile of the given type, or an empty list when there is no
     * VPN section.
     */
    public List<String> getVpnNamesByType(VpnType vpnType)
    {
        List<String> vpnProfileNames = new ArrayList<String>();
        VpnConfigMap vpnConfigMap = getVpnPolicy();
        if (vpnConfigMap != null) {
            Map<String, MaaS360VpnConfigForWork> vpnConfigs = vpnConfigMap.vpnConfigs;
            if (vpnConfigs != null) {
                for (MaaS360VpnConfigForWork vpnConfig : vpnConfigs.values()) {
                    if (vpnType == vpnConfig.vpnType) {
                        vpnProfileNames.add(vpnConfig.configKey);
                    }
                }
            }
        }
        return vpnProfileNames;
    }


    /**
     * getCaCertPolicy() is dereferenced directly, so a CA section must exist. Certificates are
     * split by whether isAccountEnabled accepts their userName, which holds the certificate data:
     * installed true returns the accepted ones, false returns the rest.
     */
    public List<AccountEntry2> getBookmarks(boolean installed)
    {
        List<AccountEntry2> bookmarks = new ArrayList<AccountEntry2>();
        List<AccountEntry2> accountsList = getCaCertPolicy().accounts;
        if (accountsList == null) {
            return bookmarks;
        }
        ControlApplication app = ControlApplication.getInstance();
        ProvisioningListener prov = app.getSyncScheduler();
        for (AccountEntry2 bookmark : accountsList) {
            if ((installed) && (prov.isAccountEnabled(bookmark.userName))) {
                bookmarks.add(bookmark);
            } else if ((!installed) && (!prov.isAccountEnabled(bookmark.userName))) {
                bookmarks.add(bookmark);
            }
        }
        return bookmarks;
    }


    /**
     * Builds a pending line and an installed line from the serverUrl labels. For example, pending
     * A and B with installed C gives "<pending label> A, B\n<installed label> C". The counter i
     * prevents a trailing comma, and the result is an empty string when both lists are empty.
     */
    public String getBookmarkStatusText()
    {
        StringBuffer displayStatus = new StringBuffer();
        ControlApplication app = ControlApplication.getInstance();
        List<AccountEntry2> pendingList = getBookmarks(false);

        if ((pendingList != null) && (pendingList.size() > 0)) {
            displayStatus.append(app.getResources().getString(StringResources4.pending_colon)).append(" ");
            int i = 0;
            for (AccountEntry2 bookmark : pendingList) {
                displayStatus.append(bookmark.serverUrl);
                if (i != pendingList.size() - 1) {
                    displayStatus.append(", ");
                }
                i++;
            }
        }
        List<AccountEntry2> installedList = getBookmarks(true);
        if ((installedList != null) && (installedList.size() > 0)) {
            if ((pendingList != null) && (pendingList.size() > 0)) {
                // The newline is added only when a pending line came first, so an installed-only
                // status has no leading blank line.
                displayStatus.append("\n");
            }
            displayStatus.append(app.getResources().getString(StringResources4.installed_colon)).append(" ");
            int i = 0;
            for (AccountEntry2 bookmark : installedList) {
                displayStatus.append(bookmark.serverUrl);
                if (i != installedList.size() - 1) {
                    displayStatus.append(", ");
                }
                i++;
            }
        }
        return displayStatus.toString();
    }


    /**
     * Returns true when any profile has the given type, and false when there is no VPN section.
     */
    public boolean hasVpnOfType(VpnType vpnType)
    {
        boolean foundType = false;
        VpnConfigMap vpnConfigMap = getVpnPolicy();
        if (vpnConfigMap != null) {
            for (MaaS360VpnConfigForWork vpnConfig : vpnConfigMap.vpnConfigs.values()) {
                if (vpnType == vpnConfig.vpnType) {
                    foundType = true;
                    break;
                }
            }
        }
        return foundType;
    }

    /**
     * Matches only profiles of the type that ask to prompt for install while that type's client is
     * not installed.
     */
    public boolean hasEnforcedVpnOfType(VpnType vpnType)
    {
        boolean foundType = false;
        VpnConfigMap vpnConfigMap = getVpnPolicy();
        if (vpnConfigMap != null) {
            for (MaaS360VpnConfigForWork vpnConfig : vpnConfigMap.vpnConfigs.values()) {
                if ((vpnType == vpnConfig.vpnType) &&
                    (vpnConfig.promptToInstall) &&
                    (!VpnAppPrompt.isClientInstalled(vpnType))) {
                    foundType = true;
                    break;
                }
            }
        }
        return foundType;
    }
    /**
     * An empty or null displayName never matches, even when idCert is also empty.
     */
    public boolean isIdCertMatch(String idCert)
    {
        boolean isIdCertMatch = false;
        if ((activeSyncConfig != null) &&
            (!TextUtils.isEmpty(activeSyncConfig.displayName)) &&
            (activeSyncConfig.displayName.equals(idCert))) {
            isIdCertMatch = true;
        }
        return isIdCertMatch;
    }

    /**
     * Whether a payload of this policy, the work ActiveSync account or a VPN profile, names the
     * identity certificate of this template.
     */
    public boolean hasCertForTemplate(String templateId)
    {
        // An empty id returns false here, so it never matches a VPN profile whose caCertificate is
        // empty.
        if (TextUtils.isEmpty(templateId)) {
            return false;
        }
        if (activeSyncConfig != null && templateId.equals(activeSyncConfig.displayName)) {
            return true;
        }
        VpnConfigMap vpnConfigMap = getVpnPolicy();
        if (vpnConfigMap != null && vpnConfigMap.vpnConfigs != null) {
            for (MaaS360VpnConfigForWork config : vpnConfigMap.vpnConfigs.values()) {
                if (templateId.equals(config.caCertificate)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delegates to the certificate store through the ControlApplication.instance field, not
     * through getInstance().
     */
    public boolean isCertInstalled(String alias)
    {
        return ControlApplication.instance.getAccountService().getCertificates().isInstalled(alias);
    }
}
