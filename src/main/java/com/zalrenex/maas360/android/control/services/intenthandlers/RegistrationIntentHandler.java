/*
 * An intent service that sends each incoming intent action to the matching call on the
 * application's service action handler, or, for one action, to its receiver controller.
 * onInitialize subscribes this class to two broadcast actions, then detaches and registers the
 * handler. onUninitialize detaches the handler and removes both subscriptions. onAppReset runs
 * that teardown and then enables the handler's alarm. Each method casts the application to
 * ControlApplication, so the service must run inside that application.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.Iterator;
import java.util.Set;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.Logger3;
import unnamed.ReceiverController;
import unnamed.ServiceActionHandler;
import unnamed.SubscriberBroadcastReceiver;

public class RegistrationIntentHandler extends AgentIntentService {

	public RegistrationIntentHandler() {
		super("Registration Service", AgentState.AUTHENTICATED);
	}

	private static final String logTag = DeviceUtils.getSimpleClassName(RegistrationIntentHandler.class);

	
	@Override
	protected void handleIntent(Intent intent) {
		Logger3.info(logTag, "Received intent ", intent.getAction());

		// The handler and receiver controller are fetched from the application on every intent,
		// not cached in fields.
		ControlApplication controlApplication = (ControlApplication) getApplication();
		ServiceActionHandler serviceActionHandler = controlApplication.getMqttService();
		ReceiverController dataReceiver = controlApplication.getServiceStore();

		String action = intent.getAction();

		// The intent must carry an action, because each branch calls equals on intent.getAction()
		// directly; the first matching branch runs and the rest are skipped.
		if (intent.getAction().equals("MAAS_DEREGISTER_COMPLETE_INTENT")) {
			serviceActionHandler.onIntentCompleted(intent);
		} else if (intent.getAction().equals("MAAS_REGISTER_COMPLETE_INTENT")) {
			serviceActionHandler.onIntentDismissed(intent);
		} else if (intent.getAction().equals("MAAS_DEV_REG_ID_COMPLETE_INTENT")) {
			serviceActionHandler.onIntentFailed(intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			Logger3.debug(logTag, "C2DM registration Intent");
			serviceActionHandler.onIntentReceived(intent);

			// Each extra is logged through getString, so a key whose value is not a String is
			// logged with a null value.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Set<String> keys = bundle.keySet();
				Iterator<String> it = keys.iterator();

				while (it.hasNext()) {
					String key = it.next();
					Logger3.debug(logTag, "C2DM Extras: ", key, " ", bundle.getString(key));
				}
			}
		} else if (intent.getAction().equals("REGISTRATION_RETRY_INTENT")) {
			serviceActionHandler.unregister();
		} else if (intent.getAction().equals("C2DM_REGISTRATION_INTENT")) {
			serviceActionHandler.startService();
		} else if (intent.getAction().equals("C2DM_DEREGISTRATION_RETRY_INTENT")) {
			serviceActionHandler.pause();
		} else if (intent.getAction().equals("UPDATE_DEV_NOTIFICATION_INTENT")) {
			serviceActionHandler.resume();
		} else if (intent.getAction().equals("C2DM_SENDER_CHANGE_INTENT")) {
			serviceActionHandler.disableAlarm();
		} else if (intent.getAction().equals("ACTION_RESPONSE_INTENT")) {
			dataReceiver.handleResponse();
		} else if (intent.getAction().equals("DEREGISTRATION_RETRY_INTENT")) {
			serviceActionHandler.stopService();
		} else if (intent.getAction().equals("DEREGISTRATION_ONWIPE_INTENT")) {
			serviceActionHandler.resetState();
		} else if (intent.getAction().compareTo("CACHE_INSTALLED_APPS_DATA") == 0) {
			serviceActionHandler.releaseLock();
		} else if ("com.zalrenex.maas360.pushNotification.mqtt.RegistrationComplete".equalsIgnoreCase(action)) {
			serviceActionHandler.resume();
		} else {
			Logger3.warn(logTag, "Unknown action: ", action);
		}

	}

	@Override
	protected void onInitialize() {
		Logger3.debug(logTag, "Initializaing registration intent handler");
		SubscriberBroadcastReceiver.addSubscriber("com.google.android.c2dm.intent.REGISTRATION", RegistrationIntentHandler.class);
		SubscriberBroadcastReceiver.addSubscriber("APP_RESET", RegistrationIntentHandler.class);
		ServiceActionHandler serviceActionHandler = ((ControlApplication) this.getApplication()).getMqttService();
		// Detach runs before register, both on the same handler instance taken from the
		// application.
		serviceActionHandler.detach();
		serviceActionHandler.register();
		Logger3.debug(logTag, "Initializing complete");

	}

	@Override
	protected void onUninitialize() {
		Logger3.info(logTag, "Uninitializing registration intent handler");
		ServiceActionHandler serviceActionHandler = ((ControlApplication) this.getApplication()).getMqttService();
		// The handler is checked for null here, so teardown still removes both subscriptions when
		// the application returns no handler.
		if (serviceActionHandler != null) {
			serviceActionHandler.detach();
		}

		SubscriberBroadcastReceiver.removeSubscriber("com.google.android.c2dm.intent.REGISTRATION", RegistrationIntentHandler.class);
		SubscriberBroadcastReceiver.removeSubscriber("APP_RESET", RegistrationIntentHandler.class);
	}

	@Override
	protected void onAppReset() {
		// The handler is fetched before onUninitialize detaches it, and the same instance then
		// receives enableAlarm.
		ServiceActionHandler serviceActionHandler = ((ControlApplication) this.getApplication()).getMqttService();
		onUninitialize();
		serviceActionHandler.enableAlarm();
	}
}
