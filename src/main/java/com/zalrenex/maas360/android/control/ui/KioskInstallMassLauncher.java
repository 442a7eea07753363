/*
 * Gets the kiosk app onto the device each time the activity resumes. If it is already installed
 * and no upgrade is flagged, setup finishes at once. Otherwise it takes one of three paths: it
 * installs silently on a background thread when an install-package-intent property is set, it
 * opens the system package installer on the saved APK when unknown sources are allowed, or it
 * shows an instructions dialog that leads to security settings. The silent path reports back
 * through the Handler (message 1 for success, 0 for failure) and the installer path through
 * onActivityResult with request code 1. Both end in completeInstall, and a non-null progressDialog
 * stops a second install from starting on a later resume.
 */
package com.zalrenex.maas360.android.control.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;

import unnamed.DrawableResources2;
import unnamed.StringResources4;
import unnamed.FilePermissions;
import unnamed.DeviceUtils;
import unnamed.KioskHelper;
import unnamed.KioskHomeManager;
import unnamed.Logger3;

/**
 * Installs the latest kiosk application.
 * A) If an install package intent is available, the kiosk application is installed silently
 *  while a progress dialog is shown.
 * B) Otherwise:
 *  a. if unknown source installation is enabled, the user is prompted with the native UI for kiosk application installation.
 *  b. if unknown source installation is not enabled, the user is first asked to enable unknown source installation.
 * Once the kiosk application is installed, kiosk mode settings are evaluated or the user is asked to enable
 * the accessibility service.
 */
