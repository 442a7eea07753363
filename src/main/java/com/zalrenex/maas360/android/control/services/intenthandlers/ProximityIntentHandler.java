/*
 * An intent service that drives the LocationTracker returned by the application's
 * getLicenseService(). onInitialize turns tracking off and onUninitialize stops the tracker.
 * START_PROXIMITY_ALERT first reloads location parameters through ManifestProcessor and resolves
 * location names in PersonaLocationTimeGate, then turns tracking on. Each other recognised action
 * maps to a single tracker call. Any exception while handling an intent is caught and logged, so a
 * failing action does not escape to the service.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.LocationTracker;
import unnamed.Logger3;
import unnamed.PersonaLocationTimeGate;
import unnamed.ManifestProcessor;

public class ProximityIntentHandler extends AgentIntentService {
	
	private static final String logTag = DeviceUtils.getSimpleClassName(ProximityIntentHandler.class);
	public ProximityIntentHandler() {
		super("Proximity Service", AgentState.ACTIVE);
		
		Logger3.debug(logTag, "Proximity intent handler");
		
		
		
	}

	@Override
	protected void onInitialize() {
		((ControlApplication) this.getApplication()).getLicenseService().setTracking(false);
	}

	@Override
	protected void onUninitialize() {
		((ControlApplication) this.getApplication()).getLicenseService().stop();
	}

	@Override
	protected void onAppReset() {
		
	}

	@Override
	protected void handleIntent(Intent intent) {
		Logger3.info(logTag, "Received Intent ", intent.getAction());
		try {
			LocationTracker locationTracker = ((ControlApplication) this.getApplication()).getLicenseService();
			final String action = intent.getAction();
			// The first four checks call equals on getAction() directly, so a null action throws
			// NullPointerException here, which the outer catch logs. The later checks call
			// equalsIgnoreCase on the constant, so letter case in those actions does not matter.
			if (intent.getAction().equals("START_PROXIMITY_ALERT")) {
				// The database refresh has its own catch, so if it fails the error is logged and
				// tracking is still switched on below.
				try {
					Logger3.debug(logTag, "Updating the Proximity info in DB from files");
					new ManifestProcessor().loadLocationParams();
					PersonaLocationTimeGate.getInstance().resolveLocationNames();
				} catch (Exception e) {
					Logger3.error(logTag, e, "Error updating proximity info in DB.");
				}
				locationTracker.setTracking(true);
			} else if (intent.getAction().equals("FETCH_DEVICE_VIEW_LOCATION")) {
				locationTracker.fetchDeviceViewLocation();
			} else if (intent.getAction().equals("FETCH_GEO_FENCING_LOCATION")) {
				locationTracker.notifyListeners();
			} else if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
				locationTracker.handleBroadcast(intent);
			} else if ("com.zalrenex.proximity.stopPassiveAndStartGPS".equalsIgnoreCase(action)) {
				locationTracker.removeUpdates();
			} else if ("com.zalrenex.proximity.stopGPSAndStartNetwork".equalsIgnoreCase(action)) {
				locationTracker.requestUpdates();
			} else if ("com.zalrenex.proximity.stopNetwork".equalsIgnoreCase(action)) {
				locationTracker.clearLocation();
			} else if ("geo.fencing.com.zalrenex.proximity.stopPassiveAndStartGPS".equalsIgnoreCase(action)) {
				locationTracker.checkPermissions();
			} else if (".geo.fencing.com.zalrenex.proximity.stopGPSAndStartNetwork".equalsIgnoreCase(action)) {
				locationTracker.flushQueue();
			} else if ("geo.fencing.com.zalrenex.proximity.stopNetwork".equalsIgnoreCase(action)) {
				locationTracker.release();
			} else if ("com.zalrenex.proximity.evaluateCurrentCountry".equalsIgnoreCase(action)) {
				locationTracker.resetTracker();
			}
		} catch (Exception e) {
			// The outer catch covers a null action, a failing tracker lookup and any exception
			// thrown by a tracker call.
			Logger3.error(logTag, e);
		}

	}

}
