/*
 * An intent service that switches the ZoneListener returned by the application's
 * getContainerService() on and off. By default it is gated on AgentState.SECURE_DB_READY; a second
 * constructor lets callers choose the name and the state. It subscribes itself to the refresh-data
 * broadcast on initialize and removes that subscription on uninitialize. GET_RULES_OOC_INFORMATION
 * calls setEnabled(false), the refresh-data action calls setEnabled(true), and any other action
 * does nothing.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.Logger3;
import unnamed.SubscriberBroadcastReceiver;
import unnamed.ZoneListener;

public class RulesIntentHandler extends AgentIntentService {

	private static final String logTag = RulesIntentHandler.class.getSimpleName();
	public RulesIntentHandler() {
		super("Rules Service", AgentState.SECURE_DB_READY);
	}

	public RulesIntentHandler(String name, AgentState agentQuality) {
		super(name, agentQuality);

	}

	@Override
	protected void onInitialize() {
		SubscriberBroadcastReceiver.addSubscriber("com.zalrenex.maas360.REFRESH_DATA_INTENT", RulesIntentHandler.class);
	}

	@Override
	protected void onUninitialize() {
		SubscriberBroadcastReceiver.removeSubscriber("com.zalrenex.maas360.REFRESH_DATA_INTENT", RulesIntentHandler.class);
	}

	@Override
	protected void onAppReset() {

	}

	@Override
	protected void handleIntent(Intent intent) {
		final String action = intent.getAction();

		Logger3.info(logTag, "Received Action : ", action);
		// The listener is reached through the static ControlApplication.getInstance() rather than
		// by casting getApplication().
		ZoneListener zoneListener = ControlApplication.getInstance().getContainerService();
		// The constants are on the left of each equals, so a null action matches neither branch
		// and is ignored.
		if ("GET_RULES_OOC_INFORMATION".equals(action)) {
			zoneListener.setEnabled(false);
		} else if ("com.zalrenex.maas360.REFRESH_DATA_INTENT".equals(action)){
			zoneListener.setEnabled(true);
		}
	}

}
