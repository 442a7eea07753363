/*
 * Handles the outcome of one revoke-selective-wipe web request, tracked by the ticket given to the
 * constructor. When that ticket's FINISHED event arrives, the result is read from the ticket
 * result datastore. A successful request sets the revokeSelectiveWipe.retryAttempt counter back to
 * 0. A failed request, or a result with no resource, hands control back to the enforcer's
 * retryRevokeSelectiveWipe, so the retry policy lives in the enforcer and not here.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.actions.RevokeSelectiveWipeAction;

final class DevicePolicyEnforcer$1 {

    DevicePolicyEnforcer$1(DevicePolicyEnforcer enforcer,Ticket p_Ticket, ComponentFactory componentFactory,  PreferenceStore2 preferenceStore) {
        this.enforcer = enforcer;
        this.p_Ticket=p_Ticket;
        this.componentFactory=componentFactory;
        this.preferenceStore=preferenceStore;
    }

    final DevicePolicyEnforcer enforcer;
    final Ticket p_Ticket;
    final ComponentFactory componentFactory;
    final PreferenceStore2 preferenceStore;
    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus ticketStatus) {
        // The ticket is compared by reference, so events for any other ticket, and non-final
        // statuses of this one, are ignored.
        if (p_Ticket == ticket && ticketStatus == TicketStatus.FINISHED) {
            TicketResult ticketResult =componentFactory.getTicketResultDatastore().getResult(ticket);
            RevokeSelectiveWipeAction action= (RevokeSelectiveWipeAction) ticketResult.getResource();
            // A null resource means no response object was stored, which is treated the same as a
            // failed request.
            if(action!=null){
                if (action.isRequestSuccessful()) {
                    Logger3.info(DevicePolicyEnforcer.tag, "Send Revoke Selective wipe action webservices succeeded");
                    //reset state
                    preferenceStore.putInt("revokeSelectiveWipe.retryAttempt", 0);
                } else {
                    Logger3.error(DevicePolicyEnforcer.tag, "Send Revoke selective wipe action webservices failed");
                    Logger3.error(DevicePolicyEnforcer.tag, "HttpStatus:" + action.getHttpStatusCode());
                    Logger3.error(DevicePolicyEnforcer.tag, "ErrorCode:" + action.getErrorCode());
                    Logger3.error(DevicePolicyEnforcer.tag, "Error Description:" + action.getErrorDescription());
                    // The counter is not reset on failure, so the enforcer's retry can read how
                    // many attempts have already been made.
                    enforcer.retryRevokeSelectiveWipe();
                }
            }else{
                enforcer.retryRevokeSelectiveWipe();
                Logger3.error(DevicePolicyEnforcer.tag, "Send Revoke Selective Wipe Action: No result for ticket in TicketResultDatastore");
            }
        }
    }

}
