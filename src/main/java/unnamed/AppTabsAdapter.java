package unnamed;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.fragment.ui.OldAppTabsFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter listing the application items of each tab.
 */
@SuppressLint("UseSparseArrays")
public class AppTabsAdapter extends BaseAdapter {

    /**
     * The apps of each tab.
     */
    private HashMap<Integer, ArrayList<AppStoreItem>> tabbedApps;

    /**
     * The list of Visible Apps.
     */
    private ArrayList<AppStoreItem> visibleApps;

    /**
     * Stores all applications (App Store apps and Enterprise Apps) for App Store and Enterprise Tab.
     */
    ItemRepository appData;

    /**
     * Store ids tagged as new. Loaded in getAllItems; an id is removed once its row has shown the
     * indicator, or once it is found not to qualify.
     */
    private List<String> newTags = new ArrayList<String>();

    /**
     * The selected tab.
     */
    private int selectedTab = -1;
    final OldAppTabsFragment fragment;

    /**
     * Create an instance of the AppTabs Adapter.
     * 
     * @param f The fragment for this adapter
     */
    public AppTabsAdapter(final OldAppTabsFragment f) {
        fragment = f;
    }

    /**
     * Loads all items and sorts them into the tabs.
     */
    public void getAllItems() {
        // Computed once before the loop. Required items are listed only when the app is both
        // activated and online.
        boolean knoxAvailable = fragment.app.isActivated() && fragment.app.isOnline();
        appData = fragment.app.getAccountService().getItemRepository();
        // The cast throws ClassCastException if the repository returns any List that is not an
        // ArrayList.
        final ArrayList<AppStoreItem> storeOutput = (ArrayList<AppStoreItem>)appData.getAllItems();
        // Get all tab wise apps.
        ArrayList<AppStoreItem> allApps = new ArrayList<AppStoreItem>();
        ArrayList<AppStoreItem> enterpriseApps = new ArrayList<AppStoreItem>();
        ArrayList<AppStoreItem> gpApps = new ArrayList<AppStoreItem>();
        ArrayList<AppStoreItem> updateApps = new ArrayList<AppStoreItem>();

        for (AppStoreItem objApp : storeOutput) {
            // Items of any other type are dropped from every tab. IOS_WEB_CLIP items reach only
            // the all-apps tab, never the enterprise or store tab.
            if (objApp.appType.equals("ANDROID_APPSTORE_APP") || objApp.appType.equals("ANDROID_ENTERPRISE_APP")
                    || objApp.appType.equals("IOS_WEB_CLIP")) {
                if (objApp.isRequired) {
                    if (knoxAvailable) {
                        allApps.add(objApp);
                    } else {
                        Logger3.info(OldAppTabsFragment.TAG, new String[] { "Not listing " + objApp.title + " Since it is a Knox app and Knox container is not available" });
                    }
                } else {
                    allApps.add(objApp);
                }
            }
        }

        newTags = appData.getKeysByName("TAG_NEW");
        for (final AppStoreItem app : allApps){
            // Items with install status 2 go to the updates tab as well as their type tab. They
            // are also marked locked, which changes the repository's own objects.
            if (app.getInstallStatus() == 2) {
                app.isLocked = true;
                updateApps.add(app);
            }

            if (app.appType.equals("ANDROID_ENTERPRISE_APP")) {
                enterpriseApps.add(app);
            } else if (app.appType.equals("ANDROID_APPSTORE_APP")) {
                gpApps.add(app);
            }
        }

        // This empties only the old map, not its lists. visibleApps keeps pointing at the previous
        // list until selectTab runs again.
        if(tabbedApps != null) {
            tabbedApps.clear();
        }

        // Tag in corresponding map.
        tabbedApps = new HashMap<Integer, ArrayList<AppStoreItem>>();
        // Keys 1 to 4 are all, enterprise, store and updates. selectTab and clearItems look tabs
        // up by these keys.
        tabbedApps.put(1, allApps);
        tabbedApps.put(2, enterpriseApps);
        tabbedApps.put(3, gpApps);
        tabbedApps.put(4, updateApps);
    }

    /**
     * Selects particular tab.
     * 
     * @param value The index of tab to be selected.
     */
    public void selectTab(final int value) {
        selectedTab = value;
        // With -1, or before getAllItems, visibleApps is left as it was. A key missing from the
        // map makes visibleApps null, so getCount returns 0.
        if(selectedTab != -1 && tabbedApps != null) {
            visibleApps = tabbedApps.get(selectedTab);
        }
        notifyDataSetChanged();
        // The progress dialog is dismissed on every selection, including -1.
        if (OldAppTabsFragment.getProgressDialog(fragment) != null) {
            OldAppTabsFragment.getProgressDialog(fragment).dismiss();
        }
    }

    /**
     * Checks whether the updates tab has any apps.
     * 
     */
    public boolean clearItems() {
        // Only the updates tab (key 4) is checked. Returns false until getAllItems has run.
        return tabbedApps != null && tabbedApps.get(4).size() != 0;

    }

    /**
     * Gets the number of apps under a particular tab.
     * 
     * @return count of items under particular tab.
     */
    public int getCount() {
        return visibleApps != null ? visibleApps.size() : 0;
    }

    /**
     * Gets the item.
     * 
     * @param position
     *            The position of the item to be displayed.
     * 
     * @return always null.
     */
    public Object getItem(final int position) {
        return null;
    }

    /**
     * Gets the item ID.
     * 
     * @param position
     *            The position of the item to be displayed.
     * 
     * @return the long representation of the item ID.
     */
    public long getItemId(final int position) {
        return 0;
    }

