/*
 * Reports the outcome of a blob-validation request once its ticket has finished. The result is
 * fetched from the ticket manager, the BlobValidator resource on it is checked, and a validation
 * result with a failure reason is passed to the company policy listener. A missing result or an
 * unsuccessful request is reported as result 0. A successful request passes on the server's
 * validation result.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.knox.BlobValidator;

/**
 * Acts only on FINISHED events, and then always calls onBlobValidated exactly once.
 */
public class BlobValidationTicketHandler {
    private static final String TAG = BlobValidationTicketHandler.class.getSimpleName();

    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus status) {
        ComponentFactory componentFactory = ContainerContext.getInstance().getReportHandler();
        // Default reason sent on every path. On a successful request with a non-zero result it is
        // still sent unchanged, so a result of 1 arrives as (1, NETWORK_ERROR).
        AttestationFailure attestationFailure = AttestationFailure.NETWORK_ERROR;
        if (status == TicketStatus.FINISHED) {
            // Statuses other than FINISHED skip this whole block, and the listener is not called
            // for them.
            TicketResult result = componentFactory.getTicketManager().getResult(ticket);
            AttestationListener companyPolicy = ControlApplication.getInstance().getCompanyPolicy();
            if (result == null) {
                Logger3.error(TAG, "validate blob: No result for ticket for validate BLOB");
                companyPolicy.onBlobValidated(0, attestationFailure);
            } else {
                // The cast assumes the ticket carries a BlobValidator, and any other resource type
                // throws ClassCastException here.
                BlobValidator resource = (BlobValidator) result.getResource();
                if (resource == null || !resource.isRequestSuccessful()) {
                    Logger3.error(TAG, "validate blob: request did not succeed");
                    // The HTTP and error details are logged only when a resource exists, because a
                    // null resource has nothing to read.
                    if (resource != null) {
                        Logger3.error(TAG, "HttpStatus:" + resource.getHttpStatusCode());
                        Logger3.error(TAG, "ErrorCode:" + resource.getErrorCode());
                        Logger3.error(TAG, "Error Description:" + resource.getErrorDescription());
                    }
                    companyPolicy.onBlobValidated(0, attestationFailure);
                } else {
                    Logger3.info(TAG, new String[]{"validate blob: request successfull"});
                    int validationResult = resource.getValidationResult();
                    // A result of 0 means validation failed. A non-empty server code replaces the
                    // default reason. A code that names no AttestationFailure constant keeps the
                    // default reason.
                    if (validationResult == 0) {
                        Logger3.error(TAG, "Blob validate failed with error code :  " + validationResult);
                        String errorCode = resource.getBlobErrorCode();
                        if (!TextUtils.isEmpty(errorCode)) {
                            try {
                                // valueOf matches the constant name exactly, case included, so the
                                // server code must spell an AttestationFailure constant as
                                // written.
                                attestationFailure = AttestationFailure.valueOf(errorCode);
                            } catch (IllegalArgumentException e) {
                                Logger3.error(TAG, "Unknown blob error code: " + errorCode);
                            }
                        }
                    }
                    companyPolicy.onBlobValidated(validationResult, attestationFailure);
                }
            }
        }
    }
}
