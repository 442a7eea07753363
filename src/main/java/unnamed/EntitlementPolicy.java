/*
 * Reads entitlement flags from a configuration payload and exposes them through the
 * EntitlementState getters. applyPolicy scans the PolicyData array for the entitlement payload,
 * then hands each entry of its Entitlements array to loadEntitlement. That method either stores a
 * usage policy and its key, or switches on the entry's ns string to set one boolean field. A field
 * is overwritten only by an entry that names it, so reset is the step that returns every flag to
 * its default before a fresh payload is applied. The getters read whatever the last apply or reset
 * left.
 */
package unnamed;

/**
 * Parse the entitlement details from the payload.
 */
public abstract class EntitlementPolicy implements EntitlementState {

    private static final String TAG = EntitlementPolicy.class.getSimpleName();

    /**
     * One flag per namespace handled in loadEntitlement. Booleans start false until an entry or
     * reset sets them, and every flag is printed by toString whether or not a getter reads it.
     */
    private boolean mdmEnabled;
    private boolean appManagementEnabled;
    private boolean appSecurityEnabled;
    private boolean browserEnabled;
    private boolean browserUrlFilteringEnabled;
    private boolean browserGatewayEnabled;
    private boolean docsEnabled;
    private boolean corporateDocsEnabled;
    private boolean docsSharepointEnabled;
    private boolean docsSharepointGatewayEnabled;
    private boolean docsUserSyncEnabled;
    private boolean secureViewerEnabled;
    private boolean secureEditorEnabled;
    private boolean secureEmailEnabled;
    private boolean secureChatEnabled;
    private boolean locationTrackingEnabled;
    private boolean docsPublicCloudEnabled;
    private boolean docsContentIbmconnEnabled;
    private boolean docsContentCmisEnabled;
    private boolean maas360GatewayEnabled;
    private boolean maas360GatewayForIntranetAccessEnabled;
    private boolean maas360GatewayForAppSdkEnabled;
    private boolean maas360GatewayForWfsEnabled;
    private boolean maas360GatewayForIspEnabled;
    private boolean maas360GatewayForCmisEnabled;
    private boolean maas360GatewayForIbmConnEnabled;
    private boolean workplaceSdkEnabled;
    /**
     * Both strings are null on a fresh object and empty after reset, until an entry carrying
     * usagePolicy replaces them; toString prints the policy but leaves the key out.
     */
    private String usagePolicy;
    private String usagePolicyEncKey;

    /**
     * Getters return the stored field unchanged; nothing is loaded lazily, so values reflect the
     * most recent applyPolicy or reset.
     */
    @Override
    public boolean isAppManagementEnabled() {
        return this.appManagementEnabled;
    }

    @Override
    public boolean isBrowserEnabled() {
        return browserEnabled;
    }

    @Override
    public boolean isDocsEnabled() {
        return this.docsEnabled;
    }

    @Override
    public boolean isCorporateDocsEnabled() {
        return corporateDocsEnabled;
    }

    @Override
    public boolean isDocsSharepointEnabled() {
        return this.docsSharepointEnabled;
    }

    @Override
    public boolean isDocsPublicCloudEnabled() {
        return this.docsPublicCloudEnabled;
    }

    @Override
    public boolean isDocsContentIbmconnEnabled() {
        return this.docsContentIbmconnEnabled;
    }

    @Override
    public boolean isDocsContentCmisEnabled() {
        return this.docsContentCmisEnabled;
    }

    @Override
    public boolean isDocsUserSyncEnabled() {
        return this.docsUserSyncEnabled;
    }

    @Override
    public boolean isSecureViewerEnabled() {
        return this.secureViewerEnabled;
    }

    @Override
    public boolean isSecureEditorEnabled() {
        return this.secureEditorEnabled;
    }

    @Override
    public boolean isSecureEmailEnabled() {
        return this.secureEmailEnabled;
    }

    @Override
    public boolean isSecureChatEnabled() {
        return this.secureChatEnabled;
    }

    @Override
    public boolean isLocationTrackingEnabled() {
        return locationTrackingEnabled;
    }

    @Override
    public boolean isMaaS360GatewayEnabled() {
        return maas360GatewayEnabled;
    }

    @Override
    public boolean isMaaS360GatewayForIntranetAccessEnabled() {
        return maas360GatewayForIntranetAccessEnabled;
    }

