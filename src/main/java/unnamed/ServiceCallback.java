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

    /** Cancels the pending retries of the policy download. */
    void cancelAll();

    default void reset() {
        cancelAll();
    }

    /**
     * The persona policy waits for the first shared user's sign-in: the activation pending screen
     * is told to ask for it.
     */
    default void setPendingPolicy(boolean pending) {
        com.zalrenex.maas360.android.control.ui.UIHandler uiHandler =
                com.zalrenex.maas360.android.control.ControlApplication.getInstance().getUiHandler();
        if (pending && uiHandler != null) {
            uiHandler.sendEmptyMessage(26);
        }
    }
}
