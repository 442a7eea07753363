/*
 * Shows device information in a single-tab grid backed by DeviceInfoAdapter, reloading it on each
 * resume and whenever the refresh item is chosen. onCreate takes the application and its policy
 * store, and onCreateView builds the tab, the grid and the fragment's UIHandler. onResume
 * registers that handler with the application and calls loadDevices, which posts a progress dialog
 * and starts a background thread. refreshTabs reselects the tab, redraws the grid and dismisses
 * the dialog. onPause unregisters the handler only if it is still the one registered.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.UIHandler;

import unnamed.DeviceInfoAdapter;
import unnamed.DeviceInventory;
import unnamed.LayoutIds;
import unnamed.MenuIds;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class MyDevicesTabsFragment extends Fragment implements TabHost.OnTabChangeListener {
    /**
     * Nothing in this class changes it, so refreshTabs always reselects tab 0.
     */
    private int currentTab = 0;
    static final String TAG = MyDevicesTabsFragment.class.getSimpleName();
    ControlApplication app;
    private TabHost tabHost;
    private View rootView;


    DeviceInfoAdapter devicesAdapter;
    private GridView devicesGrid;
    private DeviceInventory deviceCatalog;
    private Activity activity;
    UIHandler handler;
    ProgressDialog progressDialog;
    String progressMessage;

    /**
     * Static accessors that return a given fragment's private activity and catalog, so code
     * outside this class's instance methods can reach them.
     */
    public static Activity getHostActivity(MyDevicesTabsFragment fragment){
        return fragment.activity;
    }

    public static DeviceInventory getCatalog(MyDevicesTabsFragment fragment){
        return fragment.deviceCatalog;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ControlApplication.getInstance();
        // Set in onCreate, so the catalog is already available when onCreateView builds the
        // adapter.
        deviceCatalog = app.getPolicyStore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity=getActivity();

        rootView = inflater.inflate(LayoutIds.my_devices_tabs_fragment, null);
        tabHost = (TabHost)rootView.findViewById(android.R.id.tabhost);
        devicesGrid = (GridView)rootView.findViewById(ViewIds3.devInfoGrid);
        devicesAdapter = new DeviceInfoAdapter(this);
        devicesGrid.setAdapter(devicesAdapter);
        handler = new MyDevicesTabsFragment$MyDevicesTabFragmentHandler(this);
        setHasOptionsMenu(true);
        setupTabs();
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // onPrepareOptionsMenu runs each time the menu is shown; this check keeps the refresh item
        // from being inflated again into a menu that already holds it.
        if (menu.findItem(ViewIds3.action_refresh) == null) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(MenuIds.refresh_menu, menu);
        }
    }
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() ==ViewIds3.action_refresh ) {
            loadDevices();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onResume() {
        super.onResume();
        // The handler is registered with the application before each load and cleared again in
        // onPause.
        app.setFragmentHandler(handler);
        loadDevices();
    }
    @Override public void onPause()
    {
        super.onPause();
        UIHandler m =app.getFragmentHandler();
        // Clears the registration only when the registered handler's name is this fragment's
        // handler class, so a handler set later by another screen is left in place.
        if(m!= null  && m.getName().equalsIgnoreCase(MyDevicesTabsFragment$MyDevicesTabFragmentHandler.class.getName()))
        {
            app.setFragmentHandler(null);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode , Intent intent)
    {
        // Only a default branch exists, so every result goes straight to the superclass.
        switch(requestCode)
        {
            default:
                super.onActivityResult(requestCode,resultCode,intent);
                break;
        }

    }
    final void loadDevices()
    {
        // Each call shows the dialog and starts a new thread, and both the refresh item and every
        // resume call it.
        showProgress(getString(StringResources4.updating_data) ,true);
        new Thread(new MyDevicesTabsFragment$1(this)).start();

    }
    final void refreshTabs()
    {
        tabHost.setCurrentTab(currentTab);
        tabHost.getTabWidget().focusCurrentTab(currentTab);
        devicesAdapter.notifyDataSetChanged();
        if(progressDialog != null ) {
            progressDialog.dismiss();
        }

    }

    private void setupTabs() {
        tabHost.setup();
        tabHost.getTabWidget().setStripEnabled(false);
        tabHost.addTab(createTabSpec("DEVICE", getString(StringResources4.device_info),ViewIds3.my_devices_tab_1));
        // The tab-change listener is set only after the single tab has been added.
        tabHost.setOnTabChangedListener(this);
    }

    private TabSpec createTabSpec(String tag, String name, int content) {
        TabSpec tabSpec = tabHost.newTabSpec(tag);
        ViewGroup indicator = (ViewGroup)LayoutInflater.from(activity).inflate(LayoutIds.tab_indicator_layout, null);
        TextView textView = (TextView)indicator.getChildAt(0);
        textView.setText(name);
        tabSpec.setIndicator(indicator);
        tabSpec.setContent(content);
        return tabSpec;
    }

    protected void showProgress(String message, boolean isCancellable){
        handler.post(new MyDevicesTabsFragment$2(this, message, isCancellable));
    }

    @Override
    public void onTabChanged(String tabId) {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler!=null)
        {
            // Drops all queued callbacks and messages (a null token matches all) and dismisses any
            // open dialog, so nothing still queued runs after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if(progressDialog!=null)
        {
            progressDialog.dismiss();
        }

    }
}
