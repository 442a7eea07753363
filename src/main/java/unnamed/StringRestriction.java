/*
 * Turns one string restriction JSON entry into a single string stored in a Bundle under its key.
 */
package unnamed;

import android.os.Bundle;

import org.json.JSONObject;

public class StringRestriction extends AppRestriction {
    private static final String TAG = StringRestriction.class.getSimpleName();
    JSONObject json;

    public StringRestriction(JSONObject json) {
        this.json = json;
    }

    @Override
    protected Bundle buildBundle() {
        Bundle bundle = new Bundle();
        String name = json.optString("key");
        JSONObject optJSONObject = json.optJSONObject("defaultValue");

        String defaultValue = "";
        if (optJSONObject != null) {
            defaultValue = optJSONObject.optString("valueString");
        }
        // Precedence is value, then defaultValue.valueString, then the empty string. For example,
        // a missing value with defaultValue {"valueString":"abc"} puts "abc".
        String value = json.optString("value", defaultValue);
        bundle.putString(name, value);
        Logger3.debug(TAG, "key: ", name);
        return bundle;
    }

    @Override
    protected boolean isValid() {
        boolean isValid = true;
        // A valid entry needs a key and at least one of value or defaultValue. A present
        // defaultValue must be an object holding valueString, and this is checked even when key is
        // missing, so every problem is logged.
        if (!json.has("key")) {
            Logger3.warn(TAG, "key is missing");
            isValid = false;
        } else if (!json.has("defaultValue") && !json.has("value")) {
            Logger3.warn(TAG, "defaultValue and value are missing");
            isValid = false;
        }
        if (json.has("defaultValue")) {
            JSONObject defaultValue = json.optJSONObject("defaultValue");
            if (defaultValue == null || !defaultValue.has("valueString")) {
                Logger3.warn(TAG, "valueString is missing in the defaultValue");
                isValid = false;
            }
        }
        return isValid;
    }

}
