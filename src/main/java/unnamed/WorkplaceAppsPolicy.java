/*
 * Reads the workplace apps payload from a configuration object and keeps its app lists, signature
 * certificate file entries and catalog flag for the LockView getters. applyPolicy finds the
 * payload by identifier, records whether it was found, and hands it to parseAppsPayload. Parsing
 * overwrites only the keys present in the payload, so reset supplies the empty lists and defaults
 * beforehand.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class WorkplaceAppsPolicy implements LockView {
    private static final String TAG = WorkplaceAppsPolicy.class.getSimpleName();

    private List<String> androidApps;
    private List<String> signatureCheckApps;
    private List<ResourceEntry> signatureCertFiles;
    private boolean allowAppsInCatalog;
    private boolean payloadFound;

    /**
     * getAllowed returns the AndroidApps list and getBlocked the AndroidSignatureCheckApps list;
     * both are null on a fresh object until reset or a payload sets them.
     */
    @Override
    public List<String> getAllowed() {
        return androidApps;
    }

    @Override
    public boolean isAllowAppsInCatalog() {
        return allowAppsInCatalog;
    }

    @Override
    public boolean isPayloadFound() {
        return payloadFound;
    }

    @Override
    public boolean applyPolicy(final ConfigValue configObject) {
        final ConfigValue[] policyArray = ((ConfigArray) ((ConfigDictionary) configObject).get("PolicyData")).getArray();
        for (final ConfigValue genericConfig : policyArray) {
            final ConfigDictionary policies = (ConfigDictionary) genericConfig;
            final ConfigString payloadIdentifier = (ConfigString) policies.get("PayloadIdentifier");
            // The first payload with this identifier is parsed, sets payloadFound true and ends
            // the scan.
            if (payloadIdentifier != null && "workplaceapps".equals(payloadIdentifier.getContent())) {
                log(3, TAG, payloadIdentifier.getContent() + " payload found.");
                payloadFound = true;
                parseAppsPayload(policies);
                return true;
            }
            // Each non-matching payload sets payloadFound false, so it ends false when none match;
            // with an empty PolicyData array it keeps its previous value.
            payloadFound = false;
        }
        log(3, TAG, toString());
        return true;
    }

    private void parseAppsPayload(final ConfigDictionary policies) {
        if (policies.get("AndroidApps") != null) {
            androidApps = PayloadListParser.toStringList(policies.get("AndroidApps"));
        }

        if (policies.get("AndroidSignatureCheckApps") != null) {
            signatureCheckApps = PayloadListParser.toStringList(policies.get("AndroidSignatureCheckApps"));
        }

        // Each cert file element must be a dictionary with URL, key and CRC strings; a missing key
        // fails at getContent. A present array replaces any earlier list.
        final ConfigArray certFiles = (ConfigArray) policies.get("AndroidSignatureCertFiles");
        if (certFiles != null) {
            signatureCertFiles = new ArrayList<ResourceEntry>();
            for (final ConfigValue genericConfig : certFiles.getArray()) {
                final ConfigDictionary complexProfile = (ConfigDictionary) genericConfig;
                final String urlString = ((ConfigString) complexProfile.get("AndroidSignatureCertFilesURL")).getContent();
                final String encKeyString = ((ConfigString) complexProfile.get("AndroidSignatureCertFilesEncKey")).getContent();
                final String crc = ((ConfigString) complexProfile.get("AndroidSignatureCertFilesCRC")).getContent();
                final ResourceEntry entry = new ResourceEntry(urlString, encKeyString, crc);
                signatureCertFiles.add(entry);
            }
        }

        // The catalog flag changes only when the key holds a boolean; any other scalar leaves it
        // as it was.
        final ConfigScalar allowAppsConfigScalar = (ConfigScalar) policies.get("allowAppsInCatalog");
        if (allowAppsConfigScalar != null && allowAppsConfigScalar.isBoolean()) {
            allowAppsInCatalog = allowAppsConfigScalar.boolValue();
        }
    }

    @Override
    public List<String> getBlocked() {
        return signatureCheckApps;
    }

    @Override
    public List<ResourceEntry> getRules() {
        return signatureCertFiles;
    }

    /**
     * signatureCertFiles returns to null rather than to an empty list, so getRules yields null
     * until a payload includes cert files. payloadFound is not touched here.
     */
    @Override
    public void reset() {
        androidApps = new ArrayList<String>();
        signatureCheckApps = new ArrayList<String>();
        signatureCertFiles = null;
        allowAppsInCatalog = false;
    }
}
