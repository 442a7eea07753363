/*
 * One step of kiosk setup: every resume checks whether the kiosk accessibility service is enabled
 * and, if it is, moves on to KioskUpdateAsDefaultLauncher and finishes. Otherwise it fills the
 * inherited DialogActivity prompt with a screenshot and steps, and Continue opens the system
 * Accessibility settings, so coming back triggers the check again.
 */
package com.zalrenex.maas360.android.control.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.DrawableResources2;
import unnamed.KioskHelper;
import unnamed.Logger3;
import unnamed.StringResources4;

public class KioskEnableAccessibilityService extends DialogActivity {

    private static final String logTag = KioskEnableAccessibilityService.class
            .getSimpleName();
    private ControlApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = ControlApplication.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume rather than onCreate so the result reflects changes made in Settings
        // while away.
        if (KioskHelper.isAccessibilityServiceEnabled(application,
                KioskHelper.kioskAccessibilityService)) {
            Logger3.info(logTag,
                    "Kiosk application Accessibility service is enabled");
            Intent intent = new Intent(KioskEnableAccessibilityService.this,
                    KioskUpdateAsDefaultLauncher.class);
            // REORDER_TO_FRONT brings an existing launcher-setup activity forward instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else {
            showKioskDialog(StringResources4.enable_accessibility_service);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    protected void showKioskDialog(int msgId) {
        // The base call sets up the dialog first; this override then shows the image, back button
        // and final-step text on its views.
        super.showKioskDialog(msgId);
        Resources resource = getResources();
        imageView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        messageView.setText(StringResources4.enable_accessibility_service_steps);
        messageAtEndView.setVisibility(View.VISIBLE);
        messageAtEndView
                .setText(StringResources4.enable_accessibility_service_steps_final_step);
        // setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable, which is why the method carries both annotations.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackgroundDrawable(resource
                    .getDrawable(DrawableResources2.kiosk_accessibility_service));
        } else {
            imageView.setBackground(resource
                    .getDrawable(DrawableResources2.kiosk_accessibility_service));
        }
    }

    @Override
    protected void onBackButtonClicked() {
        finish();
    }

    @Override
    protected void onContinueButtonClicked() {
        Logger3.info(logTag, "Starting Settings activity to enable Accessibility service");
        // The activity is not finished here, so returning from Settings resumes it and rechecks
        // the service.
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

}
