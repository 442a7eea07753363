/*
 * Shows the device's cellular data usage in a single tab: days left in the billing cycle, plus
 * in-network and roaming usage, each with a percent-and-limit line. onCreateView inflates the
 * usage layout into the tab's FrameLayout and creates the UI handler. It also wires the
 * CellularUsageController with saved state and with success and failure callbacks.
 * onActivityCreated first fills the views from values kept in the account preference store, then
 * asks the controller for fresh usage only on a first creation. buildUsageMessage turns stored
 * strings into display strings under fixed Bundle keys that updateUsageViews reads, and
 * sendUsageMessage and sendErrorMessage hand what-1 or what-2 messages to the handler.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.UIHandler;

import java.text.NumberFormat;

import unnamed.CellularUsageController;
import unnamed.LayoutIds;
import unnamed.MenuIds;
import unnamed.PreferenceStore2;
import unnamed.DeviceUtils;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class MobileDataTabsFragment extends Fragment implements TabHost.OnTabChangeListener{
    /**
     * Public key names for usage values; none of them is read or written inside this class.
     */
    public static String currentUsageCategoryKey="current_usage_category";
    public static String endBillCycleKey="end_bill_cycle";
    public static String inNetworkKey="in_network";
    public static String roamingKey="roaming";
    public static String lastUpdateDateKey="last_update_date";
    /**
     * Static, so the tab index is shared by every instance; nothing in this class assigns it, so
     * it stays 0 and onActivityCreated always selects that tab.
     */
    private static int currentTab;

    private static final String TAG = DeviceUtils.getSimpleClassName(MobileDataTabsFragment
            .class);

    public static String getLogTag(){
        return TAG;
    }
    private TabHost tabHost;
    private View rootView;

    private FrameLayout tabContainer;
    private TextView dueDateText;
    private TextView inNetworkUsageText;
    private TextView inNetworkPercentText;
    private TextView roamingUsageText;
    private TextView roamingPercentText;
    private UIHandler handler;
    ProgressDialog progressDialog;
    String progressMessage;
    public Activity activity;
    /**
     * Built during field initialization with this fragment, before activity or handler exist; its
     * callbacks and saved state are attached only in onCreateView.
     */
    public CellularUsageController usageController=new CellularUsageController(this);
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        rootView = inflater.inflate(LayoutIds.mobile_data_tabs_fragment, null);
        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        // The tab's content FrameLayout; the usage layout found below is added to it, and
        // createTabSpec later points the single tab at this same id.
        tabContainer = (FrameLayout) rootView.findViewById(ViewIds3.mobile_data_tab_1);
        LinearLayout mobileDataLayout = (LinearLayout) inflater.inflate(LayoutIds.m_d_usages, null);
        dueDateText = (TextView) mobileDataLayout.findViewById(ViewIds3.dueDate);
        inNetworkUsageText=(TextView)mobileDataLayout.findViewById(ViewIds3.nMData);
        inNetworkPercentText=(TextView)mobileDataLayout.findViewById(ViewIds3.nMData_percent);
        roamingUsageText=(TextView)mobileDataLayout.findViewById(ViewIds3.rMData);
        roamingPercentText=(TextView)mobileDataLayout.findViewById(ViewIds3.rMData_percent);
        tabContainer.addView(mobileDataLayout);
        // The handler must exist before sendUsageMessage, sendErrorMessage, showProgress or the
        // refresh item run, since all of them go through it.
        handler=new MobileDataTabsFragment$DeviceUsageHandler(this);
        handler.setActivity(activity);
        setHasOptionsMenu(true);
        // setupTabs depends on activity being set above, because it reads a string from it and
        // createTabSpec inflates the indicator with it.
        setupTabs();
        // Saved state is restored before the callbacks are attached; onActivityCreated later uses
        // the same savedInstanceState to decide whether to fetch again.
        usageController.restoreState(savedInstanceState);
        usageController.setSuccessCallback(createLoadRunnable());
        usageController.setFailureCallback(createErrorRunnable());

        return rootView;
    }

    private Runnable createLoadRunnable()
    {
        return new MobileDataTabsFragment$1(this);
    }

    private Runnable createErrorRunnable()
    {
        return new MobileDataTabsFragment$2(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The controller writes its state into outState before super runs, matching restoreState
        // in onCreateView.
        usageController.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabHost.setOnTabChangedListener(this);
        tabHost.setCurrentTab(currentTab);
        // Cached values from preferences are shown first, so the views hold the last stored usage
        // before any fetch; fetchUsage is called only when savedInstanceState is null, that is on
        // first creation and not when the fragment is rebuilt from saved state.
        applyCachedUsage();
        if(savedInstanceState == null){
            usageController.fetchUsage();

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.refresh_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds3.action_refresh) {
            // The refresh work is posted to the UI handler rather than run inline; the method
            // still returns the superclass result for every item, handled or not.
            handler.post(new MobileDataTabsFragment$3(this));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    private void setupTabs() {
        // setup() must run before addTab when the TabHost is not hosted by a TabActivity.
        tabHost.setup();
        tabHost.addTab(createTabSpec("Mobile Data Usage", activity.getString(StringResources4.current_usage), ViewIds3.mobile_data_tab_1));
    }

    private TabHost.TabSpec createTabSpec(String tag, String name, int tabContentId) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        ViewGroup indicator = (ViewGroup)LayoutInflater.from(activity).inflate(LayoutIds.tab_indicator_layout,
                null);
        // Precondition: child 0 of tab_indicator_layout must be a TextView, or this cast throws
        // ClassCastException.
        TextView textView = (TextView) indicator.getChildAt(0);
        textView.setText(name);
        tabSpec.setIndicator(indicator);
        tabSpec.setContent(tabContentId);
        return tabSpec;
    }

    private void applyCachedUsage(){
        // The message is not sent; only its Bundle is used, to fill the views directly on the
        // calling thread.
        Message message=buildUsageMessage();
        if(message!=null&&message.getData()!=null){
            updateUsageViews(message.getData());
        }
    }
    /**
     * Reads exactly the five display keys that buildUsageMessage writes;
     * LAST_USAGE_CALC_TIME_DISPLAY is not shown here, and a key absent from data gives null from
     * getString.
     */
    final void updateUsageViews(Bundle data)
    {
        String temDaysLeft=data.getString("TEM_DAYS_TO_END_OF_CYCLE_DISPLAY");
        dueDateText.setText(temDaysLeft);

        String inNetworkUsage=data.getString("IN_NETWORK_USAGE");
        inNetworkUsageText.setText(inNetworkUsage);

        String inNetworkPercentData=data.getString("IN_NETWORK_DATA_DISPLAY");
        inNetworkPercentText.setText(inNetworkPercentData);

        String roamingUsage=data.getString("ROAMING_USAGE");
        roamingUsageText.setText(roamingUsage);

        String roamingPercent=data.getString("ROAMING_DATA_DISPLAY");
        roamingPercentText.setText(roamingPercent);
    }
    private Message buildUsageMessage()
    {
        // The preference store is read on every call, so the result reflects whatever values were
        // stored last.
        PreferenceStore2 preferences = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        Message msg = new Message();
        // 1: usage data is ready to be shown
        msg.what = 1;
        Bundle data = new Bundle();
        String temDaysLeft = preferences.getString("TEM_DAYS_TO_END_OF_CYCLE");
        // Example: a stored "12" becomes "12 " followed by the days_to_go string; an empty or
        // missing value gives not_applicable instead.
        if (DeviceUtils.isNotEmpty(temDaysLeft)) {
            data.putString("TEM_DAYS_TO_END_OF_CYCLE_DISPLAY", temDaysLeft + " "
                    + activity.getString(StringResources4.days_to_go));
        } else {
            data.putString("TEM_DAYS_TO_END_OF_CYCLE_DISPLAY",
                    activity.getString(StringResources4.not_applicable));
        }
        String inNetworkUsedAmount = preferences.getString("IN_NETWORK_USAGE");
        String inNetworkMaxAmount = preferences.getString("IN_NETWORK_USAGE_LIMIT");
        String inNetworkPercent = preferences.getString("IN_NETWORK_USAGE_PERC");
        // Caps output at two fraction digits: in an English locale a percent of 37.456 formats as
        // 37.46, and a limit of 2048 as 2,048 because grouping is on by default.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);

        // The used amount, the limit and the percent must be present; otherwise both display keys
        // get not_applicable.
        if (DeviceUtils.isNotEmpty(inNetworkUsedAmount)
                && DeviceUtils.isNotEmpty(inNetworkMaxAmount)
                && DeviceUtils.isNotEmpty(inNetworkPercent)) {
            // Only the limit and the percent are parsed, and the used amount is passed through as
            // stored; a non-numeric stored value makes parseDouble throw NumberFormatException,
            // which this method does not catch.
            double inNetworkMax = Double.parseDouble(inNetworkMaxAmount);
            double inNetwork = Double.parseDouble(inNetworkPercent);
            // net_usage_display receives the formatted percent first and the formatted limit
            // second.
            data.putString("IN_NETWORK_DATA_DISPLAY", String.format(getResources().getString(
                    StringResources4.net_usage_display), numberFormat.format(inNetwork), numberFormat
                    .format(inNetworkMax)));
            data.putString("IN_NETWORK_USAGE", inNetworkUsedAmount);

        } else {
            data.putString("IN_NETWORK_DATA_DISPLAY",
                    activity.getString(StringResources4.not_applicable));
            data.putString("IN_NETWORK_USAGE", activity.getString(StringResources4.not_applicable));
        }

        String roamingUsedAmount = preferences.getString("ROAMING_USAGE");
        String roamingMaxAmount = preferences.getString("ROAMING_USAGE_LIMIT");
        String roamingPercent = preferences.getString("ROAMING_USAGE_PERC");
        // Same presence rule and formatting as the in-network block, applied to the ROAMING_*
        // preference keys.
        if (DeviceUtils.isNotEmpty(roamingUsedAmount)
                && DeviceUtils.isNotEmpty(roamingMaxAmount)
                && DeviceUtils.isNotEmpty(roamingPercent)) {
            double roamingMax = Double.parseDouble(roamingMaxAmount);
            double roaming = Double.parseDouble(roamingPercent);
            data.putString("ROAMING_DATA_DISPLAY", String.format(getResources().getString(
                    StringResources4.net_usage_display), numberFormat.format(roaming), numberFormat
                    .format(roamingMax)));
            data.putString("ROAMING_USAGE", roamingUsedAmount);

        } else {
            data.putString("ROAMING_DATA_DISPLAY",
                    activity.getString(StringResources4.not_applicable));
            data.putString("ROAMING_USAGE", activity.getString(StringResources4.not_applicable));
        }

        String lastUsageCalcTime = preferences.getString("LAST_USAGE_CALC_TIME");
        if (DeviceUtils.isNotEmpty(temDaysLeft)) {
            data.putString("LAST_USAGE_CALC_TIME_DISPLAY", lastUsageCalcTime);
        } else {
            data.putString("LAST_USAGE_CALC_TIME_DISPLAY", null);
        }
        msg.setData(data);
        return msg;
    }
    final void sendUsageMessage()
    {
        // Builds the display data fresh from preferences and queues it on the handler, unlike
        // applyCachedUsage, which sets the views directly.
        Message msg=buildUsageMessage();

        handler.sendMessage(msg);
    }
    final void sendErrorMessage()
    {
        Message msg=new Message();
        // 2: usage data could not be retrieved
        msg.what=2;
        handler.sendMessage(msg);
    }

    public void showProgress(String message,boolean cancellable,DialogInterface.OnCancelListener onCancelListener){
        // Posted to the handler along with the message, the cancel flag and the listener, so the
        // dialog work runs from the handler's queue.
        handler.post(new MobileDataTabsFragment$4(this,message,cancellable,onCancelListener));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request, then drops every queued callback and message (a null token
        // matches all) and dismisses any open dialog, so nothing still queued runs after destroy.
        usageController.cancelRequest();
        if(handler!=null)
        {
            handler.removeCallbacksAndMessages(null);

        }
        if(progressDialog!=null)
        {
            progressDialog.dismiss();
        }
    }
}