public class KioskInstallMassLauncher extends DialogActivity {
    ControlApplication controlApp;
    private ProgressDialog progressDialog;
    /**
     * Kiosk version code read just before the installer opens, so onActivityResult can tell an
     * upgrade from a cancelled or unchanged install, for example 5 before and 6 after.
     */
    private int previousVersionCode;
    private boolean installIntentPresent =false;
    static String TAG = KioskInstallMassLauncher.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controlApp = ControlApplication.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The upgrade flag keeps the install flow running even while an older kiosk version is
        // installed; only a success in the Handler or a version increase in onActivityResult
        // clears it.
        boolean isUpgradedKioskAvailable = DeviceUtils.getBooleanPreference("kiosk.upgradedKioskAppAvailable");
        if ((KioskHelper.isKioskInstalled(controlApp)) && (!isUpgradedKioskAvailable)) {
            Logger3.info(TAG,"Latest Kiosk application installed");
            completeInstall();
        } else {
            // Recomputed on every resume, so a property set between resumes changes which path is
            // taken.
            installIntentPresent = !TextUtils.isEmpty(controlApp.getStringProperty("INSTALL_PACKAGE_INTENT"));
            if (installIntentPresent) {
                // onResume runs again after pauses and when the installer screen returns, and a
                // non-null dialog means an install has already started, so it is not started
                // twice.
                if(progressDialog == null) {
                    showProgressDialog();
                    startSilentInstall();
                }
            }else if(KioskHelper.isUnknownSourcesEnabled(controlApp)) {
                Logger3.debug(TAG,"Install unknown sources enabled on the devices");
                //Trigger UI flow to allow installation of application
                if(progressDialog == null) {
                    showProgressDialog();
                    promptInstall();
                }
            } else{
                //Case 2 : Prompt user to enable unknown installation sources
                showKioskDialog(StringResources4.install_maas360);
            }
        }
    }

    /**
     * After the base class builds the dialog, this shows the image, the trailing message and the
     * back button, and fills in the step texts and the unknown-sources picture; resId only reaches
     * the base class. The setBackground call runs only on API 16 and above, and older releases use
     * setBackgroundDrawable.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void showKioskDialog(int resId) {
        super.showKioskDialog(resId);

        final Resources resources = getResources();
        imageView.setVisibility(View.VISIBLE);
        messageAtEndView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        messageView.setText(StringResources4.install_maas360_steps);
        messageAtEndView.setText(StringResources4.install_maas360_end_steps);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackgroundDrawable(resources
                    .getDrawable(DrawableResources2.kiosk_unknown_sources));
        } else {
            imageView.setBackground(resources
                    .getDrawable(DrawableResources2.kiosk_unknown_sources));

        }

    }

    /**
     * Not cancelable, so the back key cannot hide it while an install runs; assigning the field is
     * what onResume reads as an install in progress.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(KioskInstallMassLauncher.this.getString(StringResources4.installing) + "...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Enrolled devices clear the admin-disabled kiosk preference and hand control to the container
     * policy, and other devices go to the accessibility-service screen. Either way the activity
     * finishes, and any progress dialog is dismissed first.
     */
    public void completeInstall(){
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (controlApp.isEnrolled()) {
            Logger3.info(TAG,"Device supports Samsung safe kiosk mode, evaluating kiosk mode settings");
            DeviceUtils.deletePreference("ADMIN_DSABLED_KIOSK");

            controlApp.getContainerPolicy().onKioskActivated();
        } else {
            startActivity(new Intent(this, KioskEnableAccessibilityService.class));
        }
        finish();
    }

    /**
     * The version code is captured before the installer starts. The permissions on the saved APK
     * are changed before its file URI is handed to the system installer, which reads the file
     * outside this app. Request code 1 is what onActivityResult matches.
     */
    public void promptInstall() {
        /* Start native Kiosk application installation UI screen */
        Logger3.info(TAG,"Prompting user to install");
        previousVersionCode = KioskHelper.getKioskVersionCode(controlApp);
        File file = new File(KioskHelper.getSavedKioskApkPath());
        Uri packageUri = Uri.fromFile(file);
        FilePermissions.setFilePermissions("705", file.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(packageUri, "application/vnd.android.package-archive");
        startActivityForResult(intent, 1);
    }

    //Start silent kiosk installation
    private void startSilentInstall() {
        Logger3.info(TAG, "Device supports silent installing of kiosk app");
        // installKioskApk blocks, so it runs off the main thread and reports only a boolean, which
        // it posts as message 1 or 0 to the Handler.
        Thread installThread = new Thread() {
            @Override
            public void run() {
                boolean installStatus = controlApp.getContainerPolicy().installKioskApk();
                if(installStatus) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);

                }
            }
        };
        installThread.start();
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread, where
     * the toasts, the dialog dismissal and finish must run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0: // silent install failed
                    Logger3.warn(TAG,"Kiosk app installation failed");
                    // A failed install with the kiosk still present is treated as a failed
                    // upgrade: the old version is kept and setup goes on. If no kiosk is present
                    // the activity just closes.
                    if (KioskHelper.isKioskInstalled(controlApp)) {
                        //Old version installed successfully, show upgrade failure message
                        Toast.makeText(controlApp, StringResources4.kiosk_upgrade_failed, Toast.LENGTH_SHORT).show();
                        completeInstall();
                    }else {
                        Toast.makeText(controlApp, StringResources4.kiosk_installation_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case 1: // silent install succeeded
                    Logger3.info(TAG,"Kiosk app installation success");
                    // The flag is cleared before completeInstall so that a later launch sees the
                    // kiosk as current; the stored CRC is kept and the downloaded APK is deleted.
                    DeviceUtils.deletePreference("kiosk.upgradedKioskAppAvailable");
                    KioskHomeManager containerPolicy = controlApp.getContainerPolicy();
                    containerPolicy.saveKioskApkCrc();
                    containerPolicy.deleteKioskApk();
                    completeInstall();
                    break;
                default:
                    Logger3.info(TAG,"Handler received default value");
            }
        }
    };

    @Override
    protected void onBackButtonClicked() {
        finish();
    }

    /**
     * The activity stays open, so returning from settings triggers onResume, which checks unknown
     * sources again and moves on to the installer prompt.
     */
    @Override
    protected void onContinueButtonClicked() {
        Logger3.debug(TAG,"Starting Settings activity to enable install unknown sources");
        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window does not outlive an activity destroyed mid-install.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger3.info(TAG, "onActivityResult Received result "
                + " requestCode : " + requestCode
                + " resultCode : " + resultCode);
        // The installer's result code is ignored, and the outcome is judged by installed state and
        // version. completeInstall runs first; finish does not stop this method, so the upgrade
        // cleanup still runs. If the version is unchanged, for example 5 and 5, the upgrade flag
        // stays set and the next launch prompts again.
        switch (requestCode) {
            case 1:
                int currentVersionCode = KioskHelper.getKioskVersionCode(controlApp);
                boolean kioskInstalled = KioskHelper.isKioskInstalled(controlApp);
                if(kioskInstalled) {
                    completeInstall();
                    if(currentVersionCode > previousVersionCode) {
                        DeviceUtils.deletePreference("kiosk.upgradedKioskAppAvailable");
                        KioskHomeManager containerPolicy = controlApp.getContainerPolicy();
                        containerPolicy.saveKioskApkCrc();
                        containerPolicy.deleteKioskApk();
                    }
                } else {
                    //Installation canceled
                    finish();
                }
                break;
            default:
                // Unknown request codes just close the activity.
                finish();
        }
    }
}
