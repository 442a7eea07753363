/*
 * Picks the gateway App SDK payload out of a policy bundle and passes it to the readSettings this
 * class inherits. applyPolicy scans the PolicyData array, reads only the first dictionary whose
 * PayloadIdentifier matches, and returns true either way, logging its current state when nothing
 * matches.
 */
package unnamed;

/**
 * Adapter for gateway App SDK settings.
 */
public abstract class GatewayAppSdkPolicy extends GatewayPolicy implements ManagedAppSettings {

    private static final String logTag = GatewayAppSdkPolicy.class.getSimpleName();

    @Override
    public boolean applyPolicy(ConfigValue policyData) {
        ConfigValue[] items = ((ConfigArray) ((ConfigDictionary) policyData)
                .get("PolicyData")).getValues();
        for (ConfigValue item : items) {
            ConfigDictionary profile = (ConfigDictionary) item;
            ConfigString pid = (ConfigString) profile.get("PayloadIdentifier");
            if (pid != null && "MaaS360GatewaySettingsForAppSDK".equals(pid.getString())) {
                log(3, logTag, pid.getString() + " payload found.");
                readSettings(profile);
                return true;
            }
        }
        log(3, logTag, toString());
        return true;
    }
}
