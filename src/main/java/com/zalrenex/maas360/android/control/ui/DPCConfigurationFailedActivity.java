/*
 * Shows the error from the launching intent's "dpc.native.errorMessage" extra and saves it, so a
 * later launch without the extra still shows the last message. onClick handles its two buttons by
 * view id. Continue sends a shutdown broadcast, starts a deregistration retry in
 * RegistrationIntentHandler and closes the screen. The send-logs button opens a log report dialog.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;

import unnamed.BroadcastHelper;
import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.LayoutIds;
import unnamed.LogReportDialog;
import unnamed.ViewIds;
import unnamed.ViewIds3;

/**
 * Shows the DPC configuration failed activity
 */
public class DPCConfigurationFailedActivity extends ControlBaseActivity implements View.OnClickListener {

    private TextView errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dpc_create_google_account_failed);

        errorView = (TextView) findViewById(ViewIds3.txt_error_msg);
        String message = getErrorMessage();
        // A null or empty extra falls back to the saved message. If both are empty, the text from
        // the layout stays.
        if (!TextUtils.isEmpty(message)) {
            errorView.setText(message);
            DeviceUtils.saveStringPreference("dpc.errorMessage", message);
        } else {
            String storedMsg = DeviceUtils.getStringPreference("dpc.errorMessage");
            if (!TextUtils.isEmpty(storedMsg)) {
                errorView.setText(storedMsg);
            }
        }
    }

    /**
     * Returns null when there is no intent or the extra is missing.
     */
    private String getErrorMessage() {
        String errorMessage = null;
        Intent intent = getIntent();
        if (intent != null) {
            errorMessage = intent.getStringExtra("dpc.native.errorMessage");
        }
        return errorMessage;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == ViewIds3.btn_continue) {
            // The shutdown broadcast is sent before the deregistration retry service is started.
            final Intent intent = new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT");
            BroadcastHelper.getBroadcaster(ControlApplication.getInstance()).send(intent);

            Intent deregisterIntent = new Intent(ControlApplication.getInstance(),
                    RegistrationIntentHandler.class);
            deregisterIntent.setAction("DEREGISTRATION_RETRY_INTENT");
            IntentLauncher.startServiceSafely(ControlApplication.getInstance(), deregisterIntent);

            finish();
        } else if (id == ViewIds3.send_logs) {
            final LogReportDialog fragment = new LogReportDialog();
            // The fragment is shown under the tag "LOG_DETAIL_DIALOG" in the fragment manager.
            fragment.show(getFragmentManager(), "LOG_DETAIL_DIALOG");
        }
    }
}
