/*
 * Turns a numeric app identifier into a package name, display name and dialog title, then on every
 * resume either finishes, jumps to that app's catalog detail screen, or offers to install it. The
 * identifier comes from the launch intent on first creation and from saved state after that, and
 * onSaveInstanceState writes back the same four keys that onCreate reads. onResume checks in
 * order: no package means log and finish; a container app whose package fails validation means a
 * toast and finish; a catalog entry means starting DelegatorActivity; otherwise it shows an
 * install dialog. The installDialog field keeps repeated resumes from stacking dialogs, and
 * onDestroy dismisses it.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import unnamed.AppCatalogRouter;
import unnamed.AppInfo;
import unnamed.ColorResources;
import unnamed.ContainerActivity;
import unnamed.ContainerContext;
import unnamed.EnrollmentHelper;
import unnamed.Logger3;
import unnamed.StringResources4;

public class InstallAppActivity extends ContainerActivity {

    private static final String loggerName = InstallAppActivity.class
            .getSimpleName();
    /**
     * Defaults to 0 when the intent has no extra; loadAppInfo has no case for 0, so appPackageId
     * stays null and onResume finishes.
     */
    private int appIdentifier;
    String appPackageId;
    String appName;
    private String dialogTitle;
    private AlertDialog installDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the values come back from the bundle instead of being looked up again;
        // the keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            appIdentifier = savedInstanceState.getInt("INSTALL_ACTIVITY_APP_IDENTIFIER");
            appPackageId = savedInstanceState.getString("APP_PACKAGE_ID");
            appName = savedInstanceState.getString("APP_NAME");
            dialogTitle = savedInstanceState.getString("DIALOG_TITLE");
        } else {
            appIdentifier = getIntent().getIntExtra("INSTALL_ACTIVITY_APP_IDENTIFIER", 0);
            loadAppInfo(appIdentifier);
        }
        // The activity's own view is only an empty dark grey layout; everything the user sees
        // comes from the toast or the AlertDialog built in onResume.
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(getResources().getColor(
                ColorResources.DARK_GREY));
        setContentView(layout);
    }

    /**
     * Identifiers 1 to 6 each pick a package getter, which is passed this application's own
     * package name, plus a matching name and "not installed" title; any other value leaves all
     * three fields unchanged.
     */
    private void loadAppInfo(int appId) {
        switch (appId) {
        case 5:
            appPackageId = MaaS360AppUtils.getSecureBrowserPackage(ControlApplication.getInstance()
                    .getPackageName());
            appName = getString(StringResources4.browser);
            dialogTitle = getString(StringResources4.browser_not_installed);
            break;
        case 1:
            appPackageId = MaaS360AppUtils.getDocsPackage(ControlApplication.getInstance()
                    .getPackageName());
            appName = getString(StringResources4.docs_app);
            dialogTitle = getString(StringResources4.docs_app_not_installed);
            break;
        case 3:
            appPackageId = MaaS360AppUtils.getSecureEditorPackage(ControlApplication.getInstance()
                    .getPackageName());
            appName = getString(StringResources4.secure_editor);
            dialogTitle = getString(StringResources4.secure_editor_not_installed);
            break;
        case 2:
            appPackageId = MaaS360AppUtils.getSecureViewerPackage(ControlApplication.getInstance()
                    .getPackageName());
            appName = getString(StringResources4.secure_viewer);
            dialogTitle = getString(StringResources4.secure_viewer_not_installed);
            break;
        case 4:
            appPackageId = MaaS360AppUtils.getPimPackage(ControlApplication.getInstance()
                    .getPackageName());
            appName = getString(StringResources4.secure_pim_app);
            dialogTitle = getString(StringResources4.secure_pim_app_not_installed);
            break;
        case 6:
            appPackageId = MaaS360AppUtils.getSecureChatPackage(ControlApplication.getInstance()
                    .getPackageName());
            appName = getString(StringResources4.chat_app);
            dialogTitle = getString(StringResources4.chat_app_not_installed);
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // TextUtils.isEmpty treats both null and "" as missing, which covers an unknown
        // identifier.
        if (TextUtils.isEmpty(appPackageId)) {
            Logger3.warn(loggerName, "Package Name not found for App Identifier: ",
                    String.valueOf(appIdentifier));
            finish();
        }/**
         * Check if the app is a container app, and is probably signed with a
         * different certificate.
         */
        else if (ControlApplication.getInstance().getAccountProvider()
                .isContainerApp(appPackageId)
                && !MaaS360AppUtils.isPackageValid(getApplicationContext(),
                        appPackageId)) {
            // The invalid-application message is formatted with appName and shown before
            // finishing.
            Toast.makeText(getApplicationContext(),
                    getString(StringResources4.invalid_application_installed, appName),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The catalog lookup is keyed by package name; a non-null result means the app is
            // known to the catalog, so the user is sent to its detail page rather than shown the
            // install prompt.
            final AppInfo appInfo = AppCatalogRouter.getInstance()
                    .getMediaByIdentifier(appPackageId);
            if (appInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putString("container_key", "container_apps");
                bundle.putBoolean("NAVIGATE_TO_APP_DETAIL", true);
                // The entry's server id, not the package name, goes into the fragment bundle
                // passed as EXTRA_FRAGMENT_BUNDLE.
                bundle.putString("intent_app_id", appInfo.getServerId());
                Intent navIntent = new Intent(this, DelegatorActivity.class);
                navIntent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
                navIntent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
                startActivity(navIntent);
                finish();
            } else if (installDialog == null || !installDialog.isShowing()) {
                // Held in a final local so the click handler acts on the same selective-wipe value
                // that chose the dialog message.
                final boolean q = ContainerContext
                        .getInstance().getSelectiveWipeApplied();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(dialogTitle);
                builder.setMessage(q ? getString(StringResources4.download_from_cdn_link)
                        : getString(StringResources4.open_google_play_link));
                builder.setPositiveButton(
                        getString(StringResources4.continue_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // With selective wipe applied, the install request goes out as a
                                // broadcast carrying package and display name; otherwise the Play
                                // Store page for the package is opened.
                                if (q) {
                                    Intent intent = new Intent(
                                            "MaaS360Container.INSTALL_CDN_APP");
                                    intent.putExtra("PACKAGE_NAME",
                                            appPackageId);
                                    intent.putExtra(
                                            "APP_DISPLAY_NAME",
                                            appName);
                                    sendBroadcast(intent);
                                } else {
                                    EnrollmentHelper.openPlayStore(
                                            InstallAppActivity.this,
                                            appPackageId);
                                }
                                // Every way out of the dialog, whether positive, negative or
                                // cancel, ends by finishing the activity.
                                dialog.dismiss();
                                InstallAppActivity.this.finish();
                            }
                        });
                builder.setNegativeButton(getString(StringResources4.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                InstallAppActivity.this.finish();

                            }
                        });
                AlertDialog dialog = builder.create();
                // A cancel, such as the back key, calls neither button listener, so it needs its
                // own finish.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        InstallAppActivity.this.finish();
                    }
                });
                dialog.show();
                // Stored after show so the onResume guard and onDestroy can see the live dialog.
                installDialog = dialog;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from outliving the activity.
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }
        installDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The dialog itself is not saved; onResume builds a new one after recreation.
        outState.putInt("INSTALL_ACTIVITY_APP_IDENTIFIER", appIdentifier);
        outState.putString("APP_PACKAGE_ID", appPackageId);
        outState.putString("APP_NAME", appName);
        outState.putString("DIALOG_TITLE", dialogTitle);
        super.onSaveInstanceState(outState);
    }
}
