/*
 * Signs out the shared user and offers to remove the recommended apps that are still installed.
 * onCreate may close the screen during a Samsung migration, lists the installed recommended apps
 * through SignOutAppsAdapter, and wires the confirm button to start sign-out and, unless the
 * device-admin case applies, open one uninstall prompt per installed recommended app. A
 * SignOutUIHandler registered in onResume receives later messages: type 1 refreshes the list and
 * any other type closes the screen.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCatalogRouter;
import unnamed.AppInfo;
import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.AppControlType;
import unnamed.EnrollmentHelper;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.ManagedAppEntry;
import unnamed.SamsungMigration;
import unnamed.SignOutAppsAdapter;
import unnamed.StringResources4;
import unnamed.ViewIds3;

/**
 * Activity to sign out the user and clear container data.
 *
 */
public class SignOutActivity extends ControlBaseActivity {

    /**
     * Tag used for logging
     */
    static final String TAG = SignOutActivity.class.getSimpleName();

    /**
     * Adapter used to display apps that need to be removed.
     */
    private SignOutAppsAdapter appListAdapter;

    /**
     * View that displays the message to remove the apps
     */
    private TextView removeAppMessage;

    /**
     * Returns entries for the recommended apps that are installed.
     */
    public List<ManagedAppEntry> getInstalledRecommendedApps() {
        // Builds a new list on each call, keeping only recommended apps whose package is
        // installed; the result is empty when none are.
        List<ManagedAppEntry> applist = new ArrayList<ManagedAppEntry>();

        for (AppInfo appInfo1 : AppCatalogRouter.getInstance().getRecommendedApps()) {

            if (DeviceUtils.isAppInstalled(appInfo1.getPackageName2())) {

                ManagedAppEntry appEntry = new ManagedAppEntry(appInfo1);
                applist.add(appEntry);
            }
        }
        return applist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.signout_activity_layout);
        getActionBar().setDisplayHomeAsUpEnabled(false);

        Button confirmButton = (Button) findViewById(ViewIds3.btn_confirm_signout);

        Button cancelButton = (Button) findViewById(ViewIds3.btn_cancel);

        if (AppControlType.isSamsungPackage(ControlApplication.getInstance().getPackageName())) {

            int status = SamsungMigration.getMigrationStatus();
            // Any migration status other than 7 and -1111111111 closes the screen with a notice;
            // the setup below still runs because finish only schedules the close.
            if (status != 7
                    && status != -1111111111) {
                Toast.makeText(this, StringResources4.sm_upgrade_in_progress_signout_message,
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignOutActivity.this.finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The progress message appears before the sign-out call and before any uninstall
                // prompt is started.
                showProgressDialog(getString(StringResources4.please_wait), false, null);

                //Perform Logout
                ControlApplication.getInstance().getProfileRepository().signOutSharedUser();

                // On an MDM device with an active device admin, the uninstall prompt is skipped.
                ControlApplication application = ControlApplication.getInstance();
                // The class is looked up in the clock's value map under the key named by the
                // UNINSTALL_PACKAGE_INTENT property; a missing entry gives null, and the uninstall
                // prompts are then shown.
                Class managerClass = (Class) application.getClock().getValues().get(application.getStringProperty("UNINSTALL_PACKAGE_INTENT"));
                if (managerClass != null && EnrollmentHelper.isMdmMode() && DeviceUtils.isDeviceAdminActive()) {
                    Logger3.info(TAG, "Do not prompt to remove app, as device admin available on MDM device with manager " + managerClass.getName());
                } else {

                    //Check if recommended Apps are installed and delete them
                    for (AppInfo appInfo : AppCatalogRouter.getInstance().getRecommendedApps()) {
                        // Each installed recommended app gets its own ACTION_DELETE prompt,
                        // started with FLAG_ACTIVITY_NEW_TASK.
                        if (DeviceUtils.isAppInstalled(appInfo.getPackageName2())) {
                            String pkgName = appInfo.getPackageName2();
                            Uri packageUri = Uri.fromParts("package", pkgName, null);
                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(uninstallIntent);
                        }
                    }
                }
            }
        });

        ListView list = (ListView) findViewById(ViewIds3.removeapplist);
        removeAppMessage = (TextView) findViewById(ViewIds3.remove_app_message);

        ControlApplication application = ControlApplication.getInstance();


        // The adapter is created even when the list stays hidden, because onResume and
        // updateRemoveAppMessage call refreshApps on it.
        appListAdapter = new SignOutAppsAdapter(SignOutActivity.this,application);

        // With no installed recommended app both the list and its message are hidden.
        if (getInstalledRecommendedApps().isEmpty()) {
            list.setVisibility(View.GONE);
            removeAppMessage.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            removeAppMessage.setVisibility(View.VISIBLE);
            list.setAdapter(appListAdapter);
        }
    }

    /**
     *  Method called from the UI handler; hides the remove app message when the adapter refresh reports so.
     */
    final void updateRemoveAppMessage() {
        // refreshApps reports through its return value whether the message should be hidden; false
        // leaves it as it is.
        if(appListAdapter.refreshApps()) {
            removeAppMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(appListAdapter.refreshApps()) {
            removeAppMessage.setVisibility(View.GONE);
        }
        // A new handler is made on each resume and registered with the application so later
        // messages reach this screen.
        uiHandler = new SignOutUIHandler(this);
        ((ControlApplication) getApplication()).setUiHandler(uiHandler);
    }

    /**
     * Handler for UI messages of the sign out screen.
     *
     */
    public static class SignOutUIHandler extends UIHandler {

        /**
         * Instance of the container activity
         */
        final SignOutActivity activity;

        /**
         * Constructor
         *
         * @param activity container activity
         */
        public SignOutUIHandler(SignOutActivity activity) {
            super(SignOutUIHandler.class.getName());
            this.activity = activity;
        }

        @Override
        public void processMessage(Message msg) {
            // Type 1 refreshes the app list; every other type dismisses any showing alert and
            // closes the screen.
            switch (msg.what) {
                case 1:
                    activity.updateRemoveAppMessage();
                    break;
                default:
                    if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
                        activity.alertDialog.dismiss();
                    }
                    activity.finish();
                    break;
            }
        }
    }

}
