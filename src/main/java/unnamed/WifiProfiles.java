/*
 * Turns a policy descriptor's per-network dictionaries into a map of network settings keyed by
 * SSID, pushes them into the platform Wi-Fi manager, and later removes them or reports on them.
 * createFromDescriptor fills the profiles map. configureProfiles walks that map on a worker
 * thread, calls buildWifiConfiguration for each entry whose stored state is out of date, adds or
 * updates the system network, and records the profile's hashCode in the preference store under the
 * SSID. That stored number is shared state: later runs compare against it to skip unchanged
 * networks, the removal paths delete it, and the message getters read it back, while the value 2
 * is written when adding a network fails. Network lookups go through findNetworkId, and removals
 * are batched into removeNetworks, which runs on its own thread with a bounded wait.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.ui.ChangePasswordActivity;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class which stores and applies wifi profiles.
 *
 */
public class WifiProfiles implements IntentFactory
{

    /**
     * Wire strings read from the "securityType" dictionary; securityTypeFromString maps them to
     * SecurityType, with WPA2_PSK becoming WPA_WPA2_PSK.
     */
    public static String SECURITY_OPEN = "OPEN";
    public static String SECURITY_WEP = "WEP";
    public static String SECURITY_WPA2_PSK = "WPA2_PSK";
    public static String SECURITY_EAP_802_1X = "EAP_802_1x";

    /**
     * Outer EAP method names, compared by eapTypeFromString and written back by eapTypeToString
     * for the reflection path used on older releases.
     */
    public static String EAP_PEAP = "PEAP";
    public static String EAP_TLS = "TLS";
    public static String EAP_TTLS = "TTLS";

    /**
     * Inner (phase 2) method names; buildWifiConfiguration prefixes the authTypeToString result
     * with "auth=", so MSCHAPV2 becomes "auth=MSCHAPV2" on the reflection path.
     */
    public static String AUTH_NONE = "NONE";
    public static String AUTH_PAP = "PAP";
    public static String AUTH_MSCHAP = "MSCHAP";
    public static String AUTH_MSCHAPV2 = "MSCHAPV2";
    public static String AUTH_GTC = "GTC";

    static final String LOG_TAG = DeviceUtils.getSimpleClassName(WifiProfiles.class);

    /**
     * The single %s receives the SSID key, so a network named Home yields "Wi-Fi configuration of
     * Home" in both message lists.
     */
    private static String CONFIG_DESCRIPTION_FORMAT = "Wi-Fi configuration of %s";

    /**
     * Map of ssid and its corresponding profile.
     */
    public Map<String, PlaceholderSetting> profiles;

    public Map<String, PlaceholderSetting> getProfiles()
    {
        return profiles;
    }

    public void setProfiles(Map<String, PlaceholderSetting> profiles)
    {
        this.profiles = profiles;
    }

    /**
     * Requires profiles to be set; hasAnyProfiles gives the same answer through size().
     */
    public boolean hasProfiles()
    {
        return profiles.keySet().size() > 0;
    }

    /**
     * Copied from the descriptor name in createFromDescriptor.
     */
    public String profileName;
    /**
     * Set by createFromDescriptor as soon as one parsed network uses EAP_802_1x security.
     */
    public boolean hasEapProfiles = false;

    /**
     * Maps an enum value to its wire string; a value that matches no case leaves the empty string.
     */
    public static String authTypeToString(Phase2AuthType authType)
    {
        String str = "";
        switch (authType)
        {
        case NONE:
            str = AUTH_NONE;
            break;
        case PAP:
            str = AUTH_PAP;
            break;
        case MSCHAP:
            str = AUTH_MSCHAP;
            break;
        case MSCHAPV2:
            str = AUTH_MSCHAPV2;
            break;
        case GTC:
            str = AUTH_GTC;
            break;
        }
        return str;
    }

    /**
     * Compares exactly and case-sensitively against the AUTH_ constants, and any unmatched string
     * falls back to NONE, so "mschapv2" in lower case yields NONE. The argument must be non-null
     * because equals is called on it.
     */
    public static Phase2AuthType authTypeFromString(String phase2Authentication)
    {
        Phase2AuthType authType = Phase2AuthType.NONE;
        if (phase2Authentication.equals(AUTH_NONE))
        {
            authType = Phase2AuthType.NONE;
        } else if (phase2Authentication.equals(AUTH_PAP))
        {
            authType = Phase2AuthType.PAP;
        } else if (phase2Authentication.equals(AUTH_MSCHAP))
        {
            authType = Phase2AuthType.MSCHAP;
        } else if (phase2Authentication.equals(AUTH_MSCHAPV2))
        {
            authType = Phase2AuthType.MSCHAPV2;
        } else if (phase2Authentication.equals(AUTH_GTC))
        {
            authType = Phase2AuthType.GTC;
        }

        return authType;
    }

    /**
     * Uses the same pattern for the outer method: "PEAP", "TLS" and "TTLS" map to their enum
     * values, and anything else, including an empty string, gives EapType.NONE.
     * createFromDescriptor passes the "outerEapType" entry here.
     */
    public static EapType eapTypeFromString(String outerIdentity)
    {
        EapType eapType = EapType.NONE;
        if (outerIdentity.equals(EAP_PEAP))
        {
            eapType = EapType.PEAP;
        } else if (outerIdentity.equals(EAP_TLS))
        {
            eapType = EapType.TLS;
        } else if (outerIdentity.equals(EAP_TTLS))
        {
            eapType = EapType.TTLS;
        }

        return eapType;
    }

    /**
     * Inverse of eapTypeFromString; NONE yields an empty string, which the reflection path then
     * writes as the eap value.
     */
    public static String eapTypeToString(EapType eapType)
    {
        String str = "";
        switch (eapType)
        {
        case NONE:
            break;
        case PEAP:
            str = EAP_PEAP;
            break;
        case TLS:
            str = EAP_TLS;
            break;
        case TTLS:
            str = EAP_TTLS;
            break;
        }

        return str;
    }

