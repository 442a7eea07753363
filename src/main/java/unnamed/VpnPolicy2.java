/*
 * Turns a downloaded VPN policy bundle into per-profile VPN configuration objects and answers
 * status questions about them for the policy screens. parsePolicy builds the profile map from
 * parallel dictionaries that share one sequence key per profile. The static checks then read the
 * policy of the device registry's primary state and combine four things: the handler the module
 * core registers for each VPN type, feature flags, certificate presence, and an integer state kept
 * in the preference store under each profile name. deleteRemovedProfiles compares this policy
 * against the one in the secondary state and removes profiles that vanished or changed.
 * getPolicyParams folds the checks into UI entries, and createIntent supplies the intent those
 * entries launch.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.zalrenex.maas360.android.control.services.intenthandlers.VPNClientsIntentHandler;
import com.garravel.android.aidl.ServiceResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements IntentFactory so an entry from getPolicyParams can become an intent through
 * createIntent. Most queries are static or read the primary state's policy, not the instance they
 * are called on; only removeProfiles, deleteRemovedProfiles, the two title lists and
 * isSummaryNeeded use this object's own profiles.
 */
public class VpnPolicy2 implements IntentFactory{

    /**
     * Profile name to config object, filled by parsePolicy. It stays null on an instance made with
     * the bare constructor, and removeProfiles and deleteRemovedProfiles dereference it directly,
     * so it must be set before they run.
     */
    public Map<String,Maas360VpnConfig> profiles;
    /**
     * Copied from the bundle's name by parsePolicy; empty until then.
     */
    public String policyName = "";

    private static final String TAG = DeviceUtils.getSimpleClassName(VpnPolicy2.class);
    /**
     * Title pattern for the profile title lists: %s receives the profile key, so "Corp" becomes
     * "Vpn configuration of Corp".
     */
    private static String VPN_TITLE_FORMAT = "Vpn configuration of %s" ;
    /**
     * Fixed title used instead of the formatted one when the profile key equals "Aruba", ignoring
     * case.
     */
    private static String ARUBA_TITLE = "Aruba VIA VPN configuration" ;

    public VpnPolicy2() {
    }

