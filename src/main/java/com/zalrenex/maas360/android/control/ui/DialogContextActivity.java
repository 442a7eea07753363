/*
 * Shows a modal alert dialog built from the launching intent's extras each time the activity
 * resumes, and usually finishes the activity once the user responds. With no extras, a fixed
 * warning with one OK button is shown. Otherwise the integer extra
 * "EXTRA_POLICY_ENFORCEMENT_NOTIFICATION_TYPE" picks the form. Type 0 builds a dialog of up to
 * three buttons whose clicks may apply a policy filter, open a browser or market page, or start a
 * callback component as a service. Type 1 shows an OK dialog that opens the system uninstall
 * screen for a package. The current dialog is kept in one field so that resume and destroy can
 * dismiss it before it is replaced or left on screen.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.lib.utils.AlertDialogButtonSpecification;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.StringResources4;

public class DialogContextActivity extends ControlBaseActivity {
    /**
     * The one dialog this activity owns; each resume dismisses it and replaces it with a newly
     * built one.
     */
    private Dialog dialog;
    /**
     * Read from the extras on every resume and used by all three button handlers; when it is null
     * a click only closes the dialog.
     */
    ComponentName callbackComponent;
    String actionName;
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayout(LayoutIds.dialog_context_activity_layout);
        // The dialog is drawn on top of this content view rather than being part of it.
        setContentView(LayoutIds.splash_activity_layout);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run more than once, for example after returning from the uninstall screen,
        // so the old dialog is closed first to keep two from stacking.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("Warning");
            // The format string receives the application name as both arguments.
            dialogBuilder.setMessage(String.format(getApplicationContext().getString(StringResources4.manage_space_message),
                            getApplicationContext().getString(StringResources4.app_name),
                            getApplicationContext().getString(StringResources4.app_name)));
            dialogBuilder.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            // Back and outside taps are ignored, so the OK handler is the only way this dialog and
            // the activity close.
            dialogBuilder.setCancelable(false);
            dialog = dialogBuilder.create();
            dialog.show();
        } else {
            // Component (and optional action) to start when a button is clicked.
            callbackComponent = (ComponentName) bundle.getParcelable("callbackcomponent");
            actionName = bundle.getString("action");
            // A missing extra defaults to 0, so callers that omit the type get the button dialog;
            // a value other than 0 or 1 builds no dialog and does not call finish.
            int policyNotificationType = bundle.getInt(
                    "EXTRA_POLICY_ENFORCEMENT_NOTIFICATION_TYPE", 0);
            if (policyNotificationType == 0) {
                /*
                 * Dialog with up to three buttons described by the "button1".."button3" extras.
                 */
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                String message = bundle.getString("message");
                if (message != null) {
                    dialogBuilder.setMessage(message);
                }
                final String title = bundle.getString("title");
                if (title != null) {
                    dialogBuilder.setTitle(title);
                }
                final boolean openBrowser = bundle.getBoolean("browser", false);
                final String url = bundle.getString("url");
                final boolean openMarket = bundle.getBoolean("market", false);
                final String titleKey = bundle.getString("titleKey");
                final boolean marketDisabled = bundle.getBoolean("Market disabled", false);

                final String browserUrlType = bundle.getString("browserUrlType");

                // Keys are read in sequence from "button1" and the loop stops at the first missing
                // one, so "button1" and "button3" without "button2" give a single button. A fourth
                // spec would be read but matches no switch case, so it adds nothing.
                for (int i = 1; bundle.getParcelable("button" + i) != null; i++) {
                    final AlertDialogButtonSpecification buttonSpec = (AlertDialogButtonSpecification) bundle
                            .getParcelable("button" + i);

                    switch (i) {
                    case 1:
                        // The positive handler checks its flags in a fixed priority order:
                        // titleKey, browser, market, marketDisabled, then callback. Only the first
                        // match acts, so with browser true and a callback component set, only the
                        // browser opens. Every path then reaches finish.
                        dialogBuilder.setPositiveButton(buttonSpec.getLabel(),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger3.debug("DialogContextActivity", "Button clicked");
                                        if (DeviceUtils.isNotEmpty(titleKey)) {
                                            // A non-empty titleKey wins over every other flag and
                                            // is passed to the policy store's filter with true.
                                            application.getPolicyStore().applyFilter(titleKey, true);
                                        } else if (openBrowser) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            // Here the url extra is a full address opened with a
                                            // view intent.
                                            intent.setData(Uri.parse(url));
                                            startActivity(intent);
                                        } else if (openMarket) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                                    .parse("market://details?id=" + url));
                                            startActivity(intent);
    
                                            // After the market page is launched, the handler
                                            // service is started with the email download action
                                            // only when browserUrlType equals "browserUrlEmail".
                                            if (DeviceUtils.isNotEmpty(browserUrlType)
                                                    && browserUrlType.equals("browserUrlEmail")) {
                                                Intent fmmAgentIntent = new Intent(
                                                        DialogContextActivity.this,
                                                        ActionIntentHandler.class);
                                                fmmAgentIntent.setAction("EMAIL_AGENT_DOWNLOAD_STARTED");
                                                IntentLauncher.startServiceSafely(
                                                        getApplicationContext(), fmmAgentIntent);
                                            } else if (DeviceUtils.isNotEmpty(browserUrlType)
                                                    && browserUrlType.equals("browserUrlEmail")) {
                                                Intent fmmAgentIntent = new Intent(
                                                        DialogContextActivity.this,
                                                        ActionIntentHandler.class);
                                                fmmAgentIntent.setAction("VPN_AGENT_DOWNLOAD_STARTED");
                                                IntentLauncher.startServiceSafely(
                                                        getApplicationContext(), fmmAgentIntent);
                                            }
                                        } else if (marketDisabled) {
                                            // This branch only dismisses the dialog; the finish
                                            // call below still runs.
                                            dialog.dismiss();
                                        } else if (callbackComponent != null) { // Start the callback component
                                            // The explicit intent names the callback component and
                                            // carries the action only when one was supplied; it is
                                            // started as a service, not an activity.
                                            Intent intent = new Intent();
                                            if(actionName != null){
                                                intent.setAction(actionName);
                                            }
                                            intent.setComponent(callbackComponent);
                                            IntentLauncher.startServiceSafely(DialogContextActivity.this, intent);                                       
                                        }
                                        finish();
                                    }
    
                                });
                        break;
                    case 2:
                        // Unlike the positive button, the neutral and negative handlers ignore the
                        // browser, market and filter extras and act only on the callback
                        // component.
                        dialogBuilder.setNeutralButton(buttonSpec.getLabel(),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger3.debug("DialogContextActivity", "Button clicked");
                                        if (callbackComponent != null) { // Start the callback component
                                            Intent intent = new Intent();
                                            if(actionName != null){
                                                intent.setAction(actionName);
                                            }
                                            intent.setComponent(callbackComponent);
                                            IntentLauncher.startServiceSafely(DialogContextActivity.this, intent);                                       
                                        }                                   
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        break;
                    case 3:
                        dialogBuilder.setNegativeButton(buttonSpec.getLabel(),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger3.debug("DialogContextActivity", "Button clicked");
                                        if (callbackComponent != null) { // Start the callback component
                                            Intent intent = new Intent();
                                            if(actionName != null){
                                                intent.setAction(actionName);
                                            }
                                            intent.setComponent(callbackComponent);
                                            IntentLauncher.startServiceSafely(DialogContextActivity.this, intent);                                       
                                        }
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        break;
                    }
                }
                 // Cancelling with back closes the dialog and finishes without starting the
                 // callback component.
                 dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                        }
                 });
    
                dialog = dialogBuilder.create();
                dialog.show();
            } else if (policyNotificationType == 1) {
                /*
                 * Dialog with a single OK button.
                 * On OK, the uninstall screen for the disallowed package is opened.
                 *
                 */
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                String message = bundle.getString("message");
                if (message != null) {
                    dialogBuilder.setMessage(message);
                }
                // The title is fixed here, unlike in the type 0 dialog, where it comes from the
                // extras.
                dialogBuilder.setTitle("Warning");
                dialogBuilder.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The package name is read from the captured bundle at click time. The
                        // activity is not finished here, so on return from the uninstall screen
                        // onResume runs again and rebuilds this same warning from the unchanged
                        // extras.
                        String disallowedPackage = bundle.getString("disallowedpackage");
                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        intent.setData(Uri.parse("package:" + disallowedPackage));
                        // The request code passed here is never checked, because onActivityResult
                        // only delegates to the superclass.
                        startActivityForResult(intent, 911);
                    }
                });
    
                dialog = dialogBuilder.create();
                dialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is done with the result of the uninstall screen; the dialog reappears through
        // onResume instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog while the activity is being destroyed keeps Android from reporting
        // a leaked window for a dialog that is still showing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
