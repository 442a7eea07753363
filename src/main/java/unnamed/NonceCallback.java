/*
 * Handles the ticket events of the nonce request from DpcAttestationService.requestNonce. Only a
 * FINISHED status is acted on, and other statuses are ignored. A successful response with a
 * non-empty nonce cancels the nonce retries and starts attestation with it. A missing result, a
 * failed request or an empty nonce restarts the nonce step through startAttestation's backoff
 * retries.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.knox.GetKnoxNonceKey;

class NonceCallback {
    private final DpcAttestationService service;

    NonceCallback(DpcAttestationService service) {
        this.service = service;
    }

    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus status) {

        final ComponentFactory wsReportHandler =
                ContainerContext.getInstance().getReportHandler();
        if (status == TicketStatus.FINISHED) {
            TicketResultStore resultDb = wsReportHandler.getTicketResultDatastore();
            TicketResult result = resultDb.getResult(ticket);
            // A finished ticket with no stored result is treated like a failed request.
            if (result == null) {
                Logger3.error(DpcAttestationService.TAG,
                        "getNewNonce: No result for ticket in Get NONCE");
                service.startAttestation();
                return;
            }

            GetKnoxNonceKey knoxNonseKey = (GetKnoxNonceKey) result.getResource();
            // Success is judged by isRequestSuccessful; a null resource counts as failure and
            // skips the detail logging below.
            if (knoxNonseKey != null && knoxNonseKey.isRequestSuccessful()) {
                Logger3.info(DpcAttestationService.TAG, "Nonce request successful");
                String nonceValue = knoxNonseKey.getNonce();
                // TextUtils.isEmpty treats both null and an empty string as missing.
                if (TextUtils.isEmpty(nonceValue)) {
                    Logger3.error(DpcAttestationService.TAG, "Nonce request fail because no NONCE key fond in response.");
                    service.startAttestation();
                } else {
                    // Cancelled only on this path; every failure path starts the retry action
                    // again instead.
                    service.stopNonceRetries();
                    service.requestAttestation(nonceValue);
                }
            } else {
                Logger3.error(DpcAttestationService.TAG, "Request for get NONCE keys did not succeed");
                if (knoxNonseKey != null) {
                    Logger3.error(DpcAttestationService.TAG, "HttpStatus:" +
                            knoxNonseKey.getHttpStatusCode());
                    Logger3.error(DpcAttestationService.TAG, "ErrorCode:" +
                            knoxNonseKey.getErrorCode());
                    Logger3.error(DpcAttestationService.TAG, "Error Description:" +
                            knoxNonseKey.getErrorDescription());
                }
                service.startAttestation();
            }
        }

    }

}
