/*
 * Turns a choice restriction into one string in a Bundle. It accepts either an entry value or its
 * displayed entry text, and it always stores the entry value. The entry and entryValue arrays are
 * paired by index into a map, and both the configured value and the default are resolved against
 * that map.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoiceRestriction extends AppRestriction {
    private static final String TAG = ChoiceRestriction.class.getSimpleName();
    JSONObject json;

    public ChoiceRestriction(JSONObject json) {
        this.json = json;
    }

    @Override
    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        String name = json.optString("key");
        JSONObject optJSONObject = json.optJSONObject("defaultValue");

        String defaultValue = "";
        if (optJSONObject != null) {
            defaultValue = optJSONObject.optString("valueString");
        }
        // Starts from value, falls back to defaultValue.valueString, and then to the empty string.
        String value = json.optString("value", defaultValue);
        Map<String, String> entryMap = buildEntryMap(json.optJSONArray("entry"),
                json.optJSONArray("entryValue"));
        value = resolveValue(entryMap, value);

        // An unknown value falls back to the default. If the default also matches nothing, the key
        // is left out of the bundle.
        if (value == null) {
            // Fall back to the default value if it is valid
            value = resolveValue(entryMap, defaultValue);
        }
        if (value != null) {
            bundle.putString(name, value);
            Logger3.debug(TAG, "key: ", name);
        }
        return bundle;
    }

    @Override
    protected boolean isValid() {
        boolean isValid = true;
        // AppRestriction.toBundle calls buildBundle only when this returns true. A valid entry
        // needs a key, value or defaultValue, and both entry and entryValue with equal lengths. A
        // present defaultValue must also hold valueString.
        if (!json.has("key")) {
            Logger3.warn(TAG, "key is missing");
            isValid = false;
        } else if (!json.has("defaultValue") && !json.has("value")) {
            Logger3.warn(TAG, "defaultValue and value are missing");
            isValid = false;
        } else if (!json.has("entry") || !json.has("entryValue")) {
            Logger3.warn(TAG, "entry/entryValue is missing");
            isValid = false;
        } else {
            JSONArray entries = json.optJSONArray("entry");
            JSONArray values = json.optJSONArray("entryValue");
            if (entries != null && values != null && entries.length() != values.length()) {
                Logger3.warn(TAG, "entry and entryValue are of different size");
                isValid = false;
            }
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

    /**
     * Returns value when it is an entry value. Otherwise it returns the first entry value whose
     * display text equals it, or null if there is none. Example: with entry [Red, Blue] and
     * entryValue [r, b], "b" stays "b", "Blue" becomes "b", and "Green" gives null.
     */
    private String resolveValue(Map<String, String> entryMap, String value) {
        if (!entryMap.containsKey(value)) {
            // Map a displayed entry back to its entry value
            String entryValue = null;
            for (Map.Entry<String, String> entry : entryMap.entrySet()) {
                if (entry.getValue().equals(value)) {
                    entryValue = entry.getKey();
                    break;
                }
            }
            value = entryValue;
        }
        return value;
    }

    private Map<String, String> buildEntryMap(JSONArray entryJSONArray,
            JSONArray entryValueJSONArray) {
        Map<String, String> displayableArrayMap = new HashMap<String, String>();
        // Maps entryValue[i] to entry[i]. Arrays of different lengths give an empty map, and a
        // repeated entry value keeps its last pairing.
        if (entryJSONArray.length() == entryValueJSONArray.length()) {
            for (int i = 0; i < entryJSONArray.length(); i++) {
                displayableArrayMap.put(entryValueJSONArray.optString(i),
                        entryJSONArray.optString(i));
            }
        }
        return displayableArrayMap;
    }
}
