/*
 * Registers BrandableProgressHandler as the application's quaternary handler and shows a progress
 * dialog until that handler receives message 0. Only the first creation stores the trimmed
 * corporate identifier, reloads branding and starts the download service with both extras. A
 * recreated instance only registers the handler and shows the dialog again. onDestroy clears the
 * quaternary handler only when it is still this instance's own.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.services.intenthandlers.EnrollmentBrandableIntentHandler;

import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.StringRes;

/**
 * Progress screen while the enrollment branding of a scanned corporate identifier and instance
 * URL downloads. The corporate identifier is stored as the branding one, the download starts
 * through EnrollmentBrandableIntentHandler, and the screen closes when the branding manager sends
 * message 0 to the application's quaternary handler.
 */
public class EnrollmentBrandableProgressActivity extends ControlBaseActivity {

    static final String LOG_TAG = DeviceUtils.getSimpleClassName(EnrollmentBrandableProgressActivity.class);

    /** Message 0 closes the screen. */
    public static class BrandableProgressHandler extends UIHandler {

        final EnrollmentBrandableProgressActivity activity;

        public BrandableProgressHandler(EnrollmentBrandableProgressActivity activity) {
            super(BrandableProgressHandler.class.getName());
            this.activity = activity;
        }

        @Override
        public void processMessage(Message msg) {
            // Any other message code is ignored, and the dialog stays up.
            if (msg.what == 0) {
                // The dialog is dismissed before finish so it does not outlive the activity.
                activity.dismissProgress();
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarVisible(false);
        uiHandler = new BrandableProgressHandler(this);
        application.setQuaternaryHandler(uiHandler);
        showProgressDialog(getString(StringRes.Processing), false, null);
        // A restored instance, for example after rotation, must not store the identifier or start
        // the download a second time.
        if (savedInstanceState == null) {
            String corpId = getIntent().getStringExtra("CorporateId");
            String instanceUrl = getIntent().getStringExtra("InstanceCentralUrl");
            Logger3.info(LOG_TAG, "Downloading enrollment branding for ", corpId);
            // A null or empty identifier skips the store and the reload, but the download below
            // still starts with the identifier as received.
            if (!TextUtils.isEmpty(corpId)) {
                SharedPreferences prefs = application.getSharedPreferences("corporateId", MODE_PRIVATE);
                // commit() writes before it returns, so the stored identifier is in place before
                // reloadBranding runs and before the download starts.
                prefs.edit().putString("enrollment.corpIdFromGoogleCampaign", corpId.trim()).commit();
                application.getAuthService().reloadBranding();
            }
            Intent intent = new Intent(application, EnrollmentBrandableIntentHandler.class);
            intent.setAction("branding.startEnrollmentBrandableItems");
            intent.putExtra("CorporateId", corpId);
            intent.putExtra("InstanceCentralUrl", instanceUrl);
            IntentLauncher.startServiceSafely(application, intent);
        }
    }

    @Override
    protected void onDestroy() {
        // A later screen may already have replaced the handler; clearing it only on a match leaves
        // that screen's handler in place.
        if (application.getQuaternaryHandler() == uiHandler) {
            application.setQuaternaryHandler(null);
        }
        super.onDestroy();
    }

    @Override
    protected boolean canUseClipboard() {
        return false;
    }
}