    @Override
    public boolean isMaaS360GatewayForAppSdkEnabled() {
        return maas360GatewayForAppSdkEnabled;
    }

    @Override
    public boolean isMaaS360GatewayForWfsEnabled() {
        return maas360GatewayForWfsEnabled;
    }

    @Override
    public boolean isMaaS360GatewayForIspEnabled() {
        return maas360GatewayForIspEnabled;
    }

    @Override
    public boolean isMaaS360GatewayForCmisEnabled() {
        return maas360GatewayForCmisEnabled;
    }

    @Override
    public boolean isMaaS360GatewayForIbmConnEnabled() {
        return maas360GatewayForIbmConnEnabled;
    }

    @Override
    public boolean isWorkplaceSdkEnabled() {
        return workplaceSdkEnabled;
    }

    /**
     * Holds the content of the last entry that carried a usagePolicy, or the reset or initial
     * value if none has.
     */
    @Override
    public String getUsagePolicy() {
        return usagePolicy;
    }

    /**
     * Set together with usagePolicy from the same entry; null if that entry had no
     * usagePolicyEncKey.
     */
    @Override
    public String getUsagePolicyEncKey() {
        return usagePolicyEncKey;
    }

    /**
     * Parse the entitlements policy.
     *
     * @param configObject received payload.
     * @return always true.
     */
    @Override
    public boolean applyPolicy(final ConfigValue configObject) {
        // Expects the payload root to be a dictionary whose PolicyData is an array of
        // dictionaries; any other shape fails these casts with ClassCastException.
        final ConfigValue[] policyArray = ((ConfigArray) ((ConfigDictionary) configObject).get("PolicyData")).getArray();
        for (final ConfigValue genericConfig : policyArray) {
            final ConfigDictionary policies = (ConfigDictionary) genericConfig;
            final ConfigString payloadIdentifier = (ConfigString) policies.get("PayloadIdentifier");
            // Only the payload whose PayloadIdentifier matches this exact string is read; entries
            // with no identifier or a different one are skipped.
            if (payloadIdentifier != null && "com.maas360.entitlement".equals(payloadIdentifier.getContent())) {
                log(3, TAG, payloadIdentifier.getContent() + " payload found.");
                // Inside the matched payload, each Entitlements element must be a dictionary. Its
                // fields are passed on as wrappers that may be null, so loadEntitlement decides
                // what a missing key means.
                final ConfigValue[] entitlementArray = ((ConfigArray) policies.get("Entitlements")).getArray();
                for (final ConfigValue serviceEntitlement : entitlementArray) {
                    final ConfigDictionary entitlementDictionaried = (ConfigDictionary) serviceEntitlement;
                    final ConfigString name = (ConfigString) entitlementDictionaried.get("name");
                    final ConfigScalar enabled = (ConfigScalar) entitlementDictionaried.get("enabled");
                    final ConfigString ns = (ConfigString) entitlementDictionaried.get("ns");
                    final ConfigString usagePolicy = (ConfigString) entitlementDictionaried.get("usagePolicy");
                    final ConfigString usagePolicyEncKey = (ConfigString) entitlementDictionaried.get("usagePolicyEncKey");
                    // Entries are applied in array order, so when two entries share an ns the
                    // later one wins. For example, enabled true and then enabled false for the
                    // same ns leaves the flag false.
                    loadEntitlement(name, ns, enabled, usagePolicy, usagePolicyEncKey);
                }
                // Returns on the first matching payload, so later payloads with the same
                // identifier are ignored and the summary log below is not written.
                return true;
            }
        }
        // Reached only when no payload matched; the flags keep their previous values and the
        // result is still true.
        log(3, TAG, toString());
        return true;
    }

