/*
 * Handles the result of one enqueue-mail-server request for the named action (such as
 * BLOCK_DEVICE_MAILS or APPROVE_DEVICE_MAILS), identified by its ticket. On the FINISHED event the
 * result decides one of three outcomes: record the mail-blocked state and clear retry bookkeeping,
 * schedule a retry through the enforcer with exponential backoff, or store the action name as
 * pending. The retry counter key and the pending-action key in the preference store are shared
 * with scheduleRetry and with whatever later resends the pending action.
 */
package unnamed;

import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.actions.MailServerActionForDevice;

final class DevicePolicyEnforcer$10 {

    DevicePolicyEnforcer$10(
            DevicePolicyEnforcer enforcer, Ticket p_Ticket, ComponentFactory componentFactory,  String actionName,
            PreferenceStore2 preferenceStore) {
        this.enforcer = enforcer;
        this.p_Ticket=p_Ticket;
        this.componentFactory=componentFactory;
        this.preferenceStore=preferenceStore;
        this.actionName=actionName;
    }

    final DevicePolicyEnforcer enforcer;
    final Ticket p_Ticket;
    final ComponentFactory componentFactory;
    final PreferenceStore2 preferenceStore;
    final String actionName;
    
    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus ticketStatus) {
        // Only the FINISHED event of the ticket passed to the constructor is acted on; other
        // tickets and statuses fall through untouched.
        if (p_Ticket == ticket && ticketStatus == TicketStatus.FINISHED) {
            boolean retry = false;
            boolean schedule = false;
            TicketResult ticketResult =componentFactory.getTicketResultDatastore().getResult(ticket);
            MailServerActionForDevice action = (MailServerActionForDevice) ticketResult.getResource();
            if(action!=null){
                if (action.isRequestSuccessful()) {
                    Logger3.info(DevicePolicyEnforcer.tag, "Enqueue mail server action completed");
                    // An action status of "0" applies the result: blocking sets
                    // MAIL_SERVER_BLOCKED to true, approving removes the key, and any other action
                    // name changes nothing. A non-"0" status is only logged.
                    if("0".equals(action.getActionStatus())){
                        if("BLOCK_DEVICE_MAILS".equals(actionName)){
                            preferenceStore.updateBoolean("MAIL_SERVER_BLOCKED", true);
                        }
                        else if("APPROVE_DEVICE_MAILS".equals(actionName)){
                            preferenceStore.removeKey("MAIL_SERVER_BLOCKED");
                        }
                    }
                    else{
                    	Logger3.warn(DevicePolicyEnforcer.tag, "Enqueue mail server action failed for: ", actionName);
                    }
                    //reset state
                    preferenceStore.removeKey("enqueueMailServerAction.retryAttempt");
                    // Both bookkeeping keys are cleared on every successful request, even when the
                    // action status was not "0", so neither a retry nor a pending action survives
                    // a completed round trip.
                    preferenceStore.removeKey("pendingEnqueueMailServerAction.actionName");
                } else {
                    Logger3.error(DevicePolicyEnforcer.tag, "Action Response:",action.getActionStatus());
                    Logger3.error(DevicePolicyEnforcer.tag, "Enqueue mail server action ",actionName," failed");
                    Logger3.error(DevicePolicyEnforcer.tag, "HttpStatus:" + action.getHttpStatusCode());
                    Logger3.error(DevicePolicyEnforcer.tag, "ErrorCode:" + action.getErrorCode());
                    Logger3.error(DevicePolicyEnforcer.tag, "Error Description:",action.getErrorDescription());
                    //keep the action pending if the resource is not found, else retry
                    if(HttpStatus.NOT_FOUND.getCode()!=action.getHttpStatusCode()){
                        // Any HTTP status other than 404 (for example a 500) leads to a backoff
                        // retry. A 404 instead keeps the action pending without touching the retry
                        // counter.
                        retry = true;
                    }
                    else{
                        schedule = true;
                    }
                }
            }else{
                Logger3.error(DevicePolicyEnforcer.tag, "Enqueue mail server action: No result for ticket in TicketResultDatastore");
                // A missing resource is handled like the 404 case: the action is kept pending
                // rather than retried.
                schedule = true;
            }
            
            if(schedule){
            	// Retry and schedule are never both set, because each branch sets at most one of
            	// them.
            	preferenceStore.updateString("pendingEnqueueMailServerAction.actionName", actionName); 
            }
            
            if(retry){
                //schedule retry with exponential backoff
                long backoffInterval = 60 *(int)Math.pow(2,preferenceStore.getInt("enqueueMailServerAction.retryAttempt"));
                // The interval doubles with each stored attempt: attempt 0 gives 60, attempt 1
                // gives 120, attempt 3 gives 60 × 8 = 480. The counter key is passed along so
                // scheduleRetry can work with the same count.
                enforcer.scheduleRetry((int)backoffInterval,1,actionName,"enqueueMailServerAction.retryAttempt", ActionIntentHandler.class);
            }
        }
    }

}
