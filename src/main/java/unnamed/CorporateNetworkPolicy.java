/*
 * Collects corporate-network settings from a policy configuration: credential caching, two gateway
 * certificate strings, network detection, a server list, single sign-on and gateway certificate
 * pinning. reset must run first, because it sets the string fields to empty and creates the two
 * lists that readSettings and toString use. applyPolicy then looks through PolicyData for the
 * CorporateNetworkSettings payload and copies each present, well-typed key into its field. Keys
 * that are absent or wrongly typed keep their reset values.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class CorporateNetworkPolicy implements CorporateNetworkPolicyView {
    private static final String TAG = CorporateNetworkPolicy.class.getSimpleName();
    private boolean cacheCorporateCredentials;
    private String gatewayIdCert;
    private String idCertClient;
    private boolean detectCorporateNetworkEnabled;
    private List<String> corporateServers;
    private boolean ssoEnabledWithWorkplaceAccount;
    private boolean validateGatewayServerCertificate;
    private List<PinnedCertificate> gatewayPinnedCertificates;

    @Override
    public boolean isCacheCorporateCredentials() {
        return this.cacheCorporateCredentials;
    }

    @Override
    public String getGatewayIdCert() {
        return this.gatewayIdCert;
    }

    @Override
    public String getIdCertClient() {
        return this.idCertClient;
    }

    @Override
    public boolean isDetectCorporateNetwork() {
        return this.detectCorporateNetworkEnabled;
    }

    /**
     * Returns the field's own list object, not a copy, so a caller that modifies it changes this
     * policy's state.
     */
    @Override
    public List<String> getCorporateServers() {
        return this.corporateServers;
    }

    @Override
    public boolean isSsoEnabled() {
        return this.ssoEnabledWithWorkplaceAccount;
    }

    @Override
    public boolean isValidateGatewayCertificate() {
        return this.validateGatewayServerCertificate;
    }

    @Override
    public List<PinnedCertificate> getGatewayPinnedCertificates() {
        return this.gatewayPinnedCertificates;
    }

    @Override
    public boolean applyPolicy(ConfigValue policy) {
        ConfigDictionary root = (ConfigDictionary)policy;
        ConfigArray policyData = (ConfigArray)root.get("PolicyData");
        ConfigValue[] payloads = policyData.getValues();
        int count = payloads.length;

        for(int index = 0; index < count; ++index) {
            ConfigValue payload = payloads[index];
            ConfigDictionary payloadSettings = (ConfigDictionary)payload;
            ConfigString identifier = (ConfigString)payloadSettings.get("PayloadIdentifier");
            // The first matching payload wins and the method returns at once. A policy with no
            // such payload keeps the reset values and still returns true.
            if (identifier != null && "CorporateNetworkSettings".equals(identifier.getContent())) {
                log(3, TAG, identifier.getContent() + " payload found.");
                this.readSettings(payloadSettings);
                return true;
            }
        }

        // toString reads both lists, so reaching this line relies on reset having created them.
        log(3, TAG, this.toString());
        return true;
    }

    /**
     * settings must be non-null; applyPolicy only passes the payload dictionary it has just read
     * an identifier from.
     */
    private void readSettings(ConfigDictionary settings) {
        if (settings.get("cacheCorporateCreds") != null) {
            ConfigScalar cacheCreds = (ConfigScalar)settings.get("cacheCorporateCreds");
            if (cacheCreds != null && cacheCreds.isBoolean()) {
                this.cacheCorporateCredentials = cacheCreds.boolValue();
            }
        }

        if (settings.get("idCertGateway") != null) {
            ConfigString gatewayCert = (ConfigString)settings.get("idCertGateway");
            if (gatewayCert != null) {
                this.gatewayIdCert = gatewayCert.toString();
            }
        }

        if (settings.get("idCertClientDirectGateway") != null) {
            ConfigString clientCert = (ConfigString)settings.get("idCertClientDirectGateway");
            if (clientCert != null) {
                this.idCertClient = clientCert.toString();
            }
        }

        if (settings.get("enableDetectCorporateNetwork") != null) {
            ConfigScalar detectNetwork = (ConfigScalar)settings.get("enableDetectCorporateNetwork");
            if (detectNetwork != null && detectNetwork.isBoolean()) {
                this.detectCorporateNetworkEnabled = detectNetwork.boolValue();
            }
        }

        if (settings.get("corporateNetworkServer") != null) {
            // The whole list is replaced by the parser's result rather than merged, so when this
            // key is present, servers from an earlier policy do not survive.
            this.corporateServers = PayloadListParser.toStringList(settings.get("corporateNetworkServer"));
        }

        if (settings.get("ssoEnabledWithWorkplaceAccount") != null) {
            ConfigScalar ssoEnabled = (ConfigScalar)settings.get("ssoEnabledWithWorkplaceAccount");
            if (ssoEnabled != null && ssoEnabled.isBoolean()) {
                this.ssoEnabledWithWorkplaceAccount = ssoEnabled.boolValue();
            }
        }

        if (settings.get("validateGatewayServerCertificate") != null) {
            ConfigScalar validateCert = (ConfigScalar)settings.get("validateGatewayServerCertificate");
            if (validateCert != null && validateCert.isBoolean()) {
                this.validateGatewayServerCertificate = validateCert.boolValue();
            }
        }

        // Entries are appended to the list created by reset, not replaced. Without a reset between
        // two applyPolicy calls, the same certificates appear twice.
        if (settings.get("gatewayPinnedCertificate") != null) {
            ConfigArray pinnedList = (ConfigArray)settings.get("gatewayPinnedCertificate");
            ConfigValue[] pinnedEntries = pinnedList.getValues();
            int count = pinnedEntries.length;

            for(int index = 0; index < count; ++index) {
                ConfigValue entry = pinnedEntries[index];
                ConfigDictionary entrySettings = (ConfigDictionary)entry;
                // Each entry is expected to be a dictionary holding gatewayPinnedCertURL,
                // gatewayPinnedCertEncryptionKey and gatewayPinnedCertCrc as strings; their
                // contents go to PinnedCertificate in that order.
                String url = ((ConfigString)entrySettings.get("gatewayPinnedCertURL")).getContent();
                String encryptionKey = ((ConfigString)entrySettings.get("gatewayPinnedCertEncryptionKey")).getContent();
                String crc = ((ConfigString)entrySettings.get("gatewayPinnedCertCrc")).getContent();
                PinnedCertificate certificate = new PinnedCertificate(url, encryptionKey, crc);
                this.gatewayPinnedCertificates.add(certificate);
            }
        }

    }

    @Override
    public void reset() {
        this.cacheCorporateCredentials = false;
        // The strings are set to empty rather than null, so the getters and toString have a value
        // even when no certificate key is set.
        this.gatewayIdCert = "";
        this.idCertClient = "";
        this.detectCorporateNetworkEnabled = false;
        this.corporateServers = new ArrayList<String>();
        this.ssoEnabledWithWorkplaceAccount = false;
        this.validateGatewayServerCertificate = false;
        this.gatewayPinnedCertificates = new ArrayList<PinnedCertificate>();
    }

    /**
     * Pinned certificates are summarised by count only, so their keys and CRCs are not written to
     * the log line that applyPolicy emits.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("shouldCacheCorporateCredentials: ").append(this.cacheCorporateCredentials);
        builder.append(", gatewayIdCert: ").append(this.gatewayIdCert);
        builder.append(", idCertClient: ").append(this.idCertClient);
        builder.append(", isDetectCorporateNetworkEnabled: ").append(this.detectCorporateNetworkEnabled);
        builder.append(", servers: ").append(this.corporateServers.toString());
        builder.append(", isSSOEnabledWithWorkplaceAccount: ").append(this.ssoEnabledWithWorkplaceAccount);
        builder.append(", validateGatewayServerCertificate: ").append(this.validateGatewayServerCertificate);
        builder.append(", gatewayPinnedCertificate size: ").append(this.gatewayPinnedCertificates.size());
        return builder.toString();
    }
}
