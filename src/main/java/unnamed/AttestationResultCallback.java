/*
 * Receives the outcome of the attestation call started by DpcAttestationService.requestAttestation
 * and picks the next step. A successful result's response string goes on to validation, and any
 * other status pushes the next attempt about a day out.
 */
package unnamed;

class AttestationResultCallback implements ResultCallback<AttestationResult> {
    private final DpcAttestationService service;

    AttestationResultCallback(DpcAttestationService service) {
        this.service = service;
    }

    @Override
    public void onResult(AttestationResult result) {

        if (result.getStatus().isSuccess()) {

            Logger3.info(DpcAttestationService.TAG, "Attestation request is successful. Will send the response to portal.");
            String response = result.getResponse();
            service.sendAttestationResponse(response);

        } else {
            Logger3.info(DpcAttestationService.TAG, "Attestation request was not successful. Will retry next day.");
            service.scheduleNextAttestation();
        }
    }
}
