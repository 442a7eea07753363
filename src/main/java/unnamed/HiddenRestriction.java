/*
 * Puts a fixed string into a Bundle under its key. Unlike the other typed restrictions it has no
 * default, so both key and value must be present for it to be valid.
 */
package unnamed;

import android.os.Bundle;

import org.json.JSONObject;

public class HiddenRestriction extends AppRestriction {
    private static final String TAG = HiddenRestriction.class.getSimpleName();
    JSONObject json;

    public HiddenRestriction(JSONObject json) {
        this.json = json;
    }

    @Override
    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        String name = json.optString("key");
        // optString converts a non-string value to its text form.
        String value = json.optString("value");

        bundle.putString(name, value);
        Logger3.debug(TAG, "key: ", name);
        return bundle;
    }

    @Override
    protected boolean isValid() {
        boolean isValid = true;
        if (!json.has("key")) {
            Logger3.warn(TAG, "Key is missing");
            isValid = false;
        } else if (!json.has("value")) {
            Logger3.warn(TAG, "Value is missing");
            isValid = false;
        }
        return isValid;
    }
}
