package unnamed;

import android.content.Intent;

/**
 * Delivers either an Intent or a string result.
 */
public interface ServiceCallback {
    default void onIntent(Intent intent) {
        handlePolicyDownloadResult(intent);
    }

    default void onResult(String result) {
        downloadPersonaPolicy(result);
    }

    /* The persona policy handler's own members (PersonaPolicyHandler). */
    void downloadPersonaPolicy(String latestMarker);

    void handlePolicyDownloadResult(Intent intent);

    /* The names the persona policy intent handler uses for them. */
    default void refreshPolicy(String latestMarker) {
        downloadPersonaPolicy(latestMarker);
    }

    default void onPolicyDownloadComplete(Intent intent) {
        handlePolicyDownloadResult(intent);
    }
}
