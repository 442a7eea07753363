/*
 * Shows the log report dialog over a blank layout and clears the pending-logs preference flag. The
 * screen then stays open until a completion broadcast through BroadcastHelper triggers its
 * receiver.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.BroadcastHelper;
import unnamed.ControlBaseActivity;
import unnamed.LayoutIds;
import unnamed.LogReportDialog;

public class SendLogsActivity extends ControlBaseActivity {

    private BroadcastReceiver logsReceiver = new SendLogsActivity$1(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.blank_activity);
        LogReportDialog dialog = new LogReportDialog();
        dialog.show(getFragmentManager(), "LOG_DETAIL_DIALOG");
        // The pending flag is removed as soon as the screen opens, before any logs are sent.
        ControlApplication.getInstance().getAccountService().getPreferenceStore()
                .removeKey("logs.sendLogsPending");
        BroadcastHelper.getInstance(getApplicationContext()).registerReceiver(
                logsReceiver,
                new IntentFilter("logs.sendLogsComplete"));
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the same helper and receiver used in onCreate, so no completion
        // broadcast reaches a destroyed activity.
        BroadcastHelper.getInstance(getApplicationContext()).unregisterReceiver(logsReceiver);
    }

}
