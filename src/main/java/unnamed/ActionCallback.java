package unnamed;

import android.content.Intent;

/**
 * DPC app configuration jobs: fetch the configurations named in an Intent, download the pending
 * ones, and clean up stale ones.
 */
public interface ActionCallback {
    void fetchConfigs();

    void handleIntent(Intent intent);

    void cleanUpStaleConfigs();
}
