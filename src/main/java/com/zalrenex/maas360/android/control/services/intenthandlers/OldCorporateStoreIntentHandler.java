/*
 * An intent service that sends app catalog actions to the ComponentLauncher returned by the
 * application's getHealthMonitor(), making one launcher call per action string. onInitialize looks
 * up the application and the launcher, then subscribes this class to "APP_RESET". onUninitialize
 * removes that subscription, and onAppReset sets up notification channels again through
 * AppCatalogUtils. handleIntent looks up the launcher again on every intent, so it always works
 * with the instance the application holds at that moment.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;
import android.os.IBinder;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.AppCatalogUtils;
import unnamed.AppTag;
import unnamed.ComponentLauncher;
import unnamed.Logger3;
import unnamed.SubscriberBroadcastReceiver;

/**
 * Maas360 custom intents with action. This Service is the catching ground for Maas intent specially corporate-store
 */
public class OldCorporateStoreIntentHandler extends AgentIntentService {

	private String logTag = OldCorporateStoreIntentHandler.class.getSimpleName();
	/**
	 * Holds the ComponentLauncher returned by getHealthMonitor(). It is set in onInitialize and
	 * set again at the start of each handled intent.
	 */
	private ComponentLauncher catalogHandler;
	private ControlApplication controlApplication;
	
	public OldCorporateStoreIntentHandler() {
		super("OldCorporateStore Service", AgentState.ACTIVE);
	}

	@Override
	protected void onInitialize() {
		controlApplication = (ControlApplication) getApplication();
		catalogHandler = controlApplication.getHealthMonitor();
		// onUninitialize removes this subscription using the same key and class, so the two calls
		// must be kept in step.
		SubscriberBroadcastReceiver.addSubscriber("APP_RESET", OldCorporateStoreIntentHandler.class);
	}
	
	@Override
	protected void handleIntent(Intent intent) {
		String action = intent.getAction();
		// An intent with no action is logged as an error and dropped before the launcher is
		// touched. This also keeps the equals checks below from running on a null action.
		if (action == null) {
			Logger3.error(logTag, "Received intent without any action:" + intent);
			return;
		}
		Logger3.info(logTag, "Received intent : ", action);
		// Fetching the launcher again here means that if the application replaces it after
		// onInitialize, the new instance is still used.
		controlApplication = (ControlApplication) getApplication();
		catalogHandler = controlApplication.getHealthMonitor();
		// Each branch compares the action exactly, except the reset branch. An action that matches
		// no branch is ignored without any log.
		if (action.equals("download_complete")) {
			catalogHandler.handleInstantInstall(intent);

		} else if (action.equals("android.intent.action.USER_PRESENT") || action.equals("android.intent.action.PHONE_STATE")) {
			catalogHandler.processInstallQueue();

		} else if (action.equals("installation_result")) {
			catalogHandler.uninstallApp(intent);

		} else if (action.equals("start_catalog_session")) {
			catalogHandler.startSession(intent);

		} else if (action.equals("end_catalog_session")) {
			catalogHandler.endSession(intent);

		} else if (action.equals("pause_catalog_session")) {
			catalogHandler.pauseSession(intent);

		} else if (action.contains("RESET MARKET APP DATABASE STATUS")) {
			catalogHandler.resetPendingStatus(intent);

		} else if (action.equals("ADD_MEDIA_TAG")) {
			// The add and delete tag branches read the same three string extras. A missing extra
			// comes back null from getStringExtra and is passed into AppTag as it is.
			final String appId = intent.getStringExtra("APP_ID");
			final String mediaTagName = intent.getStringExtra("MEDIA_TAG_NAME");
			final String mediaTagType = intent.getStringExtra("MEDIA_TAG_TYPE");
			catalogHandler.addAppTag(appId, new AppTag(mediaTagName, mediaTagType));

		} else if (action.equals("DELETE_MEDIA_TAG")) {
			final String appId = intent.getStringExtra("APP_ID");
			final String mediaTagName = intent.getStringExtra("MEDIA_TAG_NAME");
			final String mediaTagType = intent.getStringExtra("MEDIA_TAG_TYPE");
			catalogHandler.removeAppTag(appId, new AppTag(mediaTagName, mediaTagType));

		} else if (action.equals("instant_installation_result")) {
			catalogHandler.onInstallPromptDone(intent);

		} else if (action.equals("ACTION_MEDIA_MARK_AS_READ")) {
			catalogHandler.markNotificationsRead(intent);

		} 
	}

	/**
	 * Service binding used by other applications to access Service methods. Not used in this service.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	protected void onUninitialize(){
		SubscriberBroadcastReceiver.removeSubscriber("APP_RESET", OldCorporateStoreIntentHandler.class);
	}

	@Override
	protected void onAppReset() {
		// After an app reset, notification channels are set up again using the application
		// context.
		AppCatalogUtils.setupNotificationChannels(getApplication());
	}
}
