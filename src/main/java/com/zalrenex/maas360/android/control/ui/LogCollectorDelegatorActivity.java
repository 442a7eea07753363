package com.zalrenex.maas360.android.control.ui;

import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import unnamed.LaunchGuardActivity;
import unnamed.MdmDialogHelper;

/**
 * This activity listens for the completion of the log upload
 * and closes once the upload completes.
 */
public class LogCollectorDelegatorActivity extends LaunchGuardActivity {
    
    /**
     * The broadcast receiver which finishes this activity when the log upload completes
     */
    private BroadcastReceiver logsCompleteReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any action other than upload complete.
            if(null != intent) {
                String action = intent.getAction();
                if("logs.sendLogsComplete".equals(action)) {
                    //close the activity
                    finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        //register for the upload complete actions 
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(logsCompleteReceiver, new IntentFilter("logs.sendLogsComplete"));
        
        MdmDialogHelper.showLogDetailDialog(this);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        //remove the receiver 
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(logsCompleteReceiver);
    }


}
