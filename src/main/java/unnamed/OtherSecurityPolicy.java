/*
 * Reads diagnostics log collection, server certificate validation, SSL inspection and a list of
 * pinned server certificates from the othersecuritysettings payload of a policy configuration.
 * reset allows log collection, turns the other two flags off and creates the list that
 * readSettings appends to, so it must run before applyPolicy. Keys that are absent or of another
 * kind keep their reset values.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class OtherSecurityPolicy implements OtherSecurityPolicyView {
    private static final String TAG = OtherSecurityPolicy.class.getSimpleName();
    private boolean allowDiagnosticsLogCollection;
    private boolean validateMaasServerCertificate;
    private boolean useSslInspection;
    private List<PinnedCertificate> maasPinnedCertificates;

    @Override
    public boolean isAllowDiagnosticsLogCollection() {
        return this.allowDiagnosticsLogCollection;
    }

    @Override
    public boolean isValidateMaasCertificate() {
        return this.validateMaasServerCertificate;
    }

    @Override
    public boolean isUseSslInspection() {
        return this.useSslInspection;
    }

    /**
     * Returns the live list of certificates built from the maasPinnedCertificate entries.
     */
    @Override
    public List<PinnedCertificate> getRootedRules() {
        return this.maasPinnedCertificates;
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
            // The comparison is case-sensitive, and only the first payload with this identifier is
            // read. The method returns true whether or not one is found.
            if (identifier != null && "othersecuritysettings".equals(identifier.getContent())) {
                log(3, TAG, identifier.getContent() + " payload found.");
                this.readSettings(payloadSettings);
                return true;
            }
        }

        log(3, TAG, this.toString());
        return true;
    }

    /**
     * A null settings dictionary is ignored, leaving every field at its reset value.
     */
    private void readSettings(ConfigDictionary settings) {
        if (settings != null) {
            if (settings.get("allowDiagnosticsLogCollection") != null) {
                ConfigScalar allowLogs = (ConfigScalar)settings.get("allowDiagnosticsLogCollection");
                if (allowLogs != null && allowLogs.isBoolean()) {
                    this.allowDiagnosticsLogCollection = allowLogs.boolValue();
                }
            }

            if (settings.get("validateMaasServerCertificate") != null) {
                ConfigScalar validateCert = (ConfigScalar)settings.get("validateMaasServerCertificate");
                if (validateCert != null && validateCert.isBoolean()) {
                    this.validateMaasServerCertificate = validateCert.boolValue();
                }
            }

            if (settings.get("useSSLInspection") != null) {
                ConfigScalar sslInspection = (ConfigScalar)settings.get("useSSLInspection");
                if (sslInspection != null && sslInspection.isBoolean()) {
                    this.useSslInspection = sslInspection.boolValue();
                }
            }

            // Entries are appended to the list created by reset. Applying the same policy twice
            // without a reset in between lists each certificate twice.
            if (settings.get("maasPinnedCertificate") != null) {
                ConfigArray pinnedList = (ConfigArray)settings.get("maasPinnedCertificate");
                ConfigValue[] pinnedEntries = pinnedList.getValues();
                int count = pinnedEntries.length;

                for(int index = 0; index < count; ++index) {
                    ConfigValue entry = pinnedEntries[index];
                    ConfigDictionary entrySettings = (ConfigDictionary)entry;
                    // Each entry is expected to be a dictionary with the three maasPinnedCert
                    // string keys; the URL, encryption key and CRC go to PinnedCertificate in that
                    // order.
                    String url = ((ConfigString)entrySettings.get("maasPinnedCertURL")).getContent();
                    String encryptionKey = ((ConfigString)entrySettings.get("maasPinnedCertEncryptionKey")).getContent();
                    String crc = ((ConfigString)entrySettings.get("maasPinnedCertCrc")).getContent();
                    PinnedCertificate certificate = new PinnedCertificate(url, encryptionKey, crc);
                    this.maasPinnedCertificates.add(certificate);
                }
            }

        }
    }

    @Override
    public void reset() {
        // Of the three flags, log collection is the only one that defaults to on.
        this.allowDiagnosticsLogCollection = true;
        this.validateMaasServerCertificate = false;
        this.useSslInspection = false;
        this.maasPinnedCertificates = new ArrayList<PinnedCertificate>();
    }
}
