package unnamed;

import android.os.Bundle;

/**
 * Base class for a single app restriction; an invalid restriction yields an empty bundle.
 *
 */
public abstract class AppRestriction implements Restriction {
    private static final String TAG = AppRestriction.class.getSimpleName();

    /**
     * Final, so every restriction goes through the validity check. An invalid one adds an empty
     * bundle, which putAll merges as nothing.
     */
    @Override
    public final Bundle toBundle() {
        Bundle bundle;
        if (isValid()) {
            bundle = buildBundle();
        } else {
            bundle = new Bundle();
            Logger3.warn(TAG, "Invalid restriction, ignoring it");
        }
        return bundle;
    }

    protected abstract Bundle buildBundle();

    protected abstract boolean isValid();
}
