package unnamed;

import android.os.Build;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Array of bundles. Each element of nestedRestriction is an object whose own nestedRestriction
 * list fills one bundle, in order.
 */
public class BundleArrayRestriction extends AppRestriction {

    JSONObject json;

    public BundleArrayRestriction(JSONObject json) {
        this.json = json;
    }

    @Override
    protected Bundle buildBundle() {
        // get Key from JSON and store it as a key in bundle
        String bundleArrayKey = json.optString("key");

        // create a array of bundles , fetch the size from the array length
        final JSONArray nestedJSONArray = json.optJSONArray("nestedRestriction");
        final JSONArray bundleJSONArray = nestedJSONArray != null ? nestedJSONArray : new JSONArray();
        // The length matches the outer list, so each element gets its own slot even when all its
        // entries are rejected.
        Bundle[] bundle = new Bundle[bundleJSONArray.length()];

        try {
            for (int i = 0; i < bundleJSONArray.length(); i++) {
                // create an individual bundle in the bundle array[i]
                bundle[i] = new Bundle();

                JSONArray jsonArrayOfRestrictions = ((JSONObject) bundleJSONArray.get(i)).optJSONArray(
                        "nestedRestriction");

                // need to iterate over restrictions for each individual bundle within array of
                // bundles which is bundle[i]
                for (int index = 0; jsonArrayOfRestrictions != null
                        && index < jsonArrayOfRestrictions.length(); index++) {
                    // creates a restriction per contents of array jsonArrayOfRestrictions
                    Restriction nestedRestriction = RestrictionFactory
                            .create(jsonArrayOfRestrictions.optJSONObject(index));
                    // Unknown nested types are skipped, while invalid ones contribute an empty
                    // bundle.
                    if (nestedRestriction != null) {
                        // add this bundle content at the respective bundle[i]
                        bundle[i].putAll(nestedRestriction.toBundle());
                    }
                }
            }
        } catch (JSONException e) {
            // ignore the exception
        }

        Bundle bundleForReturn = new Bundle();
        bundleForReturn.putParcelableArray(bundleArrayKey, bundle);

        return bundleForReturn;
    }

    @Override
    protected boolean isValid() {
        // Bundle and bundle-array restriction types exist only from Android M. On older versions
        // the whole entry becomes an empty bundle.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
