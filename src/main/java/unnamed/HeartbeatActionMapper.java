/*
 * Maps a request action to the completion intent action for a base listener that is bound to the
 * heartbeat intent handler and to the owning service's application.
 */
package unnamed;

import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;

class HeartbeatActionMapper extends BaseResponseListener {
    final HeartbeatService outerThis;

    public HeartbeatActionMapper(HeartbeatService outer) {
        super(outer.application, HeartbeatIntentHandler.class);
        outerThis = outer;
    }

    @Override
    public String buildIntentAction(String action) {
        // Unknown actions give an empty string. MANIFEST_SYNCH_REQUEST keeps the value set here,
        // because the if/else tests that follow match neither of the other two actions.
        String resultAction = "";
        if (action.equals("MANIFEST_SYNCH_REQUEST")) {
            resultAction = "HEARTBEAT_COMPLETE_INTENT";
        }
        if (action.equals("ACTIONS_SYNCH_REQUEST")) {
            resultAction = "ACTION_SYNCH_COMPLETE_INTENT";
        } else if (action.contains("ACTIONS_RESPONSE_REQUEST")) {
            resultAction = "ACTION_RESPONSE_COMPLETE_INTENT";
        }

        return resultAction;
    }

}