    /**
     * Asks the handler registered for each profile's VPN type to remove that profile. Profiles
     * whose type has no handler are skipped. Unlike deleteRemovedProfiles, this leaves the stored
     * preference state for each name in place.
     */
    public void removeProfiles(){
        ControlApplication app = ControlApplication.getInstance();
        ClientRegistry core = app.getModuleCore();

        for(String profileName : profiles.keySet()){
            VpnConfigHandler2 handler = core.getVpnSupport(profiles.get(profileName).vpnType);
            Maas360VpnConfig profile = profiles.get(profileName);
            Logger3.debug(TAG, "Removing profile ", profileName );
            if(profile != null && handler != null){
                ServiceResponse response = handler.removeVpn(profile);
                // Any non-null response is logged at warn level with its code, type and domain; a
                // null response passes silently.
                if(response != null){
                    Logger3.warn(TAG, "Error removing vpn "+ response.getResponseCode() + " "+ profile.vpnType +
                            " " + profile.domainName);
                }
            }
        }
    }
    /*
     * Removes the vpn profiles of the previous policy that were dropped or changed in this one.
     */
    public void deleteRemovedProfiles(){

        ControlApplication app = ControlApplication.getInstance();
        ClientRegistry core = app.getModuleCore();
        // The secondary state's policy set serves as the previous policy; when none is stored,
        // nothing is removed.
        DevicePolicies prevPolicySet = app.getDeviceRegistry().getSecondaryState();

        if(prevPolicySet != null){
            VpnPolicy2 prevPolicy  = prevPolicySet.getVpnPolicy();
            if(prevPolicy != null){
                if(prevPolicy.profiles != null){
                    // Only keys of the previous policy are walked, so profiles that are new in
                    // this policy are never touched. Example: previous {A, B}, current {A
                    // unchanged, B edited, C}; B is removed, while A and C are left alone.
                    for(String prevKey :prevPolicy.profiles.keySet()){
                        Maas360VpnConfig prevVpnConfig = prevPolicy.profiles.get(prevKey);
                        //Removing vpn details if it is removed from policy or modified in any way.
                        Maas360VpnConfig currentVpnConfig = profiles.get(prevKey);
                        // A name missing from this policy, or present but not equal under the
                        // config object's equals, marks the old profile for removal; this
                        // instance's profiles map must be non-null here.
                        boolean shouldRemove = currentVpnConfig == null ?
                                true: !currentVpnConfig.equals(prevVpnConfig);
                        // The handler is chosen by the previous profile's type, so an edit that
                        // changes the type still removes through the old type's handler. With no
                        // handler for the old type, the profile and its preference key both stay.
                        VpnConfigHandler2 handler = core.getVpnSupport(prevVpnConfig.vpnType);
                        if(shouldRemove && handler != null){
                            handler.removeVpn(prevVpnConfig);
                            // Dropping the key clears the stored state number for that name, so
                            // the later state checks stop seeing it as 1, 2 or 3.
                            app.getAccountService().getPreferenceStore().removeKey(prevVpnConfig.profileName);
                        }
                    }
                }else{
                    Logger3.debug(TAG, "Nothing to delete since profiles are empty in previous policy");
                }
            }
        }
    }
    /**
     * Each setting arrives as a dictionary from a sequence key to a value. Every key of
     * vpnConnectionName yields one profile, whose fields come from the values stored under the
     * same key in the other dictionaries. Example: vpnConnectionName {"0":"Corp"},
     * vpnConnectionType {"0":"PPTP"} and enableEncryption {"0":"true"} give profile Corp of type
     * PPTP with mppeEnabled true. A NullPointerException inside the try is logged and the partly
     * filled policy is returned.
     */
    static VpnPolicy2 parsePolicy(PolicyBundle policy) {
        ConfigSettings configSettings = policy.getParams();
        VpnPolicy2 vpnPolicy = new VpnPolicy2();
        try{
            
            vpnPolicy.policyName = policy.getName();
            // Created before any dictionary is read, so a parse that stops early in a lookup still
            // returns a map holding whatever profiles were added first.
            vpnPolicy.profiles = new HashMap<String, Maas360VpnConfig>();



            // Each lookup gives null when the bundle lacks that key. Every use below checks for
            // null first, except the two certificate maps, which fall back to empty maps.
            ConfigDict vpnConfigNames = configSettings.getDictionary("vpnConnectionName");
            ConfigDict vpnConfigType = configSettings.getDictionary("vpnConnectionType");
            ConfigDict vpnServerAddress = configSettings.getDictionary("hostnameVPNServer");
            ConfigDict vpnSearchDomains = configSettings.getDictionary("dnaSearchDomains");
            ConfigDict encryptPPTP = configSettings.getDictionary("enableEncryption");
            ConfigDict encryptL2TP = configSettings.getDictionary("enableL2TPSecret");
            ConfigDict l2tpSecret = configSettings.getDictionary("l2tpSecret");
            ConfigDict ipsecPreSharedKey = configSettings.getDictionary("ipsecPreSharedKey");
            ConfigDict ipsecIdentifier = configSettings.getDictionary("ipsecIdentifier");
            ConfigDict promptToInstall = configSettings.getDictionary("promptToInstall");
            ConfigDict certificates = configSettings.getDictionary("certificates");
            ConfigDict authProfile = configSettings.getDictionary("authProfile");
            ConfigDict username = configSettings.getDictionary("username");
            ConfigDict f5Options = configSettings.getDictionary("freezeUpdates");
            ConfigDict allowedApps = configSettings.getDictionary("allowedApps");
            ConfigDict disallowedApps = configSettings.getDictionary("disallowedApps");
            ConfigDict logonMode = configSettings.getDictionary("logonMode");
            ConfigDict authenticationType = configSettings.getDictionary("authenticationType");
            ConfigDict rootCert = configSettings.getDictionary("rootCert");
            // Defaulting to an empty map lets the IPSEC-XAUTH-RSA branch read rootCerMap and
            // idCertMap without a null check; a missing dictionary then just leaves those fields
            // null.
            Map<String,String> rootCerMap =  new HashMap<String, String>();
            if(rootCert != null){
                rootCerMap = configSettings.getDictionary("rootCert").entries;
            }
            ConfigDict idCert = configSettings.getDictionary("idCert");
            Map<String,String> idCertMap =  new HashMap<String, String>();
            if(idCert != null){
                idCertMap = configSettings.getDictionary("idCert").entries;
            }
            if(vpnConfigNames != null){
                for(String vpnSeq : vpnConfigNames.entries.keySet()){
                    Maas360VpnConfig profile = new Maas360VpnConfig();
                    if(vpnConfigNames != null){
                        profile.profileName =  vpnConfigNames.entries.get(vpnSeq);
                        // domainName copies the name. isVpnActionNeeded and getProfileNamesForType
                        // use domainName as the preference key, and that matches the key other
                        // methods use because the two values are the same.
                        profile.domainName = profile.profileName;
                    }

                    if(vpnServerAddress != null){
                        profile.serverAddress = vpnServerAddress.entries.get(vpnSeq);
                    }
                    if(vpnSearchDomains != null){
                        profile.groupName = vpnSearchDomains.entries.get(vpnSeq);
                    }

                    if(vpnConfigType != null){
                        String type = vpnConfigType.entries.get(vpnSeq);

                        // Once the type dictionary exists, the type starts as NONE. An empty or
                        // unrecognised type string leaves it there and fills no type-specific
                        // fields. Without the dictionary, the type keeps the config object's own
                        // default.
                        profile. vpnType  = VpnType.NONE;

                        if(DeviceUtils.isNotEmpty(type)){
                            // Type strings are compared exactly and case-sensitively, so "pptp" or
                            // "L2TP " falls through to NONE.
                            if(type.equals("L2TP")) {
                                profile. vpnType  = VpnType.L2TP;
                                if(encryptL2TP != null) {
                                    // Boolean.valueOf on a string is true only for "true" in any
                                    // letter case; null or any other text gives false, so a
                                    // missing entry turns the flag off.
                                    profile. encryptionEnabled  =
                                            Boolean.valueOf(encryptL2TP.entries.get(vpnSeq));
                                }
                                if(l2tpSecret != null) {
                                    // The l2tpSecret value is stored in username; the L2TP-IPSEC
                                    // branch does the same and adds the pre-shared key.
                                    profile. username  = l2tpSecret.entries.get(vpnSeq);
                                }
                            }else if(type.equals("L2TP-IPSEC")) {
                                profile. vpnType  = VpnType.L2TP_IPSEC_PSK;
                                if(encryptL2TP != null) {
                                    profile. encryptionEnabled  =
                                            Boolean.valueOf(encryptL2TP.entries.get(vpnSeq));
                                }
                                if(l2tpSecret != null) {
                                    profile. username  = l2tpSecret.entries.get(vpnSeq);
                                }
                                if(ipsecPreSharedKey != null) {
                                    profile. preSharedKey  = ipsecPreSharedKey.entries.get(vpnSeq);
                                }
                            }else if(type.equals("PPTP")){
                                profile. vpnType  = VpnType.PPTP;
                                if(encryptPPTP != null) {
                                    profile.mppeEnabled =
                                            Boolean.valueOf(encryptPPTP.entries.get(vpnSeq));
                                }
                            }else if(type.equals("Cisco AnyConnect")){
                                profile. vpnType  = VpnType.CISCO_ANYCONNECT;
                                if(promptToInstall != null) {
                                    // The promptToInstall value lands in compressionEnabled.
                                    // hasApplicableProfile, isClientInstallNeeded and
                                    // isPromptToInstallEnabled later read that field as the
                                    // prompt-to-install flag for the three client types.
                                    profile. compressionEnabled  =
                                            Boolean.valueOf(promptToInstall.entries.get(vpnSeq));
                                }
                                if(certificates != null) {
                                    // certificates feeds userCertificate and idCert feeds
                                    // caCertificate; caCertificate is the template id that every
                                    // later certificate check tests.
                                    profile. userCertificate  = certificates.entries.get(vpnSeq);
                                }

                                if(idCert != null) {
                                    profile. caCertificate  = idCert.entries.get(vpnSeq);
                                }
                            }
                            else if(type.equals("IPSEC-XAUTH-PSK")){
                                profile.vpnType  = VpnType.IPSEC_XAUTH_PSK;
                                if(ipsecPreSharedKey != null) {
                                    profile.preSharedKey  = ipsecPreSharedKey.entries.get(vpnSeq);
                                }
                                if(ipsecIdentifier != null) {
                                    // The ipsecIdentifier value is stored in xauthPassword.
                                    profile.xauthPassword  = ipsecIdentifier.entries.get(vpnSeq);
                                }
                            }
                            else if(type.equals("IPSEC-XAUTH-RSA")){
                                profile.vpnType  = VpnType.IPSEC_XAUTH_RSA;
                                // rootCert feeds privateKeyAlias and idCert feeds caCertificate;
                                // an absent entry yields null from the empty fallback maps.
                                profile.privateKeyAlias = rootCerMap.get(vpnSeq);
                                profile.caCertificate = idCertMap.get(vpnSeq);
                            }

                            else if(type.equals("ARUBA-VIA")){
                                profile.vpnType  = VpnType.ARUBA_VIA;
                                if(promptToInstall != null) {
                                    profile. compressionEnabled  =
                                            Boolean.valueOf(promptToInstall.entries.get(vpnSeq));
                                }
                                if(idCert != null) {
                                    profile. caCertificate  = idCert.entries.get(vpnSeq);
                                }
                                if(authProfile != null){
                                    // authProfile feeds serverCertificate, and username feeds
                                    // groupPassword, here and in the F5_EDGE_CLIENT branch.
                                    profile. serverCertificate  = authProfile.entries.get(vpnSeq);
                                }
                                if(username != null){
                                    profile.groupPassword = username.entries.get(vpnSeq);
                                }
                            }
                            else if(type.equals("F5_Edge_Client")) {
                                profile.vpnType = VpnType.F5_EDGE_CLIENT;
                                if (promptToInstall != null) {
                                    profile.compressionEnabled = Boolean.valueOf(promptToInstall.entries.get(vpnSeq));
                                }
                                if (idCert != null) {
                                    profile.caCertificate = idCert.entries.get(vpnSeq);
                                }

                                if(username != null){
                                    profile.groupPassword = username.entries.get(vpnSeq);
                                }

                                if(logonMode != null){
                                    String mode = logonMode.entries.get(vpnSeq);
                                    Logger3.debug(TAG,"LogonMode:", mode);
                                    // Logon mode is matched ignoring case; any other value, or
                                    // null, leaves encryptionType unset.
                                    if("weblogon".equalsIgnoreCase(mode)){
                                        profile.encryptionType = BrowserType.WEB;
                                    }else if("native".equalsIgnoreCase(mode)) {
                                        profile.encryptionType = BrowserType.NATIVE;
                                    }
                                }

                                if(authenticationType != null){
                                    String authTypeValue = authenticationType.entries.get(vpnSeq);
                                    Logger3.debug(TAG,"F5 AuthenticationType:",authTypeValue);
                                    // Only these three values, ignoring case, set authMethod;
                                    // anything else leaves it unset.
                                    if("Certificate".equalsIgnoreCase(authTypeValue)){
                                        profile.authMethod = CredentialType.CERTIFICATE;
                                    }else if("Password".equalsIgnoreCase(authTypeValue)){
                                        profile.authMethod = CredentialType.PASSWORD;
                                    }else if("CertificateAndPassword".equalsIgnoreCase(authTypeValue)){
                                        profile.authMethod = CredentialType.BOTH;
                                    }
                                }

                                // freezeUpdates feeds strictCertCheck, allowedApps feeds loginUrl
                                // and disallowedApps feeds loginRealm.
                                if(f5Options !=null){
                                    profile.strictCertCheck = Boolean.valueOf(f5Options.entries.get(vpnSeq));
                                }

                                if(allowedApps !=null){
                                    profile.loginUrl = allowedApps.entries.get(vpnSeq);
                                }

                                if(disallowedApps !=null){
                                    profile.loginRealm = disallowedApps.entries.get(vpnSeq);
                                }


                            }
                        }
                    }

                    // Profiles are keyed by name. An empty name is logged and dropped, and when
                    // two sequence keys carry the same name only the one iterated last survives.
                    if(!TextUtils.isEmpty(profile.profileName)){
                        vpnPolicy.profiles.put(profile.profileName,profile);
                    }else{
                        Logger3.error(TAG, "downloaded vpn profile has empty config name ");
                    }
                }
            }else{
                Logger3.debug(TAG, "vpn policy not configured " );
            }
        }catch (NullPointerException e) {
            // Parsing stops at the first NullPointerException; profiles added before it stay in
            // the returned policy.
            Logger3.warn(TAG,e,"Null pointer exception while parsing vpn policy");
        }
        return vpnPolicy;
    }

