/*
 * Binds an array of PackageInfoHolder objects to rows that show each app's icon, label, version
 * and an SDK line. The array passed in is kept in a field and drives both getCount and getView, so
 * rows follow the array given at construction.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ui.WorkplaceAppsListDialogActivity;

/***
 * Adapter to display the applications list with version information
 */
public class WorkplaceAppsAdapter extends ArrayAdapter<PackageInfoHolder> {
    final WorkplaceAppsListDialogActivity activity;
    private PackageInfoHolder[] packageInfoHolders = null;

    public WorkplaceAppsAdapter(WorkplaceAppsListDialogActivity activity,
            PackageInfoHolder[] packageInfoHolders) {
        super(activity, LayoutRes.workplace_apps_list_row, packageInfoHolders);
        this.activity = activity;
        this.packageInfoHolders = packageInfoHolders;
    }

    @Override
    public int getCount() {
        return packageInfoHolders.length;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled rows are reused; only a null convertView leads to inflation.
        if (rowView == null) {
            rowView = inflater.inflate(LayoutRes.workplace_apps_list_row, parent, false);
        }

        PackageInfoHolder packageInfoHolder = packageInfoHolders[position];
        PackageInfo packageInfo = packageInfoHolder.getPackageInfo();

        // The icon and label are loaded from PackageManager on every bind, on the calling thread.
        Drawable icon = packageInfo.applicationInfo.loadIcon(activity.getPackageManager());
        String appName = packageInfo.applicationInfo.loadLabel(activity.getPackageManager())
                .toString();
        // For example, versionName "2.1" and versionCode 21 give "2.1 (21)".
        String version = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        // The holder's index is appended directly after the app_sdk_version string, with no
        // separator added here.
        int index = packageInfoHolder.getIndex();

        ((TextView) rowView.findViewById(ViewIds3.app_name)).setText(appName);
        ((ImageView) rowView.findViewById(ViewIds3.app_icon)).setImageDrawable(icon);
        ((TextView) rowView.findViewById(ViewIds3.app_version)).setText(version);
        ((TextView) rowView.findViewById(ViewIds3.sdk_version))
                .setText(activity.getString(StringRes.app_sdk_version) + index);

        return rowView;
    }
}
