/*
 * Turns one bool restriction JSON entry into a single boolean stored in a Bundle under its key.
 */
package unnamed;

import android.os.Bundle;

import org.json.JSONObject;

public class BooleanRestriction extends AppRestriction {
    private static final String TAG = BooleanRestriction.class.getSimpleName();
    JSONObject json;

    public BooleanRestriction(JSONObject json) {
        this.json = json;
    }

    @Override
    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        String name = json.optString("key");
        JSONObject optJSONObject = json.optJSONObject("defaultValue");

        boolean defaultValue = false;
        if (optJSONObject != null) {
            defaultValue = optJSONObject.optBoolean("valueBool");
        }
        // Precedence is value, then defaultValue.valueBool, then false. For example,
        // {"key":"k","defaultValue":{"valueBool":true}} with no value puts k=true.
        boolean value = json.optBoolean("value", defaultValue);
        bundle.putBoolean(name, value);
        Logger3.debug(TAG, "key: ", name);
        return bundle;
    }

    @Override
    protected boolean isValid() {
        boolean isValid = true;
        // A valid entry needs a key and at least one of value or defaultValue. A defaultValue that
        // is present must be an object holding valueBool, and this is checked even after an
        // earlier failure.
        if (!json.has("key")) {
            Logger3.warn(TAG, "key is missing");
            isValid = false;
        } else if (!json.has("defaultValue") && !json.has("value")) {
            Logger3.warn(TAG, "defaultValue and value are missing");
            isValid = false;
        }
        if (json.has("defaultValue")) {
            JSONObject defaultValue = json.optJSONObject("defaultValue");
            if (defaultValue == null || !defaultValue.has("valueBool")) {
                Logger3.warn(TAG, "valueBool is missing in the defaultValue");
                isValid = false;
            }
        }
        return isValid;
    }
}
