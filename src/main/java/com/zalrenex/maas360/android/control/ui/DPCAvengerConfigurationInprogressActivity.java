/*
 * Shows a progress screen while the app configuration is pending, filling the in-progress layout's
 * text view with the pending-configuration message.
 */
package com.zalrenex.maas360.android.control.ui;

import android.os.Bundle;
import android.widget.TextView;

import unnamed.ControlBaseActivity;
import unnamed.LayoutIds;
import unnamed.StringResources;
import unnamed.ViewIds;
import unnamed.ViewIds3;

/**
 * Shows the Avenger App configuration pending progress
 */
public class DPCAvengerConfigurationInprogressActivity extends ControlBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.fragment_dpc_in_progress);

        TextView txtConfiguration = (TextView)findViewById(ViewIds3.txt_configure);
        txtConfiguration.setText(StringResources.avenger_configuration_pending_text);
    }
}
