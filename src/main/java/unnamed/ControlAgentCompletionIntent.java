/*
 * Maps a request name to the completion action that the inherited response listener uses, and
 * keeps the controller for subclasses that need it. The base listener is built with the
 * controller's application and ControlAgentIntentHandler. Any request not listed here gets an
 * empty action.
 */
package unnamed;

import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

class ControlAgentCompletionIntent extends BaseResponseListener
{
  final ControlAppController controller;
  
  public ControlAgentCompletionIntent(ControlAppController controller)
  {
    super(controller.application, ControlAgentIntentHandler.class);
    this.controller = controller;
  }
  
  @Override
  public String buildIntentAction(String request)
  {
    // An unrecognised request, such as "LOGOUT", matches no branch, so the empty string is
    // returned. A null request throws NullPointerException because equals is called on it.
    String action = "";
    if (request.equals("AUTHENTICATE_REQUEST")) {
      action = "MAAS_AUTHENTICATION_COMPLETE_INTENT";
    } else if (request.equals("GET_AUTH_TYPE")) {
      action = "GET_AUTH_TYPE_COMPLETE_INTENT";
    } else if (request.equals("GET_DEVICE_CERT")) {
      action = "GET_DEVICE_CERT_COMPLETE_INTENT";
    } else if (request.equals("GET_CERT_CSR_DETAILS")) {
      action = "GET_CERT_CSR_COMPLETE_INTENT";
    } else if (request.equals("UPDATE_EULA_ACCEPTED_INFO")) {
      action = "SET_EULA_INFO_COMPLETE_INTENT";
    }
    return action;
  }
}
