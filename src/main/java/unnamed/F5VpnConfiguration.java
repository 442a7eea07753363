/*
 * Holds one VPN configuration's fields as strings, set one at a time, and renders the non-null
 * ones as a JSON object. Only the name and clientCertId can be read back. The handler uses them to
 * match profiles by name and to compare certificate ids between profiles.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class F5VpnConfiguration {

    private static final String TAG = F5VpnConfiguration.class.getSimpleName();

    /**
     * Every field is kept exactly as given; nothing is parsed or validated here.
     */
    private String id;
    private String name;
    private String server;
    private String logonMode;
    private String username;
    private String fipsMode;
    private String clientCertId;
    private String freezeUpdates;
    private String allowedApps;
    private String disallowedApps;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setLogonMode(String logonMode) {
        this.logonMode = logonMode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFipsMode(String fipsMode) {
        this.fipsMode = fipsMode;
    }

    public String getClientCertId() {
        return clientCertId;
    }

    public void setClientCertId(String clientCertId) {
        this.clientCertId = clientCertId;
    }

    public void setFreezeUpdates(String freezeUpdates) {
        this.freezeUpdates = freezeUpdates;
    }

    public void setAllowedApps(String allowedApps) {
        this.allowedApps = allowedApps;
    }

    public void setDisallowedApps(String disallowedApps) {
        this.disallowedApps = disallowedApps;
    }

    /**
     * Skips nulls, so absent fields are left out of the JSON instead of being written as null.
     */
    private void putIfPresent(String keyName, String value, JSONObject json) throws JSONException {
        if (value != null) {
            json.put(keyName, value);
        }
    }

    /**
     * Keys are written in a fixed order, and a configuration with only a name yields a single
     * "name" entry. A JSONException stops the remaining puts; it is logged and the partial object
     * is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putIfPresent("id", id, json);
            putIfPresent("name", name, json);
            putIfPresent("server", server, json);
            putIfPresent("logonMode", logonMode, json);
            putIfPresent("username", username, json);
            putIfPresent("fipsMode", fipsMode, json);
            putIfPresent("clientCertId", clientCertId, json);
            putIfPresent("freezeUpdates", freezeUpdates, json);
            putIfPresent("allowedApps", allowedApps, json);
            putIfPresent("disallowedApps", disallowedApps, json);
        } catch (JSONException e) {
            Logger3.warn(TAG, e, "JSON Exception when converting Certificate to JSON");
        }
        return json;
    }}
