/*
 * Runs a repeating device attestation cycle. handleIntent either re-arms for a stored next-run
 * time or submits a nonce request watched by a NonceCallback. requestAttestation sends a nonce to
 * the attestation API, and sendAttestationResponse and validateIntent carry an attestation
 * response to the server, whose outcome ValidateResponseCallback handles. Each step is wrapped in
 * a RetryAction whose key names the retry series, and the stop methods cancel a series by that key
 * alone. scheduleAttestation stores the planned run time so that an earlier wake-up re-arms rather
 * than attests again.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCNativeAttestationIntentHandler;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.knox.GetKnoxNonceKey;
import com.zalrenex.maas360.android.webservices.resources.v10.user.dpc.ValidateGoogleAttestationResponse;

import java.util.Random;

public class DpcAttestationService extends PendingRetryScheduler implements IntentHandler {
    static final String TAG =
            DpcAttestationService.class.getSimpleName();

    /**
     * Typed as IntentHandler and created lazily on the first getInstance call, unlike the explicit
     * initialize used by DpcAppConfigService.
     */
    private static volatile IntentHandler instance;

    /**
     * Read once when the singleton is built.
     */
    private PreferenceStore2 preferences =
            application.getAccountService()
                    .getPreferenceStore();

    /**
     * One listener shared by every RetryAction started or executed here.
     */
    private RetryListener retryListener = new AttestationRetryListener(this);

    private DpcAttestationService() {

    }

    public static IntentHandler getInstance() {
        if (null == instance) {
            synchronized (DpcAttestationService.class) {
                if (null == instance) {
                    instance = new DpcAttestationService();
                }
            }
        }

        return instance;
    }

    @Override
    public void handleIntent(Intent intent) {
        long currentTimeInMillis = System.currentTimeMillis();
        long nextExcutionTimeInMillis =
                preferences.getLong("dpc.attestation.nextExecutionTimeInMillis");
        // Wait for a stored future execution time, otherwise start right away
        if (-1111111111L != nextExcutionTimeInMillis &&
                currentTimeInMillis < nextExcutionTimeInMillis) {
            scheduleAttestation(nextExcutionTimeInMillis - currentTimeInMillis);
        } else {
            requestNonce();
        }
    }

    @Override
    public void validateIntent(Intent intent) {
        Logger3.info(TAG, "Start Validate Attestation Response from DPC native");
        // Any exception while building or submitting is only logged; no retry is scheduled on this
        // path.
        try {
            String response =
                    intent.getStringExtra("dpc.attestation.response");
            Logger3.debug(TAG, "sending the response: ", response);

            final ComponentFactory reportHandler =
                    ContainerContext.getInstance().getReportHandler();
            String billingid = preferences.getString("BILLING_ID");
            final ValidateGoogleAttestationResponse validateGoogleAttestationResponse =
                    new ValidateGoogleAttestationResponse(response);
            validateGoogleAttestationResponse.setBillingId(billingid);
            ValidateGoogleAttestationResponse request =
                    new RequestBuilder<ValidateGoogleAttestationResponse>().build(
                            validateGoogleAttestationResponse);

            final Ticket ticket = reportHandler.getRequestService().submitResponse(request);
            final TicketEventBus subscriber = reportHandler.getTicketEventBus();
            // The callback keeps the raw response so that a failed validation can resubmit exactly
            // the same text.
            subscriber.subscribe(ticket, new ValidateResponseCallback(this, response));
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error occurred while Validating Attestation Response");
        }
    }

    final void stopValidateRetries() {
        // A config holding only the key is enough to cancel the series, so no listener is given.
        final RetryConfig config = new ActionBuilder()
                .withKey("DPCAttestationValidateResponseRetryAttempt")
                .build();
        new RetryAction(config, application, null).cancel();
    }

    final void startAttestation() {
        // Shares the action of scheduleAttestation, but adds backoff, a retry cap and its own key,
        // which stopNonceRetries cancels.
        final RetryConfig config = new ActionBuilder()
                .withAction("dpc.native.attestation.startAttestationProcess")
                .withServiceClass(DPCNativeAttestationIntentHandler.class)
                .withBackoff(true)
                .withMaxRetries(3)
                .withKey("DPCAttestationGetNonceRetryAttempt")
                .withRetryInterval(1800)
                .build();
        new RetryAction(config, application, retryListener).start();
    }

    void scheduleAttestationResponse(String response) {
        // Same action and key as sendAttestationResponse, but started with backoff and a retry
        // cap, where sendAttestationResponse executes without them.
        final RetryConfig config = new ActionBuilder()
                .withAction("dpc.native.attestation.validateAttestationResponse")
                .withServiceClass(DPCNativeAttestationIntentHandler.class)
                .withBackoff(true)
                .withMaxRetries(3)
                .withKey("DPCAttestationValidateResponseRetryAttempt")
                .withRetryInterval(1800)
                .withExtra("dpc.attestation.response", response)
                .build();
        new RetryAction(config, application, retryListener).start();
    }

    private void requestNonce() {
        Logger3.info(TAG, "Start Getting NONCE from DPC native");
        try {
            final ComponentFactory reportHandler =
                    ContainerContext.getInstance().getReportHandler();
            String billingId = preferences.getString("BILLING_ID");
            GetKnoxNonceKey nonceKey = new GetKnoxNonceKey();
            nonceKey.setBillingId(billingId);
            GetKnoxNonceKey request =
                    new RequestBuilder<GetKnoxNonceKey>().build(nonceKey);

            // Submitted through submitRequest, while validateIntent uses submitResponse for its
            // payload.
            final Ticket ticket = reportHandler.getRequestService().submitRequest(request);
            final TicketEventBus subscriber = reportHandler.getTicketEventBus();
            subscriber.subscribe(ticket, new NonceCallback(this));
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error occurred while getting NONCE");
        }
    }

    final void stopNonceRetries() {
        final RetryConfig retryConfig = new ActionBuilder()
                .withKey("DPCAttestationGetNonceRetryAttempt")
                .build();
        new RetryAction(retryConfig, application, null).cancel();
    }

    void requestAttestation(String nonce) {
        ClientConnectionManager apiClientManager =
                new ApiClientManager.Builder(ControlApplication.getInstance())
                        .addApi(AttestationServices.API)
                        .build();

        // The client is connected before attest is called. The nonce becomes bytes through the
        // platform default charset, and the result goes to AttestationResultCallback.
        apiClientManager.connect();
        AttestationServices.ATTESTATION_API
                .attest(apiClientManager, nonce.getBytes())
                .setResultCallback(new AttestationResultCallback(this));
    }

    final void sendAttestationResponse(String response) {
        final RetryConfig retryConfig = new ActionBuilder()
                .withAction("dpc.native.attestation.validateAttestationResponse")
                .withServiceClass(DPCNativeAttestationIntentHandler.class)
                .withKey("DPCAttestationValidateResponseRetryAttempt")
                .withExtra("dpc.attestation.response", response)
                .build();
        // Uses execute rather than start, and sets no backoff, retry cap or interval.
        new RetryAction(retryConfig, application, retryListener).execute();

    }

    final void scheduleNextAttestation() {
        // About one day, shifted randomly by up to six hours either way
        Random random = new Random();
        // halfRange falls in [0, 21600000) ms, so the interval lies between 18 and 30 hours. For
        // example, halfRange 3600000 with true gives 90000000 ms, which is 25 hours.
        long halfRange = random.nextInt(21600000);

        long interval;
        if (random.nextBoolean()) {
            interval = 86400000L + halfRange;
        } else {

            interval = 86400000L - halfRange;
        }

        scheduleAttestation(interval);
    }

    private void scheduleAttestation(long delta) {
        final RetryConfig config = new ActionBuilder()
                .withAction("dpc.native.attestation.startAttestationProcess")
                .withServiceClass(DPCNativeAttestationIntentHandler.class)
                .withInterval(delta)
                .build();
        // The action is armed before the time is stored; handleIntent compares the wake-up time
        // against this stored value.
        new RetryAction(config, application, retryListener).execute();

        // Storing next time of attestation for comparing with rewake up time
        long nextExcutionTimeInMillis = System.currentTimeMillis() + delta;
        preferences.putLong("dpc.attestation.nextExecutionTimeInMillis", nextExcutionTimeInMillis);
    }
}
