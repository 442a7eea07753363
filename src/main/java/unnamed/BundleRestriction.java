/*
 * Turns a JSON restriction whose "nestedRestriction" array holds child restriction objects into
 * one Bundle stored under the JSON "key", building each child through RestrictionFactory and
 * merging the children's bundles.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

public class BundleRestriction extends AppRestriction {

    JSONObject json;

    public BundleRestriction(JSONObject json) {
        this.json = json;
    }

    @Override
    protected Bundle buildBundle() {
        String key = json.optString("key");
        Bundle nestedBundle = new Bundle();
        final JSONArray jsonArrayOfRestrictions = json.optJSONArray("nestedRestriction");
        // A missing array yields an empty nested bundle; children the factory rejects (null) are
        // skipped, and a later child's entry replaces an earlier one with the same key.
        for (int i = 0; jsonArrayOfRestrictions != null && i < jsonArrayOfRestrictions.length(); i++) {
            Restriction nestedRestriction = RestrictionFactory
                    .create(jsonArrayOfRestrictions.optJSONObject(i));
            if (nestedRestriction != null) {
                nestedBundle.putAll(nestedRestriction.toBundle());
            }
        }

        Bundle bundle = new Bundle();
        bundle.putBundle(key, nestedBundle);
        return bundle;
    }

    @Override
    protected boolean isValid() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
