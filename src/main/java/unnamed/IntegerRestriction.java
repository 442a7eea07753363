/*
 * Turns one integer restriction JSON entry into a single int stored in a Bundle under its key.
 */
package unnamed;

import android.os.Bundle;

import org.json.JSONObject;

public class IntegerRestriction extends AppRestriction {
    private static final String TAG = IntegerRestriction.class.getSimpleName();
    JSONObject json;

    public IntegerRestriction(JSONObject json) {
        this.json = json;
    }

    @Override
    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        String name = json.optString("key");
        JSONObject optJSONObject = json.optJSONObject("defaultValue");

        int defaultValue = 0;
        if (optJSONObject != null) {
            defaultValue = optJSONObject.optInt("valueInteger");
        }
        // Precedence is value, then defaultValue.valueInteger, then 0. A value that cannot be read
        // as an int also falls back, so "value":"abc" with a default of 5 gives 5.
        int value = json.optInt("value", defaultValue);
        bundle.putInt(name, value);
        Logger3.debug(TAG, "key: ", name);
        return bundle;
    }

    @Override
    protected boolean isValid() {
        boolean isValid = true;
        // A valid entry needs a key and at least one of value or defaultValue. A present
        // defaultValue must be an object holding valueInteger.
        if (!json.has("key")) {
            Logger3.warn(TAG, "key is missing");
            isValid = false;
        } else if (!json.has("defaultValue") && !json.has("value")) {
            Logger3.warn(TAG, "defaultValue and value are missing");
            isValid = false;
        }
        if (json.has("defaultValue")) {
            JSONObject defaultValue = json.optJSONObject("defaultValue");
            if (defaultValue == null || !defaultValue.has("valueInteger")) {
                Logger3.warn(TAG, "valueInteger is missing in the defaultValue");
                isValid = false;
            }
        }
        return isValid;
    }
}
