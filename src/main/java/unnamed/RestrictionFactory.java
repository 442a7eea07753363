/*
 * Picks the restriction class from the restrictionType field of one JSON entry.
 */
package unnamed;

import org.json.JSONObject;

public class RestrictionFactory {
    public static Restriction create(JSONObject json) {

        AppRestriction result = null;
        // Type names match case-sensitively. A missing or unknown type returns null, which the
        // restriction builders skip. json itself must not be null.
        String type = json.optString("restrictionType");

        if ("bool".equals(type)) {
            result = new BooleanRestriction(json);
        } else if ("string".equals(type)) {
            result = new StringRestriction(json);
        } else if ("integer".equals(type)) {
            result = new IntegerRestriction(json);
        } else if ("choice".equals(type)) {
            result = new ChoiceRestriction(json);
        } else if ("multiselect".equals(type)) {
            result = new MultiSelectRestriction(json);
        } else if ("hidden".equals(type)) {
            result = new HiddenRestriction(json);
        } else if ("bundle".equals(type)) {
            result = new BundleRestriction(json);
        } else if ("bundleArray".equals(type)) {
            result = new BundleArrayRestriction(json);
        }
        return result;
    }
}
