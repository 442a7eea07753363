/*
 * Handles the finished ticket of an ApproveDeviceMessagingSystemAction request. On success it
 * clears the retry counter and records when approval happened; on failure it logs the server's
 * error details and asks the enforcer to schedule another attempt. Each instance holds the one
 * ticket it waits for, plus the enforcer, factory and preference store it needs, and
 * subscribeForTicketEvent acts only when that exact ticket reports FINISHED.
 */
package unnamed;

import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.actions.ApproveDeviceMessagingSystemAction;

final class DevicePolicyEnforcer$11 {
    DevicePolicyEnforcer$11 (
            DevicePolicyEnforcer enforcer, Ticket p_Ticket, ComponentFactory componentFactory,  PreferenceStore2 preferenceStore) {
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
        // Tickets are compared by reference, so events for other tickets and any status other than
        // FINISHED pass through with no effect.
        if (p_Ticket == ticket && ticketStatus == TicketStatus.FINISHED) {
            TicketResult ticketResult =componentFactory.getTicketResultDatastore().getResult(ticket);
            // A missing result becomes null rather than an exception; the cast assumes the
            // resource stored for this ticket is an ApproveDeviceMessagingSystemAction.
            ApproveDeviceMessagingSystemAction action= ticketResult == null ? null : (ApproveDeviceMessagingSystemAction) ticketResult.getResource();
            if(action!=null){
                if (action.isRequestSuccessful()) {
                    Logger3.debug(DevicePolicyEnforcer.tag, "Send auto approve messaging system webservices succeeded");
                    //reset retry counter
                    preferenceStore.removeKey("autoapprove.retryAttempt");                   
                    //record the time of the approval
                    preferenceStore.updateString("preapproval.timestamp", Long.toString(System.currentTimeMillis()));
                } 
                else {
                    Logger3.error(DevicePolicyEnforcer.tag, "Send auto approve messaging system webservices failed");
                    Logger3.error(DevicePolicyEnforcer.tag, "HttpStatus:" + action.getHttpStatusCode());
                    Logger3.error(DevicePolicyEnforcer.tag, "ErrorCode:" + action.getErrorCode());
                    Logger3.error(DevicePolicyEnforcer.tag, "Error Description:" + action.getErrorDescription());
                    // Retry goes through the enforcer with the intent action name and the same
                    // counter key that the success branch removes, so a later success resets the
                    // count.
                    enforcer.scheduleRetry(
                            5,
                            1,
                            "SEND_SECURE_EMAIL_AUTO_APPROVE_INTENT",
                            "autoapprove.retryAttempt",
                            ActionIntentHandler.class);
                }
            }else{
                // Unlike a failed request, a missing result only logs; no retry is scheduled on
                // this path.
                Logger3.error(DevicePolicyEnforcer.tag, "Send Auto Approve Messaging System: No result for ticket in TicketResultDatastore");
            }
        }
    }
}
