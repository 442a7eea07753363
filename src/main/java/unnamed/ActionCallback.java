package unnamed;

import android.content.Intent;

/**
 * Outcome callbacks: plain success, plain failure, or a result carried in an Intent.
 */
public interface ActionCallback {
    void onSuccess();

    void onResult(Intent intent);

    void onFailure();
}
