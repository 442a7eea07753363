/*
 * Handles the finished ticket of a request to assign a policy to the device, reading the result
 * from the application's ticket result datastore. It only logs the outcome: an exception, a failed
 * or missing response, or the action status returned by the server. No retry or follow-up action
 * is triggered from here.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.policies.AssignPolicyToDevice;

/**
 * A helper class to receive notifications on assign policy requests.
 */
class AssignPolicyTicketListener {
    final BasePolicyEvaluator evaluator;

    AssignPolicyTicketListener(BasePolicyEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus event) {
        if (TicketStatus.FINISHED == event) {
            final TicketResult ticketResult = ControlApplication.getInstance()
                    .getRepository().getTicketResultDatastore().getResult(ticket);

            // The exception is checked first, so a result that carries one is never inspected for
            // a resource.
            if (ticketResult.getException() != null) {
                Logger3.error(BasePolicyEvaluator.TAG,
                        ticketResult.getException(),
                        "Exception requesting to assign policy for device");
            } else {
                AssignPolicyToDevice assignPolicy = (AssignPolicyToDevice) ticketResult.getResource();
                if (assignPolicy != null && assignPolicy.isRequestSuccessful()) {
                    // Action status "0" counts as success; any other value, including null, goes
                    // to the else branch and is logged with the message, and equals on the literal
                    // avoids a null dereference.
                    if ("0".equals(assignPolicy
                            .getActionStatus())) {
                        Logger3.error(BasePolicyEvaluator.TAG, "Successfully requested device policy");
                    } else {
                        Logger3.error(BasePolicyEvaluator.TAG, "Assing policy response was not success "
                                + assignPolicy.getActionStatus());
                    }

                } else {
                    Logger3.error(BasePolicyEvaluator.TAG, "Error requesting to assign policy for device");
                }
            }
        }
    }
}
