/*
 * Reads one flag, whether to authenticate with the workplace account, from the first PolicyData
 * payload whose identifier matches the one checked in applyPolicy. reset turns the flag off, and
 * an absent or non-boolean value leaves it that way.
 */
package unnamed;

public abstract class WorkplaceAccountPolicy implements Toggle {
    public static final String TAG = WorkplaceAccountPolicy.class.getSimpleName();
    private boolean authenticateUsingWorkplaceAccount;

    @Override
    public boolean isAuthenticateUsingWorkplaceAccount() {
        return this.authenticateUsingWorkplaceAccount;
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
            // The first match wins and the method returns true at once. With no match, the flag
            // keeps its value and true is still returned.
            if (identifier != null && "MaaS360SecureChatSettings".equals(identifier.getContent())) {
                log(3, TAG, identifier.getContent() + " payload found.");
                this.readSettings(payloadSettings);
                return true;
            }
        }

        log(3, TAG, this.toString());
        return true;
    }

    private void readSettings(ConfigDictionary settings) {
        if (settings != null) {
            if (settings.get("AuthWithWorkPlaceAccount") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("AuthWithWorkPlaceAccount");
                if (value != null && value.isBoolean()) {
                    this.authenticateUsingWorkplaceAccount = value.boolValue();
                }
            }

        }
    }

    @Override
    public void reset() {
        this.authenticateUsingWorkplaceAccount = false;
    }

    /**
     * This text is what applyPolicy logs when no matching payload is present.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("shouldAuthenticateUsingWorkplaceAccount: ").append(this.authenticateUsingWorkplaceAccount);
        return builder.toString();
    }
}
