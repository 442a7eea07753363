/*
 * Handles the ticket for an attestation-response validation and acts only on FINISHED, ignoring
 * every other status, including EXISTING_RESULT. A 200 result cancels the validation retries and
 * plans the next attestation about a day out. A missing result, a null resource or any other
 * status code hands the same response to scheduleAttestationResponse for a retry with backoff.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.user.dpc.ValidateGoogleAttestationResponse;

import java.net.HttpURLConnection;

class ValidateResponseCallback {
    private final DpcAttestationService service;
    /**
     * The raw response, kept so that each failure path can resubmit it unchanged.
     */
    private final String response;

    ValidateResponseCallback(DpcAttestationService service,
                             String response) {
        this.service = service;
        this.response = response;
    }

    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus status) {

        // The report handler is looked up on every event rather than passed in.
        final ComponentFactory reportHandler =
                ContainerContext.getInstance().getReportHandler();
        if (status == TicketStatus.FINISHED) {
            TicketResultStore resultDb = reportHandler.getTicketResultDatastore();
            TicketResult result = resultDb.getResult(ticket);
            if (result == null) {
                Logger3.error(DpcAttestationService.TAG,
                        "validateAttestationResponse: No result for ticket in Validate Attestation Response");
                service.scheduleAttestationResponse(response);
                return;
            }

            ValidateGoogleAttestationResponse validateAttestationResponse =
                    (ValidateGoogleAttestationResponse) result.getResource();
            if (validateAttestationResponse != null
                    && HttpURLConnection.HTTP_OK == validateAttestationResponse.getHttpStatusCode()) {
                Logger3.info(DpcAttestationService.TAG, "Validate Attestation request successful");
                // The validation retry series is cancelled by its key before the next cycle is
                // armed.
                service.stopValidateRetries();
                service.scheduleNextAttestation();
            } else {
                Logger3.error(DpcAttestationService.TAG, "Request for Validate Attestation Response did not succeed");
                if (validateAttestationResponse != null) {
                    Logger3.error(DpcAttestationService.TAG, "HttpStatus:" +
                            validateAttestationResponse.getHttpStatusCode());
                    Logger3.error(DpcAttestationService.TAG, "ErrorCode:" +
                            validateAttestationResponse.getErrorCode());
                    Logger3.error(DpcAttestationService.TAG, "Error Description:" +
                            validateAttestationResponse.getErrorDescription());
                }
                // Logged fields are written only when a resource exists; the retry happens in both
                // failure cases.
                service.scheduleAttestationResponse(response);
            }
        }

    }

}
