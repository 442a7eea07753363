/*
 * Stores a default gateway, a region-to-gateway map and two proxy list strings read from a
 * settings dictionary, and returns them through the getters and their aliases below. reset creates
 * the map and blanks the strings. readSettings then overwrites only the keys it finds, clearing
 * and refilling that same map. reset must therefore precede readSettings, or the map is absent.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class GatewayPolicy implements AppConfigSource {
    private String defaultGateway;
    private Map<String, String> regionalGateways;
    private String proxyAllowedList;
    private String proxyBlockedList;

    @Override
    public String getDefaultGateway() {
        return defaultGateway;
    }

    @Override
    public Map<String, String> getRegionalGateways() {
        // Returns the live map; readSettings clears and refills this same instance, so a caller
        // holding it sees later changes.
        return regionalGateways;
    }

    @Override
    public String getProxyAllowedList() {
        return proxyAllowedList;
    }

    @Override
    public String getProxyBlockedList() {
        return proxyBlockedList;
    }

    // The source and the gateway stores read the same four values under their own names.

    @Override
    public String getUrl() {
        return getDefaultGateway();
    }

    @Override
    public Map<String, String> getHeaders() {
        return getRegionalGateways();
    }

    @Override
    public String getKey() {
        return getProxyAllowedList();
    }

    @Override
    public String getChecksum() {
        return getProxyBlockedList();
    }

    public String getGatewayId() {
        return getDefaultGateway();
    }

    public Map<String, String> getGatewayAttributes() {
        return getRegionalGateways();
    }

    public String getGatewayIdCert() {
        return getProxyAllowedList();
    }

    public String getIdCertClient() {
        return getProxyBlockedList();
    }

    /**
     * Each key is read only when present. An absent key leaves its field as it was, so defaults
     * come from reset.
     */
    protected void readSettings(ConfigDictionary settings) {
        if (settings.get("DefaultEnterpriseGateway") != null) {
            ConfigString gateway = (ConfigString)settings.get("DefaultEnterpriseGateway");
            if (gateway != null) {
                this.defaultGateway = gateway.toString();
            }
        }

        if (settings.get("RegionalGateways") != null) {
            ConfigDictionary regions = (ConfigDictionary)settings.get("RegionalGateways");
            if (regions != null) {
                String[] keys = regions.keys();
                // The map is cleared only when RegionalGateways is present. An empty dictionary
                // therefore empties the map, while an absent key keeps the earlier regions.
                this.regionalGateways.clear();

                for(String key : keys) {
                    ConfigString regionGateway = (ConfigString)regions.getValue(key);
                    if (regionGateway != null) {
                        // one key may list several comma-separated regions sharing the same gateway
                        String[] regionNames = key.split(",");

                        // Names are trimmed and blank ones are dropped. For example, key "us, ,eu"
                        // with value gw splits into "us", " ", "eu" and yields us→gw and eu→gw. If
                        // a region appears under two keys, the key visited later overwrites the
                        // earlier gateway.
                        for(String regionName : regionNames) {
                            if (!TextUtils.isEmpty(regionName.trim())) {
                                this.regionalGateways.put(regionName.trim(), regionGateway.toString());
                            }
                        }
                    }
                }
            }
        }

        if (settings.get("ProxyAllowedList") != null) {
            ConfigString allowedList = (ConfigString)settings.get("ProxyAllowedList");
            if (allowedList != null) {
                this.proxyAllowedList = allowedList.toString();
            }
        }

        if (settings.get("ProxyBlockedList") != null) {
            ConfigString blockedList = (ConfigString)settings.get("ProxyBlockedList");
            if (blockedList != null) {
                this.proxyBlockedList = blockedList.toString();
            }
        }

    }

    @Override
    public void reset() {
        this.defaultGateway = "";
        this.regionalGateways = new HashMap<String, String>();
        this.proxyAllowedList = "";
        this.proxyBlockedList = "";
    }

    /**
     * Entries follow HashMap iteration order, so regions may print in any order.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("defaultGateway: ");
        builder.append(this.defaultGateway);

        for (Map.Entry<String, String> entry : this.regionalGateways.entrySet()) {
            builder.append(", regionalGateway: ").append(entry.getKey()).append("-").append(entry.getValue());
        }

        builder.append(", proxyAllowedList: ").append(this.proxyAllowedList);
        builder.append(", proxyBlockedList: ").append(this.proxyBlockedList);
        return builder.toString();
    }
}
