/*
 * Reacts to the finished ticket of a SelectiveWipeAction request. Success logs and resets the
 * "selectiveWipe.retryAttempt" counter to 0, while a failed request and a missing result both hand
 * control back to the enforcer's retrySelectiveWipe. The preference store is reached through the
 * enforcer's application account service rather than passed in.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.actions.SelectiveWipeAction;

final class DevicePolicyEnforcer$4 {
    DevicePolicyEnforcer$4(DevicePolicyEnforcer enforcer, Ticket p_Ticket, ComponentFactory componentFactory) {
        this.enforcer = enforcer;
        this.p_Ticket=p_Ticket;
        this.componentFactory=componentFactory;
    }

    final DevicePolicyEnforcer enforcer;
    final Ticket p_Ticket;
    final ComponentFactory componentFactory;
    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus ticketStatus) {
        // Tickets are compared by reference, so only this handler's own ticket, and only its
        // FINISHED status, triggers any work.
        if (p_Ticket == ticket && ticketStatus == TicketStatus.FINISHED) {
            TicketResult ticketResult =componentFactory.getTicketResultDatastore().getResult(ticket);
            SelectiveWipeAction action= ticketResult != null ? (SelectiveWipeAction) ticketResult.getResource() : null;
            if(action!=null){
                if (action.isRequestSuccessful()) {
                    Logger3.info(DevicePolicyEnforcer.tag, "Send Selective wipe action webservices succeeded");
                    //reset state
                    enforcer.application.getAccountService().getPreferenceStore().putInt("selectiveWipe.retryAttempt", 0);
                } else {
                    Logger3.error(DevicePolicyEnforcer.tag, "Send selective wipe action webservices failed");
                    Logger3.error(DevicePolicyEnforcer.tag, "HttpStatus:" + action.getHttpStatusCode());
                    Logger3.error(DevicePolicyEnforcer.tag, "ErrorCode:" + action.getErrorCode());
                    Logger3.error(DevicePolicyEnforcer.tag, "Error Description:" + action.getErrorDescription());
                    enforcer.retrySelectiveWipe();
                }
            }else{
                // The retry is requested here too, so a missing result is handled like a failed
                // request.
                enforcer.retrySelectiveWipe();
                Logger3.error(DevicePolicyEnforcer.tag, "Send Selective Wipe Action: No result for ticket in TicketResultDatastore");
            }
        }
    }

}
