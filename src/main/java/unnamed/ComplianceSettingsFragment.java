/*
 * Shows the device's compliance policy parameters in a grid, loading them through loader 3 of the
 * host activity's LoaderManager. A load starts from onStart, from reload or from the refresh menu
 * item. onCreateLoader posts a progress spinner and builds a PolicyLoader over a
 * SettingsComplianceSource wrapping the application's policy store, and onLoadFinished hands the
 * list to showPolicies. showPolicies dismisses the spinner, posts the list to the adapter and
 * picks which switcher child to show. One Handler carries the spinner and adapter updates, and
 * onStop drops whatever it still has queued and dismisses any dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.util.List;

public class ComplianceSettingsFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    static final String TAG = ComplianceSettingsFragment.class.getSimpleName();

    /**
     * Created empty in onCreateView; it gets lists only through setParams, from a posted runnable
     * in showPolicies or with null on loader reset.
     */
    PolicyParamAdapter adapter;
    private GridView gridView;
    private ViewSwitcher viewSwitcher;
    private TextView infoText;
    private Activity activity;
    /**
     * Replaced on each showProgress run after the previous one is dismissed, so this fragment has
     * at most one spinner open.
     */
    ProgressDialog progressDialog;
    /**
     * Both spinner creation and adapter updates go through this handler, so onStop can cancel
     * whichever is still pending.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(LayoutIds.fragment_settings_compliance_layout, null);

        viewSwitcher = (ViewSwitcher) view.findViewById(ViewIds3.fragment_settings_compliance_view_switcher);
        gridView = (GridView) view.findViewById(ViewIds3.compGrid);
        infoText = (TextView) view.findViewById(ViewIds3.fragment_settings_compliance_info);
        // Child 0 is the grid; child 1 holds infoText and is shown when there are no policies.
        viewSwitcher.setDisplayedChild(0);
        adapter = new PolicyParamAdapter(activity, null);
        gridView.setAdapter(adapter);
        // Needed for onOptionsItemSelected to receive the refresh action.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // restartLoader rather than initLoader, so every start discards the old result and reads
        // the policy store again; reload uses the same id 3, so both drive one loader.
        activity.getLoaderManager().restartLoader(3, null, this);
    }

    public void reload() {
        activity.getLoaderManager().restartLoader(3, null, this);
    }

    @Override
    public Loader<List<UIPolicyParam>> onCreateLoader(final int id,
                                                      final Bundle bundle) {

        // The spinner is posted, so it appears after onCreateLoader returns; it is cancellable so
        // the user can dismiss it.
        showProgress(getString(StringResources4.updating_data), true);

        final DeviceInventory policyStore = ((ControlApplication) getActivity()
            .getApplicationContext()).getPolicyStore();
        return new PolicyLoader(activity, new SettingsComplianceSource(policyStore));

    }

    /**
     * The spinner is dismissed at once, but the adapter update is posted, so the switcher changes
     * before the grid content does. A null or empty list selects child 1, and the no-policies text
     * is only set when the device is registered; otherwise infoText keeps its layout text.
     */
    public void showPolicies(final Loader<List<UIPolicyParam>> loader, final List<UIPolicyParam> policies) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setParams(policies);
            }
        });

        if ((null != policies) && (!policies.isEmpty())) {
            viewSwitcher.setDisplayedChild(0);
        } else {
            viewSwitcher.setDisplayedChild(1);
            if (ControlApplication.getInstance().getDeviceRegistry().isRegistered()) {
                infoText.setText(StringResources4.no_policies_enforced);
            }
        }
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object policies) {
        // Unchecked cast; the loader built in onCreateLoader delivers a List<UIPolicyParam>.
        showPolicies(loader, (List<UIPolicyParam>) policies);
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // The null check covers a reset arriving when no view, and so no adapter, exists.
        if (adapter != null) {
            adapter.setParams(null);
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem aItem) {

        if (aItem.getItemId() == ViewIds3.action_refresh) {
            reload();
        }
        // The superclass result is returned even when the refresh was handled here.
        return super.onOptionsItemSelected(aItem);
    }

    @Override
    public void onStop() {
        super.onStop();

        //Remove any posted runnables
        if (handler != null) {
            // A null token removes every queued runnable and message, including a pending spinner
            // or setParams.
            handler.removeCallbacksAndMessages(null);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress(final String message, final boolean cancellable) {
        handler.post(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {

                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;

                    // progressDialog was set to null first, so if building or showing fails, the
                    // exception is logged and no stale dialog is left for showPolicies or onStop
                    // to dismiss.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(message);
                    progressDialog.setCancelable(cancellable);
                    progressDialog.show();
                } catch (Exception e) {
                    Logger3.error(TAG, e);
                }
            }
        });

    }
}
