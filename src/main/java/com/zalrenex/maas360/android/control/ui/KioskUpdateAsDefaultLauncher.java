/*
 * Makes sure the kiosk package is the default home app. Each resume checks this and either
 * finishes or shows a dialog with steps and a picture. Continue briefly enables and then disables
 * a placeholder home activity, clears the admin-disabled kiosk preference, fires a HOME intent in
 * a new task and finishes; Back only finishes.
 */
package com.zalrenex.maas360.android.control.ui;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.DrawableResources2;
import unnamed.StringResources4;
import unnamed.DeviceUtils;
import unnamed.KioskHelper;
import unnamed.KnownPackageIds;
import unnamed.Logger3;

/**
 * Prompts the user to select the kiosk launcher as the default launcher if it is not already.
 */
public class KioskUpdateAsDefaultLauncher extends DialogActivity {
    private ControlApplication controlApp;
    private static String TAG = KioskUpdateAsDefaultLauncher.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controlApp = ControlApplication.getInstance();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so when the kiosk is already the default the activity closes
        // without showing the dialog.
        if (KioskHelper.isDefaultHomeApp(controlApp, KnownPackageIds.kioskPackageName)) {
            Logger3.info(TAG,"Kiosk launcher is the default launcher");
            finish();

        } else {
            //Prompt user to select the launcher
            showKioskDialog(StringResources4.set_default_launcher);
        }
    }

    /**
     * Same layout as the install dialog except that the trailing message is hidden; the background
     * call is split at API 16 in the same way.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void showKioskDialog(int resId) {
        super.showKioskDialog(resId);

        final Resources resources = getResources();
        imageView.setVisibility(View.VISIBLE);
        messageAtEndView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        messageView.setText(StringResources4.set_default_launcher_steps);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackgroundDrawable(resources
                    .getDrawable(DrawableResources2.kiosk_default_launcher));
        } else {
            imageView.setBackground(resources
                        .getDrawable(DrawableResources2.kiosk_default_launcher));
        }
    }

    private void selectHomeLauncher() {
        /*
         * Briefly enables a mock home activity and resolves the home intent,
         * so that the system asks again for the default launcher.
         */
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        final PackageManager packageManager = getPackageManager();
        ComponentName componentName = new ComponentName(this, KioskMockHome.class);

        // DONT_KILL_APP keeps this app's process alive while the component's state changes. The
        // resolve call happens while the placeholder is enabled.
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        packageManager.resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Disabling it again keeps the placeholder from staying on as an extra home candidate.
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

    }

    @Override
    protected void onBackButtonClicked() {
        finish();
    }

    @Override
    protected void onContinueButtonClicked() {
        Logger3.info(TAG,"Starting a intent to select the launcher");
        // The home choice is reset before the HOME intent below, so the system resolves a launcher
        // right away rather than reusing the old default.
        selectHomeLauncher();
        // Explicitly sending intent for default launcher
        DeviceUtils.deletePreference("ADMIN_DSABLED_KIOSK");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK starts the launcher in its own task; this activity then finishes, so it is not
        // left behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
