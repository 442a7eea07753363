/*
 * Reads app configuration JSON from a content source, optionally rewrites it through the
 * custom-attribute transformer, and turns its androidAppConfigurations array into one Bundle by
 * building a restriction per entry. The transformer reference also serves as a readiness flag.
 * When it could not be obtained, toBundle returns an empty bundle and both isStored and isReady
 * report false.
 */
package unnamed;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class for application configuration.
 *
 */
public class AppConfigurations implements Restriction {
    public static final String TAG = AppConfigurations.class.getSimpleName();
    private StringTransformer secureDb;
    private String rawJson;
    private JSONObject config;

    public AppConfigurations(ContentSource source) throws JSONException {

        rawJson = source.getContent();
        String resolvedJson = rawJson;
        try {
            // If the instance lookup throws IllegalStateException, secureDb stays null and the raw
            // JSON is parsed unchanged. If only transform throws, secureDb is set but the raw text
            // is still used.
            secureDb = UserCustomAttributesService.getExistingInstance();
            resolvedJson = secureDb.transform(rawJson);
        } catch (IllegalStateException e) {
            Logger3.error(TAG, e,
                    "Secure DB not initialised, if app config has custom attributes, "
                            + "it will not be replaced!");

        }
        // Malformed JSON propagates as JSONException to the caller.
        config = new JSONObject(resolvedJson);
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        if (secureDb != null) {
            try {
                JSONArray androidAppConfig = config.getJSONArray("androidAppConfigurations");
                for (int i = 0; i < androidAppConfig.length(); i++) {
                    Restriction restriction = RestrictionFactory.create(androidAppConfig
                            .optJSONObject(i));
                    if (restriction != null) {
                        // Entries are merged in array order, so a later restriction with the same
                        // key overwrites an earlier one. Unknown types give null and are skipped.
                        bundle.putAll(restriction.toBundle());
                    }
                }
            } catch (JSONException ex) {
                // Only getJSONArray throws here, so a missing or non-array
                // androidAppConfigurations value gives an empty bundle.
                Logger3.error(TAG, ex, "Parse Exception : ");
            }
        } else {
            Logger3.warn(TAG, "Not adding any configs as secure db is not ready");
        }

        return bundle;
    }

    public boolean isStored() {
        return secureDb != null ? secureDb.isValid(rawJson) : false;
    }

    public boolean isReady() {
        return secureDb != null
                && CryptoUtils.isPrimaryPolicyEnabled();
    }
}