    @Override
    public String toString() {
        // Builds a one-line summary of every flag plus the usage policy, written to the log when
        // no entitlement payload is found.
        final StringBuilder value = new StringBuilder();
        value.append("isMDMEnabled: ").append(mdmEnabled);
        value.append(", isAppManagementEnabled: ").append(this.appManagementEnabled);
        value.append(", isAppSecurityEnabled: ").append(this.appSecurityEnabled);
        value.append(", isBrowserEnabled: ").append(this.browserEnabled);
        value.append(", isBrowserUrlFilteringEnabled: ").append(this.browserUrlFilteringEnabled);
        value.append(", isBrowserGatewayEnabled: ").append(this.browserGatewayEnabled);
        value.append(", isDocsEnabled: ").append(this.docsEnabled);
        value.append(", isCorporateDocsEnabled: ").append(this.corporateDocsEnabled);
        value.append(", isDocsSharepointEnabled: ").append(this.docsSharepointEnabled);
        value.append(", isDocsSharepointGatewayEnabled: ").append(this.docsSharepointGatewayEnabled);
        value.append(", isDocsUserSyncEnabled: ").append(this.docsUserSyncEnabled);
        value.append(", isSecureViewerEnabled: ").append(this.secureViewerEnabled);
        value.append(", isSecureEditorEnabled: ").append(this.secureEditorEnabled);
        value.append(", isSecureEmailEnabled: ").append(this.secureEmailEnabled);
        value.append(", isSecureChatEnabled: ").append(this.secureChatEnabled);
        value.append(", isDocsPublicCloudEnabled: ").append(this.docsPublicCloudEnabled);
        value.append(", isDocsContentIbmconnEnabled: ").append(this.docsContentIbmconnEnabled);
        value.append(", isDocsContentCmisEnabled: ").append(this.docsContentCmisEnabled);
        value.append(", isLocationTrackingEnabled: ").append(this.locationTrackingEnabled);
        value.append(", isMaaS360GatewayEnabled: ").append(this.maas360GatewayEnabled);
        value.append(", isMaaS360GatewayForIntranetAccessEnabled: ").append(this.maas360GatewayForIntranetAccessEnabled);
        value.append(", isMaaS360GatewayForAppSdkEnabled: ").append(this.maas360GatewayForAppSdkEnabled);
        value.append(", isMaaS360GatewayForWfsEnabled: ").append(this.maas360GatewayForWfsEnabled);
        value.append(", isMaaS360GatewayForIspEnabled: ").append(this.maas360GatewayForIspEnabled);
        value.append(", isMaaS360GatewayForCmisEnabled: ").append(this.maas360GatewayForCmisEnabled);
        value.append(", isMaaS360GatewayForIbmConnEnabled: ").append(this.maas360GatewayForIbmConnEnabled);
        value.append(", isWorkplaceSDKEnabled: ").append(this.workplaceSdkEnabled);
        value.append(", usagePolicy: ").append(this.usagePolicy);
        return value.toString();
    }

