/*
 * Receives status events for a submitted MixedAuth ticket and acts only once the status is
 * FINISHED, reading the result from the ticket result store. On success it saves the hex-encrypted
 * password under AUTH_DIALOG_PASSWORD, which authenticateLocally later compares against offline,
 * then marks the dialog authenticated and dismisses it. A missing result, a missing resource or an
 * unsuccessful request all end in error 102.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.MixedAuth;

class MixedAuthTicketListener {
    final CredentialsDialog dialog;
    /**
     * The factory the ticket result store is read from.
     */
    final ComponentFactory authService;
    final String password;
    final PreferenceStorage tokenStore;

    MixedAuthTicketListener(CredentialsDialog dialog, ComponentFactory authService, String password, PreferenceStorage tokenStore) {
        this.dialog = dialog;
        this.authService = authService;
        this.password = password;
        this.tokenStore = tokenStore;
    }

    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus status) {
        // Other statuses are ignored, so the spinner stays up until the ticket finishes.
        if (status == TicketStatus.FINISHED) {
            boolean success = false;
            TicketResultStore ticketResultStore = authService.getTicketResultDatastore();
            TicketResult result = ticketResultStore.getResult(ticket);
            if (result != null) {
                MixedAuth resource = (MixedAuth) result.getResource();
                if (resource != null) {
                    if (resource.isRequestSuccessful()) {
                        Logger3.info(CredentialsDialog.TAG, "Mixed Auth successful");
                        // If encryption fails, the failure is only logged. The login still
                        // succeeds, but nothing is saved, so a later offline attempt gets error
                        // 103.
                        try {
                            String encPassword = CryptoUtils3.encryptHex(password);
                            tokenStore.putString("AUTH_DIALOG_PASSWORD", encPassword);

                        } catch (Exception e) {
                            Logger3.error(CredentialsDialog.TAG, e, "Problem while encrypting Password ");
                        }

                        // Set before dismissAsync posts the dismissal, so isAuthenticated already
                        // reads true when the dialog closes.
                        dialog.authenticated = true;
                        success = true;
                    } else {
                        Logger3.warn(CredentialsDialog.TAG, "Request for auth token did not succeed");
                        Logger3.warn(CredentialsDialog.TAG, "HttpStatus:" + resource.getHttpStatusCode());
                        Logger3.warn(CredentialsDialog.TAG, "ErrorCode:" + resource.getErrorCode());
                        Logger3.warn(CredentialsDialog.TAG, "Error Description:" + resource.getErrorDescription());
                    }
                } else {
                    Logger3.warn(CredentialsDialog.TAG, "Empty resource for Mixed Auth Webservice");
                }
            } else {
                Logger3.warn(CredentialsDialog.TAG, "refreshAuthToken: No result for ticket in TicketResultDatastore");
            }
            // Each finished ticket takes exactly one path, dismissal or error, so the dialog is
            // always closed.
            if (success)
            {
                dialog.dismissAsync();
            }
            else
            {
                // Every failure branch maps to the same message and code, so the details exist
                // only in the log.
                dialog.showError(dialog.context.getString(StringResources4.invalid_credentials), 102);
            }
        }
    }
}
