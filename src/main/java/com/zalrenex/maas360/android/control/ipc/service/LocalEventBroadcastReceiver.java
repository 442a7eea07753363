/*
 * Turns local broadcasts into SDK event broadcasts. MAAS360_BROADCAST_ACTION intents are mapped to
 * an event by BroadcastIntents.getEvent, while the container locked and unlocked actions both
 * become CONTAINER_SSO_LOCK_UPDATE. A POLICY_CHANGE event also sends config-update intents to the
 * docs, browser and PIM apps. The SDK intent carries the incoming extras and is limited to one
 * package when SPECIFIC_PACKAGE_EXTRA is set.
 */
package com.zalrenex.maas360.android.control.ipc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;

import unnamed.AppCommandSender;
import unnamed.BroadcastIntents;
import unnamed.Logger3;

/**
 * Class used to receive broadcast from notifier MAAS360_BROADCAST_ACTION and SSO Container events.
 * 
 */
public class LocalEventBroadcastReceiver extends BroadcastReceiver {
    private String logTag = LocalEventBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Event event = null;
            if ("MAAS360_BROADCAST_ACTION".equals(intent.getAction())) {
                event = BroadcastIntents.getEvent(intent);
            } else if ("com.zalrenex.maas360.android.control.lib.container.ACTION_CONTAINER_LOCKED".equals(intent.getAction())) {
                event = Event.CONTAINER_SSO_LOCK_UPDATE;
            } else if ("com.zalrenex.maas360.android.control.lib.container.ACTION_CONTAINER_UNLOCKED".equals(intent.getAction())) {
            	// An unlock sent while the device is being deactivated returns before any
            	// broadcast is sent.
            	if(intent.getBooleanExtra("isRemovingMDM", false)) {
            		Logger3.info(logTag, "Contianer unlock for deactivation of device. Skipping broadcast to SDK.");
            		return;
            	}
                event = Event.CONTAINER_SSO_LOCK_UPDATE;
            }

            // Any other action, or a broadcast that getEvent does not map, leaves event null, so
            // nothing is sent.
            if (event != null) {
                ControlApplication controlApplication = ControlApplication.getInstance();
                if (event == Event.POLICY_CHANGE) {
                    // Policy change received. So we need to broadcast IPC events for Docs, Browser & PIM
                    AppCommandSender.broadcastToDocsApp(context, BroadcastIntents
                            .buildAppIntent(Event.DOCS_APP_CONFIG_UPDATE));
                    AppCommandSender.broadcastToBrowserApp(context, BroadcastIntents
                            .buildAppIntent(Event.BROWSER_APP_CONFIG_UPDATE));
                    AppCommandSender.broadcastToPimApp(controlApplication, BroadcastIntents
                            .buildAppIntent(Event.PIM_APP_CONFIG_UPDATE));
                }
                
                
                Logger3.info(logTag, "Sending event broadcast for SDK : ", event.toString());
                // The received intent's extras are passed to the SDK intent.
                Intent sdkIntent = BroadcastIntents.buildSdkIntent(event, intent.getExtras());
                
                String specificPackageName = intent.getStringExtra("SPECIFIC_PACKAGE_EXTRA");
                // With no package extra, or an empty one, the broadcast is not limited to one
                // package.
                if(!TextUtils.isEmpty(specificPackageName)) {
                	sdkIntent.setPackage(specificPackageName);
                }
                controlApplication.sendBroadcast(sdkIntent);
            }
        }
    }
}
