/*
 * Handles a tap on one policy row. It first has the owning adapter enforce compliance for the
 * row's policy and resolve an intent, then dispatches on the policy's launch type: start an
 * activity, add a fragment, start a service, or start a camera service with a delayed dismiss.
 * Along the way it shows dialogs for market links, re-enable upgrades and Exchange setup. All UI
 * work goes through the adapter's activity, and a missing activity falls back to the system
 * settings screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.fragment.ui.OldAppDescFragment;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.Timer;
import java.util.TimerTask;

class PolicyItemClickListener implements View.OnClickListener {
    /**
     * Supplies the activity, compliance enforcement and intent resolution used on each click.
     */
    final PolicyListAdapter owner;
    /**
     * The policy row this listener was built for; its launch type, flags and texts pick the branch
     * taken.
     */
    final UIPolicyParam param;
    
    PolicyItemClickListener(PolicyListAdapter owner, UIPolicyParam param)
    {
        this.owner = owner;
        this.param = param;
    }
    
    @Override
    public void onClick(View v)
    {
        // Enforcement runs on every click before resolution, so it still happens when no intent is
        // resolved and the method returns early.
        owner.enforceCompliance(param);
        Intent intent = owner.resolveIntent(param);
        if(intent==null){
            return;
        }
        try{
            switch(param.launchType){
                case ACTIVITY:
                    if (intent.getData() != null){
                        String data = intent.getData().toString();
                        // Any data URI whose text contains "market" takes the store path; every
                        // other URI is launched directly below.
                        if(data != null && data.contains("market")){
                            if (DeviceUtils.isMarketAppEnabled() || param.installAlways) {
                                // Given the outer test, this is false only when the market app is
                                // disabled and installAlways is set. Market enabled: launch at
                                // once. Market disabled without installAlways: the dialog at the
                                // outer else.
                                if (DeviceUtils.isMarketAppEnabled() || !param.installAlways) {
                                    owner.activity.startActivity(intent);
                                } else {
                                    if(DeviceUtils.isNotEmpty(param.warningText)){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
                                        if(DeviceUtils.isNotEmpty(param.warningTitle)){
                                            builder.setTitle(param.warningTitle);
                                        } 
                                        builder.setMessage(param.warningText);
                                        // The resolved intent is handed to the confirm listener
                                        // rather than started here.
                                        builder.setPositiveButton(owner.activity.getString(StringRes.ok), new MarketRetryListener(this, intent));
                                        AlertDialog alert = builder.create();
                                        alert.show();                                       
                                    } else {
                                        // With no warning text there is no dialog;
                                        // excuseMarketApps runs before the intent is started.
                                        owner.excuseMarketApps();
                                        owner.activity.startActivity(intent);
                                    }
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
                                builder.setMessage(StringRes.market_disabled);
                                builder.setTitle(StringRes.market_disabled_title);
                                builder.setPositiveButton(StringRes.ok, new CancelDismissListener(this));
                                builder.setNegativeButton(StringRes.cancel, new NegativeDismissListener(this));
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                            
                        } else {
                            owner.activity.startActivity(intent);
                        }
                    } else {
                        // Intents without a data URI reach here; a re-enable button shows the
                        // upgrade dialog instead of launching.
                        if (ViolationType.REENABLE == param.buttonType) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
                            if(DeviceUtils.isNotEmpty(param.warningTitle)){
                                builder.setTitle(param.warningTitle);
                            }
                            // The localized message is a format string that receives the app name
                            // as its single argument.
                            String message = String.format(ControlApplication.getInstance().getString(StringRes.device_out_of_compliance_msg_for_policy_upgrade_on_os_change), ControlApplication.getInstance().getString(StringRes.app_name));
                            builder.setMessage(message);
                            builder.setPositiveButton(owner.activity.getString(StringRes.ok), new UpgradeStartListener(this, intent));
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else if (param.intentKey != null && param.intentKey.equals(ComplianceAction.APP_CATALOG_INSTALL)) {
                            Bundle installedApp = new Bundle();
                            // The app id comes from the policy's own extras, not from the resolved
                            // intent, and the bundle asks the catalog to open that app's detail
                            // page.
                            installedApp.putString("intent_app_id", param.intentExtra.get("intent_app_id"));
                            installedApp.putBoolean("NAVIGATE_TO_APP_DETAIL", true);
                            Intent navigationIntent = AppCatalogRouter.getInstance().createNavigationIntent(owner.activity, installedApp);
                            owner.activity.startActivity(navigationIntent);
                        } else {
                            owner.activity.startActivity(intent); 
                        }
                    }
                    break;
                case FRAGMENT:
                    // The empty-string check is covered by the equality test; only the exact name
                    // "Exchange Active Sync" shows the warning.
                    if (param.name != null && !param.name.equals("") && param.name.equals("Exchange Active Sync")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
                        builder.setMessage(StringRes.configure_maas360_account_warning);
                        builder.setPositiveButton(owner.activity.getString(StringRes.ok), new ExchangeWarningListener(this, intent));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    // The dialog does not block: the fragment below is still added in the same
                    // click, with the app id copied from the resolved intent.
                    String appId = intent.getStringExtra("intent_app_id");
                    OldAppDescFragment newFragment = new OldAppDescFragment();
                    Bundle b = new Bundle();
                    b.putString("intent_app_id", appId);
                    newFragment.setArguments(b);
                    
                    FragmentTransaction transaction = owner.activity.getFragmentManager().beginTransaction();
                    // add rather than replace, so each tap stacks another fragment in the details
                    // container.
                    transaction.add(ViewIds3.activity_settings_details_fragment, newFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.commit();
                    break;
                case SERVICE:
                    IntentLauncher.startServiceSafely(owner.activity, intent);
                    break;
                // The service is started first; the dismiss task runs about 1000 ms later.
                case CAMERA:
                    IntentLauncher.startServiceSafely(owner.activity, intent);
                    TimerTask dismiss = new CameraDismissTask(this);
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's background thread, not the UI thread; cancelling
                            // afterwards ends the Timer's thread after its single run.
                            dismiss.run();
                            timer.cancel();
                        }
                    }, 1000);
                    break;
            }
        }catch(ActivityNotFoundException e){
            // Only ActivityNotFoundException is caught here; any other exception from the branches
            // above propagates.
            Logger3.warn(PolicyListAdapter.TAG, e);
            // Fall back to the system settings screen if the action is not available.
            Intent i = new Intent(Settings.ACTION_SETTINGS); 
            // Settings is started only if some activity resolves it; otherwise the original
            // intent's action is logged and nothing opens.
            if (MaaS360AppUtils.canHandleIntent(ControlApplication.getInstance(), i)) {
                owner.activity.startActivity(i);
            } else {
                Logger3.warn(PolicyListAdapter.TAG,"Activity not found to handle action - ", intent.getAction());
            }
        }
    }
};