    /**
     * Load entitlement from policy.
     *
     * @param name          name of entitlement
     * @param ns            ns of entitlement
     * @param enabled       enabled state
     * @param usagePolicy   usage policy
     * @param encryptionKey encryption key
     */
    private void loadEntitlement(final ConfigString name, final ConfigString ns, final ConfigScalar enabled,
                                 final ConfigString usagePolicy, final ConfigString encryptionKey) {

        // Logs the raw wrappers through string concatenation, so missing values appear as the text
        // null.
        log(3, TAG, "Loading: " + name + " with ns " + ns + " to " + enabled + " & UP " + usagePolicy);

        // An entry carrying usagePolicy is treated only as a usage-policy entry: both strings are
        // replaced from it, and its ns and enabled values are ignored. A usagePolicyEncKey on an
        // entry without usagePolicy is dropped.
        if (usagePolicy != null) {
            this.usagePolicy = usagePolicy == null ? null : usagePolicy.getContent();
            this.usagePolicyEncKey = encryptionKey == null ? null : encryptionKey.getContent();
            return;
        }

        // Entries with no ns change nothing. Otherwise the ns content is compared exactly and
        // case-sensitively against the known names, and the first match sets its single flag; a
        // missing enabled value counts as false. For example, ns docs.viewer with enabled true
        // sets secureViewerEnabled to true, while the same ns with no enabled key sets it to
        // false.
        if (ns != null) {
            if ("mdm".equals(ns.getContent())) {
                this.mdmEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("apps".equals(ns.getContent())) {
                this.appManagementEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("apps.wrapping".equals(ns.getContent())) {
                this.appSecurityEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("sb".equals(ns.getContent())) {
                this.browserEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("sb.urlfiltering".equals(ns.getContent())) {
                this.browserUrlFilteringEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("sb.intranetAccess".equals(ns.getContent())) {
                // sb.intranetAccess maps to browserGatewayEnabled, not to the
                // gateway-for-intranet-access flag set further down.
                this.browserGatewayEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs".equals(ns.getContent())) {
                this.docsEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.corporate".equals(ns.getContent())) {
                this.corporateDocsEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.sharepoint".equals(ns.getContent())) {
                this.docsSharepointEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.sharepoint.internalSharepoint".equals(ns.getContent())) {
                this.docsSharepointGatewayEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.usersync".equals(ns.getContent())) {
                this.docsUserSyncEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.public.cloud".equals(ns.getContent())) {
                this.docsPublicCloudEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.content.ibmconn".equals(ns.getContent())) {
                this.docsContentIbmconnEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.content.cmis".equals(ns.getContent())) {
                this.docsContentCmisEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.viewer".equals(ns.getContent())) {
                this.secureViewerEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.editor".equals(ns.getContent())) {
                this.secureEditorEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("pim".equals(ns.getContent())) {
                // The pim namespace is the one that sets the secure email flag.
                this.secureEmailEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("loc".equals(ns.getContent())) {
                this.locationTrackingEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("maas360entgateway".equals(ns.getContent())) {
                // Each gateway namespace here sets its own flag; turning on the plain gateway flag
                // does not turn on any of the per-feature gateway flags below it.
                this.maas360GatewayEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("sb.intranet.maas360entgateway".equals(ns.getContent())) {
                this.maas360GatewayForIntranetAccessEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("sdk.maas360entgateway".equals(ns.getContent())) {
                this.maas360GatewayForAppSdkEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.wfs.maas360entgateway".equals(ns.getContent())) {
                this.maas360GatewayForWfsEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.sharepoint.maas360entgateway".equals(ns.getContent())) {
                this.maas360GatewayForIspEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.content.cmis.maas360entgateway".equals(ns.getContent())) {
                this.maas360GatewayForCmisEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("docs.content.ibmconn.maas360entgateway".equals(ns.getContent())) {
                this.maas360GatewayForIbmConnEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("persona.workplace.sdk".equals(ns.getContent())) {
                // persona.workplace.sdk is the only namespace that can turn workplaceSdkEnabled
                // off after reset has set it true.
                this.workplaceSdkEnabled = enabled != null ? enabled.boolValue() : false;
            } else if ("maas360securechat".equals(ns.getContent())) {
                this.secureChatEnabled = enabled != null ? enabled.boolValue() : false;
            } else {
                // Unrecognised namespaces are only logged; no flag changes.
                log(3, TAG, "Unknown ServiceEntitlement: " + name + " with ns " + ns + " to " + enabled);
            }
        }
    }

    /**
     * Returns every flag to its default and sets both usage policy strings to empty. Call it
     * before applyPolicy so that flags absent from the new payload do not carry over from an
     * earlier one.
     */
    @Override
    public void reset() {
        this.mdmEnabled = false;
        this.appManagementEnabled = false;
        this.appSecurityEnabled = false;
        this.browserEnabled = false;
        this.browserUrlFilteringEnabled = false;
        this.browserGatewayEnabled = false;
        this.docsEnabled = false;
        this.corporateDocsEnabled = false;
        this.docsSharepointEnabled = false;
        this.docsSharepointGatewayEnabled = false;
        this.docsUserSyncEnabled = false;
        this.secureViewerEnabled = false;
        this.secureEditorEnabled = false;
        this.docsPublicCloudEnabled = false;
        this.docsContentIbmconnEnabled = false;
        this.docsContentCmisEnabled = false;
        this.secureEmailEnabled = false;
        this.locationTrackingEnabled = false;
        this.maas360GatewayEnabled = false;
        this.maas360GatewayForIntranetAccessEnabled = false;
        this.maas360GatewayForAppSdkEnabled = false;
        this.maas360GatewayForWfsEnabled = false;
        this.maas360GatewayForIspEnabled = false;
        this.maas360GatewayForCmisEnabled = false;
        this.maas360GatewayForIbmConnEnabled = false;
        // Unlike the other flags, workplaceSdkEnabled defaults to true, so it stays on unless an
        // entry for its namespace sets it false.
        this.workplaceSdkEnabled = true;
        // Empty rather than null, so getUsagePolicy returns an empty string after reset until an
        // entry supplies a policy.
        this.usagePolicy = "";
        this.usagePolicyEncKey = "";
        this.secureChatEnabled = false;
    }
}
