package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CertPolicy implements IntentFactory {

    private static final String TAG = CertPolicy.class.getSimpleName();

    /**
     * name of the policy set
     */
    public String policyId;
    /**
     * Map of cert Id to certificate info
     */

    private Map<String, CertInfo> certificates;

    /**
     * Map of Identity certs, keyed by cert Id
     */
    private Map<String, String> identityCerts = new HashMap<>();    

    public Map<String, String> getIdentityCerts() {
        return identityCerts;
    }

    public void setIdentityCerts(Map<String, String> identityCerts) {
        this.identityCerts = identityCerts;
    }

    /** The certificates by name: getCertificates. */
    public Map<String, CertInfo> getCertInfos() {
        return getCertificates();
    }

    public Map<String, CertInfo> getCertificates() {
        return certificates;
    }
    
    public void setCertificates(Map<String, CertInfo> certificates) {
        this.certificates = certificates;
    }

    /**
     * The certificates are parsed from the payload first; the identity certs then come from the
     * certificate manager, not from the payload, and reflect its state when this runs.
     */
    static CertPolicy fromPayload(PolicyBundle policy) {
        CertPolicy policySet = new CertPolicy();
        policySet.policyId = policy.getName();
        parseCertificates(policy, policySet);
        loadIdentityCerts(policySet);
        return policySet;
    }

    /**
     * Expected Format of certificates is
     * {
     *     "certId" : dict of <string,string> <key, certificate id>
     *     "certName": dict of <string, string> <key, certificate name>
     *     "certSubType": dict of <string, string> <key, certificate sub type>
     *     "certificateData": dict of <string, string> <key, cert data>
     *     "installCACert": dict of <string, string> <key, install flag>
     * }
     * this maps a dictionary of string keys and string values to each other to form a Cert Info object
     *
     * each instance of CertInfo is one certificate identified by the certId
     *
     * @param policy     The policy payload for certificates
     * @param certPolicy The policy set the parsed certificates are stored in
     */

    private static void parseCertificates(PolicyBundle policy, CertPolicy certPolicy) {

        // Every key in certId must also be present in certName, certSubType and certificateData.
        // If one is missing, the exception is caught below and the map keeps only the certificates
        // added before it.
        ConfigSettings configSettings = policy.getParams();
        Map<String, CertInfo> certificateMap = new HashMap<>();
        try {
            ConfigDict certIds, certNames, certSubTypes, certDatas, installCACerts;
            certIds = configSettings.getDictionary("certId");
            certNames = configSettings.getDictionary("certName");
            certSubTypes = configSettings.getDictionary("certSubType");
            certDatas = configSettings.getDictionary("certificateData");
            installCACerts = configSettings.getDictionary("installCACert");
            Map<String, String> installCaCerts = null;
            if (installCACerts != null) {
                installCaCerts = installCACerts.entries;
            }
            // HashMap key order decides the order of certificates in the summary, the pending list
            // and the installer extras. It is not the payload order.
            if (certIds != null && certIds.entries != null) {
                for (String key : certIds.entries.keySet()) {
                    CertInfo info = new CertInfo(certPolicy);
                    info.certId = certIds.entries.get(key).trim();
                    info.certName = certNames.entries.get(key).trim();
                    info.certSubType = certSubTypes.entries.get(key).trim();
                    info.certData = certDatas.entries.get(key).trim();
                    info.unused = "";
                    // Without an installCACert dictionary, every certificate is kept. With one,
                    // every certId key must also have a value in it.
                    if (installCaCerts != null) {
                        info.installCACert = installCaCerts.get(key).trim();
                        // On a STANDARD session, only certificates whose flag is "false" (in any
                        // case) are kept. Every other session keeps all of them.
                        if (ControlApplication.getInstance().getSession() == DeviceManufacturer.STANDARD) {
                            if ("false".equalsIgnoreCase(info.installCACert)) certificateMap.put(info.certId, info);
                        } else {
                            certificateMap.put(info.certId, info); // add regardless of installCACert
                        }
                    } else {
                        certificateMap.put(info.certId, info);
                    }
                }
            }
        } catch (Exception exp) {
            Logger3.error(TAG, exp, "Exception in Parsing Certificate Policy");
        }

        // This always runs, so even after a parse failure the policy gets a non-null map, possibly
        // empty.
        certPolicy.setCertificates(certificateMap);
    }

    public static void loadIdentityCerts(CertPolicy certPolicy) {
        ControlApplication application = ControlApplication.getInstance();
        certPolicy.setIdentityCerts(application.getAccountService().getCertificateManager().getIdentityCerts());                        
    }

    /**
     * get the certificates from the policy payload and return
     * @param installed if true, get the installed certs, else the not installed.
     */
    public List<CertInfo> getCertsByInstalled(boolean installed) {
        // For one keystore state, each configured certificate lands in exactly one of the two
        // lists. A null certificate map gives an empty list.
        List<CertInfo> certs = new ArrayList<>();
        Map<String, CertInfo> certMap = getCertificates();
        if (certMap != null) {
            // The aliases are read once here and shared by every isInstalled call in the loop.
            List<String> aliases = getUserCertAliases();
            for (CertInfo info : certMap.values()) {
                if (installed && isInstalled(info, aliases)) {
                    certs.add(info);
                } else if (!installed && !isInstalled(info, aliases)) {
                    certs.add(info);
                }
            }
        }
        return certs;
    }

    /**
     * check if the supplied certificate is installed on the user keystore
     * @param info the certificate to look for
     * @param userCertAliases the aliases of the user-installed certificates
     */
    public boolean isInstalled(CertInfo info, List<String> userCertAliases){
        boolean present = false;
        try{
            // The keystore is loaded again on every call, so a check always sees the current
            // store.
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            keyStore.load(null, null);
            //Now enumerate the aliases and check if the certificate in question is loaded or not
            for(String key : userCertAliases){
                X509Certificate x509Cert = (X509Certificate) keyStore.getCertificate(key);
                byte[] checksumValIns = x509Cert.getEncoded();
                // A certificate counts as installed only if the Base64 text of its DER encoding
                // equals certData exactly. certData is only trimmed when parsed, so a different
                // line wrapping never matches.
                String certData = new String(Base64Codec.encode(checksumValIns));
                if(certData.equals(info.certData)){
                    present = true;
                    break;
                }
            }
        }catch (Exception e){
            // Any exception during the lookup ends the search, and the certificate is reported as
            // not installed.
            Logger3.warn(TAG, "Error in checking if certificate:", info.certName, " is installed");
        }
        return present;
    }

    /**
     * Method to check if a certificate is installed or not
     */
    public boolean isInstalled(CertInfo info){
        return isInstalled(info, getUserCertAliases());
    }

    private List<String> getUserCertAliases(){
        List<String> userAliases = new ArrayList<>();
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            keyStore.load(null, null);
            //Collect the aliases of the user-installed certificates
            Enumeration<String> certAliases = keyStore.aliases();
            while(certAliases.hasMoreElements()){
                String alias = certAliases.nextElement();
                // Only user-installed entries carry the "user:" prefix, so system CAs never count
                // as installed. If loading fails, the list is empty and every certificate reads as
                // pending.
                if(alias.startsWith("user:")){
                    userAliases.add(alias);
                }
            }

        }catch (Exception e){
            Logger3.error(TAG, "Error in loading user keystore aliases:", e.getMessage());
        }
        return userAliases;
    }

    /**
     * checks to see if the certificates in the payload are installed and provides a human-readable string
     * to the user
     *
     * It separates the pending certificates from the installed ones
     * The pattern looks like:
     * Pending: Cert Name 1, Cert Name 2
     * Installed: Cert Name 3, Cert Name 4
     * But if either installed or pending is empty, they are literally just not added to the final string
     * @return the above pattern as a string
     */
    public String getCertSummary(){
        // get the states of installed certs
        StringBuffer summaryBuffer = new StringBuffer();
        // check to see if we have an ICS+ device
        if(ControlApplication.getInstance().getFeatureService().evaluateFeature("iceCreamSandwich") ) {

            // Without the feature, the summary is the empty string.
            Context context = ControlApplication.getInstance();
            List<CertInfo> pendingCerts = getCertsByInstalled(false);
            if (pendingCerts != null && pendingCerts.size() > 0){
                int index = 0;
                summaryBuffer.append(context.getResources().getString(StringRes.pending_colon)).append(" ");
                for (CertInfo certInfo : pendingCerts){
                    summaryBuffer.append(certInfo.certName);
                    // A comma goes between names but not after the last, e.g. pending A and B give
                    // "<pending label> A, B".
                    if (index != pendingCerts.size() - 1) {
                        summaryBuffer.append(", ");
                    }
                    ++index;
                }
            }
            List<CertInfo> installedCerts = getCertsByInstalled(true);
            if (installedCerts != null && installedCerts.size() > 0){
                int index = 0;
                // The newline is added only when both sections are present. For pending A and
                // installed C this gives "<pending label> A\n<installed label> C".
                if (pendingCerts != null && pendingCerts.size() > 0) {
                    summaryBuffer.append("\n");
                }
                summaryBuffer.append(context.getResources().getString(StringRes.installed_colon)).append(" ");
                for (CertInfo certInfo : installedCerts){
                    summaryBuffer.append(certInfo.certName);
                    if (index != installedCerts.size() - 1) {
                        summaryBuffer.append(", ");
                    }
                    ++index;
                }
            }
        }
        return summaryBuffer.toString();
    }


    /**
     * Builds the UI policy params for the CA certificates
     * @param onlySupportsIceCreamSandwich if true, the configured certs are shown even when none are pending
     */
    public ArrayList<UIPolicyParam> buildPolicyParams(boolean onlySupportsIceCreamSandwich) {
        ArrayList<UIPolicyParam> params = new ArrayList<UIPolicyParam>();
        List<CertInfo> certificates = null;

        ControlApplication instance = ControlApplication.getInstance();
        Resources resources = instance.getResources();

        String configureCACert = resources.getString(StringRes.configure_ca_cert);

        // use the feature service to evaluate what the device can actually do
        if (ControlApplication.getInstance().getFeatureService().evaluateFeature("iceCreamSandwich")) {
            // With the feature, the install button appears only while at least one certificate is
            // pending. Its intent installs one certificate per launch.
            certificates = this.getCertsByInstalled(false);
            if(certificates != null && certificates.size() > 0){
                // add the pending certs
                UIPolicyParam param = new UIPolicyParam();
                param.buttonType = ViolationType.CERT;
                param.displayText = configureCACert;
                param.launchType = ComponentType.ACTIVITY;
                param.name = "Certificates Payload";
                param.displaySummary = getCertSummary();
                param.intentKey = ComplianceAction.CERT_INSTALLER_JELLYBEAN;
                params.add(param);

            } else if (onlySupportsIceCreamSandwich) {
                // If there are no certificates to be installed, show the CA certs as configured
                Map<String, CertInfo> configuredCerts = this.getCertificates();
                if (configuredCerts != null && configuredCerts.size() > 0) {
                    UIPolicyParam param = new UIPolicyParam();
                    param.buttonType = ViolationType.CERT;
                    param.displayText = instance.getResources().getString(StringRes.configured_ca_cert);
                    param.name = "Certificates Payload";
                    param.displaySummary = getCertSummary();
                    params.add(param);
                }
            }
        } else {
            // Without the feature, all configured certificates are offered at once through
            // CERT_INSTALLER, whether or not they are installed.
            Map<String, CertInfo> configuredCerts = this.getCertificates();
            if (configuredCerts != null && configuredCerts.size() > 0) {
                UIPolicyParam param = new UIPolicyParam();
                param.buttonType = ViolationType.CERT;
                param.displayText = configureCACert.toString();
                param.launchType = ComponentType.ACTIVITY_FOR_RESULT;
                param.name = "Certificates Payload";
                param.intentKey = ComplianceAction.CERT_INSTALLER;
                params.add(param);
            }
        }

        return params;
    }
    
    public ArrayList<UIPolicyParam> buildIdentityParams(boolean onlySupportsIceCreamSandwich) {
        ArrayList<UIPolicyParam> params = new ArrayList<>();
        ControlApplication app = ControlApplication.getInstance();
        Map<String, String> configuredCerts = this.getIdentityCerts();
        // The entry exists whenever the certificate manager reports any identity certs. Which ones
        // are actually passed is decided in getIntent.
        if (configuredCerts != null && configuredCerts.size() > 0) {
            String configureIdentityCert = app.getResources().getString(StringRes.configure_identity_cert);
            UIPolicyParam param = new UIPolicyParam();
            param.buttonType = ViolationType.CERT;
            param.displayText = configureIdentityCert;
            param.launchType = ComponentType.ACTIVITY_FOR_RESULT;

            param.name = "Identity Certificates Payload";
            param.intentKey = ComplianceAction.INSTALL_ID_CERT;
            params.add(param);
        }
        // identity certificates are always shown, so there's no onlySupportsIceCreamSandwich check.
        return params;
    }

    /**
     * Checks for the differences between the previous and the current policy and sends intents
     * to remove the root and identity certificates that are no longer configured
     */
    public void sendRemovalIntents() {
        ControlApplication application = ControlApplication.getInstance();
        DevicePolicies lastPolicySet = application.getDeviceRegistry().getSecondaryState();
        DevicePolicies newPolicySet = application.getDeviceRegistry().getPrimaryState();
        // With no previous policy set, there is nothing to compare and no intent is sent.
        if (lastPolicySet != null) {
            CertPolicy lastCertPolicy = lastPolicySet.getCertificatesPolicy();
            CertPolicy newCertPolicy = newPolicySet.getCertificatesPolicy();
            ArrayList<String> rootCerts = new ArrayList<String>();
            ArrayList<String> identityCerts = new ArrayList<String>();
            if (lastCertPolicy != null) {
                //Gets Certs of last policy
                Map<String, CertInfo> oldRootCertsMap = lastCertPolicy.getCertificates();
                //Gets Certs of new policy
                Map<String, CertInfo> newRootCertsMap = newCertPolicy != null ? newCertPolicy.getCertificates() : new HashMap<String, CertInfo>();
                //Compares old cert list with new to get difference
                for (String key : oldRootCertsMap.keySet()) {
                    // Certificates are compared by cert Id, the map key. The root removal list
                    // carries certificate names, while the identity removal list carries the Ids
                    // themselves.
                    if(!(newRootCertsMap.containsKey(key))){
                        rootCerts.add(oldRootCertsMap.get(key).certName);
                    }
                }
                //Gets old Identity Cert policy
                Map<String, String> oldIdCertsMap = lastCertPolicy.getIdentityCerts();
                //Gets new Identity Cert policy
                Map<String, String> newIdCertsMap = newCertPolicy != null ? newCertPolicy.getIdentityCerts() : new HashMap<String, String>();
                if (oldIdCertsMap != null) {
                    for (String key : oldIdCertsMap.keySet()) {
                        if (!(newIdCertsMap.containsKey(key))) {
                            identityCerts.add(key);
                        }
                    }
                }
            }
            // Both removal intents go to the same service class, looked up once. When it is not
            // found, the removals are only logged.
            Class serviceClass = (Class) application.getClock().getComponentClasses().get(application.getStringProperty("REMOVE_INSTALLED_CERTS"));
            if(rootCerts.size() > 0){
                if (serviceClass != null) {
                    Intent intent = new Intent(application, serviceClass);
                    intent.setAction("REMOVE_INSTALLED_CERTS");
                    intent.putStringArrayListExtra("ROOT_CERTS_EXTRA", rootCerts);
                    IntentLauncher.startServiceSafely(application,intent);
                    Logger3.info(TAG, "Sending intent to remove installed root certs on policy change. ");
                } else {
                    Logger3.info(TAG, "Capability to remove root certs is not avaialble with the app. ");
                }
            }
            if (identityCerts.size() > 0) {
                if (serviceClass != null) {
                    Intent intent = new Intent(application, serviceClass);
                    intent.setAction("REMOVE_USER_CERTS");
                    intent.putStringArrayListExtra("USER_CERTS_EXTRA", identityCerts);
                    IntentLauncher.startServiceSafely(application,intent);
                    Logger3.info(TAG, "Sending intent to remove user certs on policy change");
                } else {
                    Logger3.info(TAG, "Capability to remove user certs is not available with the app. ");
                }
            }
        }
    }

    @Override
    public Intent createIntent(UIPolicyParam uiPolicyParam) {
        Intent intent = null;

        // Only the first pending certificate is passed. Each launch installs one, and the next
        // launch picks the next pending one.
        if(ComplianceAction.CERT_INSTALLER_JELLYBEAN.equals(uiPolicyParam.intentKey)){
            intent = new Intent("android.credentials.INSTALL");
            intent.setClassName("com.android.certinstaller", "com.android.certinstaller.CertInstallerMain");
            List<CertInfo> pendingCerts = getCertsByInstalled(false);
            if(!pendingCerts.isEmpty()){
                intent.putExtra("CERT", Base64Codec.decode(pendingCerts.get(0).certData.getBytes()));
                intent.putExtra("name", pendingCerts.get(0).certName);
            } else {
                // A null intent means nothing is left to install. It is also returned for an
                // unknown intent key.
                intent = null;
            }

        } else if(ComplianceAction.CERT_INSTALLER.equals(uiPolicyParam.intentKey)) {

            intent = new Intent("android.credentials.INSTALL");
            intent.setClassName("com.android.certinstaller", "com.android.certinstaller.CertInstallerMain");

            // The four lists are parallel: index i in each describes the same certificate, because
            // they are filled in one pass.
            List<CharSequence> certIdList = new ArrayList<CharSequence>();
            List<CharSequence> certTypeList = new ArrayList<CharSequence>();
            List<CharSequence> certNameList = new ArrayList<CharSequence>();
            List<CharSequence> certDataList = new ArrayList<CharSequence>();
            for (CertInfo certInfo : getCertificates().values()) {
                certIdList.add(certInfo.certId);
                certTypeList.add("RootIdentity");
                certNameList.add(certInfo.certName);
                certDataList.add(certInfo.certData);
            }
            // The casts hold because every list above was created as an ArrayList.
            intent.putCharSequenceArrayListExtra("CERT_ID_LIST", (ArrayList<CharSequence>) certIdList);
            intent.putCharSequenceArrayListExtra("CERTTYPES", (ArrayList<CharSequence>) certTypeList);
            intent.putCharSequenceArrayListExtra("EXTRA_CERT_DATA_LIST",(ArrayList<CharSequence>) certDataList);
            intent.putCharSequenceArrayListExtra("EXTRA_CERT_NAME_LIST",(ArrayList<CharSequence>)certNameList);
        } else if(ComplianceAction.INSTALL_ID_CERT.equals(uiPolicyParam.intentKey)){
            DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
            WifiProfiles mWifiPolicy = policySet.getWifiProfilePolicy();
            VpnPolicy2 mVpnPolicy = policySet.getVpnPolicy();

            intent = new Intent("android.credentials.INSTALL");
            intent.setClassName("com.android.certinstaller", "com.android.certinstaller.CertInstallerMain");

            List<CharSequence> certIdList = new ArrayList<CharSequence>();
            List<CharSequence> certTypeList = new ArrayList<CharSequence>();

            for(Iterator iter = getIdentityCerts().keySet().iterator(); iter.hasNext(); ) {

                String id = (String)iter.next();

                // only pass certs used by the wifi or VPN policy; above Jelly Bean MR1
                // only those used by the VPN policy
                if (mVpnPolicy != null && mVpnPolicy.hasCertForTemplate(id) ||
                        mWifiPolicy != null && mWifiPolicy.isTemplateInUse(id)) {

                    // At Jelly Bean MR1 or below, an identity cert used by either the Wi-Fi or the
                    // VPN policy is passed. Above it, only those used by the VPN policy are
                    // passed.
                    boolean isUsed = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1
                            || (mVpnPolicy != null && mVpnPolicy.hasCertForTemplate(id));

                    if (isUsed) {
                        // certIdList and certTypeList stay parallel, one "UserIdentity" type per
                        // Id.
                        certIdList.add(id);
                        certTypeList.add("UserIdentity");
                    }
                }
            }
            intent.putCharSequenceArrayListExtra("CERT_ID_LIST", (ArrayList<CharSequence>) certIdList);
            intent.putCharSequenceArrayListExtra("CERTTYPES", (ArrayList<CharSequence>) certTypeList);
        }
        return intent;
    }

    /**
     * One line per configured certificate that is not in the user keystore.
     */
    public List<String> getFailedConfigurations() {
        List<String> failures = new ArrayList<>();
        for (CertInfo info : getCertsByInstalled(false)) {
            failures.add("Certificate " + info.certName + " not installed");
        }
        return failures;
    }

    /**
     * One line per configured certificate that is in the user keystore.
     */
    public List<String> getSuccessfulConfigurations() {
        List<String> successes = new ArrayList<>();
        for (CertInfo info : getCertsByInstalled(true)) {
            successes.add("Certificate " + info.certName + " installed");
        }
        return successes;
    }
}
