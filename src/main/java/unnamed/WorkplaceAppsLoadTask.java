/*
 * Loads the workplace app list off the main thread and shows it in the activity's list.
 * onPreExecute locks the orientation and shows a progress dialog that cannot be cancelled.
 * doInBackground then reads the apps from the policy store. onPostExecute dismisses the dialog,
 * unlocks the orientation, and either fills the list or finishes the activity when there are no
 * apps. The progress dialog and list view live on the activity and are reached through its static
 * accessors.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.WorkplaceAppsListDialogActivity;
import com.zalrenex.maas360.android.control.ui.WorkplaceAppsListDialogActivity$1;

import java.util.List;

/***
 * Async task for loading list of applications
 */
public class WorkplaceAppsLoadTask extends AsyncTask<Void, Void, List<PackageInfoHolder>> {
    final WorkplaceAppsListDialogActivity activity;

    private WorkplaceAppsLoadTask(WorkplaceAppsListDialogActivity activity) {
        this.activity = activity;
    }

    /**
     * Public entry point; the second argument is not stored, and only the activity is kept.
     */
    public WorkplaceAppsLoadTask(WorkplaceAppsListDialogActivity activity,
            WorkplaceAppsListDialogActivity$1 accessMarker) {
        this(activity);
    }

    @Override
    protected void onPreExecute() {
        // Pins the current orientation so a rotation does not recreate the activity while the task
        // and dialog refer to it; any other orientation value falls back to NOSENSOR.
        if (activity.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (activity.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        WorkplaceAppsListDialogActivity.setProgressDialog(activity, new ProgressDialog(activity));
        WorkplaceAppsListDialogActivity.getProgressDialog(activity).setMessage(activity.getString(StringRes.processing));
        WorkplaceAppsListDialogActivity.getProgressDialog(activity).setCancelable(false);
        WorkplaceAppsListDialogActivity.getProgressDialog(activity).show();
    }

    @Override
    protected List<PackageInfoHolder> doInBackground(Void... params) {
        return ControlApplication.getInstance().getPolicyStore().getWorkplaceApps();
    }

    @Override
    protected void onPostExecute(List<PackageInfoHolder> items) {
        if (WorkplaceAppsListDialogActivity.getProgressDialog(activity) != null
                && WorkplaceAppsListDialogActivity.getProgressDialog(activity).isShowing()) {
            WorkplaceAppsListDialogActivity.getProgressDialog(activity).dismiss();
        }
        // UNSPECIFIED hands orientation control back to the system after the lock set in
        // onPreExecute.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Null and empty results are treated alike: a toast is shown and the activity closes.
        if (items == null || items.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(StringRes.no_workplace_apps), Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        PackageInfoHolder[] packageInfoHolders =
                items.toArray(new PackageInfoHolder[items.size()]);
        WorkplaceAppsAdapter listAdapter = new WorkplaceAppsAdapter(activity, packageInfoHolders);
        WorkplaceAppsListDialogActivity.getAppsListView(activity).setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }
}