    /**
     * Unknown strings default to OPEN, so an unrecognised type produces a network with
     * KeyMgmt.NONE rather than an error; null input throws from equals.
     */
    public static SecurityType securityTypeFromString(String securityType)
    {
        SecurityType secType = SecurityType.OPEN;
        if (securityType.equals(SECURITY_OPEN))
        {
            secType = SecurityType.OPEN;
        } else if (securityType.equals(SECURITY_WPA2_PSK))
        {
            secType = SecurityType.WPA_WPA2_PSK;
        } else if (securityType.equals(SECURITY_EAP_802_1X))
        {
            secType = SecurityType.EAP_802_1x;
        } else if (securityType.equals(SECURITY_WEP))
        {
            secType = SecurityType.WEP;
        }
        return secType;
    }

    /**
     * Reads one dictionary per field, all keyed by the same entry key, and joins them by that key
     * into one setting per network. The ssid dictionary drives the loop and the others are looked
     * up with its keys, so a key missing from, say, "password" just leaves that field null.
     */
    static WifiProfiles createFromDescriptor(PolicyBundle descriptor)
    {
        ConfigSettings params = descriptor.getParams();
        WifiProfiles wifiProfile = new WifiProfiles();
        wifiProfile.profileName = descriptor.getName();

        Map<String, PlaceholderSetting> networkProfiles = new HashMap<String, PlaceholderSetting>();
        try
        {
            // Every dictionary except rootCert and idCert is used without a null check, so a
            // missing one throws here and the method returns an empty profile map through the
            // catch below.
            Map<String, String> ssids = params.getDictionary("ssid").entries;
            Map<String, String> securityTypes = params.getDictionary("securityType").entries;
            Map<String, String> eapTypes = params.getDictionary("outerEapType").entries;
            Map<String, String> eapIdentity = params.getDictionary("anonymousIdentity").entries;
            Map<String, String> phase2Auths = params.getDictionary("innerEapType").entries;
            Map<String, String> usernames = params.getDictionary("username").entries;
            Map<String, String> passwords = params.getDictionary("password").entries;
            Map<String, String> domains = params.getDictionary("domain").entries;
            Map<String, String> keys = params.getDictionary("encryptionKey").entries;
            Map<String, String> destinations = params.getDictionary("displayText").entries;
            Map<String, String> hiddenSsid = params.getDictionary("hiddenSsid").entries;

            // The two certificate dictionaries are optional; when they are absent, the empty maps
            // make prefix and suffix null for every network.
            ConfigDict trustedCAList = params.getDictionary("rootCert");
            Map<String, String> rootCerts = new HashMap<String, String>();

            if (trustedCAList != null)
            {
                rootCerts = params.getDictionary("rootCert").entries;
            }

            ConfigDict clientCert = params.getDictionary("idCert");
            Map<String, String> idCerts = new HashMap<String, String>();

            if (clientCert != null)
                idCerts = params.getDictionary("idCert").entries;

            // Each iteration builds an independent setting, but all of them share wifiProfile as
            // owner.
            for (String ssid : ssids.keySet())
            {
                PlaceholderSetting setting = new PlaceholderSetting(wifiProfile);
                setting.name = ssids.get(ssid);
                // The string-to-enum helpers call equals on their argument, so a null entry for
                // this key throws, and the catch then stops the loop with only the earlier
                // networks kept.
                setting.category = eapTypeFromString(eapTypes.get(ssid));
                setting.label = eapIdentity.get(ssid);
                setting.scope = authTypeFromString(phase2Auths.get(ssid));
                setting.usernameField = usernames.get(ssid);
                setting.passwordField = passwords.get(ssid);
                setting.domainField = domains.get(ssid);
                setting.value = keys.get(ssid);
                setting.type = securityTypeFromString(securityTypes.get(ssid));
                setting.defaultValue = destinations.get(ssid);
                // The hiddenSsid text is parsed as a boolean that defaults to false;
                // buildWifiConfiguration copies enabled into hiddenSSID.
                setting.enabled = DeviceUtils.parseBooleanOr(hiddenSsid.get(ssid), false);

                // resolveFlags runs only for EAP networks, and seeing one is what marks the whole
                // policy as having EAP profiles.
                if (setting.type == SecurityType.EAP_802_1x)
                {
                    setting.resolveFlags();
                    wifiProfile.hasEapProfiles = true;
                }

                // prefix carries the root-certificate entry and suffix the identity-certificate
                // template id; buildWifiConfiguration, configureProfiles and the template queries
                // look certificates up by these.
                setting.prefix = rootCerts.get(ssid);
                setting.suffix = idCerts.get(ssid);

                // Keyed by the SSID value, not by the dictionary key, so two entries naming the
                // same SSID leave only the one visited later.
                networkProfiles.put(setting.name, setting);
            }

        } catch (Exception e)
        {
            // Any exception ends parsing, and whatever was already put into networkProfiles is
            // still installed below.
            Logger3.debug(LOG_TAG, e.getMessage());
        }

        wifiProfile.setProfiles(networkProfiles);
        return wifiProfile;
    }

    /**
     * Builds a platform WifiConfiguration from one setting and returns null when any step throws.
     * API 18 and later fill WifiEnterpriseConfig directly; on 17 and below, EAP values go through
     * the EnterpriseField.setValue method that is found by reflection.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private WifiConfiguration buildWifiConfiguration(PlaceholderSetting profile)
    {
        WifiConfiguration conf = null;

        // The account service supplies the saved account password for the %password% placeholder
        // below, and its presence gates certificate loading.
        ManagerProvider accsrv = ControlApplication.getInstance().getAccountService();
        PreferenceStore2 preferenceStore = accsrv.getPreferenceStore();
        UserCertStore userCertStore = ControlApplication.getInstance().getDataStore().getUserCertStore();

        conf = new WifiConfiguration();
        // WifiConfiguration expects a text SSID wrapped in double quotes, so Home becomes
        // "\"Home\""; the exact-match mode of findNetworkId relies on this same form.
        conf.SSID = "\"" + profile.name + "\"";
        conf.hiddenSSID = profile.enabled;

        String username = profile.usernameField;
        String domain = profile.domainField;
        String password = profile.passwordField;

        // Placeholder tokens are matched case-insensitively and replaced with device values: a
        // username of "%USERNAME%" becomes DeviceUtils.getUsername(), and "%password%" becomes the
        // stored "Password" preference.
        if (DeviceUtils.isNotEmpty(username) && username.equalsIgnoreCase("%username%"))
        	username=DeviceUtils.getUsername();
        if (DeviceUtils.isNotEmpty(domain) && domain.equalsIgnoreCase("%domain%"))
        	domain=DeviceUtils.getDomain();
        if (DeviceUtils.isNotEmpty(password) && password.equalsIgnoreCase("%password%"))
            password = preferenceStore.getString("Password");
            
        
        // The identity is built after substitution, so the domain rule in buildUsername sees the
        // real values.
        String eapIdentity = buildUsername(username, domain);

        Method method = null;

        // Only API 17 and below need reflection; method stays null on newer releases and for
        // non-EAP networks.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            Class<?>[] wcClasses = WifiConfiguration.class.getClasses();

            // use reflection to load the EnterpriseField setValue method when build version is
            // less than 18
            try
            {
                if (profile.type == SecurityType.EAP_802_1x)
                {
                    Class<?> enterpriseField = null;

                    /*
                     * Iterate through the list of inner classes of
                     * WifiConfiguration.
                     */
                    for (Class<?> wcClass : wcClasses)
                    {
                        // Inner classes are matched by binary name, where $ separates the nested
                        // class from its outer class.
                        if (wcClass.getName().equals("android.net.wifi.WifiConfiguration$EnterpriseField"))
                        {
                            enterpriseField = wcClass;
                            break;
                        }
                    }

