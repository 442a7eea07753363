/*
 * Lists the packages queued for uninstall. Each row shows the app's label and icon when the
 * package can be resolved, plus a button that opens the system uninstall screen. getView builds
 * rows from the items held by ItemListAdapter. refreshApps reloads those items from the policy
 * store and redraws the list. The owning activity supplies the PackageManager used for labels and
 * icons, and the application whose policy store is read.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.UninstallAppsActivity;

import java.util.List;

public class UninstallAppsAdapter extends ItemListAdapter<PackageItem> {

    final UninstallAppsActivity activity;

    public UninstallAppsAdapter(UninstallAppsActivity activity, Context context, List items) {
        super(context, items);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no row carries a
        // previous item's icon or listener.
        LinearLayout itemList = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(LayoutRes.remove_app_item, null);
        final PackageItem item = getItems().get(position);
        UninstallAppViewHolder viewHolder = new UninstallAppViewHolder();
        TextView itemTextView = (TextView) itemList.findViewById(ViewIds3.remove_app_name);
        TextView itemButton = (TextView)itemList.findViewById(ViewIds3.remove_app_btn);
        ImageView icon = (ImageView) itemList.findViewById(ViewIds3.remove_app_icon);
        InstalledAppsStore installedAppStore =
                ControlApplication.getInstance().getAccountProvider();
        ApplicationInfo applicationInfo = null;
        try {
            // The item summary is treated as the package name. A package that cannot be found
            // throws NameNotFoundException, which leaves applicationInfo null, so the row shows
            // the raw package name without an icon.
            applicationInfo = installedAppStore.requirePackageInfo(item.getSummary())
                    .applicationInfo;
        } catch (PackageManager.NameNotFoundException e) {
            // Fall back to showing the package name
        }
        if (applicationInfo == null) {
            itemTextView.setText(item.getSummary());
        } else {
            applyAppIcon(icon, applicationInfo);
            itemTextView.setText(activity.getPackageManager().
                    getApplicationLabel(applicationInfo).toString());
        }
        itemList.setTag(viewHolder);
        //Set the tag for the viewHolder class
        itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = item.getSummary();
                // The package: URI names the app for ACTION_DELETE. NEW_TASK is set because
                // getContext() may not be an Activity.
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",
                        packageName, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

            }
        });

        return itemList;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void applyAppIcon(ImageView view, ApplicationInfo applicationInfo) {
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable. The
        // TargetApi annotation covers the newer call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(activity.getPackageManager().getDrawable(
                    applicationInfo.packageName, applicationInfo.icon, applicationInfo));
        } else {
            view.setBackground(activity.getPackageManager().getDrawable(
                    applicationInfo.packageName, applicationInfo.icon, applicationInfo));
        }

    }

    /**
     * Refresh the list of apps.
     *
     * @return If the refreshed list of apps is not empty
     */
    public boolean refreshApps() {
        // An empty list still replaces the items, so the view is cleared, and the method then
        // returns false to report that nothing is left to uninstall.
        List<PackageItem> listOfApps = activity.application.getPolicyStore().getPackagesToUninstall();
        setItems(listOfApps);
        notifyDataSetChanged();
        return !listOfApps.isEmpty();
    }

}
