package unnamed;

import android.content.Intent;

/**
 * Device attestation: start it, take the validation blob result and the nonce result, report the
 * validation outcome, and give the current AttestationState.
 */
public interface AttestationListener extends PendingIntentHandler {
    void startAttestation();

    void onBlobValidated(int result, AttestationFailure failureCode);

    void handleBlobResult(Intent intent);

    void onNonceResult(boolean result, String nonce);

    AttestationState getAttestationState();
}
