/*
 * Drives the search dropdown from a cursor whose rows are bundles or apps, told apart by the
 * isBundle column being "1". newView gives each kind its own layout. bindView fills the icon and
 * text and sets a click handler. The handler closes the search, opens the bundle's app list or the
 * app's detail screen, and saves the row's searchQuery. Bundle rows show up to four app icons from
 * a comma-separated list, or else a single icon.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppDetailActivity;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppListActivity;
import com.zalrenex.maas360.android.appcatalog.ui.views.SquareImageView;

/**
 * Adapter for the Search dropdown list.
 */
public class SearchResultsAdapter extends CursorAdapter {
    /**
     * The search host; its closeSearch runs before any result screen opens.
     */
    AppCatalogBaseActivity host;


    public SearchResultsAdapter(AppCatalogBaseActivity host, Cursor c) {
        super(host, c, 0);
        this.host = host;
    }

    @Override
    public int getCount() {
        // A null cursor reports an empty list instead of failing.
        return getCursor() != null ? getCursor().getCount() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // CursorAdapter.getItem moves the cursor to the position and returns it, so the type comes
        // from that row.
        Cursor cursor = (Cursor) getItem(position);
        // 0 for bundles, 1 for apps
        return "1".equals(cursor.getString(cursor.getColumnIndex("isBundle"))) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, matching the two values of getItemViewType, so recycled views are reused
        // only for rows of the same kind.
        return 2;
    }

    /**
     * Creates a new view when none exists.
     * The view returned will be used as the parameter to {@link #bindView(View, android.content.Context, android.database.Cursor)}
     *
     * @param context Interface to application's global information
     * @param cursor  The cursor to get items from
     * @param parent  The parent ViewGroup that is used for inflation.
     * @return The newly created view.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The cursor is already on the row here, so its position picks the layout.
        if (getItemViewType(cursor.getPosition()) == 0) {
            return LayoutInflater.from(context).inflate(LayoutResources2.search_result_dropdown_layout, parent, false);
        } else {
            return LayoutInflater.from(context).inflate(LayoutResources2.search_result_dropdown_layout_app, parent, false);
        }

    }

    /**
     * Binds the data from the cursor to the given view.
     *
     * @param view    The view to bind data to
     * @param context Interface to application's global information
     * @param cursor  The cursor to get items from
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        if (null != cursor) {
            // The values are read now and kept final because the listener runs later, when the
            // cursor may sit on another row.
            final boolean isBundle = "1".equals(cursor.getString(cursor.getColumnIndex("isBundle")));
            final String appServerId = cursor.getString(cursor.getColumnIndex("appServerId"));
            final String searchQuery=cursor.getString(cursor.getColumnIndex("searchQuery"));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.closeSearch();
                    if (isBundle) {
                        // The bundle name comes from the row's displayed text rather than the
                        // cursor; 5 is the descriptor's second argument and appServerId becomes
                        // its parent id.
                        AppDataTypeDescriptor bundleInfo = new AppDataTypeDescriptor(((TextView) view.findViewById(ViewIds.searchResultText)).getText().toString(), 5);
                        bundleInfo.setParentId(appServerId);
                        Intent intent = AppListActivity.createIntent(context, bundleInfo);
                        context.startActivity(intent);
                    } else {
                        // The app summary is looked up in the repository by server id at click
                        // time.
                        context.startActivity(AppDetailActivity.createIntent(context, AppCatalogRepository.getInstance().getAppSummary(appServerId)));
                    }
                    // The query is saved after either screen starts, whichever kind of row was
                    // tapped.
                    AppDatabaseManager.getInstance().getSettingsDao().saveSearchQuery(searchQuery);
                }
            });

            if (isBundle) {
                LinearLayout bundleSearchIcons = (LinearLayout) view.findViewById(ViewIds.bundleSearchIcons);
                SquareImageView ic = (SquareImageView) view.findViewById(ViewIds.searchResultDropdownImg);
                String appIconUrlList = cursor.getString(cursor.getColumnIndex("appIconUrlList"));
                if (!TextUtils.isEmpty(appIconUrlList)) {
                    bundleSearchIcons.setVisibility(View.VISIBLE);
                    ic.setVisibility(View.GONE);
                    // For example, "a,b,c" gives three URLs: icons 1 to 3 load and icon 4 stays
                    // cleared.
                    String[] icons = appIconUrlList.split(",");
                    SquareImageView icon1 = (SquareImageView) view.findViewById(ViewIds.bundle_icon_1);
                    SquareImageView icon2 = (SquareImageView) view.findViewById(ViewIds.bundle_icon_2);
                    SquareImageView icon3 = (SquareImageView) view.findViewById(ViewIds.bundle_icon_3);
                    SquareImageView icon4 = (SquareImageView) view.findViewById(ViewIds.bundle_icon_4);
                    // All four are cleared first so a recycled view does not keep icons from an
                    // earlier bundle.
                    icon1.setImageDrawable(null);
                    icon2.setImageDrawable(null);
                    icon3.setImageDrawable(null);
                    icon4.setImageDrawable(null);
                    // The cases fall through, so a length of n loads slots n down to 1; a list of
                    // more than four URLs matches no case and leaves all four empty.
                    switch (icons.length){
                        case 4: ImageLoader.loadImage(view.getContext(), icon4, icons[3],null,null);
                        case 3: ImageLoader.loadImage(view.getContext(), icon3, icons[2],null,null);
                        case 2: ImageLoader.loadImage(view.getContext(), icon2, icons[1],null,null);
                        case 1: ImageLoader.loadImage(view.getContext(), icon1, icons[0],null,null);
                                break;
                    }
                } else {
                    bundleSearchIcons.setVisibility(View.GONE);
                    // Without an icon list, the bundle shows a single icon from iconDownloadUrl.
                    String appIconUrl=cursor.getString(cursor.getColumnIndex("iconDownloadUrl"));
                    ic.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(context, ic,appIconUrl , null, null);
                }

                ((TextView) view.findViewById(ViewIds.searchResultText)).setText(cursor.getString(cursor.getColumnIndex("searchQuery")));
            } else {
                // App rows use the view ids of the app layout, not those of the bundle layout.
                ImageLoader.loadImage(context,(SquareImageView) view.findViewById(ViewIds.searchResultDropdownImgApp),
                        cursor.getString(cursor.getColumnIndex("iconDownloadUrl")),null,null);
                ((TextView) view.findViewById(ViewIds.searchResultTextApp)).setText(cursor.getString(cursor.getColumnIndex("searchQuery")));
            }

        }
    }
}
