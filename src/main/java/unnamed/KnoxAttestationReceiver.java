/*
 * Receives the Knox attestation result broadcast and passes it on for validation. onReceive checks
 * the action, unregisters the receiver, reads the status code and, on success, the attestation
 * bytes, then sendValidationBlob forwards them with the stored nonce to AttestationIntentHandler
 * as an ATTESTATION_VALIDATE_BLOB intent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.AttestationIntentHandler;

public class KnoxAttestationReceiver extends BroadcastReceiver {

    private static final String TAG = KnoxAttestationReceiver.class.getSimpleName();
    /**
     * Set once by the constructor and sent unchanged with each forwarded result, whether
     * attestation succeeded or failed.
     */
    private String nonce;

    public KnoxAttestationReceiver(String nonce) {
        super();
        this.nonce = nonce;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /*
         * Dynamic receivers are not automatically unregistered by the system
         * when the originating context is destroyed. As a result, you must
         * remember to unregister the receiver when you no longer need it or the
         * context is no longer valid. See unregisterReceiver(BroadcastReceiver)
         */
        byte[] blob = null;
        // Broadcasts with any other action are ignored and leave the receiver registered.
        if (intent.getAction().equalsIgnoreCase(
                "com.sec.enterprise.knox.intent.action.KNOX_ATTESTATION_RESULT")) {
            // Unregistering before anything else means at most one result is forwarded for each
            // registration.
            ControlApplication.getInstance().unregisterReceiver(this);
            // -1000 is the fallback when the extra is missing; it takes the default branch and is
            // still forwarded as the code.
            int statusCode = intent.getIntExtra("com.sec.enterprise.knox.intent.extra.RESULT", -1000);
            Logger3.info(TAG, "Attestation error code : " + statusCode);
            // Only code 0 reads the attestation data; every other code leaves blob null.
            switch (statusCode) {
                case 0:
                    Logger3.info(TAG, "Received success in blob validation");
                    blob = intent.getByteArrayExtra("com.sec.enterprise.knox.intent.extra.ATTESTATION_DATA");
                    break;
                case -4:
                    Logger3.error(TAG, "Attestation Failed with error -4");
                    break;
                case -3:
                    Logger3.error(TAG, "Attestation Failed with error -3");
                    break;
                case -2:
                    Logger3.error(TAG, "Attestation Failed with error -2");
                    break;
                case -1:
                    Logger3.error(TAG, "Attestation Failed with error -1");
                    break;
                default:
                    Logger3.error(TAG, "Attestation Failed with error -4");
            }
            sendValidationBlob(blob, statusCode);
        }
    }

    private void sendValidationBlob(byte[] blob, int code) {
        final Intent validationIntent = new Intent("ATTESTATION_VALIDATE_BLOB");
        // set this intent to come directly to Intent Handler
        validationIntent.setComponent(new ComponentName(ControlApplication.getInstance(), AttestationIntentHandler.class));
        validationIntent.putExtra("ATTESTATION_GET_BLOB_RESULT", code);
        validationIntent.putExtra("ATTESTATION_NONCE_KEY", nonce);
        // The data extra is added only for code 0. It can still hold null if the success broadcast
        // carried no attestation data.
        if (code == 0) {
            validationIntent.putExtra("ATTESTATION_GET_BLOB_DATA", blob);
        }
        IntentLauncher.startServiceSafely(ControlApplication.getInstance(), validationIntent);
    }
}
