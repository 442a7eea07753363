package unnamed;

import android.content.Intent;

/**
 * Receives attestation progress and results; getState reports the current AttestationState.
 */
public interface AttestationListener extends PendingIntentHandler {
    void start();

    void onFailure(int code, AttestationFailure attestationFailure);

    void onIntent(Intent intent);

    void onResult(boolean success, String message);

    AttestationState getState();
}