                    /*
                     * If the EnterpriseField inner class was found on the list, find the setValue method in it's list
                     * of methods.
                     */
                    if (enterpriseField != null)
                    {
                        Method[] wcMethods = enterpriseField.getMethods();
                        for (int i = 0; i < wcMethods.length; i++)
                        {
                            // There is no break, so if several methods contain "setValue" the last
                            // one listed wins.
                            if (wcMethods[i].getName().contains("setValue"))
                                method = wcMethods[i];
                        }
                    }
                }

            } catch (Exception e)
            {
                Logger3.debug(LOG_TAG, "Error loading methods for eap configuration");
            }
        }

        // Every exception inside the switch, including reflection failures and certificate parsing
        // errors, is caught at the end and turns the result into null.
        try
        {
            Logger3.warn(LOG_TAG, "Security type is " + profile.type);
            switch (profile.type)
            {
            case OPEN:
                conf.allowedKeyManagement.set(KeyMgmt.NONE);
                break;
            case WPA_WPA2_PSK:
                conf.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                // profile.value must be non-null here; an empty key leaves preSharedKey unset.
                if (profile.value.length() != 0)
                {
                    String password1 = profile.value;
                    // a 64 digit hex key is used as is, anything else is quoted as a passphrase
                    if (password1.matches("[0-9A-Fa-f]{64}"))
                    {
                        conf.preSharedKey = password1;
                    } else
                    {
                        conf.preSharedKey = '"' + password1 + '"';
                    }
                }
                break;
            case WEP:
                conf.allowedKeyManagement.set(KeyMgmt.NONE);
                conf.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                conf.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
                // WEP keys of 10, 26 or 58 characters are stored raw as hex, and any other length
                // is quoted as an ASCII key, so "abcde" becomes "\"abcde\"". Only slot 0 is
                // filled.
                if (profile.value.length() != 0)
                {
                    int length = profile.value.length();
                    String password1 = profile.value;
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if (length == 10 || length == 26 || length == 58)
                    {
                        conf.wepKeys[0] = password1;
                    } else
                    {
                        conf.wepKeys[0] = '"' + password1 + '"';
                    }
                }

                break;
            // Both WPA_EAP and IEEE8021X are allowed, so the network matches either key
            // management.
            case EAP_802_1x:
                conf.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
                conf.allowedKeyManagement.set(KeyMgmt.IEEE8021X);

                // These strings feed only the reflection branch; the API 18 branch uses the enum
                // values instead.
                String phase2Identity = "auth=" + authTypeToString(profile.scope);
                String eapTypeStr = eapTypeToString(profile.category);

                // On 17 and below without a resolved setValue method, the inner check only logs,
                // and the configuration is returned with key management set but no EAP
                // credentials.
                if (method == null || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        WifiEnterpriseConfig enterpriseConfig = conf.enterpriseConfig;

                        // setEapMethod and setPhase2Method take WifiEnterpriseConfig.Eap and
                        // Phase2 constants, so the getValue numbers of the local enums must line
                        // up with them.
                        enterpriseConfig.setEapMethod(profile.category.getValue());
                        enterpriseConfig.setPhase2Method(profile.scope.getValue());

                        enterpriseConfig.setIdentity(eapIdentity);
                        enterpriseConfig.setPassword(password);
                        enterpriseConfig.setAnonymousIdentity(profile.label);
                        
                        // The root certificate is found by name among the certificate policy
                        // entries of the registry. Every entry whose certName equals prefix is
                        // parsed and set, so the last match is the one that remains.
                        if(accsrv != null && DeviceUtils.isNotEmpty(profile.prefix))
                        {
                        	for (CertInfo certInfo : ControlApplication.getInstance().getDeviceRegistry()
                        			.getAndroidMdmTalratiaPolicy().getCertificatesPolicy().getCertInfos().values()){
                        		if (certInfo.certName.equals(profile.prefix)){
                        			X509Certificate X509Cert = CryptoUtils2.parseCertificate(certInfo.certData);
                        			enterpriseConfig.setCaCertificate(X509Cert);
                        		}
                        	}
                        }
                        else
                        	Logger3.warn(LOG_TAG,"empty root cert");

                        // pattern is filled in configureProfiles from the identity template. The
                        // alias lookup returns a stored PKCS#12 blob, which is Base64-decoded and
                        // opened with its password to get the private key and certificate.
                        if (accsrv != null && DeviceUtils.isNotEmpty(profile.pattern))
                        {
                        	UserCert userCert=userCertStore.getCertByAlias(profile.pattern);
                        	
                        	if(DeviceUtils.isNotEmpty(userCert.getCertData())){
                        		
                        		KeyCertPair keyCertPair=CryptoUtils2.loadPkcs12KeyAndCertificate(
                        				new ByteArrayInputStream(Base64Codec.decode(userCert.getCertData())),
                        				userCert.getCertPassword());
                        		
                                enterpriseConfig.setClientKeyEntry(keyCertPair.getPrivateKey(),keyCertPair.getCertificate());
                        		
                        	}
                        	else
                        		Logger3.warn(LOG_TAG,"empty id cert");
                        }

                    } else
                    {
                        Logger3.debug(LOG_TAG, "Enterprise config methods not available");
                    }
                } else
                {
                    // Each field below holds an EnterpriseField instance, and setValue is invoked
                    // on that instance rather than on conf, which is why get(conf) is passed as
                    // the target.
                    Field eapMethodField = WifiConfiguration.class.getField("eap");
                    Field phase2Field = WifiConfiguration.class.getField("phase2");
                    Field identityField = WifiConfiguration.class.getField("identity");
                    Field passwordField = WifiConfiguration.class.getField("password");
                    Field anonymousIdentityField = WifiConfiguration.class.getField("anonymous_identity");
                    Field caCertField = WifiConfiguration.class.getField("ca_cert");
                    Field clientCertField = WifiConfiguration.class.getField("client_cert");

                    // Credentials are skipped only when the password or identity is empty and
                    // there is also no identity-certificate template; the password is masked
                    // before logging.
                    if ((DeviceUtils.isNullOrEmpty(password) || DeviceUtils.isNullOrEmpty(eapIdentity))
                            && DeviceUtils.isNullOrEmpty(profile.suffix))
                    {
                        String pwdStr = password;

                        if (DeviceUtils.isNotEmpty(password))
                            pwdStr = password.replaceAll(".*", "*");

                        Logger3.warn(LOG_TAG, "Invalid eap credentials " + pwdStr + " " + eapIdentity + " "
                                + profile.suffix);

                    } else
                    {

                        method.invoke(eapMethodField.get(conf), eapTypeStr);
                        method.invoke(phase2Field.get(conf), phase2Identity);
                        method.invoke(identityField.get(conf), eapIdentity);
                        method.invoke(passwordField.get(conf), password);
                        method.invoke(anonymousIdentityField.get(conf), profile.label);

                    }

                    if (DeviceUtils.isNotEmpty(profile.prefix))
                    {
                        method.invoke(caCertField.get(conf), "keystore://CACERT_" + profile.prefix);
                    }

                    if (DeviceUtils.isNotEmpty(profile.pattern))
                    {
                        method.invoke(clientCertField.get(conf), "keystore://USRCERT_" + profile.pattern);

                        // API 15 and below take the key as a keystore URI, while 16 and 17 instead
                        // need a key id plus the keystore engine switched on with "1".
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                        {
                            Field clientKeyField = WifiConfiguration.class.getField("private_key");
                            method.invoke(clientKeyField.get(conf), "keystore://USRPKEY_" + profile.pattern);
                        } else
                        {
                            Field keyField = WifiConfiguration.class.getField("key_id");
                            method.invoke(keyField.get(conf), "USRPKEY_" + profile.pattern);

                            Field engineField = WifiConfiguration.class.getField("engine_id");
                            method.invoke(engineField.get(conf), "keystore");

                            Field engineEnableField = WifiConfiguration.class.getField("engine");
                            method.invoke(engineEnableField.get(conf), "1");
                        }

                    }
                }
                break;

            }
        } catch (Exception e)
        {
            // A null return tells configureProfiles to skip this network without touching its
            // stored state.
            Logger3.error(LOG_TAG, e);
            conf = null;
        }

        return conf;

    }

    /**
     * Checks whether the profile is already configured in the wifi.
     */
    private boolean isProfileConfigured(PlaceholderSetting profile)
    {
        // Compares configured networks with quotes stripped and case ignored, so a system entry
        // "\"home\"" matches a profile named Home. A null result from getConfiguredNetworks counts
        // as not configured.
        boolean isConfigured = false;

        WifiManager wifiManager = (WifiManager) ControlApplication.getInstance().getSystemService(
                Context.WIFI_SERVICE);
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();

        if (configurations != null)
        {
            for (WifiConfiguration conf : configurations)
            {
                String ssid = conf.SSID;
                if (ssid.startsWith("\"") && ssid.endsWith("\""))
                {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                String profileName = profile.name;
                if (profileName.startsWith("\"") && profileName.endsWith("\""))
                {
                    profileName = profileName.substring(1, profileName.length() - 1);
                }
                if (ssid.equalsIgnoreCase(profileName))
                {
                    isConfigured = true;
                    break;
                }
            }
        }
        return isConfigured;
    }

    /**
     * Checks whether there is any wifi profile configured with the passed template id.
     *
     * @param templateId
     *            template id to check.
     * @return {@code true} if there exists a wifi configuration with this templateId. <br/>
     *         {@code false} if there is no wifi configuration with templateId.
     */
    public boolean hasProfileWithTemplateId(String templateId)
    {
        // The loop does not stop at the first hit, but the result is the same; suffix holds the
        // identity-certificate template id.
        boolean returnStatus = false;

        if (profiles != null)
        {
            for (String key : profiles.keySet())
            {
                PlaceholderSetting setting = profiles.get(key);
                if (DeviceUtils.isNotEmpty(setting.suffix) && setting.suffix.equals(templateId))
                {
                    returnStatus = true;
                }
            }
        }

        return returnStatus;
    }

    /**
     * Function returns list of wifi profile names configured with the passed template id.
     *
     * @param templateId
     *            template id to check.
     * @return list of profile names that matches the passed template id.
     */
    public List<String> getProfileNamesWithTemplateId(String templateId)
    {
        // The names returned are map keys, which createFromDescriptor sets to the SSID value.
        List<String> profileNameList = new ArrayList<String>();

        if (profiles != null)
        {
            for (String key : profiles.keySet())
            {
                PlaceholderSetting setting = profiles.get(key);
                if (DeviceUtils.isNotEmpty(setting.suffix) && setting.suffix.equals(templateId))
                {
                    profileNameList.add(key);
                }
            }
        }
        return profileNameList;
    }

    /**
     * Takes bare SSIDs, matched with quotes stripped, and removes both the system network and its
     * stored state; SSIDs the device does not have are ignored. Removal happens in one batch after
     * the scan.
     */
    public void removeOldProfiles(List<String> wifiSsids)
    {
        ArrayList<Integer> networkIdsList = new ArrayList<Integer>();
        ManagerProvider accessSrv = ControlApplication.getInstance().getAccountService();
        PreferenceStore2 preferenceStore = accessSrv.getPreferenceStore();
        for (String wifiSsid : wifiSsids)
        {
            int networkId = findNetworkId(wifiSsid, false);
            if (networkId != -1)
            {
                Logger3.debug(LOG_TAG,
                        "WIFI: Removing ssid " + wifiSsid + " with network id " + networkId + " since it is a old profile");
                networkIdsList.add(networkId);
                preferenceStore.removeKey(wifiSsid);
            }
        }
        if (networkIdsList.size() > 0)
            removeNetworks(networkIdsList);
    }

    /**
     * True as soon as the certificate of one profile's template id is stored.
     */
    public boolean isCertTemplateConfigured()
    {
        // Returns at the first profile whose template certificate is installed; profiles without a
        // template id are ignored, so a map with none gives false.
        boolean hasCert = false;
        if (profiles != null)
        {
            ManagerProvider access = ControlApplication.getInstance().getAccountService();
            SettingsStore settingsStore = access.getSettingsStore();

            for (String key : profiles.keySet())
            {
                PlaceholderSetting setting = profiles.get(key);
                if (DeviceUtils.isNotEmpty(setting.suffix))
                {
                    hasCert = access.getCertificates().isInstalled(setting.suffix);

                    if (hasCert)
                        return hasCert;

                }
            }
        }
        return hasCert;
    }

    /**
     * True when any profile names a root certificate; the loop stops at the first one.
     */
    public boolean hasRootCertProfile()
    {
        boolean hasRootCert = false;

        if (profiles != null)
        {

            for (String profileName : profiles.keySet())
            {

                PlaceholderSetting profile = profiles.get(profileName);

                if (DeviceUtils.isNotEmpty(profile.prefix))
                {
                    hasRootCert = true;
                    break;
                }

            }
        }

        return hasRootCert;
    }

    /**
     * Static, so the worker thread in configureProfiles can call it; gives false when there is no
     * account service.
     */
    public static boolean hasCertDataForTemplate(String prefix)
    {
        ManagerProvider access = ControlApplication.instance.getAccountService();

        return (access != null && access.getCertificates().isInstalled(prefix));
    }

    /**
     * This method is used to check all the available Wifi Profiles and configures the wifi profiles which are relevant
     * to the device using configureProfiles() method.
     */
    public void configureEnabledProfiles()
    {
        // Only settings for which hasFlags reports true are passed on, keyed by name; an empty
        // selection skips configureProfiles entirely, including its thread.
        Map<String, PlaceholderSetting> enabledProfiles = new HashMap<String, PlaceholderSetting>();
        for (String key : profiles.keySet())
        {
            PlaceholderSetting setting = profiles.get(key);
            if (setting.hasFlags())
            {
                enabledProfiles.put(setting.name, setting);
            }
        }
        if (enabledProfiles.size() > 0)
            configureProfiles(enabledProfiles);
    }

    /**
     * Passes the whole map, including networks for which hasFlags is false.
     */
    public void configureAllProfiles()
    {
        configureProfiles(profiles);
    }

    /**
     * Returns without any change under selective wipe or when Wi-Fi is not in the enabled state.
     * Otherwise the work runs on a named worker thread, and this thread waits up to five seconds
     * for it.
     */
    public void configureProfiles(final Map<String, PlaceholderSetting> profilesToConfigure)
    {
        if (ControlApplication.getInstance().isSelectiveWiped())
        {
            Logger3.info(LOG_TAG, "Cannot configure wifi profiles since selective wipe is enforced");
            return;
        }

        WifiManager wifiManager = (WifiManager) ControlApplication.getInstance().getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
        {
            Logger3.info(LOG_TAG, "Wifi is not enabled, so skip evaluating wifi profiles");
            return;
        }

        Thread networkConfiguration = new Thread(new Runnable()
        {

            public void run()
            {
                ControlApplication controlApp = ControlApplication.getInstance();
                // beginWifiConfiguration is paired with endWifiConfiguration in the finally block,
                // so the end call runs even if a platform call throws.
                controlApp.getDeviceRegistry().beginWifiConfiguration();
                try
                {

                WifiManager wifiManager = (WifiManager) controlApp.getSystemService(Context.WIFI_SERVICE);

                ManagerProvider accsrv = controlApp.getAccountService();
                PreferenceStore2 preferenceStore = accsrv.getPreferenceStore();
                Set<String> ssids = profilesToConfigure.keySet();

                List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
                // These are the quote-stripped SSIDs the system already has, used to notice a
                // network that was removed outside this code.
                List<String> existingSsids = extractSsids(configurations);

                for (String ssid : ssids)
                {

                    PlaceholderSetting wifiProfile = profilesToConfigure.get(ssid);
                    // The stored value is the hashCode written after the last successful add or
                    // update, 2 after a failure, or whatever getInt returns for an absent key.
                    int previousState = preferenceStore.getInt(ssid);
                    String certTemplateId = wifiProfile.suffix;

                    // A profile that needs an identity certificate is skipped until the
                    // certificate for its template is installed. Once it is, pattern is set to the
                    // certificate name so buildWifiConfiguration can find it.
                    if ((DeviceUtils.isNotEmpty(certTemplateId) && !hasCertDataForTemplate(certTemplateId)))
                    {

                        Logger3.info(LOG_TAG,"wifi configuration not relevant since there is no cert data with the configured template id", certTemplateId);

                        continue;

                    }
                    else if (DeviceUtils.isNotEmpty(certTemplateId) && hasCertDataForTemplate(certTemplateId))
                    {

                        Logger3.info(LOG_TAG,"wifi configuration is relevant since there is  cert data with the configured template id", certTemplateId);
                        wifiProfile.pattern = DeviceUtils.getCertNameForTemplate(certTemplateId);

                    }
                    

                    // Reconfigures when the stored hash differs, or when it matches but the system
                    // no longer lists the SSID. Example: with stored 1234, profile hash 1234 and
                    // the network deleted on the device, it is re-added; with stored 1234 and the
                    // network present, it is skipped.
                    if (previousState != wifiProfile.hashCode() || (previousState == wifiProfile.hashCode() && !existingSsids
                            .contains(ssid)))
                    {

                        Logger3.info(LOG_TAG, "WIFI : setting wifi profile SSID ", ssid);

                        WifiConfiguration wifiConf = buildWifiConfiguration(wifiProfile);
                        if (wifiConf != null)
                        {
                            boolean addNewNetwork = false;
                            // Exact match, because wifiConf.SSID is already quoted in the system's
                            // stored form.
                            int networkId = findNetworkId(wifiConf.SSID, true);
                            if (networkId != -1)
                            {
                                // Setting networkId turns updateNetwork into an in-place edit; its
                                // result is only logged, so the found id still leads into the save
                                // block below.
                                wifiConf.networkId = networkId;
                                int updateNetwork = wifiManager.updateNetwork(wifiConf);
                                Logger3.info(LOG_TAG, "Updated wifi profile ", wifiConf.SSID, " " + updateNetwork);

                            } else
                            {
                                addNewNetwork = true;
                                networkId = wifiManager.addNetwork(wifiConf);
                            }

                            if (networkId != -1)
                            {
                                // Recording the hash here lets later runs skip this unchanged
                                // profile, and lets getAppliedProfileMessages report it.
                                preferenceStore.putInt(ssid, wifiProfile.hashCode());

                                boolean configurationSaved = wifiManager.saveConfiguration();
                                // enableNetwork with false enables this network without disabling
                                // the others.
                                boolean enabled = wifiManager.enableNetwork(networkId, false);

                                Logger3.debug(
                                        LOG_TAG,
                                        "Added wifi profile " + wifiConf.SSID + " " + networkId + " "
                                                + configurationSaved + " " + enabled);
                                if (addNewNetwork)
                                {
                                    // Below API 18, certificates are only referenced by keystore
                                    // alias, so the toast states which certificates are still
                                    // pending, matching the log line beside it; on newer releases
                                    // they were loaded directly.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                                    {
                                        if (!TextUtils.isEmpty(certTemplateId)
                                                && !TextUtils.isEmpty(wifiProfile.prefix))
                                        {
                                            
                                            Logger3.info(LOG_TAG,
                                                    "Configuring wifi profile succeeded, root and ID certs pending. SSID: "
                                                            + wifiConf.SSID);
                                            DeviceUtils.showLongToast(String.format(controlApp.getResources()
                                                    .getString(StringRes.wifi_config_succeeded_with_pending_certs),
                                                    wifiConf.SSID));
											
                                        } 
                                        else if (!TextUtils.isEmpty(certTemplateId))
                                        {
                                            Logger3.info(LOG_TAG,
                                                    "Configuring wifi profile succeeded, ID certs pending. SSID: "
                                                            + wifiConf.SSID);
                                            DeviceUtils.showLongToast(String
                                                    .format(controlApp
                                                            .getResources()
                                                            .getString(
                                                                    StringRes.wifi_config_succeeded_with_pending_identity_certs),
                                                            wifiConf.SSID));
											
                                        } 
                                        else if (!TextUtils.isEmpty(wifiProfile.prefix))
                                        {
                                            Logger3.info(LOG_TAG,
                                                    "Configuring wifi profile succeeded, root certs pending. SSID: "
                                                            + wifiConf.SSID);
                                            DeviceUtils.showLongToast(String.format(controlApp
                                                    .getResources()
                                                    .getString(
                                                            StringRes.wifi_config_succeeded_with_pending_root_certs),
                                                    wifiConf.SSID));
											
                                        } else
                                        {
                                            Logger3.info(LOG_TAG,
                                                    "Configuring wifi profile succeeded. SSID: " + wifiConf.SSID);
                                            if (Logger3.isDebugEnabled())
                                                DeviceUtils.showLongToast(String.format(
                                                        controlApp.getResources().getString(
                                                                StringRes.wifi_config_succeeded), wifiConf.SSID));
                                        }
                                    } else
                                    {
                                        Logger3.info(LOG_TAG,
                                                "Configuring wifi profile succeeded. SSID: " + wifiConf.SSID);
                                        if (Logger3.isDebugEnabled())
                                            DeviceUtils.showLongToast(String.format(controlApp.getResources()
                                                    .getString(StringRes.wifi_config_succeeded), wifiConf.SSID));
                                    }
                                }
								
                            } else
                            {
                                // 2 is the failure marker that getFailedProfileMessages looks for.
                                preferenceStore.putInt(ssid, 2);
                                Logger3.error(LOG_TAG, "Configuring wifi profile failed. SSID: ", wifiConf.SSID);

                                if (Logger3.isDebugEnabled())
                                    DeviceUtils.showLongToast(String.format(controlApp.getResources().getString(
                                            StringRes.wifi_config_failed), wifiConf.SSID));
                            }
                        }
                    } else
                    {
                        Logger3.info(LOG_TAG, "Skip configuring wifi : ", ssid, " as it is already configured");
                    }

                }

                }
                finally
                {
                    controlApp.getDeviceRegistry().endWifiConfiguration();
                }

            }
        });

        // The join waits at most 5000 ms. interrupt only sets the worker's flag unless the worker
        // is blocked in an interruptible call, so the worker may still finish after this method
        // returns, and its finally block still calls endWifiConfiguration.
        networkConfiguration.setName("ConfigureNetworksThread");
        networkConfiguration.start();

        try
        {
            // wait for five seconds for adding / updating the network.
            networkConfiguration.join(5000);
            if (networkConfiguration.isAlive())
            {
                Logger3
                        .warn(LOG_TAG,
                                "Interuppting configure network thread since configure networks took more than 5 seconds");
                networkConfiguration.interrupt();
            }
        } catch (Exception e)
        {
            Logger3.warn(LOG_TAG, e);
        }

        Logger3.info(LOG_TAG, "Wifi Policy enforcement completed");

    }

    /**
     * Extracts the SSID's from the list of wifi configurations.
     */
    private List<String> extractSsids(List<WifiConfiguration> configurations)
    {
        // Null SSIDs are skipped and surrounding quotes removed, so the list compares directly
        // with the plain SSID keys of a profile map; a null or empty input gives an empty list.
        String configSsid;
        List<String> ssids = new ArrayList<String>();
        if (configurations != null && configurations.size() > 0)
        {

            for (int i = 0; i < configurations.size(); i++)
            {
                WifiConfiguration conf = configurations.get(i);
                configSsid = conf.SSID;
                if (configSsid != null)
                {
                    if (configSsid.startsWith("\"") && configSsid.endsWith("\""))
                    {
                        configSsid = configSsid.substring(1, configSsid.length() - 1);
                    }
                    ssids.add(configSsid);
                }
            }
        }
        return ssids;
    }

    /**
     * Compares the networks of the work policy with those of the talratia policy in the device
     * registry, and removes work networks that the latter no longer carries or carries
     * differently. When the work policy has no networks, nothing is removed.
     */
    public void removeStaleProfiles()
    {
        try
        {

            ControlApplication controlApp = ControlApplication.getInstance();

            ManagerProvider accessSrv = controlApp.getAccountService();
            PreferenceStore2 preferenceStore = accessSrv.getPreferenceStore();

            DevicePolicies workPolicies = controlApp.getDeviceRegistry().getAndroidWorkPolicy();
            DevicePolicies talratiaPolicies = controlApp.getDeviceRegistry().getAndroidMdmTalratiaPolicy();

            Map<String, PlaceholderSetting> workProfiles = null;
            Map<String, PlaceholderSetting> talratiaProfiles = null;

            WifiProfiles workWifiProfile = null;
            WifiProfiles talratiaWifiProfile = null;

            if (workPolicies != null)
            {
                workWifiProfile = workPolicies.getWifiProfilePolicy();
                if (workWifiProfile != null)
                {
                    workProfiles = workWifiProfile.profiles;
                }
            }

            if (talratiaPolicies != null)
            {
                talratiaWifiProfile = talratiaPolicies.getWifiProfilePolicy();
                if (talratiaWifiProfile != null)
                    talratiaProfiles = talratiaWifiProfile.profiles;
            }

            List<PlaceholderSetting> wifiToBeRemoved = new ArrayList<PlaceholderSetting>();

            boolean workProfileEmpty = (workProfiles == null || workProfiles.size() <= 0);
            boolean talratiaProfileEmpty = (talratiaProfiles == null || talratiaProfiles.size() <= 0);

            // When there are work networks but no talratia networks, every work network is
            // dropped.
            if (!workProfileEmpty && talratiaProfileEmpty)
            {
                wifiToBeRemoved.addAll(workProfiles.values());
            } 
            else if (!workProfileEmpty && !talratiaProfileEmpty)
            {

                Set<String> keySet = workProfiles.keySet();
                PlaceholderSetting workProfile = null;
                PlaceholderSetting talratiaProfile = null;

                for (String name : keySet)
                {
                    talratiaProfile = talratiaProfiles.get(name);
                    workProfile = workProfiles.get(name);

                    // A name missing from talratia is always removed. A shared name is removed
                    // only if the two settings are not equal and the stored value is not the
                    // talratia profile's hash. Example: the settings differ but the stored value
                    // equals the talratia hash, so the network is kept.
                    boolean remove = (talratiaProfile == null);
                    if (!remove)
                    {
                        remove = (!talratiaProfile.equals(workProfile) && preferenceStore.getInt(name) != talratiaProfile.hashCode());
                    }
                    if (remove)
                        wifiToBeRemoved.add(workProfile);

                }
            }

            ArrayList<Integer> networkIdsList = new ArrayList<Integer>();
            for (PlaceholderSetting wifiProfile : wifiToBeRemoved)
            {

                // Looks up the bare name with quotes stripped; networks absent from the device are
                // ignored, and their stored state is kept.
                int networkId = findNetworkId(wifiProfile.name, false);
                if (networkId != -1)
                {
                    Logger3.debug(LOG_TAG,
                            "WIFI: Removing ssid " + wifiProfile.name + " with network id " + networkId
                                    + " since it is a old profile");
                    networkIdsList.add(networkId);

                    preferenceStore.removeKey(wifiProfile.name);
                }

            }

            if (networkIdsList.size() > 0)
                removeNetworks(networkIdsList);

        }
        catch (Exception e)
        {
            // Errors are logged and end the pass; networks not yet handed to removeNetworks stay
            // on the device.
            Logger3.error(LOG_TAG, e);
        }
    }

    /**
     * Removes the given network ids on a worker thread and waits up to two seconds; a failed
     * removeNetwork is only logged. The worker reads the list while it runs, so callers must not
     * change the list afterwards.
     */
    public void removeNetworks(final ArrayList<Integer> networkIds)
    {
        Runnable removeNetwork = new Runnable()
        {
            public void run()
            {
                ControlApplication controlApp = ControlApplication.getInstance();
                WifiManager wifiMgr = (WifiManager) controlApp.getSystemService(Context.WIFI_SERVICE);
                boolean removeStatus;
                for (int networkId : networkIds)
                {
                    removeStatus = wifiMgr.removeNetwork(networkId);
                    Logger3.debug(LOG_TAG, "WIFI :Remove for netwrok id " + networkId + " " + removeStatus);
                }
            }
        };

        Thread removeNetworkThread = new Thread(removeNetwork);
        removeNetworkThread.setName("RemoveWifiNetworksThread");
        removeNetworkThread.start();
        try
        {
            // wait for two seconds for removing the networks.
            removeNetworkThread.join(2000);
            // After the two-second join, interrupt only sets the flag unless the thread is blocked
            // interruptibly, so removals may complete after this method returns.
            if (removeNetworkThread.isAlive())
            {
                Logger3
                        .warn(LOG_TAG,
                                "Interuppting remove network thread since wifi remove network didn't return for more than a second");
                removeNetworkThread.interrupt();
            }
        } catch (Exception e)
        {
            Logger3.warn(LOG_TAG, e);
        }
    }

    /**
     * Removes every network of this policy that the device has, together with its stored state, in
     * one batch; profiles must be set.
     */
    public void removeAllProfiles()
    {
        Set<String> ssids = profiles.keySet();
        PlaceholderSetting profile;
        ArrayList<Integer> networkIdsList = new ArrayList<Integer>();
        for (String ssid : ssids)
        {
            profile = profiles.get(ssid);
            int networkId = findNetworkId(profile.name, false);
            if (networkId != -1)
            {
                Logger3.debug(LOG_TAG, "WIFI: Removing ssid ", profile.name, " Network id: " + networkId);
                networkIdsList.add(networkId);
                ControlApplication.getInstance().getAccountService().getPreferenceStore().removeKey(profile.name);
            }
        }
        if (networkIdsList.size() > 0)
            removeNetworks(networkIdsList);

    }

    /**
     * Scans all configured networks and returns the id of the last one whose SSID matches, or -1
     * when none matches or the lookup throws. Exact mode compares the raw system SSID, so callers
     * pass the quoted form; otherwise quotes are stripped first and a bare name is expected.
     * Matching is case-sensitive.
     */
    private int findNetworkId(String profileName, boolean checkForExactMatch)
    {
        int networkId = -1;

        try
        {
            ControlApplication controlApp = ControlApplication.getInstance();
            WifiManager wifiMgr = (WifiManager) controlApp.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null)
            {
                List<WifiConfiguration> networks = wifiMgr.getConfiguredNetworks();
                if (networks != null)
                {
                    String ssid;
                    for (WifiConfiguration network : networks)
                    {
                        ssid = network.SSID;
                        if (!checkForExactMatch)
                        {
                            if (DeviceUtils.isNotEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\""))
                            {
                                ssid = ssid.substring(1, ssid.length() - 1);
                            }
                        }
                        networkId = ssid.equals(profileName) ? network.networkId : networkId;
                    }
                }
            }
        } catch (Exception e)
        {
            Logger3.warn(LOG_TAG, e.getMessage());
        }

        return networkId;
    }

    public static String buildUsername(String userName, String domainName)
    {
        String eapIdentity = "";
        if (DeviceUtils.isNotEmpty(userName))
        {
            if (!userName.contains("@") && !userName.contains("\\"))
            {
                if (DeviceUtils.isNotEmpty(domainName))
                {
                    if (domainName.contains("."))
                        eapIdentity = userName + "@" + domainName;
                    else
                        eapIdentity = domainName + "\\" + userName;
                }
                else
                    eapIdentity=userName;
            } 
            else
                eapIdentity=userName;
        } 
        else
            eapIdentity="";

        return eapIdentity;
    }

    /**
     * Lists networks marked as failed with stored value 2, except those the system now has under
     * the same SSID. For those, the current hash is stored instead, so they count as applied from
     * then on. Any exception returns the messages gathered so far.
     */
    public List<String> getFailedProfileMessages()
    {
        List<String> desc = new ArrayList<String>();
        try
        {
            ControlApplication controlApp = ControlApplication.getInstance();

            String descTemplate = CONFIG_DESCRIPTION_FORMAT;
			ManagerProvider accessSrv = controlApp.getAccountService();
            PreferenceStore2 appPreferences = accessSrv.getPreferenceStore();

            Set<String> ssids = profiles.keySet();
            PlaceholderSetting profile;
            for (String ssid : ssids)
            {
                int status = appPreferences.getInt(ssid);
                if (status == 2)
                {
                    profile = profiles.get(ssid);

                    // isProfileConfigured ignores case and quotes, so a network set up by hand
                    // with the same name also clears the failure mark.
                    if (isProfileConfigured(profile))
                    {
                        appPreferences.putInt(ssid, profile.hashCode());
                        continue;
                    }

                    String wifiDesc = String.format(descTemplate, ssid);
                    desc.add(wifiDesc);
                }
            }

        }
        catch (Exception e)
        {
        }

        return desc;
    }

    /**
     * Lists networks whose stored value equals the current profile hash, meaning they were added
     * or updated with this exact setting; an error returns the partial list.
     */
    public List<String> getAppliedProfileMessages()
    {
        List<String> desc = new ArrayList<String>();
        try
        {
            ControlApplication controlApp = ControlApplication.getInstance();

            String descTemplate = CONFIG_DESCRIPTION_FORMAT;
			PreferenceStore2 appPreferences = controlApp.getAccountService().getPreferenceStore();
            Set<String> ssids = profiles.keySet();
            for (String ssid : ssids)
            {
                int status = appPreferences.getInt(ssid);
                // The key comes from the same map, so the lookup finds the setting for that SSID.
                if (status == profiles.get(ssid).hashCode())
                {
                    String wifiDesc = String.format(descTemplate, ssid);
                    desc.add(wifiDesc);
                }
            }
        }
        catch (Exception e)
        {
            // do nothing
        }
        return desc;

    }

    /**
     * Same result as hasProfiles; profiles must not be null.
     */
    public boolean hasAnyProfiles()
    {
        return profiles.size() > 0;
    }

    /**
     * Offers a single change-account action, and only when compliance reports that Wi-Fi
     * credentials are required; the app name is filled into the button's format string.
     */
    public ArrayList<UIPolicyParam> getUiPolicyParams()
    {
        ArrayList<UIPolicyParam> uiPolicyParamList = new ArrayList<UIPolicyParam>();
        ControlApplication controlApplication = ControlApplication.getInstance();

        if (PolicyCompliance.isWifiCredentialsRequired()){
        	
            UIPolicyParam uiPolicyParam = new UIPolicyParam();
            
            uiPolicyParam.buttonType = ViolationType.CHANGE_ACCOUNT;
            uiPolicyParam.displayText = String.format(controlApplication.getResources().getString(
                    StringRes.update_maas360_account), controlApplication.getResources().getString(
                    StringRes.app_name));
            uiPolicyParam.intentKey = ComplianceAction.CHANGE_PASSWORD;
            uiPolicyParamList.add(uiPolicyParam);
        }

        return uiPolicyParamList;

    }

    /**
     * Ignores the parameter and always opens the change-password screen, which matches the single
     * action that getUiPolicyParams produces.
     */
    @Override
    public Intent createIntent(UIPolicyParam uiPolicyParam)
    {
        Intent intent = null;
        ControlApplication controlApplication = ControlApplication.getInstance();
        intent = new Intent(controlApplication, ChangePasswordActivity.class);

        return intent;
    }

    /**
     * Checks the talratia policy held by the device registry rather than this instance's map, and
     * returns at the first network whose identity template matches. templateId and the registry
     * policy must both be non-null.
     */
    public boolean isTemplateInUse(String templateId)
    {
        boolean isUsed = false;
        DevicePolicies devicePolicy = ControlApplication.getInstance().getDeviceRegistry().getAndroidMdmTalratiaPolicy();
        WifiProfiles talratiaWifiProfile = devicePolicy.getWifiProfilePolicy();
        if (talratiaWifiProfile != null && talratiaWifiProfile.profiles != null)
        {
            Collection<PlaceholderSetting> profiles = talratiaWifiProfile.profiles.values();
            for (PlaceholderSetting setting : profiles)
                if (templateId.equals(setting.suffix))
                    return true;
        }
        return isUsed;

    }

}