    /**
     * Builds display titles for this instance's profiles whose stored state is 2. Any exception,
     * including one from a null profiles map, is swallowed and the titles gathered so far are
     * returned.
     */
    public List<String> getConnectedProfileNames(){
        List<String> connectedProfiles = new ArrayList<String>();
        try{
            ControlApplication app = ControlApplication.getInstance();
            String formatString = VpnPolicy2.VPN_TITLE_FORMAT;
            PreferenceStore2 prefStore = app.getAccountService().getPreferenceStore();
            for(String profile : profiles.keySet()){
                // The preference key is the profile name. Example: Corp stored as 2 gives "Vpn
                // configuration of Corp", and aruba stored as 2 gives ARUBA_TITLE.
                if(prefStore.getInt(profile) == 2){
                    if(profile.equalsIgnoreCase("Aruba")){
                        connectedProfiles.add(VpnPolicy2.ARUBA_TITLE);
                    }else{
                        connectedProfiles.add(String.format(formatString, profile));
                    }
                }
            }
        }catch(Exception e){
            //Do nothing
        }
        return connectedProfiles;
    }

    /**
     * Same as getConnectedProfileNames but filters on state 1, the value that isProfileInstalled
     * and getInstalledProfileNamesText also test.
     */
    public List<String> getInstalledProfileNames(){
        List<String> connectedProfiles = new ArrayList<String>();
        try{
            ControlApplication app = ControlApplication.getInstance();
            String formatString = VpnPolicy2.VPN_TITLE_FORMAT;
            PreferenceStore2 prefStore = app.getAccountService().getPreferenceStore();
            for(String profile : profiles.keySet()){
                if(prefStore.getInt(profile) == 1){
                    if(profile.equalsIgnoreCase("Aruba")){
                        //For aruba dont show profile name
                        connectedProfiles.add(VpnPolicy2.ARUBA_TITLE);
                    }else{
                        connectedProfiles.add(String.format(formatString, profile));
                    }
                }
            }
        }catch(Exception e){
            //Do nothing
        }
        return connectedProfiles;
    }


