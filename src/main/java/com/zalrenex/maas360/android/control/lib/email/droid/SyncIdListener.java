/*
 * On the SYNC_ID broadcast, clears the current operation of the MotorolaEdmManager singleton and
 * asks it to process the next one. It then reads activeSyncID from the intent's bundle extra and
 * reports it to ActionIntentHandler as a COMMAND_COMPLETE_INTENT for the ACTIVE_SYNC_ID command.
 * The manager moves on before the intent is built, whatever the sync id holds.
 */
package com.zalrenex.maas360.android.control.lib.email.droid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

import unnamed.ControlAction;
import unnamed.IntentLauncher;
import unnamed.MotorolaEdmManager;

/**
 * Broadcast receiver for listening to the active sync id.
 */
public class SyncIdListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("android.active.intent.action.SYNC_ID".equals(intent.getAction())) {
            MotorolaEdmManager edm = MotorolaEdmManager.getInstance();
            edm.currentOperation = null;
            edm.processNextOperation();
            Bundle extras = intent.getBundleExtra("bundle");
            String syncId = extras.getString("activeSyncID");

            Intent actionIntent = new Intent(context, ActionIntentHandler.class);
            actionIntent.setAction("COMMAND_COMPLETE_INTENT");
            actionIntent.putExtra("Command",
                    ControlAction.ACTIVE_SYNC_ID.toString());
            actionIntent.putExtra("activeSyncId", syncId);

            IntentLauncher.startServiceSafely(context, actionIntent);

        }
    }

}
