package unnamed;

import android.content.Intent;

/**
 * Delivers either an Intent or a string result.
 */
public interface ServiceCallback {
    void onIntent(Intent intent);

    void onResult(String result);
}
