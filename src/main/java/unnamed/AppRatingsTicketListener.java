/*
 * Reacts to the completion of an app-ratings web request ticket by looking up the stored result
 * and checking whether the RiskRating response succeeded. A successful response resets the stored
 * retry counter, and, when the evaluator reports new ratings, it starts the ActionIntentHandler
 * service so policy is re-evaluated. A missing stored result, a null resource or an unsuccessful
 * request is logged and reported to the evaluator through onRatingsFailed. Ticket statuses other
 * than FINISHED are ignored.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.application.RiskRating;

class AppRatingsTicketListener{
    /**
     * Decides whether ratings changed and receives failure callbacks; its application also serves
     * as the Context for the service intent.
     */
    final BasePolicyEvaluator evaluator;
    final ComponentFactory componentFactory;
    final PreferenceStore2 preferences;

    AppRatingsTicketListener(BasePolicyEvaluator evaluator, ComponentFactory componentFactory, PreferenceStore2 preferences) {
        this.evaluator = evaluator;
        this.componentFactory = componentFactory;
        this.preferences = preferences;
    }

    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus event) {
        // Only FINISHED is handled, since that is the point where a result is read from the
        // datastore.
        if (event == TicketStatus.FINISHED) {
            TicketResult ticketResult = componentFactory.getTicketResultDatastore().getResult(ticket);
            if (ticketResult != null) {
                // The cast assumes the ticket was issued for a RiskRating request; any other
                // resource type would throw ClassCastException here.
                RiskRating ratingObj = (RiskRating) ticketResult.getResource();
                if (ratingObj != null && ratingObj.isRequestSuccessful()) {
                    Logger3.info(BasePolicyEvaluator.TAG, "Ratings Response received");

                    // The reset happens before the new-ratings check, so it applies even when the
                    // ratings turn out unchanged.
                    preferences.putInt("AppRatingRequestRetryAttemp", 0);
                    boolean newAppRatingsRetrieved = evaluator.hasNewRatings(ratingObj);
                    // When the ratings are unchanged, handling ends here with no intent sent and
                    // no re-evaluation.
                    if (newAppRatingsRetrieved) {
                        Logger3.info(BasePolicyEvaluator.TAG, "New ratings received, hence reevaluating Policy");
                        Intent appRatingsChangedIntent = new Intent(
                                evaluator.application, ActionIntentHandler.class);
                        appRatingsChangedIntent
                                .setAction("NEW_APP_RATINGS_AVAILABLE");
                        IntentLauncher.startServiceSafely(evaluator.application, appRatingsChangedIntent);

                    }
                }
                else {
                    Logger3.error(BasePolicyEvaluator.TAG, "Request for app ratings did not succeed");
                    if (ratingObj != null) {
                        Logger3.error(BasePolicyEvaluator.TAG, "HttpStatus:" + ratingObj.getHttpStatusCode());
                        Logger3.error(BasePolicyEvaluator.TAG, "ErrorCode:" + ratingObj.getErrorCode());
                        Logger3.error(BasePolicyEvaluator.TAG, "Error Description:" + ratingObj.getErrorDescription());
                    }
                    // Reached both for a null resource and for an unsuccessful request; the detail
                    // logs above run only when the resource exists.
                    evaluator.onRatingsFailed();
                }
            }
            else{
                Logger3.error(BasePolicyEvaluator.TAG, "callWebServiceForAppRatings: No result for ticket in TicketResultDatastore");
                evaluator.onRatingsFailed();
            }

        }
    }
}
