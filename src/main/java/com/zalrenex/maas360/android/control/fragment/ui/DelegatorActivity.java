package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewSwitcher;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.InstallAppActivity;
import com.zalrenex.maas360.android.control.ui.NFCAdminEnrollmentActivity;
import com.zalrenex.maas360.android.control.ui.SignInActivity;
import com.zalrenex.maas360.android.control.ui.SignOutActivity;
import com.zalrenex.maas360.android.control.ui.SupportActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import unnamed.AppCatalogRouter;
import unnamed.ComplianceItem;
import unnamed.ControlBaseActivity;
import unnamed.DelegatorFinishReceiver;
import unnamed.FinishableScreen;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.NavigationHandler;
import unnamed.OnSettingSelectedListener;
import unnamed.SettingsDefaultTextDetails;
import unnamed.SettingsListFragment;
import unnamed.StringResources4;
import unnamed.ViewIds3;
import unnamed.ViewSwitcherNavigator;

/**
 * Home screen that the start and the container items route to. A container key either opens its
 * own screen (app catalog, messages, data usage, sign-in...), a companion app, or an entry of the
 * settings list hosted here, selected directly through the EXTRA_FRAGMENT_BUNDLE bundle.
 */
public class DelegatorActivity extends ControlBaseActivity
        implements OnSettingSelectedListener, FinishableScreen {

    private static final String TAG = DelegatorActivity.class.getSimpleName();

    static final String ACTION_NAVIGATE_DIRECT = "com.zalrenex.maas360.android.control.NAVIGATE_DIRECT";
    static final String ACTION_WEB_CLIP = "com.zalrenex.maas360.android.control.WEB_CLIP_ACTION";
    static final String ACTION_CERT_PINNING_ERROR = "com.zalrenex.maas360.android.control.SHOW_CERT_PINNING_ERROR_DELEGATE";
    static final String ACTION_MIGRATION_COMPLETE = "SHOW_MIGRATION_COMPLTE";

    private SettingsListFragment listFragment;
    private NavigationHandler navigator;
    private DelegatorFinishReceiver finishReceiver;
    private boolean screenResumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayout(LayoutIds.activity_settings);
        setHeaderText(getString(StringResources4.settings));
        uiHandler = new DelegatorHandler(this);
        uiHandler.setActivity(this);
        finishReceiver = new DelegatorFinishReceiver(this);
        IntentFilter filter = new IntentFilter("logs.sendLogsComplete");
        filter.addAction("corp_settings.FINISH_CONTAINER_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
        if (savedInstanceState == null) {
            route(getIntent());
        } else {
            listFragment = (SettingsListFragment) getFragmentManager().findFragmentById(
                    ViewIds3.activity_settings_comprehensive_list_fragment);
            createNavigator();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        route(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        screenResumed = true;
        ((ControlApplication) getApplication()).setUiHandler(uiHandler);
    }

    @Override
    public void onPause() {
        screenResumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        ControlApplication application = (ControlApplication) getApplication();
        if (application.getUiHandler() == uiHandler) {
            application.setUiHandler(null);
        }
        super.onDestroy();
    }

    /**
     * True while the screen is in front, so a navigation message can switch its content in place.
     */
    @Override
    public boolean canFinish() {
        return screenResumed && !isFinishing();
    }

    /**
     * Chooses what the intent asks for. Anything that opens another screen also closes this one
     * unless the settings list is shown.
     */
    final void route(Intent intent) {
        if (intent == null) {
            showSettingsList(null);
            return;
        }
        String action = intent.getAction();
        if (ACTION_NAVIGATE_DIRECT.equals(action)) {
            navigateTo(intent.getBundleExtra("EXTRA_FRAGMENT_BUNDLE"));
        } else if (ACTION_WEB_CLIP.equals(action)) {
            openWebClip(intent.getStringExtra("web_clip_url"));
        } else if (ACTION_CERT_PINNING_ERROR.equals(action)) {
            showMessageDialog(getString(StringResources4.notification_title_on_certpinning_error,
                    getString(StringResources4.app_name)),
                    getString(StringResources4.notification_message_on_certpinning_error,
                            getString(StringResources4.app_name)));
        } else if (ACTION_MIGRATION_COMPLETE.equals(action)) {
            showMessageDialog(getString(StringResources4.app_name),
                    getString(StringResources4.migration_complete));
        } else if ("container_app_detail".equals(intent.getStringExtra("container_type"))) {
            Bundle bundle = new Bundle();
            bundle.putString("container_key", "container_apps");
            Uri uri = intent.getData();
            String appId = uri == null ? null : uri.getQueryParameter("appId");
            bundle.putBoolean("NAVIGATE_TO_APP_DETAIL", !TextUtils.isEmpty(appId));
            bundle.putString("intent_app_id", appId);
            navigateTo(bundle);
        } else if (intent.hasExtra("container_key")) {
            String type = intent.getStringExtra("container_type");
            String key = intent.getStringExtra("container_key");
            if (type == null || "container_mdm".equals(type)) {
                Bundle bundle = new Bundle();
                bundle.putString("container_key", key);
                navigateTo(bundle);
            } else {
                launchPackage(type);
            }
        } else {
            showSettingsList(null);
        }
    }

    /**
     * Opens the screen of one container key; keys without a screen of their own select the matching
     * entry of the settings list.
     */
    final void navigateTo(Bundle bundle) {
        String key = bundle == null ? null : bundle.getString("container_key");
        Logger3.info(TAG, "Navigating to container item ", String.valueOf(key));
        Class<?> target = null;
        if ("container_apps".equals(key)) {
            startActivity(AppCatalogRouter.getInstance().createNavigationIntent(this, bundle));
            finish();
            return;
        } else if ("container_messages".equals(key)) {
            target = MessageActivity.class;
        } else if ("container_device_usage_data".equals(key)) {
            target = DataUsagesActivity.class;
        } else if ("container_support".equals(key)) {
            target = SupportActivity.class;
        } else if ("container_nfc_admin".equals(key)) {
            target = NFCAdminEnrollmentActivity.class;
        } else if ("container_signin".equals(key)) {
            target = SignInActivity.class;
        } else if ("container_signout".equals(key)) {
            target = SignOutActivity.class;
        }
        if (target != null) {
            Intent intent = new Intent(this, target);
            intent.setAction(ACTION_NAVIGATE_DIRECT);
            intent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
            startActivity(intent);
            finish();
        } else if (!launchCompanionApp(key)) {
            boolean settingsEntry = key != null && !"container_settings".equals(key);
            showSettingsList(settingsEntry ? bundle : null);
        }
    }

    /**
     * Home items of companion apps without a settings entry open their app, or the install screen
     * when it is missing.
     */
    private boolean launchCompanionApp(String key) {
        String brandingId = getPackageName();
        String packageName;
        int installIdentifier;
        if ("container_tasks".equals(key) || "container_notes".equals(key)) {
            packageName = MaaS360AppUtils.getPimPackage(brandingId);
            installIdentifier = 4;
        } else if ("container_editor".equals(key)) {
            packageName = MaaS360AppUtils.getSecureEditorPackage(brandingId);
            installIdentifier = 3;
        } else if ("container_browser".equals(key)) {
            packageName = MaaS360AppUtils.getSecureBrowserPackage(brandingId);
            installIdentifier = 5;
        } else {
            return false;
        }
        if (MaaS360AppUtils.isPackageInstalled(this, packageName)) {
            launchPackage(packageName);
        } else {
            Intent intent = new Intent(this, InstallAppActivity.class);
            intent.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER", installIdentifier);
            startActivity(intent);
            finish();
        }
        return true;
    }

    private void launchPackage(String packageName) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            Logger3.warn(TAG, "No launch intent for ", packageName);
            showSettingsList(null);
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launch);
        finish();
    }

    private void openWebClip(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException | NullPointerException e) {
            Logger3.warn(TAG, e, "Unable to open web clip ", String.valueOf(url));
        }
        finish();
    }

    private void showMessageDialog(String title, String message) {
        showSettingsList(null);
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shows the settings list, selecting the entry named by the bundle's key when one is given.
     */
    final void showSettingsList(Bundle navigateDirectBundle) {
        listFragment = new SettingsListFragment(navigateDirectBundle);
        getFragmentManager().beginTransaction()
                .replace(ViewIds3.activity_settings_comprehensive_list_fragment, listFragment)
                .commit();
        createNavigator();
        showSettings();
    }

    private void createNavigator() {
        View details = findViewById(ViewIds3.activity_settings_details_fragment);
        if (details.getParent() instanceof ViewSwitcher) {
            navigator = new ViewSwitcherNavigator(this, details, listFragment);
        } else {
            navigator = new SettingsDefaultTextDetails(this, details, listFragment);
        }
    }

    /**
     * Brings the list back in front; a ViewSwitcher shows it as its first child.
     */
    public void showSettings() {
        View details = findViewById(ViewIds3.activity_settings_details_fragment);
        if (details != null && details.getParent() instanceof ViewSwitcher) {
            ((ViewSwitcher) details.getParent()).setDisplayedChild(0);
        }
        if (getActionBar() != null) {
            getActionBar().setTitle(StringResources4.settings);
        }
    }

    @Override
    public void onSettingSelected(int position, ComplianceItem setting) {
        if (navigator != null) {
            navigator.handleItemSelected(position, setting);
        }
    }

    @Override
    public void onBackPressed() {
        if (navigator == null || !navigator.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && navigator != null) {
            navigator.returnToSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Message 1 navigates to the bundle's container key in place; the sign-out messages close the
     * screen.
     */
    public static class DelegatorHandler extends UIHandler {

        final DelegatorActivity activity;

        public DelegatorHandler(DelegatorActivity activity) {
            super(DelegatorHandler.class.getName());
            this.activity = activity;
        }

        @Override
        public void processMessage(Message msg) {
            switch (msg.what) {
            case 1:
                activity.navigateTo(msg.getData());
                break;
            case 34:
                activity.finish();
                break;
            default:
                break;
            }
        }
    }
}
