/*
 * Handles the finished ticket of a UPN lookup for one username and domain pair. An exception, an
 * unsuccessful response or a response with no UPN each schedules a retry on the evaluator. A
 * returned UPN is stored in preferences under policy.email.upn, a context change event is
 * broadcast, and PolicyIntentHandler is started with the replaceUPNPlaceHolder action. When the
 * datastore has no result for the ticket, nothing happens at all.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.PolicyIntentHandler;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.policies.UPN;

/**
 * A helper class to receive notifications on UPN fetch requests.
 */
class UpnTicketListener {
    final BasePolicyEvaluator evaluator;
    /**
     * Along with the domain, this is used here only to build log messages.
     */
    final String username;
    final String domain;
    /**
     * Receives the UPN under policy.email.upn when the lookup succeeds.
     */
    final PreferenceStore2 preferences;

    UpnTicketListener(
            BasePolicyEvaluator evaluator,
            String username,
            String domain,
            PreferenceStore2 preferences) {
        this.evaluator = evaluator;
        this.username = username;
        this.domain = domain;
        this.preferences = preferences;
    }

    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus event) {
        if (event == TicketStatus.FINISHED) {
            final TicketResult ticketResult = ControlApplication.getInstance()
                    .getRepository().getTicketResultDatastore().getResult(ticket);
            //check if result of the ticket is exception.
            if (ticketResult != null && ticketResult.getException() != null) {
                Logger3.error(BasePolicyEvaluator.TAG, "Exception while trying to fetch UPN for Username: " + username + ", Domain: " + domain);
                evaluator.scheduleUpnRetry();
            }else if (ticketResult != null) {
                // The cast assumes the ticket came from a UPN request; any other resource type
                // would throw ClassCastException.
                UPN upnDetails = (UPN) ticketResult.getResource();
                if (!upnDetails.isRequestSuccessful()){
                    Logger3.error(BasePolicyEvaluator.TAG, "Failed while trying to fetch UPN for Username: " + username + ", Domain: " + domain);
                    evaluator.scheduleUpnRetry();
                } else if(upnDetails.getUpn() == null) {
                    Logger3.warn(BasePolicyEvaluator.TAG, "No UPN found for Username: " + username + ", Domain: " + domain);
                    evaluator.scheduleUpnRetry();
                }else {
                    // Stored before the broadcast and the service start, so both run after the new
                    // value is already in preferences.
                    preferences.updateString("policy.email.upn",
                            upnDetails.getUpn());
                    evaluator.application.sendBroadcast(new Intent(BroadcastIntents.createEventIntent(Event.CONTEXT_CHANGE)));

                    Intent serviceStartIntent = new Intent(
                            "com.zalrenex.maas360.android.control.replaceUPNPlaceHolder");
                    // The explicit component sends the intent straight to PolicyIntentHandler in
                    // this application, and the action string tells it which work to do.
                    serviceStartIntent.setComponent(new ComponentName(
                            evaluator.application,
                            PolicyIntentHandler.class));
                    evaluator.application.startService(serviceStartIntent);
                }

            }
        }
    }
}
