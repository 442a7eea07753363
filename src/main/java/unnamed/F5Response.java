/*
 * Collects the result of one command sent to the IMDMControl service: an id, a status code, an
 * error message, and the certificates and configurations it reported, each keyed by name. Handlers
 * compare getCode() with "Successful" and look entries up by name. toJson renders the whole result
 * for display.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class F5Response {

    private static final String TAG = F5Response.class.getSimpleName();

    /**
     * After an add-certificate command, F5VpnConfigHandler reads the new certificate's id from
     * here.
     */
    String id;
    String code;
    String errorMessage;
    
    /**
     * Keyed by name, so a later entry with the same name replaces the earlier one; HashMap also
     * accepts a null name as a key.
     */
    private Map<String, F5Certificate> certificates = new HashMap<String, F5Certificate>();
    private Map<String, F5VpnConfiguration> configurations = new HashMap<String, F5VpnConfiguration>(); 

    /**
     * Set by F5CommandRequest.parseResponse: each configuration's name with its ClientCertID, and
     * each certificate name with its id. Either is null when the client response lacked it.
     */
    List<NamedValue2> configurationList;
    Map<String, String> certificateIds;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void addCertificate(F5Certificate certificate) {
        certificates.put(certificate.getName(), certificate);
    }

    public void addConfiguration(F5VpnConfiguration configuration) {
        configurations.put(configuration.getName(), configuration);
    }

    public Map<String, F5Certificate> getCertificates() {
        return certificates;
    }

    public Map<String, F5VpnConfiguration> getConfigurations() {
        return configurations;
    }

    /**
     * Null scalars and empty maps are omitted, so the empty response that executeCommand
     * substitutes on failure serializes to {}. HashMap iteration order is unspecified, so the
     * order of array elements can vary.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (id != null) {
                json.put("id", id);
            }
            if (code != null) {
                json.put("code", code);
            }
            if (errorMessage != null) {
                json.put("errorMessage", errorMessage);
            }
            if (!certificates.isEmpty()) {
                JSONArray jsonCerts = new JSONArray();
                for (F5Certificate certificate : certificates.values()) {
                    JSONObject jsonCert = certificate.toJson(); 
                    jsonCerts.put(jsonCert);
                }
                json.put("certificates", jsonCerts);
            }
            if (!configurations.isEmpty()) {
                JSONArray jsonConfigs = new JSONArray();
                for (F5VpnConfiguration configuration : configurations.values()) {
                    JSONObject jsonConfig = configuration.toJson();
                    jsonConfigs.put(jsonConfig);
                }
                json.put("configurations", jsonConfigs);
            }
        } catch (JSONException e) {
            // Only logged; the object built up to the failing put is returned.
            Logger3.warn(TAG, e, "JSON Exception when converting F5Response to JSON");
        }
        return json;
    }
}
