/*
 * Listens for responses to the controller's server requests. It passes the controller's
 * application and RegistrationIntentHandler to BaseResponseListener, and turns each request type
 * into the intent action for its result.
 */
package unnamed;

import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;

class RegistrationCallback extends BaseResponseListener {
	final DeviceRegistrationController owner;

	public RegistrationCallback(DeviceRegistrationController owner) {
		super(owner.application, RegistrationIntentHandler.class);
		this.owner = owner;
		Logger3.debug(DeviceRegistrationController.LOG_TAG,
				"Initializing registration service");
	}

	@Override
	public String buildIntentAction(String requestType) {

		String action = "";
		// Any request type other than the three listed gets an empty action string.
		if (requestType.equals("PERSONA.REGISTRATION_REQUEST")) {
			action = "MAAS_REGISTER_COMPLETE_INTENT";

		} else if (requestType
				.equals("PERSONA.DEREGISTRATION_REQUEST")) {
			action = "MAAS_DEREGISTER_COMPLETE_INTENT";

		} else if (requestType
				.equals("NOTIFICATION_ID_SYNCH_REQUEST")) {

			action = "MAAS_DEV_REG_ID_COMPLETE_INTENT";
		}

		return action;

	}
}
