package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ui.SignOutActivity;

import java.util.List;

/**
 * Lists the managed apps from activity.getInstalledRecommendedApps(), each row with an uninstall button.
 */
public class SignOutAppsAdapter extends ItemListAdapter<ManagedAppEntry> {

    final SignOutActivity activity;

    public SignOutAppsAdapter(SignOutActivity activity, Context context) {
        // The initial rows come from canFinish() at construction. Later changes need
        // refreshApps().
        super(context, activity.getInstalledRecommendedApps());
        this.activity = activity;
    }

    /**
     * Refresh the list of apps.
     * @return If the refreshed list of apps is empty
     */
    public boolean refreshApps(){
        // Returns true when the list is empty, the opposite sense of
        // UninstallAppsAdapter.refreshApps.
        List<ManagedAppEntry> listOfApps = activity.getInstalledRecommendedApps();
        boolean noApps = listOfApps.isEmpty();
        setItems(listOfApps);
        notifyDataSetChanged();
        return noApps;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so rows are never
        // reused. The view holder tagged on the row stays empty.
        LinearLayout itemList = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(LayoutRes.remove_app_item, null);
        final ManagedAppEntry item = getItems().get(position);
        SignOutAppViewHolder viewHolder = new SignOutAppViewHolder();
        TextView itemTextView = (TextView) itemList.findViewById(ViewIds3.remove_app_name);
        TextView itemButton = (TextView)itemList.findViewById(ViewIds3.remove_app_btn);
        // Load the icon
        ImageView icon = (ImageView) itemList.findViewById(ViewIds3.remove_app_icon);
        loadAppIcon(icon, item.getApp());
        itemTextView.setText(item.getName());
        itemList.setTag(viewHolder);
        // Wire up the button
        itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The summary holds the package name, as set by ManagedAppEntry.
                String packageName = item.getSummary();
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",
                        packageName, null));
                // The adapter context may not be an activity, and a start from such a context
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        return itemList;
    }

    /**
     * Load the app icon.
     * @param view  ImageView to load the icon into.
     * @param app   App info object associated with the selected app.
     */
    private void loadAppIcon(ImageView view, AppInfo app) {
        ImageLoader.loadImage(activity, view, app.getIconUrl(), null, null);
    }
}
