/*
 * Backs a list of out-of-compliance policy rows. The param list's sections are flattened into one
 * list. Each row is inflated or reused, filled with an icon, title and summary chosen by the
 * param's button type, and given a click listener bound to that param. The adapter also holds the
 * activity and handler that the click listener and its dialog and timer helpers reach through it.
 * resolveIntent turns a param into an intent. When the compliance status is zero,
 * enforceCompliance excuses the settings or store apps that the device's app policy blocks.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.OOCUIParamList;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.services.intenthandlers.LockServiceIntentHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyListAdapter extends BaseAdapter {
    /**
     * Log tag, also used by the click listener's warnings.
     */
    static final String TAG = PolicyListAdapter.class.getSimpleName();
    
	/**
	 * Flattened rows from every section; loadItems replaces the whole list and never edits it in
	 * place.
	 */
	private List<UIPolicyParam> items;
	/**
	 * Used for inflation, dialogs, launches and fragment transactions by this adapter and its
	 * listeners.
	 */
	Activity activity;
	/**
	 * Read by CameraDismissTask; when it is null, the camera message is skipped.
	 */
	Handler handler;
	
	/**
	 * loadItems runs in the constructor, so items is set before any adapter method is called.
	 */
	public PolicyListAdapter(Activity activity, OOCUIParamList oocuiParamList, Handler handler) {
	    this.activity = activity;
	    this.handler = handler;
	    loadItems(oocuiParamList);
    }
	
	/**
	 * Rows are replaced before observers are notified, because the redraw reads getCount and
	 * getView from the new list.
	 */
	public void updateItems(OOCUIParamList oocuiParamList) {	
	    loadItems(oocuiParamList);
	    notifyDataSetChanged();
	}
	
	/**
	 * Sections are appended in the key-set iteration order of mainParams, so row order follows
	 * that map's ordering; a null list or a null map yields zero rows.
	 */
	private void loadItems(OOCUIParamList oocuiParamList)
	{	    
	    // Get the new items
	    List<UIPolicyParam> policyItems = new ArrayList<UIPolicyParam>();	    
        if (oocuiParamList != null && oocuiParamList.mainParams != null) {
            for (String section : oocuiParamList.mainParams.keySet()) {
                List<UIPolicyParam> runList = oocuiParamList.mainParams.get(section);
                policyItems.addAll(runList);
            }
        }
        
        // Save the new items away in a member variable
        items = policyItems;
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give 0.
		return items!= null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise position is passed straight to get, so
		// an out-of-range position throws IndexOutOfBoundsException.
		return items!= null && items.size() > 0 ? items.get(position) :null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout compItemLayout;
        // A recycled view is reused only if it contains the compIcon view; a view from another
        // layout is discarded and a fresh row is inflated.
        if (convertView == null)
        {
            compItemLayout = ((LinearLayout) LayoutInflater.from(activity).inflate(LayoutRes.compliance, null));
        }
        else if (convertView.findViewById(ViewIds3.compIcon) != null)
        {
            compItemLayout = ((LinearLayout) convertView);
        }
        else
        {
            compItemLayout = ((LinearLayout) LayoutInflater.from(activity).inflate(LayoutRes.compliance, null));
        }
        
        UIPolicyParam param = (UIPolicyParam) getItem(position);
        bindItemView(param, compItemLayout);
        // A new listener is attached on every bind, so a reused view acts for the param it now
        // shows.
        compItemLayout.setOnClickListener(new PolicyItemClickListener(this, param));
        
        return compItemLayout;
	}

	/**
	 * A handler registered for intentKey builds the intent when one exists; otherwise the device
	 * registry builds it from the key and extras. The click listener treats a null result as
	 * nothing to launch.
	 */
	Intent resolveIntent(UIPolicyParam param) {
	    IntentFactory source = UIPolicyParam.resolveHandler(param.intentKey);
	    if (source != null) {
	        return source.createIntent(param);
	    }
	    
	    return ControlApplication.getInstance().getDeviceRegistry().buildIntent(param.intentKey, param.intentExtra);
	}
	
	/**
	 * The title starts as displayText and the summary as displaySummary. Each button type then
	 * sets the icon, may prefix the title with a localized label joined by one space, and usually
	 * clears the summary.
	 */
	private void bindItemView(UIPolicyParam param, LinearLayout policyItem) {
	    
        ImageView compIcon = (ImageView)policyItem.findViewById(ViewIds3.compIcon);
        TextView compName = (TextView)policyItem.findViewById(ViewIds3.compName);
        TextView compSummay = (TextView)policyItem.findViewById(ViewIds3.compSummary);
        Resources res = ControlApplication.getInstance().getResources();
        String reenableString = res.getString(StringRes.reenable); 
        String uninstallString = res.getString(StringRes.uninstall); 
        String installString = res.getString(StringRes.install); 
        String blockedString = res.getString(StringRes.blocked); 
        String updateString = res.getString(StringRes.upgrade); 
        String changeString = res.getString(StringRes.change); 
        String malwareString = res.getString(StringRes.malware); 
        
        // Rows without a param, a name view or an icon view are returned without being bound.
        if(param ==null || compName == null || compIcon == null){
            return;
        }
        
        String title = param.displayText;
        String summary = param.displaySummary;
        
        switch(param.buttonType){
            case ENABLE:
                compIcon.setImageResource(ResourceIds.close_red);
                summary = "";
                break;
            case REENABLE:
                compIcon.setImageResource(ResourceIds.close_red);
                title = reenableString+" "+title;
                summary = "";
                break;
            case UNINSTALL:
                compIcon.setImageResource(ResourceIds.app_compliance_pending);
                title = uninstallString+" "+title;
                // UNINSTALL keeps displaySummary. RULE, ENCRYPT_DEVICE_SET_PIN and NONE also keep
                // it, because they never assign summary.
                summary = param.displaySummary;
                break;
            case INSTALL:
                compIcon.setImageResource(ResourceIds.app_compliance_pending);
                title = installString+" "+title;
                summary = "";
                break;
            case BLOCK:
                compIcon.setImageResource(ResourceIds.close_red);
                title = blockedString+" "+title;
                summary = "";
                break;
            case UPDATE:
                compIcon.setImageResource(ResourceIds.app_compliance_pending);
                title = updateString+" "+title;
                summary = "";
                break;
            case EMAIL:
                compIcon.setImageResource(ResourceIds.email);
                summary = "";
                break;
            case VPN:
                compIcon.setImageResource(ResourceIds.vpn);
                summary = "";
                break;
            case NATIVE_DPC:
            case AVENGER:
                compIcon.setImageResource(ResourceIds.dpc);
                summary = "";
                break;
            // CERT, KIOSK and KNOX leave the icon unset, so a reused view keeps the icon of the
            // row it showed before.
            case CERT:
                summary = "";
                break;
            case KIOSK:
                summary = "";
                break;
            case KNOX:
                summary = "";
                break;
            case RULE:
                compIcon.setImageResource(ResourceIds.close_red);
                break;
            case SETTING:
                compIcon.setImageResource(ResourceIds.close_red);
                summary = "";
                break;
            case DISABLE:
                compIcon.setImageResource(ResourceIds.close_red);
                summary = "";
                break;
            case ENCRYPT_DEVICE:
                compIcon.setImageResource(ResourceIds.close_red);
                summary = "";
                break;
            case ENCRYPT_DEVICE_SET_PIN:
                compIcon.setImageResource(ResourceIds.change_passcode_pending);
                break;
            case ENCRYPT_EXTERNAL_SDCARD:
                compIcon.setImageResource(ResourceIds.close_red);
                summary = "";
                break;
            case NONE:
                compIcon.setImageResource(ResourceIds.change_passcode_pending);
                title = changeString+" "+title;
                break;
            case MALWARE:
                compIcon.setImageResource(ResourceIds.close_red);
                // MALWARE prefixes the summary rather than the title.
                summary = malwareString+" "+summary;
                break;
            case CHANGE_ACCOUNT:
                compIcon.setImageResource(ResourceIds.new_policy);
                // CHANGE_ACCOUNT replaces the summary with a fixed resource string.
                summary = res.getString(StringRes.update_corp_credentials_summary);
                break;
            // Any other type keeps the plain title, sets no icon and hides the summary.
            default:
                summary = "";
                break;
        }
        
        compName.setText(title);
        // An empty summary hides the view with GONE, so the row collapses instead of keeping a
        // blank line.
        if (DeviceUtils.isNotEmpty(summary)) {
            compSummay.setText(summary);
            compSummay.setVisibility(View.VISIBLE);
        } else {
            compSummay.setVisibility(View.GONE);
        }
	}
	
    // Excuses the market apps and schedules their removal from the excuse list after a minute
    final void excuseMarketApps() {
        // The policy engine is reached through the application context, so that context must be
        // the ControlApplication instance or the cast throws ClassCastException.
        StringListHolder locationManager = ((ControlApplication) activity.getApplicationContext()).getPolicyEngine();
        Map<String, String> extra = new HashMap<String, String>();
        // Package names are joined by ';'. The same string goes unsplit into the delayed action's
        // extra and is split into a list for addExcusedApps.
        String marketApps = "com.android.vending;com.google.android.finsky;com.amazon.webapp;com.amazon.venezia";
        extra.put("EXCUSE_APP_ID", marketApps);
        // Each call schedules its own removal 60 000 ms later, before the apps are added.
        IntentLauncher.scheduleDelayedAction(activity, 60 * 1000, "REMOVE_FROM_EXCUSE_APPS_LIST", LockServiceIntentHandler.class, extra);
        locationManager.addExcusedApps(Arrays.asList(marketApps.split(";")));
    }

    // Excuses the settings apps and schedules their removal from the excuse list after a minute
    private void excuseSettingsApps() {
        // Same steps as excuseMarketApps, using the settings packages.
        StringListHolder locationManager = ((ControlApplication) activity.getApplicationContext()).getPolicyEngine();
        Map<String, String> extra = new HashMap<String, String>();
        String settingApps = "com.android.settings;com.lge.settings.easy";
        extra.put("EXCUSE_APP_ID", settingApps);
        IntentLauncher.scheduleDelayedAction(activity, 60 * 1000, "REMOVE_FROM_EXCUSE_APPS_LIST", LockServiceIntentHandler.class, extra);
        locationManager.addExcusedApps(Arrays.asList(settingApps.split(";")));
    }
    
    /**
     * Reads the blocked-app map of the primary device policy. Settings apps are excused for the
     * first group of button types, and the store apps for installs without an app id; after each
     * excuse the registry is asked to refresh.
     */
    void enforceCompliance(final UIPolicyParam param) {
        ControlApplication controlApplication = ControlApplication.getInstance();
        int complianceStatus = controlApplication.getAccountService().getSettings().getInt("ComplianceStatus");
        // Any ComplianceStatus other than 0 means nothing is excused.
        if (complianceStatus != 0) {
            return;
        }
        DevicePolicies devicePolicies = controlApplication.getDeviceRegistry().getPrimaryState();
        PolicyUiController locationManager = controlApplication.getDeviceRegistry();
        Map<String, String> blockedApps = null;
        RestrictedAppPolicy appPolicy = null;
        // A missing state or app policy leaves blockedApps null, which skips every excuse below.
        if (devicePolicies != null) {
            appPolicy = devicePolicies.getAppPolicy();
        }
        if (appPolicy != null) {
            blockedApps = appPolicy.getBlockedApps();
        }
        switch (param.buttonType){
            case ENABLE:
            case REENABLE:
            case SETTING:
            case DISABLE:
            case UNINSTALL:
            case NONE: 
            case ENCRYPT_DEVICE_SET_PIN:
            case ENCRYPT_DEVICE:
            case ENCRYPT_EXTERNAL_SDCARD:
                if (blockedApps != null && blockedApps.containsKey("com.android.settings")) {
                    excuseSettingsApps();
                    // A refresh is requested only after the excuse list has changed.
                    locationManager.scheduleRefresh();
                }
                break;
            case INSTALL:
                // INSTALL with an intent_app_id extra excuses the settings apps if settings is
                // blocked; without that extra, the store apps are excused only when
                // com.android.vending is blocked.
                if (param.intentExtra.containsKey("intent_app_id")) {
                    if (blockedApps != null && blockedApps.containsKey("com.android.settings")) {
                        excuseSettingsApps();
                        locationManager.scheduleRefresh();
                    }
                } else {
                    if (blockedApps != null && blockedApps.containsKey("com.android.vending")) {
                        excuseMarketApps();
                        locationManager.scheduleRefresh();
                    }
                }
                break;
            // BLOCK, UPDATE and all other types excuse nothing.
            case BLOCK:
            case UPDATE:
            default: 
                break;
        }
    }
}
