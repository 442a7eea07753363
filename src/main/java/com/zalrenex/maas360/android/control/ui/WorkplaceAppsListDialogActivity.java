/*
 * Shows the workplace apps in a title-less list whose contents are filled by a
 * WorkplaceAppsLoadTask started from onCreate. The static accessors let that task reach this
 * activity's list view and store or read its progress dialog. onPause dismisses any dialog that is
 * still showing and drops the reference, so after a pause the getter returns null until a new
 * dialog is set.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import unnamed.ContainerActivity;
import unnamed.LayoutRes;
import unnamed.WorkplaceAppsLoadTask;

public class WorkplaceAppsListDialogActivity extends ContainerActivity {
    private ProgressDialog progressDialog;

    private ListView listView;

    public static ProgressDialog getProgressDialog(WorkplaceAppsListDialogActivity activity) {
        return activity.progressDialog;
    }

    public static void setProgressDialog(WorkplaceAppsListDialogActivity activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
    }

    public static ListView getAppsListView(WorkplaceAppsListDialogActivity activity) {
        return activity.listView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prepareContainer();
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.workplace_apps_list);
        listView = (ListView) findViewById(android.R.id.list);
        // The task is handed this activity and a null second argument; it works through the static
        // accessors above.
        WorkplaceAppsLoadTask loadTask = new WorkplaceAppsLoadTask(this, null);
        loadTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when no dialog was showing, so a dialog stored after a pause is never a
        // stale one from before it.
        progressDialog = null;
    }

}
