/*
 * Shows a screen while deregistration is in progress, choosing its message from the status
 * service's status code. The code is read once, in onCreate. The retry button hands a
 * deregistration-retry intent to RegistrationIntentHandler, but only when the connectivity monitor
 * reports a connection; otherwise it shows dialog 1, which onCreateDialog builds. onResume reads
 * the "showRetryButton" preference each time the screen returns to the foreground, and can hide
 * the retry button and replace the label text.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;

import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.LayoutIds;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class DeregistrationInProgressActivity extends ControlBaseActivity implements View.OnClickListener {

    /**
     * Assigned in each of the three layout branches of onCreate. It stays null when the status
     * code matches none of them, and onResume checks for that.
     */
    Button retryButton;
    /**
     * Only the status "6" branch assigns this field, so only that branch's label can be rewritten
     * later by onResume.
     */
    TextView deregistrationLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        
        // The status is read only here, so a later change of status does not redraw the screen
        // until the activity is created again.
        String statusCode = this.application.getStatusService().getStatusCode();
        
        // All three branches inflate the same layout and wire retry and send-logs the same way;
        // they differ only in the message. Status "6" uses the deregistration message formatted
        // with the app name.
        if (DeviceUtils.isNotEmpty(statusCode) &&
                statusCode.equals("6")) {
            setContentView(LayoutIds.dergistration_in_progress_layout);
            deregistrationLabel  = (TextView)findViewById(ViewIds3.labelmaas360_deregistration);
            if(deregistrationLabel != null){
                deregistrationLabel.setText(String.format(getString(StringResources4.maas360_deregistration),
                        getString(StringResources4.app_name)));
            }
            retryButton = (Button)findViewById(ViewIds3.btn_retry_now);
            retryButton.setOnClickListener(this);
            Button sendLogs = (Button) findViewById(ViewIds3.send_logs);
            sendLogs.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    checkEmailSetup(DeregistrationInProgressActivity.this);
                }
            });
        }
        else if (DeviceUtils.isNotEmpty(statusCode) &&
                statusCode.equals("7")) {
            setContentView(LayoutIds.dergistration_in_progress_layout);
            TextView personaDeregistrationTextview  = (TextView)findViewById(ViewIds3.labelmaas360_deregistration);
            if(personaDeregistrationTextview != null){
                personaDeregistrationTextview.setText(String.format(getString(StringResources4.maas360_deregistration_removemdm_msg),
                        getString(StringResources4.app_name)));
            }
            retryButton = (Button)findViewById(ViewIds3.btn_retry_now);
            retryButton.setOnClickListener(this);
            Button sendLogs = (Button) findViewById(ViewIds3.send_logs);
            sendLogs.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    checkEmailSetup(DeregistrationInProgressActivity.this);
                }
            });
        }
        else if(DeviceUtils.isNullOrEmpty(statusCode)){
            setContentView(LayoutIds.dergistration_in_progress_layout);
            TextView adminDeletedTextView  = (TextView)findViewById(ViewIds3.labelmaas360_deregistration);
            if(adminDeletedTextView != null){
                adminDeletedTextView.setText(String.format(getString(StringResources4.maas360_deregistration_removemdm_msg),
                        getString(StringResources4.app_name)));
            }
            retryButton = (Button)findViewById(ViewIds3.btn_retry_now);
            retryButton.setOnClickListener(this);
            Button sendLogs = (Button) findViewById(ViewIds3.send_logs);
            sendLogs.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    checkEmailSetup(DeregistrationInProgressActivity.this);
                }
            });
        }
    }

    /**
     * Retry button action
     */
    @Override
    public void onClick(View v) {
        // When offline, the activity stays open and no retry is sent; showDialog(1) lands in the
        // case 1 branch of onCreateDialog.
        if (!ControlApplication.getInstance().getConnectivityMonitor().isConnected()) {
            showDialog(1);
        } else {
                /**
                 * De registration in progress
                 * retry the de registration
                 */
            final Intent intent = new Intent(this, RegistrationIntentHandler.class);
            intent.setAction("DEREGISTRATION_RETRY_INTENT");
            // The retry goes through IntentLauncher.startServiceSafely rather than a direct
            // startService call.
            IntentLauncher.startServiceSafely(DeregistrationInProgressActivity.this,
                    intent);
            // The screen closes right after handing off the retry and gets no result back about
            // whether it succeeded.
            finish();
        }
    }

    /**
     * Creates and returns a dialog instance.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Id 1 is the only one built here and matches the showDialog(1) call in onClick; every
        // other id falls through to the superclass.
        switch (id) {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(StringResources4.no_connectivity_for_enrollment);
                builder.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        String showRetryButton = this.application.getAccountService().getPreferences().getString("showRetryButton");
        boolean showButton = true;
        // Only the exact, case-sensitive value "No" hides the button. Null, empty, "no" or "Yes"
        // all keep it visible.
        if (DeviceUtils.isNotEmpty(showRetryButton) && "No".equals(showRetryButton)) {
            showButton = false;
        }
        // A null button means onCreate took no layout branch, so there is nothing to show or hide.
        if (retryButton != null) {
            if (showButton) {
                retryButton.setVisibility(View.VISIBLE);
            } else {
                retryButton.setVisibility(View.GONE);
                // The label is non-null only in the status "6" branch, so hiding the retry button
                // there also switches the text from the deregistration message to the removemdm
                // message.
                if (deregistrationLabel != null) {
                    deregistrationLabel.setText(String.format(getString(StringResources4.maas360_deregistration_removemdm_msg),
                                            getString(StringResources4.app_name)));
                }
            }
        }
    }
}
