/*
 * An intent service, gated on AgentState.ACTIVE, that maps three persona policy actions to calls.
 * A forced download passes the "policy.marker" extra to refreshPolicy on the telemetry object. A
 * download-complete intent goes to onPolicyDownloadComplete. The device-not-compliant action asks
 * PersonaLocationTimeGate to refresh its time compliance. The lifecycle hooks are empty and any
 * other action is ignored.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.Logger3;
import unnamed.PersonaLocationTimeGate;

public class PersonaPolicyIntentHandler extends AgentIntentService {
	
	public PersonaPolicyIntentHandler() {
		super("PersonaPolicy Intent Handler", AgentState.ACTIVE);
	}
	
	
	private static String logTag = DeviceUtils.getSimpleClassName(PersonaPolicyIntentHandler.class);

	@Override
	protected void onInitialize() {
	}

	@Override
	protected void onUninitialize() {
	}

	@Override
	protected void onAppReset() {
		
	}

	@Override
	protected void handleIntent(Intent intent) {
		Logger3.info(logTag, "Received intent:", intent.getAction());
		String actionName = intent.getAction();
		// The constant is on the left of each equals, so a null action falls through every branch
		// without throwing.
		if ("FORCE_PERSONA_POLICY_DOWNLOAD".equals(actionName)) {
			((ControlApplication) this.getApplication()).getTelemetry().refreshPolicy(intent.getStringExtra("policy.marker"));
		} else if ("PERSONA_POLICY_DOWNLOAD_COMPLETE".equals(actionName)) {
			((ControlApplication) this.getApplication()).getTelemetry().onPolicyDownloadComplete(intent);
		} else if ("DEVICE_NOT_COMPLIANCE_INTENT".equals(actionName)) {
			PersonaLocationTimeGate.getInstance().refreshTimeCompliance();
		}
	}
}