    /**
     * Counts the primary-state profiles whose VPN type has a handler, whatever their stored state.
     * Example: three profiles, one of whose types has no handler, count 2. Returns 0 when there is
     * no primary policy or map.
     */
    public static int countInstalledProfiles() {
        int count = 0;
        ControlApplication app = ControlApplication.getInstance();
        DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
        if (policySet != null) {
            VpnPolicy2 policy = policySet.getVpnPolicy();
            if (policy != null && policy.profiles != null) {
                ClientRegistry core = app.getModuleCore();
                for (String profile : policy.profiles.keySet()) {
                    Maas360VpnConfig vpnConfig = policy.profiles.get(profile);
                    VpnConfigHandler2  handler = core.getVpnSupport(vpnConfig.vpnType);
                    if (handler != null) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Reports whether every handler-backed profile of the primary policy is in state 1 and no
     * enabled client type is missing its handler.
     */
    public static boolean isVpnFullyConfigured() {

        boolean isVpnFullyConfigured = false;
        ControlApplication app = ControlApplication.getInstance();
        DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();

        // With no handler-backed profile at all the result is false at once, so a policy whose
        // types all lack handlers never counts as configured.
        boolean isVpnPolicyAvailable = countInstalledProfiles() != 0;

        if (isVpnPolicyAvailable) {
            isVpnFullyConfigured = true;
            if (policySet != null) {
                VpnPolicy2 policy = policySet.getVpnPolicy();
                if (policy != null) {
                    Map<String, Maas360VpnConfig> profiles = policy.profiles;
                    Set<String> configProfiles = profiles.keySet();
                    PreferenceStore2 prefStore = app.getAccountService().getPreferenceStore();
                    ClientRegistry clientRegistry = app.getModuleCore();
                    // A handler-less profile fails the check only when its type is
                    // CISCO_ANYCONNECT, ARUBA_VIA or F5_EDGE_CLIENT and that type's feature is on;
                    // other handler-less profiles are ignored. A handler-backed profile must be in
                    // state 1. Example: two handler-backed profiles in states 1 and 2 give false.
                    for (String profile : configProfiles) {

                        VpnConfigHandler2 vpnHandler = clientRegistry.getVpnSupport(profiles.get(profile).vpnType);
                        if (vpnHandler == null &&
                                profiles.get(profile).vpnType == VpnType.CISCO_ANYCONNECT &&
                                isFeatureEnabled("ciscoACsupport")) {
                            return false;
                        }

                        if (vpnHandler == null &&
                                profiles.get(profile).vpnType == VpnType.ARUBA_VIA &&
                                isFeatureEnabled("arubaViasupport")) {
                            return false;
                        }

                        if (vpnHandler == null &&
                                profiles.get(profile).vpnType == VpnType.F5_EDGE_CLIENT &&
                                isFeatureEnabled("f5EdgeSupport")) {
                            return false;
                        }

                        if (vpnHandler != null) {
                            if (prefStore.getInt(profile) == 1) {
                                continue;
                            }
                            isVpnFullyConfigured = false;
                            break;
                        }
                    }
                }
            }
        }
        return isVpnFullyConfigured;
    }



    /**
     * True as soon as one handler-backed profile of the primary policy has stored state 3. A null
     * application, missing policy set, policy or map all give false.
     */
    public static boolean isVpnConnecting() {
        boolean isVpnConnected = false;
        ControlApplication app = ControlApplication.getInstance();
        if (app != null) {

            DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();

            if (policySet != null) {

                PreferenceStore2 prefStore = app.getAccountService().getPreferenceStore();
                VpnPolicy2 policy = policySet.getVpnPolicy();
                if (policy != null && policy.profiles != null) {
                    Map<String, Maas360VpnConfig> profiles = policy.profiles;
                    Set<String> configProfiles = profiles.keySet();
                    ClientRegistry clientRegistry = app.getModuleCore();
                    for (String profile : configProfiles) {

                        VpnConfigHandler2 vpnHandler = clientRegistry.getVpnSupport(profiles.get(profile).vpnType);
                        if (vpnHandler != null) {
                            if (prefStore.getInt(profile) == 3) {
                                isVpnConnected = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isVpnConnected;
    }

    /**
     * Moves every primary-state profile in state 3 to state 2, whether or not its type has a
     * handler. A NullPointerException, such as from a null profiles map, is logged at info level
     * and ends the loop.
     */
    public static void markConnectingProfilesConnected() {
        try{
            ControlApplication app = ControlApplication.getInstance();
            DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();

            if (policySet != null) {
                PreferenceStore2 prefStore = app.getAccountService().getPreferenceStore();
                VpnPolicy2 policy = policySet.getVpnPolicy();
                if (policy != null) {
                    for (String profile : policy.profiles.keySet()) {
                        if (prefStore.getInt(profile) == 3) {
                            prefStore.putInt(profile, 2);
                        }
                    }
                }
            }
        }catch (NullPointerException npe){
            Logger3.info(TAG,npe);
        }
    }

    /**
     * Returns true at the first primary-state profile that passes the rule for its type, and false
     * when none does or no policy exists.
     */
    public static boolean hasApplicableProfile(){

        boolean isCiscoSupported = false;
        ControlApplication app = ControlApplication.getInstance();
        DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();

        if(policySet != null){
            VpnPolicy2 vpnPolicy = policySet.getVpnPolicy();
            if(vpnPolicy != null){
                for(Maas360VpnConfig profile: vpnPolicy.profiles.values()){
                    if(profile.vpnType == VpnType.CISCO_ANYCONNECT){
                        if(isFeatureEnabled("ciscoACsupport")){
                            // For the three client types the handler is not consulted: the feature
                            // must be on, and either the client is detected on the device or the
                            // prompt-to-install flag is set; the certificate rule then applies.
                            if(VpnClientDetector.isCiscoAnyConnectInstalled() || profile.compressionEnabled){
                                String templateId = profile.caCertificate;
                                // An empty template id means no certificate is required; otherwise
                                // the certificate manager must hold one for that id.
                                if(TextUtils.isEmpty(templateId) || isCertInstalled(templateId)){
                                    isCiscoSupported = true;
                                    break;
                                }
                            }
                        }
                    }else if(profile.vpnType == VpnType.ARUBA_VIA){
                        if(isFeatureEnabled("arubaViasupport")){
                            if(VpnClientDetector.isArubaViaInstalled() || profile.compressionEnabled){
                                String templateId = profile.caCertificate;
                                if(TextUtils.isEmpty(templateId) || isCertInstalled(templateId)){
                                    isCiscoSupported = true;
                                    break;
                                }
                            }
                        }
                    }else if(profile.vpnType == VpnType.F5_EDGE_CLIENT){
                        if(isFeatureEnabled("f5EdgeSupport")){
                            if(VpnClientDetector.isF5EdgeClientInstalled() || profile.compressionEnabled){
                               String templateId = profile.caCertificate;
                               if(TextUtils.isEmpty(templateId) || isCertInstalled(templateId)){
                                    isCiscoSupported = true;
                                    break;
                                }
                            }
                        }
                    } else{
                        // Every other type needs a registered handler, plus the same certificate
                        // rule.
                        VpnConfigHandler2 vpnHandler = app.getModuleCore().getVpnSupport(profile.vpnType);
                        if(vpnHandler != null){
                            String templateId = profile.caCertificate;
                            if(TextUtils.isEmpty(templateId) || isCertInstalled(templateId)){
                                isCiscoSupported = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return isCiscoSupported;
    }

    /**
     * Delegates to the certificate manager's hasCertificate for the template id and logs the
     * outcome at info level.
     */
    public static boolean isCertInstalled(String templateId) {
        boolean isRelevant;
        if(ControlApplication.instance.getAccountService().getCertificateManager().hasCertificate(templateId)){
            isRelevant = true;
            Logger3.info(TAG,"VPN config is relevant since there is cert with configured template id");
        }else{
            isRelevant = false;
            Logger3.info(TAG,"VPN config is not relevant since there is no cert with configured template id");
        }
        return isRelevant;
    }

    /**
     * Checks whether an Aruba VIA profile with an identity certificate template is configured
     * and a handler for it is available on this device.
     */
    public boolean hasArubaProfileWithCert(){

        // Reads the primary state's policy instead of this instance's profiles, so the answer is
        // the same whichever instance is asked.
        ControlApplication app = ControlApplication.getInstance();
        DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
        VpnPolicy2 vpnPolicy = policySet != null ? policySet.getVpnPolicy() : null;

        if(vpnPolicy != null && vpnPolicy.profiles != null){
            ClientRegistry core = app.getModuleCore();
            for(Maas360VpnConfig vpnConfig :vpnPolicy.profiles.values()){
                VpnConfigHandler2 handler = null;
                // The empty-certificate and type tests come before the handler lookup, so only
                // qualifying profiles query the module core.
                if(!TextUtils.isEmpty(vpnConfig.caCertificate)
                        && vpnConfig.vpnType.equals(VpnType.ARUBA_VIA)){
                    handler = core.getVpnSupport(vpnConfig.vpnType);
                    if(handler != null){
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * True when the type's feature is on and some profile of that type has no handler while its
     * prompt-to-install flag is set. Example: one ARUBA_VIA profile, feature on, flag true, no
     * handler gives true; the same profile with a handler gives false.
     */
    public static boolean isClientInstallNeeded(VpnType vpnType){
        boolean isVpnSupported = false;
        if(isFeatureEnabled(getFeatureKey(vpnType))){

            ControlApplication app = ControlApplication.getInstance();
            DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();

            if(policySet != null){
                VpnPolicy2 vpnPolicy = policySet.getVpnPolicy();
                if(vpnPolicy != null){
                    for(Maas360VpnConfig profile: vpnPolicy.profiles.values()){
                        if(profile.vpnType == vpnType){
                            ClientRegistry core = app.getModuleCore();
                            VpnConfigHandler2 handler = core.getVpnSupport(profile.vpnType);
                            if(handler == null && profile.compressionEnabled){
                                isVpnSupported = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return isVpnSupported;
    }

    /**
     * Only Cisco AnyConnect, Aruba VIA and F5 Edge Client have a key here. Every other type gets
     * null, and callers pass that straight to isFeatureEnabled. F5 checks elsewhere
     * in this class use "f5EdgeSupport" directly.
     */
    private static String getFeatureKey(VpnType vpnType) {
        String key;
        // A switch over an enum throws NullPointerException on a null value, so vpnType must be
        // non-null.
        switch (vpnType) {
            case CISCO_ANYCONNECT:
                key = "ciscoACsupport";
                break;
            case ARUBA_VIA:
                key = "arubaViasupport";
                break;
            case F5_EDGE_CLIENT:
                key = "f5EdgeSupport";
                break;
            default:
                key = null;
                break;
        }
        return key;
    }

    /**
     * True when the type's feature is on and any primary-state profile of that type has
     * compressionEnabled set, the field parsePolicy fills from promptToInstall; handlers and
     * stored state are not checked.
     */
    public static boolean isPromptToInstallEnabled(VpnType vpnType) {
        boolean isVpnSupportedFailurePresent = false;
        if (isFeatureEnabled(getFeatureKey(vpnType))) {
            ControlApplication app = ControlApplication.getInstance();
            DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
            if (policySet != null) {
                VpnPolicy2 vpnPolicy = policySet.getVpnPolicy();
                if (vpnPolicy != null) {
                    for (Maas360VpnConfig profile : vpnPolicy.profiles.values()) {
                        if (profile.vpnType == vpnType) {
                            if (profile.compressionEnabled) {
                                isVpnSupportedFailurePresent = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isVpnSupportedFailurePresent;
    }

    /**
     * Joins, with ", ", the names of handler-backed profiles whose certificate rule passes.
     * Example: Corp and Lab pass, giving "Corp, Lab". Order follows the map's key iteration, and
     * the result is empty when nothing qualifies.
     */
    public static String getApplicableProfileNames() {
        ControlApplication app = ControlApplication.getInstance();
        String profileNames = "";
        DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
        if (policySet != null) {
            VpnPolicy2 vpnPolicy = policySet.getVpnPolicy();
            if (vpnPolicy != null) {
                Map<String, Maas360VpnConfig> profiles = vpnPolicy.profiles;
                for (String profile : profiles.keySet()) {
                    ClientRegistry core = app.getModuleCore();
                    VpnConfigHandler2 handler = core.getVpnSupport(profiles.get(profile).vpnType);
                    if (handler != null) {
                        String templateId = profiles.get(profile).caCertificate;
                        if (DeviceUtils.isNullOrEmpty(templateId) || isCertInstalled(templateId)) {
                            // The first match is assigned directly so the text never starts with a
                            // separator.
                            if (!DeviceUtils.isNullOrEmpty(profileNames)) {
                                profileNames = profileNames + ", " + profile;
                            } else {
                                profileNames = profile;
                            }
                        }
                    }
                }
            }
        }
        return profileNames;
    }

    /**
     * Joins, with ", ", the primary-state profile names whose stored state is 1; empty when none
     * or no policy.
     */
    public static String getInstalledProfileNamesText() {
        ControlApplication application = ControlApplication.getInstance();
        String profileNames = "";
        PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
        DevicePolicies policySet = application.getDeviceRegistry().getPrimaryState();
        if (policySet != null) {
            VpnPolicy2 vpnPolicy = policySet.getVpnPolicy();
            if (vpnPolicy != null) {
                Set<String> configProfileNames = vpnPolicy.profiles.keySet();
                for (String profileName : configProfileNames) {
                    if (prefStore.getInt(profileName) != 1) {
                        continue;
                    }
                    if (!DeviceUtils.isNullOrEmpty(profileNames)) {
                        profileNames = profileNames + ", " + profileName;
                    } else {
                        profileNames = profileName;
                    }
                }
                Logger3.debug(TAG, "Configured Vpn profiles are : ", profileNames);
            }
        }
        return profileNames;
    }


    /**
     * Returns the feature service's evaluation of the code; getFeatureKey hands it null for any
     * type outside the three client types.
     */
    public static boolean isFeatureEnabled(String featureCode) {
        boolean isFeatureEnabled = false;
        ControlApplication app = ControlApplication.getInstance();
        isFeatureEnabled = app.getFeatureService().evaluateFeature(featureCode);
        return isFeatureEnabled;
    }

    /**
     * True when the type's feature is on and any primary-state profile has that type; neither
     * handler nor stored state matters.
     */
    public static boolean isVpnTypeConfigured(VpnType vpnType) {
        boolean isVpnConfiguredOnDevice = false;
        if(isFeatureEnabled(getFeatureKey(vpnType))){
            ControlApplication app = ControlApplication.getInstance();
            DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
            if(policySet != null){
                VpnPolicy2 vpnPolicy = policySet.getVpnPolicy();
                if(vpnPolicy != null){
                    Map<String, Maas360VpnConfig> profiles = vpnPolicy.profiles;
                    if(profiles != null){
                        Collection<Maas360VpnConfig> vpnConfigList = profiles.values();
                        for(Maas360VpnConfig config : vpnConfigList){
                            if(config.vpnType == vpnType){
                                isVpnConfiguredOnDevice = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isVpnConfiguredOnDevice;
    }

    /**
     * Collects the domainName of each primary-state profile of the given type, returning an empty
     * list when the policy set, policy or map is missing.
     */
    public static List<String> getProfileNamesForType(VpnType vpnType) {
        List<String> list = new ArrayList<String>();
        ControlApplication app = ControlApplication.getInstance();

        DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();

        if(policySet == null){
            return list;
        }

        VpnPolicy2 vpnPolicy = policySet.getVpnPolicy();

        if(vpnPolicy == null){
            return list;
        }

        Map<String, Maas360VpnConfig> profiles = vpnPolicy.profiles;

        if(profiles == null){
            return list;
        }

        Collection<Maas360VpnConfig> vpnConfigList = profiles.values();
        for(Maas360VpnConfig config : vpnConfigList){
            if(config.vpnType == vpnType){
                // domainName equals the profile name set by parsePolicy, so these values match the
                // preference keys the state checks use.
                list.add(config.domainName);
            }
        }
        return list;
    }

    /**
     * Removes the stored state for every CISCO_ANYCONNECT profile name so getInt no longer returns
     * an earlier state; any exception is logged by its message only.
     */
    public static void clearCiscoAnyConnectStates(){
        try {

            PreferenceStore2 prefStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();

            for(String mediaProfile : getProfileNamesForType(VpnType.CISCO_ANYCONNECT)){
                prefStore.removeKey(mediaProfile);
            }
        }catch (Exception e){
            Logger3.warn(TAG,e.getMessage());
        }
    }

    /**
     * Same as clearCiscoAnyConnectStates, for ARUBA_VIA profile names.
     */
    public static void clearArubaViaStates(){
        try {

            PreferenceStore2 prefStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();

            for(String mediaProfile : getProfileNamesForType(VpnType.ARUBA_VIA)){
                prefStore.removeKey(mediaProfile);
            }
        }catch (Exception e){
            Logger3.warn(TAG,e.getMessage());
        }
    }

    /**
     * Same as clearCiscoAnyConnectStates, for F5_EDGE_CLIENT profile names.
     */
    public static void clearF5EdgeClientStates(){
        try {

            PreferenceStore2 prefStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            for(String mediaProfile : getProfileNamesForType(VpnType.F5_EDGE_CLIENT)){
                prefStore.removeKey(mediaProfile);
            }
        }catch (Exception e){
            Logger3.warn(TAG,e.getMessage());
        }
    }

    /**
     * The first test reads the primary state's policy, the second this instance's map; because of
     * &&, the map is sized only when the first is true, and it must be non-null then.
     */
    public boolean isSummaryNeeded() {
        return hasApplicableProfile() && profiles.size() > 0;
    }
    /*
     * Builds the vpn entries shown in the policy UI: an enforce entry when user action is
     * needed, otherwise status entries if requested.
     */
    public ArrayList<UIPolicyParam> getPolicyParams(boolean isOffline) {

        ControlApplication app = ControlApplication.getInstance();
        ArrayList<UIPolicyParam> entries = new ArrayList<UIPolicyParam>();

        // Holds isVpnFullyConfigured's result: true means every handler-backed profile is in state
        // 1.
        boolean isVpnFailedOnAnyMedia = isVpnFullyConfigured();
        boolean isVpnPermConnectingOnAnyMedia = isVpnConnecting();
        boolean isVpnActionNeeded = isVpnActionNeeded();
        String installedProfileNames = getInstalledProfileNamesText();


        // The enforce entry is built only when action is needed, an applicable profile exists, no
        // profile is in state 3 and the policy is not fully configured; every other combination
        // lands in the status branch.
        if(!isVpnActionNeeded || !hasApplicableProfile() || isVpnPermConnectingOnAnyMedia || isVpnFailedOnAnyMedia){
            // Status entries are produced only when isOffline is set; otherwise this branch
            // returns an empty list.
            if(isOffline){
                // At most one entry, by priority: fully configured, then in state 3, then no
                // action needed with installed names. Example: one handler-backed profile Corp in
                // state 1 gives a success entry summarised "Corp".
                if(isVpnFailedOnAnyMedia){
                    UIPolicyParam param = new UIPolicyParam();
                    param.buttonType = ViolationType.VPN;
                    param.displayText = app.getResources().getString(StringRes.configure_vpn_success);
                    param.displaySummary = getApplicableProfileNames();
                    param.name = "VPN Profiles";
                    entries.add(param);
                }else if(isVpnPermConnectingOnAnyMedia){
                    UIPolicyParam param = new UIPolicyParam();
                    param.buttonType = ViolationType.VPN;
                    param.displayText = app.getResources().getString(StringRes.configure_vpn);
                    param.displaySummary = app.getResources().getString(StringRes.vpn_config_in_progress);
                    param.name = "VPN Profiles";
                    param.inProgress = true;
                    entries.add(param);
                } else if(!isVpnActionNeeded && !TextUtils.isEmpty(installedProfileNames)){
                    UIPolicyParam param = new UIPolicyParam();
                    param.buttonType = ViolationType.VPN;
                    param.displayText = app.getResources().getString(StringRes.configure_vpn_success);
                    param.displaySummary = getInstalledProfileNamesText();
                    param.name = "VPN Profiles";
                    entries.add(param);
                }
            }
        }else{
            // The enforce entry launches a service and, when any profile is in state 1, prefixes
            // their names with the success text.
            UIPolicyParam param = new UIPolicyParam();
            param.buttonType = ViolationType.VPN;
            param.displayText = app.getResources().getString(StringRes.configure_vpn);
            param.launchType = ComponentType.SERVICE;
            param.name = "VPN Profiles";
            if(!TextUtils.isEmpty(installedProfileNames)){
                param.displaySummary = app.getResources().getString(StringRes.configure_vpn_success) +
                        " : " + getInstalledProfileNamesText();
            }
            // Ties the entry to the ENFORCE_VPN_SETTINGS action, which createIntent also sets.
            param.intentKey = ComplianceAction.ENFORCE_VPN_SETTINGS;
            entries.add(param);
        }

        return entries;
    }

    /**
     * True at the first primary-state profile whose certificate is either not required or present,
     * and whose stored state under domainName is not 1. Example: Corp needs template T, which is
     * absent, so it is skipped; Lab needs none and is in state 2, so the result is true.
     */
    public boolean isVpnActionNeeded(){
        boolean isVpnSettingsForInstalledCert = false;
        ControlApplication app = ControlApplication.getInstance();
        PreferenceStore2 prefStore = app.getAccountService().getPreferenceStore();
        DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
        if(policySet != null){
            VpnPolicy2 vpnPolicy = policySet.getVpnPolicy();
            if(vpnPolicy != null){
                // The map is read without a null check, so a primary policy must carry one.
                for(Maas360VpnConfig vpnConfig : vpnPolicy.profiles.values()){
                    String templateId = vpnConfig.caCertificate;
                    // skip profiles whose id cert is missing or that are already installed
                    if((!TextUtils.isEmpty(templateId) && !isCertInstalled(templateId))
                            || prefStore.getInt(vpnConfig.domainName) == 1){
                        continue;
                    }
                    isVpnSettingsForInstalledCert = true;
                    break;
                }
            }
        }
        return isVpnSettingsForInstalledCert;
    }

    /**
     * True when some non-CISCO_ANYCONNECT profile names templateId as its caCertificate and its
     * handler exists and reports the type supported; templateId must be non-null once a comparison
     * is reached.
     */
    public boolean isCertInUseByVpnConfig(String templateId) {

        boolean isCertInUseByAnyVpnConfig = false;

        DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();

        if(policySet != null){

            VpnPolicy2 vpnPolicy = policySet.getVpnPolicy();

            if(vpnPolicy != null){

                Map<String, Maas360VpnConfig> profiles = vpnPolicy.profiles;

                if(profiles != null){
                    ClientRegistry core = ControlApplication.getInstance().getModuleCore();
                    Collection<Maas360VpnConfig> vpnConfigList = profiles.values();
                    for(Maas360VpnConfig vpnConfig : vpnConfigList){
                        VpnConfigHandler2 vpnHandler = null;
                        // Profiles with an empty caCertificate, and CISCO_ANYCONNECT profiles, are
                        // skipped before the handler lookup.
                        if(!DeviceUtils.isNotEmpty(vpnConfig.caCertificate)
                                || vpnConfig.vpnType.equals(VpnType.CISCO_ANYCONNECT)){
                            continue;
                        }
                        vpnHandler = core.getVpnSupport(vpnConfig.vpnType);
                        if(vpnHandler != null
                                && vpnHandler.isVpnSupported(vpnConfig.vpnType)){
                            if(templateId.equals(vpnConfig.caCertificate)){
                                isCertInUseByAnyVpnConfig = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return isCertInUseByAnyVpnConfig;
    }

    /**
     * True only when the stored state under the name equals 1, the same test the other installed
     * checks apply.
     */
    public boolean isProfileInstalled(String profileName){
        PreferenceStore2 prefStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        return prefStore.getInt(profileName) == 1;
    }

    // The checks above, under the names the policy screens and handlers call them by.

    public static boolean hasUninstalledProfileOfType(VpnType vpnType) {
        // True only for a profile of the type with no handler and its prompt-to-install flag set,
        // with the feature on.
        return isClientInstallNeeded(vpnType);
    }

    public static boolean hasProfileOfType(VpnType vpnType) {
        // True for any profile of the type, installed or not, as long as its feature is on.
        return isVpnTypeConfigured(vpnType);
    }

    public static boolean hasEnabledProfileOfType(VpnType vpnType) {
        // Result of isPromptToInstallEnabled: feature on and a profile of the type with
        // compressionEnabled set.
        return isPromptToInstallEnabled(vpnType);
    }

    public static boolean hasRelevantProfile() {
        return hasApplicableProfile();
    }

    public static boolean isVpnConfigInProgress() {
        // True when a handler-backed profile is in stored state 3.
        return isVpnConnecting();
    }

    public static boolean hasCertForTemplate(String templateId) {
        return isCertInstalled(templateId);
    }

    public static void resetPendingProfiles() {
        // Moves state 3 entries to state 2 rather than removing them.
        markConnectingProfilesConnected();
    }

    public static void clearCiscoProfileStatus() {
        clearCiscoAnyConnectStates();
    }

    public static void clearArubaViaProfileStatus() {
        clearArubaViaStates();
    }

    public static void clearF5ProfileStatus() {
        clearF5EdgeClientStates();
    }

    public ArrayList<UIPolicyParam> buildUIPolicyParams(boolean isOffline) {
        return getPolicyParams(isOffline);
    }

    public boolean hasArubaViaCertProfile() {
        return hasArubaProfileWithCert();
    }

    public boolean hasDeployableProfiles() {
        return isSummaryNeeded();
    }

    public boolean isProfileCertMatch(String templateId) {
        // Same template match as isCertInUseByVpnConfig, which skips CISCO_ANYCONNECT profiles.
        return isCertInUseByVpnConfig(templateId);
    }

    /**
     * Builds an explicit intent for VPNClientsIntentHandler with the action string
     * ENFORCE_VPN_SETTINGS. The param is not read, so every entry gets the same intent.
     */
    @Override
    public Intent createIntent(UIPolicyParam param) {

        ControlApplication ctx = ControlApplication.getInstance();

        // The application instance serves as the Context for the explicit component.
        Intent enforceVPN = new Intent(ctx,VPNClientsIntentHandler.class);

        enforceVPN.setAction("ENFORCE_VPN_SETTINGS");

        return enforceVPN;
    }
}
