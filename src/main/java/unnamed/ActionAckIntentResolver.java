/*
 * Response listener tied to ActionIntentHandler that turns a request name containing
 * ACTIONS_ACK_REQUEST into ACTION_ACK_COMPLETE_INTENT and any other name into an empty action
 * string.
 */
package unnamed;

import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

class ActionAckIntentResolver extends BaseResponseListener {
    public ActionAckIntentResolver(DevicePolicyEnforcer enforcer) {
        super(enforcer.application, ActionIntentHandler.class);
        this.enforcer = enforcer;
    }

    final DevicePolicyEnforcer enforcer;
    @Override
    public String buildIntentAction(String p_RequestName) {
        return p_RequestName.contains("ACTIONS_ACK_REQUEST") ? "ACTION_ACK_COMPLETE_INTENT" : "";
    }

}
