/*
 * Shows the restriction settings in a grid backed by RestrictionListAdapter. Each time the
 * fragment resumes, it registers its handler with ControlApplication, shows a spinner, and loads
 * the adapter's items on a new thread. When loading finishes, that thread sends message 1, and
 * SettingsContainerRestrictionHandler then dismisses the spinner and refreshes the grid. onPause
 * unregisters the handler, and onDestroy clears queued work and the dialog.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.UIHandler;

import unnamed.DeviceInventory;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.RestrictionListAdapter;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class SettingsContainerRestrictionFragment extends Fragment {

    static final String logTag = SettingsContainerRestrictionFragment.class.getSimpleName();

    /**
     * Created in onCreateView, which runs before onResume, so it exists when loadRestrictions and
     * showProgress post to it.
     */
    UIHandler uiHandler;

    ProgressDialog progressDialog;

    /**
     * The text of the progress dialog currently being shown.
     */
    String pendingMessage;

    private Activity hostActivity;

    private GridView restrictionsGrid;

    private ControlApplication app;
    private DeviceInventory settingsManager;

    public static DeviceInventory getSettingsManager(SettingsContainerRestrictionFragment fragment) {
        return fragment.settingsManager;
    }

    public static Activity getHostActivity(SettingsContainerRestrictionFragment fragment) {
        return fragment.hostActivity;
    }

    /**
     * Package-visible so the handler can call notifyDataSetChanged after loading.
     */
    RestrictionListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ControlApplication.getInstance();
        settingsManager = app.getPolicyStore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        hostActivity = getActivity();

        View rootView = inflater.inflate(LayoutIds.container_restriction_layout, null);
        restrictionsGrid = (GridView) rootView.findViewById(ViewIds3.restrictionsGrid);
        adapter = new RestrictionListAdapter(this);
        restrictionsGrid.setAdapter(adapter);
        uiHandler = new SettingsContainerRestrictionFragment$SettingsContainerRestrictionHandler(this);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and clearing in onPause limits the application-level handler to the
        // time this fragment is in the foreground.
        app.setFragmentHandler(uiHandler);
        loadRestrictions();
    }

    @Override
    public void onPause() {
        super.onPause();
        UIHandler handler = app.getFragmentHandler();
        // The handler is cleared only if the registered one is still this fragment's type, by
        // class name ignoring case. A handler registered by another screen in the meantime is left
        // in place.
        if (handler != null
                && handler.getName2().equalsIgnoreCase(
                        SettingsContainerRestrictionFragment$SettingsContainerRestrictionHandler.class.getName())) {
            app.setFragmentHandler(null);
        }
    }

    private void loadRestrictions() {
        // set a spinner
        showProgress(getString(StringResources4.updating_data), true);
        // loadItems runs off the main thread, and completion is signalled through the handler
        // rather than by touching views here.
        new Thread(new Runnable() {

            @Override
            public void run() {
                long start = System.currentTimeMillis();
                adapter.loadItems();
                long end = System.currentTimeMillis();
                // The duration is whole seconds by integer division, so 2500 ms logs as 2.
                Logger3.debug(logTag, new String[] {"Restrictions : time to load "
                        + (end - start) / 1000});
                uiHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Shows a progress dialog with the specified message.
     * 
     * @param message - message to be shown
     * @param cancellable - if true, allows the user to cancel the progress
     */
    protected void showProgress(final String message, final boolean cancellable) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any earlier dialog is dismissed first, so repeated resumes do not stack
                    // spinners.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    progressDialog = null;
                    pendingMessage = message;
                    progressDialog = new ProgressDialog(hostActivity);

                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(pendingMessage);
                    progressDialog.setCancelable(cancellable);
                    progressDialog.show();
                } catch (Exception e) {
                    Logger3.error(logTag, e);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every callback and message still queued on the handler, including a pending
        // showProgress or a completion message not yet handled.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
