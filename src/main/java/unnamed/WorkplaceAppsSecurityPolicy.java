/*
 * Reads the workplace apps security payload into a server-certificate validation flag and a list
 * of pinned certificate entries. Each entry is built from an app ID, server name, URL, encryption
 * key and CRC. reset must run first, because it creates the list that parsing appends to and that
 * toString measures.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Workplace Apps Security Payload parsing
 */
public abstract class WorkplaceAppsSecurityPolicy implements DiagnosticsView {

    private static final String TAG = WorkplaceAppsSecurityPolicy.class.getSimpleName();

    private boolean validateServerCertificate;
    private List<DualValueEntry> pinnedCertificates;

    @Override
    public boolean isValidateServerCertificate() {
        return validateServerCertificate;
    }


    /**
     * Returns the pinned certificate list held in the field itself, so callers see later additions
     * to it.
     */
    @Override
    public List<DualValueEntry> getDocTypes() {
        return pinnedCertificates;
    }

    @Override
    public boolean applyPolicy(final ConfigValue configObject) {
        final ConfigValue[] policyArray = ((ConfigArray) ((ConfigDictionary) configObject).get("PolicyData")).getArray();

        for (final ConfigValue genericConfig : policyArray) {
            final ConfigDictionary policies = (ConfigDictionary) genericConfig;
            final ConfigString payloadIdentifier = (ConfigString) policies.get("PayloadIdentifier");
            // Stops at the first payload with this identifier. If none matches, only the summary
            // is logged and both fields are left as they were.
            if (payloadIdentifier != null && "workplaceappssecurity".equals(payloadIdentifier.getContent())) {
                log(3, TAG, payloadIdentifier.getContent() + " payload found.");
                parsePinnedCertificates(policies);
                return true;
            }
        }
        log(3, TAG, toString());
        return true;
    }

    /**
    * Parse Pinned Certificates from Workplace Apps Security Payload
    */
    private void parsePinnedCertificates(final ConfigDictionary policies) {
        // The validation flag changes only when the key holds a boolean scalar.
        if (policies.get("validateWorkplaceAppsServerCertificate") != null) {
            final ConfigScalar configScalar = (ConfigScalar) policies.get("validateWorkplaceAppsServerCertificate");
            if (configScalar != null && configScalar.isBoolean()) {
                validateServerCertificate = configScalar.boolValue();
            }
        }

        // Entries are appended, not replaced, so applying the same payload twice without reset
        // lists each certificate twice. Every one of the five fields must be present as a string,
        // or getContent fails.
        if (policies.get("workplaceAppsPinnedCertificate") != null) {
            final ConfigValue[] pinnedCertificatesArray = ((ConfigArray) policies.get("workplaceAppsPinnedCertificate")).getArray();
            for (final ConfigValue workplaceAppsPinCert : pinnedCertificatesArray) {
                final ConfigDictionary complexProfile = (ConfigDictionary) workplaceAppsPinCert;
                final String appKey = ((ConfigString) complexProfile.get("workplaceAppsPinnedCertAppID")).getContent();
                final String serverName = ((ConfigString) complexProfile.get("workplaceAppsPinnedCertServer")).getContent();
                final String urlString = ((ConfigString) complexProfile.get("workplaceAppsPinnedCertURL")).getContent();
                final String encryptionKey = ((ConfigString) complexProfile.get("workplaceAppsPinnedCertEncryptionKey")).getContent();
                final String crc = ((ConfigString) complexProfile.get("workplaceAppsPinnedCertCrc")).getContent();
                // DualValueEntry takes the URL, key and CRC first, then the app ID and server
                // name, which is a different order from the one they are read in above.
                final DualValueEntry entry = new DualValueEntry(urlString, encryptionKey, crc, appKey, serverName);
                pinnedCertificates.add(entry);
            }
        }
    }

    @Override
    public void reset() {
        this.validateServerCertificate = false;
        this.pinnedCertificates = new ArrayList<DualValueEntry>();
    }

    @Override
    public String toString() {
        final StringBuilder value = new StringBuilder();
        value.append("validateWorkplaceAppsServerCertificate: ").append(this.validateServerCertificate);
        // Reports only the number of pinned entries, not their contents.
        value.append(", workplaceAppsPinnedCertificate size: ").append(pinnedCertificates.size());
        return value.toString();
    }
}
