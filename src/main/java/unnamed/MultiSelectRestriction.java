/*
 * Builds a Bundle string array for a multi-select restriction from JSON. The selection comes from
 * a bracketed, comma-separated list in "value", or from defaultValue's "valueMultiselect" when
 * that gives nothing, and each item is mapped to an entry value. isValid checks the fields
 * buildBundle reads, and buildEntryMap supplies the entry-value-to-label map that parseSelection
 * matches items against.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiSelectRestriction extends AppRestriction {
    private static final String TAG = MultiSelectRestriction.class.getSimpleName();
    JSONObject json;

    public MultiSelectRestriction(JSONObject json) {
        this.json = json;
    }

    @Override
    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        String key = json.optString("key");
        JSONObject defaultValue = json.optJSONObject("defaultValue");
        Map<String, String> entryMap = buildEntryMap(json.optJSONArray("entry"),
                json.optJSONArray("entryValue"));
        String defaultValueList = new String();
        if (defaultValue != null) {
            defaultValueList = defaultValue.optString("valueMultiselect");
        }
        // optString yields an empty string, not null, when "value" is absent, so the length test
        // is what switches to the default list.
        String appValueList = json.optString("value");
        if (appValueList == null || appValueList.length() == 0) {
            appValueList = defaultValueList;
        }
        if (appValueList != null) {
            String[] values = parseSelection(entryMap, appValueList);
            // If none of the configured items match an entry, the default list is tried instead,
            // and an empty array is stored when that also matches nothing.
            if (values == null || values.length == 0) {
                values = parseSelection(entryMap, defaultValueList);
            }
            bundle.putStringArray(key, values);
            Logger3.debug(TAG, "key: ", key);
        }
        return bundle;
    }

    @Override
    protected boolean isValid() {
        boolean isValid = true;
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
        // Runs even after an earlier check has failed, so both problems are logged.
        if (json.has("defaultValue")) {
            JSONObject defaultValue = json.optJSONObject("defaultValue");
            if (defaultValue == null || !defaultValue.has("valueMultiselect")) {
                Logger3.warn(TAG, "valueMultiselect is missing in the defaultValue");
                isValid = false;
            }
        }
        return isValid;
    }

    private Map<String, String> buildEntryMap(JSONArray entryJSONArray,
            JSONArray entryValueJSONArray) {
        Map<String, String> displayableArrayMap = new HashMap<String, String>();
        // Arrays of unequal length give an empty map, so no item can match.
        if (entryJSONArray.length() == entryValueJSONArray.length()) {
            for (int i = 0; i < entryJSONArray.length(); i++) {
                displayableArrayMap.put(entryValueJSONArray.optString(i),
                        entryJSONArray.optString(i));
            }
        }
        return displayableArrayMap;
    }

    private String[] parseSelection(Map<String, String> entryMap, String values) {
        Set<String> selection = new HashSet<String>();
        if (values != null) {
            int start = values.indexOf("[");
            int end = values.lastIndexOf("]");
            // Only text between the first '[' and the last ']' is used, and items are not trimmed:
            // "[r,Blue]" gives "r" and "Blue", while "[r, b]" gives " b" with its space; with no
            // ']' there are no items.
            String[] valuesInMap = end > start ? values.substring(start + 1, end).trim()
                    .split(",") : new String[0];
            for (String v : valuesInMap) {
                if (entryMap.containsKey(v)) { // Actual entry values
                    selection.add(v);
                } else if (entryMap.containsValue(v)) { // Entry string send in config
                    for (Map.Entry<String, String> entry : entryMap.entrySet()) {
                        if (entry.getValue().equals(v)) {
                            selection.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
        }
        return selection.toArray(new String[selection.size()]);
    }

}
