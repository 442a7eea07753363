/*
 * An intent service that forwards policy actions to the PolicyUiController returned by the
 * application's getDeviceRegistry(), one controller call per action string, and logs an error for
 * any other action. onInitialize calls the controller's initialize and subscribes this class to
 * "APP_RESET". onUninitialize calls initialize again when a controller is present, then removes
 * the subscription. onAppReset simply runs onUninitialize.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.Logger3;
import unnamed.PolicyUiController;
import unnamed.SubscriberBroadcastReceiver;

public class PolicyIntentHandler extends AgentIntentService {
	
	private static final String logTag = DeviceUtils.getSimpleClassName(PolicyIntentHandler.class);
	public PolicyIntentHandler() {
		super("Policy Service", AgentState.ACTIVE);
	}

	@Override
	protected void onInitialize() {
		Logger3.debug(logTag, "Initializing policy service intent handler");
		((ControlApplication) this.getApplication()).getDeviceRegistry().initialize();
		SubscriberBroadcastReceiver.addSubscriber("APP_RESET", PolicyIntentHandler.class);
	}

	@Override
	protected void onUninitialize() {
		Logger3.info(logTag, "Uninitializing policy intent handler");
		PolicyUiController policyUiController = ((ControlApplication) this.getApplication()).getDeviceRegistry();
		// The null check lets uninitialization still reach the subscription removal below when the
		// application has no controller.
		if (policyUiController != null) {
			policyUiController.initialize();
		}
		SubscriberBroadcastReceiver.removeSubscriber("APP_RESET", PolicyIntentHandler.class);
	}
	
	@Override
	protected void onAppReset() {
		// A reset takes the same path as uninitialization: it calls the controller's initialize
		// and removes the APP_RESET subscription. Nothing here adds the subscription back.
		this.onUninitialize();
	}

	@Override
	protected void handleIntent(Intent intent) {
		Logger3.info(logTag, "Received intent  ", intent.getAction());
		// The controller is fetched from the application on every intent rather than kept in a
		// field.
		PolicyUiController policyUiController = ((ControlApplication) this.getApplication()).getDeviceRegistry();
		String action = intent.getAction();
		// Every comparison puts the constant first, so a null action reaches the final else and is
		// logged as unknown instead of throwing.
		if ("EVALUATE_TOUCHDOWN_CONFIG_STATUS_INTENT".equals(action)) {
			policyUiController.handleIntent(intent);
		} else if ("EVALUATE_SECURE_EMAIL_CONFIG_STATUS_INTENT".equals(action)) {
			policyUiController.launchIntent(intent);
		} else if ("GET_APP_RATINGS_BY_WEBSERVICE".equals(action)) {
			policyUiController.forwardIntent(intent);
		} else if ("START_APP_RATING_TIMERS".equals(action)) {
			policyUiController.retryRequest();
		} else if ("CANCEL_APP_RATINGS_TIMERS".equals(action)) {
			policyUiController.validateInput();
		} else if ("APP_RATINGS_SHORT_TIMER".equals(action)) {
			policyUiController.pauseTimer();
		} else if ("APP_RATINGS_LONG_TIMER".equals(action)) {
			policyUiController.resumeTimer();
		} else if ("ALL_APPS_RATING_QUERY".equals(action)) {
			policyUiController.resetAll();
		} else if ("ASSIGN_POLICY_TO_DEVICE".equals(action)) {
			policyUiController.stopMonitoring();
		} else if ("com.zalrenex.maas360.android.policy.email.upn.retry".equals(action)) {
			policyUiController.lockDevice();
		} else if ("com.zalrenex.maas360.android.policy.email.upn.fetch".equals(action)) {
			policyUiController.refreshPolicies();
		} else if ("com.zalrenex.maas360.policy.talratia.IGNORE_MALWARE_NOTIFICATION_ACTION".equals(action)) {
			// This is the only branch that reads an extra. The package name is passed through as
			// it is, or as null when the extra is absent.
			policyUiController.showMessage(intent.getStringExtra("com.zalrenex.maas360.policy.talratia.IGNORE_MALWARE_NOTIFICATION_PACKAGE_NAME"));
		} else if ("com.zalrenex.maas360.android.control.replaceUPNPlaceHolder".equals(action)) {
			policyUiController.replaceUpnPlaceholder();
		} else {
			Logger3.error(logTag, "Unknown action received ", action);
		}

	}
}
