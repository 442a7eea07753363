/*
 * Picks the gateway browser payload out of a policy bundle and passes it to the readSettings this
 * class inherits. applyPolicy scans the PolicyData array, reads only the first dictionary whose
 * PayloadIdentifier matches, and returns true either way, logging its current state when no entry
 * matches.
 */
package unnamed;

/**
 * Adapter for gateway browser settings.
 */
public abstract class GatewayBrowserPolicy extends GatewayPolicy implements GatewayBrowserPayload {

    private static final String logTag = GatewayBrowserPolicy.class.getSimpleName();

    @Override
    public boolean applyPolicy(ConfigValue data) {
        ConfigValue[] items = ((ConfigArray) ((ConfigDictionary) data)
                .get("PolicyData")).getValues();
        for (ConfigValue item : items) {
            ConfigDictionary profile = (ConfigDictionary) item;
            ConfigString pid = (ConfigString) profile.get("PayloadIdentifier");
            if (pid != null && "MaaS360GatewaySettingsForBrowser".equals(pid.getString())) {
                log(3, logTag, pid.getString()
                        + " payload found.");
                readSettings(profile);
                return true;
            }
        }
        log(3, logTag, toString());
        return true;
    }
}
