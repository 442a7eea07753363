/*
 * Shows a screen with a formatted notice and a button that starts the uninstall of this app.
 * onCreate hides the account section before super.onCreate, inflates the not-supported layout into
 * the root view and hides the action bar. onResume fills the description and wires the button each
 * time the screen returns.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import unnamed.BaseAppActivity;
import unnamed.LayoutIds;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class ArchitectureNotSupportedActivity extends BaseAppActivity {
    private String message;

    TextView descriptionView;

    Button uninstallButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        hideMyAccountSection();
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.architecture_not_supported);
        ViewGroup root_layout = (ViewGroup) findViewById(ViewIds3.root_layout_id);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Passing true attaches the inflated layout directly to root_layout, so its button and
        // text are found by findViewById next.
        LayoutInflater.from(this).inflate(LayoutIds.device_not_supported_layout, root_layout,
                true);
        getActionBar().hide();
        uninstallButton = (Button) findViewById(ViewIds3.btn_uninstall);
        descriptionView = (TextView) findViewById(ViewIds3.not_supported_text_desc);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume: the app label is substituted into the message template, and the
        // result is rendered as HTML.
        message = String
                .format(getString(StringResources4.uninstall_unsupported_arch),
                        getString(StringResources4.appname_label_for_upload));
        descriptionView.setText(Html.fromHtml(message));
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DELETE with a package URI for this app opens the system uninstall prompt,
                // while this activity stays in place.
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",
                        getPackageName(), null));
                startActivity(intent);

            }
        });
    }
}
