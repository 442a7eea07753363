/*
 * Hooks retry exhaustion for the attestation retry actions, so that when every retry has failed
 * the whole attestation cycle restarts about a day later.
 */
package unnamed;

class AttestationRetryListener extends RetryListenerAdapter {
    private final DpcAttestationService service;

    AttestationRetryListener(DpcAttestationService service) {
        this.service = service;
    }

    @Override
    public void onRetriesExhausted() {
        Logger3.warn(DpcAttestationService.TAG, "Retries for webservice exceeded, scheduling next request for next day");
        service.scheduleNextAttestation();
    }
}
