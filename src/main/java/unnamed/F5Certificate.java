/*
 * Holds a certificate id and name and renders them as a JSON object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class F5Certificate {

    private static final String TAG = F5Certificate.class.getSimpleName();
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Null fields are left out rather than written, so a certificate with neither field set
        // yields {}. A JSONException is only logged, and the object built so far is still
        // returned.
        try {
            if (id != null) {
                json.put("id", id);
            }
            if (name != null) {
                json.put("name", name);
            }
        } catch (JSONException e) {
            Logger3.warn(TAG, e, "JSON Exception when converting Certificate to JSON");
        }
        return json;
    }
}
