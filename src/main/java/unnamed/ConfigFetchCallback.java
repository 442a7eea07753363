/*
 * Receives the outcome of an app-configuration fetch and hands it back to DpcAppConfigService. A
 * successful response goes to processConfigResponse, and only after that returns is the marker
 * from the triggering intent stored under "apps_conf.marker". Any other outcome asks the service
 * to schedule a retry that carries the same marker. If processing throws, the marker write is
 * never reached.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfigurationResource;

class ConfigFetchCallback {
    private final DpcAppConfigService service;
    private final ComponentFactory ticketService;
    private final PreferenceStore2 preferences;
    /**
     * Marker from the triggering intent; it is saved only on success and is passed unchanged to
     * each retry.
     */
    private final String marker;

    ConfigFetchCallback(DpcAppConfigService service,
                        ComponentFactory ticketService,
                        PreferenceStore2 preferences,
                        String marker) {
        this.service = service;
        this.ticketService = ticketService;
        this.preferences = preferences;
        this.marker = marker;
    }

    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, final TicketStatus status) {
        // A fetch that finished before this callback subscribed is told of as EXISTING_RESULT.
        if (TicketStatus.FINISHED == status || TicketStatus.EXISTING_RESULT == status) {
            TicketResultStore appConfDataStore = ticketService.getTicketResultDatastore();
            TicketResult result = appConfDataStore.getResult(ticket);
            // A finished ticket with no stored result is logged and dropped without scheduling a
            // retry, unlike a failed response.
            if (result == null) {
                Logger3.error(DpcAppConfigService.TAG, "fetchNewConfiguration: No result for ticket in TicketResultDatastore");
                return;
            }

            // The cast relies on the ticket belonging to the DPCAppConfigurationResource submitted
            // by fetchNewConfiguration.
            DPCAppConfigurationResource appConfigResponse =
                    (DPCAppConfigurationResource) result.getResource();

            if (appConfigResponse != null && appConfigResponse.isRequestSuccessful()) {
                service.processConfigResponse(appConfigResponse);
                preferences.updateString("apps_conf.marker", marker);
                Logger3.info(DpcAppConfigService.TAG, "app marker updated in db");
            } else {
                Logger3.error(DpcAppConfigService.TAG, "Request for DPC App Config did not succeed");
                if (appConfigResponse != null) {
                    Logger3.error(DpcAppConfigService.TAG, "HttpStatus: " + appConfigResponse.getHttpStatusCode());
                    Logger3.error(DpcAppConfigService.TAG, "ErrorCode: " + appConfigResponse.getErrorCode());
                    Logger3.error(DpcAppConfigService.TAG, "Error Description: ", appConfigResponse.getErrorDescription());
                }
                // The retry keeps the same marker, so a later success stores the marker of the
                // original request.
                service.scheduleRetry(marker);
            }
        } else {
            // IN_PROGRESS also schedules a retry, not only failures.
            service.scheduleRetry(marker);
        }
    }
}