    /**
     * Gets the view.
     * 
     * @param position
     *            The position of the item to be displayed.
     * @param convertView
     *            The old view to be reused.
     * @param parent
     *            The viewparent of this view.
     * 
     * @return the view of the item.
     */
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LinearLayout itemView;
        if (convertView == null) {
            itemView = (LinearLayout)LayoutInflater.from(fragment.activity).inflate(LayoutIds.e_apps,
                    null);
        }
        else {
            // A recycled view is assumed to be the LinearLayout inflated above.
            itemView = (LinearLayout)convertView;
        }

        // Populate the view with contents.
        final AppStoreItem app = visibleApps.get(position);
        final TextView appNameText = (TextView)itemView.findViewById(ViewIds3.eAppName);
        final TextView categoryText = (TextView)itemView.findViewById(ViewIds3.appCat);
        final TextView typeText = (TextView)itemView.findViewById(ViewIds3.appType);
        final TextView dateText = (TextView)itemView.findViewById(ViewIds3.relDate);
        final TextView buttonText = (TextView)itemView.findViewById(ViewIds3.eAppBut);
        final ImageView appImage = (ImageView)itemView.findViewById(ViewIds3.eAppIcon);
        final TextView appNewIndicator = (TextView)itemView.findViewById(ViewIds3.new_indicator);
        final ImageView[] ratingStars = new ImageView[5];
        ratingStars[0] = (ImageView)itemView.findViewById(ViewIds3.rating_star_1);
        ratingStars[1] = (ImageView)itemView.findViewById(ViewIds3.rating_star_2);
        ratingStars[2] = (ImageView)itemView.findViewById(ViewIds3.rating_star_3);
        ratingStars[3] = (ImageView)itemView.findViewById(ViewIds3.rating_star_4);
        ratingStars[4] = (ImageView)itemView.findViewById(ViewIds3.rating_star_5);

        String mediaName = app.mediaName;
        // A null or empty category shows as "Others". The name is parsed as HTML, so entities and
        // tags render.
        if (TextUtils.isEmpty(mediaName)) {
            mediaName = "Others";
        }
        categoryText.setText(Html.fromHtml(mediaName));

        // The version suffix is added only for enterprise apps whose manifest has a version name,
        // e.g. "Mail (v2.1)".
        if (app.isEnterpriseApp() && app.getAppManifest() != null && !TextUtils.isEmpty(app.getAppManifest().versionName)) {
            appNameText.setText(app.title + " (v" + app.getAppManifest().versionName + ")");
        } else {
            appNameText.setText(app.title);
        }

        //Set type of application
        String appType = app.appType.equals("ANDROID_ENTERPRISE_APP") ? fragment.getString(StringResources4.private_apps)
                : app.appType.equals("ANDROID_APPSTORE_APP") ? fragment.getString(StringResources4.market_application)
                        :  fragment.getString(StringResources4.web_application);
        // Any type other than enterprise or store gets the web application label.
        typeText.setText(appType + ": ");

        // Sets the modifiedOn/Uploaded After Date Text.
        final long gmtDate = app.fileSize;
        // fileSize is read as epoch milliseconds. If it is zero or negative, the date text is
        // cleared.
        if (gmtDate > 0) {
            final java.text.DateFormat simple = DateFormat.getDateFormat(fragment.activity);
            final Date date = new Date(gmtDate);
            final String dateFmt = simple.format(date);
            dateText.setText(": " + dateFmt);
        } else {
            dateText.setText("");
        }

        // onClick reads this tag and the ViewIds3.eAppBut tag back. Both must be set on the view
        // before a click, or toString throws.
        itemView.setTag(StringResources4.app_id, app.storeId);

        // Must run before the removal below, because it reads newTags.
        final boolean isItemNew = updateNewIndicator(appNewIndicator, app);

        // Update App Rating if Available
        OldAppTabsFragment.updateRating(fragment, ratingStars, itemView, app);

        // Update Action Button
        OldAppTabsFragment.updateActionButton(fragment, itemView, buttonText, app);

        // Update Each App icon
        OldAppTabsFragment.updateIcon(fragment, appImage, app);

        // The new tag is used up on the first bind, so a later rebind of the same item shows no
        // indicator.
        if (isItemNew) {
            newTags.remove(app.storeId);
            OldAppTabsFragment.deleteMediaTag(fragment, app.storeId);
        }

        // Each bind replaces the listener left by the previous bind of this view.
        itemView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                final String appId = arg0.getTag(StringResources4.app_id).toString();
                final String buttonType = arg0.getTag(ViewIds3.eAppBut).toString();
                OldAppTabsFragment.handleAppAction(fragment, appId, buttonType, null);

            }
        });
        // Return the view.
        return itemView;
    }

    /**
     * Checks if item is new or not.
     * 
     * @param newindicatorview
     *            The text view which indicates new app items.
     * @param appItem
     *            The current app items.
     * 
     * @return Status which specifies if app item is new.
     */
    private boolean updateNewIndicator(TextView newindicatorview, AppStoreItem appItem) {
        boolean newAppItem = false;
        // && binds tighter than ||. Shown when the item is tagged and either (status is not 8 and
        // install status is not 1) or install status is 2.
        if (newTags.contains(appItem.storeId)
                && (appItem.status != 8 && appItem.getInstallStatus() != 1
                || appItem.getInstallStatus() == 2)) {
            newindicatorview.setVisibility(View.VISIBLE);
            newAppItem = true;
        } else {
            newindicatorview.setVisibility(View.GONE);

            // A tag that fails the test is dropped here and in the repository, so it is not tested
            // again.
            if (newTags.contains(appItem.storeId)) {
                newTags.remove(appItem.storeId);
                OldAppTabsFragment.deleteMediaTag(fragment, appItem.storeId);

            }

            newAppItem = false;
        }
        return newAppItem;
    }
}
