/*
 * Shows the installed apps that the policy store reports and lets the user either confirm removal
 * of device control or unlinking, or cancel. onCreate builds the list adapter, registers an
 * UninstallHandler as the application's UI handler and sets whether the list or the empty message
 * is visible. Each later handler message with what 1 reruns canFinish, so the visible view follows
 * the adapter's refresh result. Confirming from either the button or the menu item starts
 * ControlAgentIntentHandler with the removal action and then finishes. The static active flag is
 * true from onCreate until cancel, confirm or destroy.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

import java.util.List;

import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.ViewIds3;
import unnamed.IntentLauncher;
import unnamed.LayoutRes;
import unnamed.Logger3;
import unnamed.MenuRes;
import unnamed.StringRes;
import unnamed.DeviceUtils;
import unnamed.UninstallAppsAdapter;

public class UninstallAppsActivity extends ControlBaseActivity {

    private static final String TAG = UninstallAppsActivity.class
            .getSimpleName();
    private ListView listView;
    private TextView emptyMessageView;
    private UninstallAppsAdapter adapter;
    /**
     * Public and static, so it is shared by every instance; it is set true in onCreate and cleared
     * on cancel, on confirm and in onDestroy.
     */
    public static boolean active = false;
    private ControlApplication controlApp = null;
    public ActionBar actionBar;
    /**
     * Registered with the application in onCreate and cleared in onDestroy, so messages reach this
     * activity only while it exists.
     */
    private UIHandler handler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        setContentView(LayoutRes.uninstall_apps_activity_layout);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        actionBar = getActionBar();
        actionBar.setTitle(String.format(getString(StringRes.uninstall_maas360_apps),
                getString(StringRes.app_name)));
        Button uninstallBtn = (Button) findViewById(ViewIds3.btn_confirm);
        // The confirm action is the same either way; only the label differs, reading remove
        // control in MDM mode and unlink otherwise.
        if (DeviceUtils.isMdmMode()) {
            uninstallBtn.setText(StringRes.remove_mdm_control);
        } else {
            uninstallBtn.setText(StringRes.unlink_device);
        }
        ((Button) findViewById(ViewIds3.btn_cancel))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel this activity
                        active = false;
                        UninstallAppsActivity.this.finish();
                    }
                });
        uninstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemoval();
            }
        });
        // Initialize the list
        listView = (ListView) findViewById(ViewIds3.removeapplist);
        emptyMessageView = ((TextView) findViewById(ViewIds3.emptyListMessage));
        emptyMessageView.setText(String.format(getString(StringRes.empty_maas360_installed_apps),
                getString(StringRes.app_name)));
        controlApp = ControlApplication.getInstance();
        final List appDetails = controlApp.getPolicyStore().getInstalledMaas360Apps();
        Logger3.info(TAG, "Uninstall App Activty Created with " + appDetails.size(),
                " apps");
        adapter = new UninstallAppsAdapter(this, controlApp, appDetails);
        handler = new UninstallHandler(this);
        // This first visibility comes from the store's list, but canFinish at the end of onCreate
        // resets it from the adapter's refresh result.
        if (appDetails.isEmpty()) {
            listView.setAdapter(adapter);
            listView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);
            listView.setAdapter(adapter);
        }
        controlApp.setUiHandler(handler);
        canFinish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.uninstall_apps_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Takes the same removal path as the confirm button.
            case ViewIds3.action_remove_mdm_control:
                confirmRemoval();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the list when adapter.refreshApps() returns true and the empty message otherwise. It
     * runs at the end of onCreate and again for each handler message with what 1.
     */
    final void canFinish() {
        if (adapter.refreshApps()) {
            listView.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
        }
    }

    private void onAcceptSecondary() {
        Intent intent = new Intent(application, ControlAgentIntentHandler.class);
        intent.setAction("REMOVE_MDM_CONTROL_INTENT");
        // The extra carries whether device admin is active at the moment the user confirms.
        intent.putExtra("REMOVE_MDM_CONTROL_INTENT_EXTRA", DeviceUtils.isDeviceAdminActive());
        IntentLauncher.startServiceSafely(application, intent);
    }

    /**
     * Clears active before the removal request is sent and the activity finishes.
     */
    final void confirmRemoval() {
        active = false;
        onAcceptSecondary();
        finish();
    }

    @Override
    public void onDestroy() {
        active = false;
        controlApp.setUiHandler(null);
        super.onDestroy();
    }

    public static class UninstallHandler extends UIHandler {

        public UninstallHandler(UninstallAppsActivity activity) {
            super(UninstallHandler.class.getName());
            this.activity = activity;
        }
        final UninstallAppsActivity activity;

        @Override
        public void processMessage(Message msg) {

            // Only what 1 is handled, and every other code is ignored.
            switch (msg.what) {
            case 1:
                // refresh the list of apps
                activity.canFinish();
                break;
            default:
                break;
            }
        }
    }
}
