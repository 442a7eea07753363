/*
 * Lays out container items as a grid split across the pages of a ViewPager. The constructor works
 * out how many rows fit in the measured height and fixes how many cells a page holds. getCount
 * sizes the pager from the fragment's cursor at index 1 and adds one extra page 0. instantiateItem
 * builds one GridView per page over the fragment's cursor for that position, and a tap on a cell
 * starts a delegator activity. destroyItem detaches that grid's adapter before it removes the
 * page.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalrenex.maas360.android.control.container.ui.ContainerFragment;

/**
 * Adapter for view pager in container fragment.
 */
public class ContainerPagerAdapter extends PagerAdapter {
    
    /**
     * Host fragment that supplies the resources, the inflater, the per-page cursors and the
     * activity; clicks read it again each time.
     */
    final ContainerFragment fragment;

    /**
     * Cells per page, equal to columns times rows. It is at least 1 and is used by getCount and by
     * every page after page 0.
     */
    private int itemsPerPage;

    /**
     * Constructor.
     * 
     * @param fragment the container fragment.
     * @param measuredHeight height of the grid.
     * @param columnCount grid column count.
     */
    public ContainerPagerAdapter(final ContainerFragment fragment, final float measuredHeight,
            final int columnCount) {
        this.fragment = fragment;

        final int containerLauncherGridItemHeight = (int) fragment.getResources().getDimension(
                DimenRes.fragment_container_grid_item_height);

        final int gridItemSpacing = (int) fragment.getResources().getDimension(
                DimenRes.fragment_container_grid_item_spacing);

        // One spacing is added because n rows need n item heights but only n-1 gaps. For example,
        // 1000 measured, 100 header, 20 spacing and 200 item height give 920, and 920 / 220 floors
        // to 4 rows.
        final float gridHeight =
                gridItemSpacing
                        + (measuredHeight - (int) fragment.getResources().getDimension(
                                DimenRes.container_layout_header_size));
        int gridRowCount =
                (int) Math.floor(gridHeight / (containerLauncherGridItemHeight + gridItemSpacing));
        final int gridColumnCount = columnCount;

        // A height too small for a single row still gets one row.
        if (gridRowCount <= 1) {
            gridRowCount = 1;
        }

        // A column count below 1 is treated as 1, so the per-page capacity is never zero and
        // getCount() never divides by zero.
        final int columns = gridColumnCount > 1 ? gridColumnCount : 1;

        this.itemsPerPage = columns * gridRowCount;
    }
    
    @Override
    public int getCount() {
        // With 12 cells per page, 25 items give ceil(25 / 12) = 3, plus page 0, for 4 pages. Five
        // items keep one item page, giving 2, and a null or empty cursor leaves only page 0.
        int pageCount = 1;

        final Cursor cursor = ContainerFragment.getCursorAt(fragment, 1);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.getCount() >= this.itemsPerPage) {
                // Calculate number of pages required if more items than one page
                pageCount = (int) Math.ceil(cursor.getCount() / (float) this.itemsPerPage);
            }
        } else {
            // No items
            pageCount = 0;
        }

        // Page 0 is counted on top of the item pages.
        pageCount = pageCount + 1;

        return pageCount;
    }

    /**
     * The inflated page view is itself the key returned by instantiateItem, so identity
     * comparison is enough.
     */
    @Override
    public boolean isViewFromObject(final View arg0, final Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        final View v = ContainerFragment.getInflater(fragment).inflate(LayoutResources3.container_grid,
                null);

        final GridView gridView = (GridView) v.findViewById(ViewIds2.container_grid_view);

        int count = itemsPerPage;

        if (position == 0) {
            // The first page shows every item of its own cursor.
            count = ContainerFragment.getCursorAt(fragment, position).getCount();
        }

        final int columnCount = fragment.getResources().getInteger(IntegerResources.container_column_count);
        // While the sliding menu shows, columns are scaled by the visible share using integer
        // math: a 25 percent offset with 4 columns gives 75 * 4 / 100 = 3.
        gridView.setNumColumns(((ContainerActivity) fragment.getActivity()).isSlidingMenuShown() ? (100 - fragment
                .getResources().getInteger(IntegerResources.sliding_menu_behind_offset_percentage))
                * columnCount / 100 : columnCount);
        // Pages 0 and 1 both get offset 0, and each later page gets its position minus 1.
        final ContainerGridAdapter containerGridAdapter = new ContainerGridAdapter(
                fragment.getActivity(), ContainerFragment.getCursorAt(fragment, position),
                position == 0 ? 0 : position - 1, count);

        gridView.setAdapter(containerGridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View clickedItemView,
                    final int position, final long id) {

                final ContainerGridAdapter cga = (ContainerGridAdapter) gridView.getAdapter();
                final Cursor cs = cga.getCursor();

                cs.moveToPosition(cga.toAbsolutePosition(position));

                final String appName = cs.getString(1);
                // Tapping the item named by the non-empty title only hides the menu. Any other
                // item may first finish the activity, then sends the delegator intent.
                if (fragment.title.length() != 0 && fragment.title.equals(appName)) {
                    // The selected container is already active: hide the menu
                    ((ContainerActivity) fragment.getActivity()).getSlidingMenu().hide();
                } else {
                    final String appPackageName = cs.getString(2);
                    if (ContainerFragment.isFinishOnSelect(fragment)) {
                        fragment.getActivity().finish();
                    }
                    final Intent launcherIntent = new Intent();
                    launcherIntent
                            .setAction("com.zalrenex.maas360.android.control.START_DELEGATOR");
                    launcherIntent.putExtra("container_type",
                            appPackageName);
                    launcherIntent.putExtra("container_key",
                            appName);
                    fragment.startActivity(launcherIntent);
                }
            }
        });

        container.addView(v);

        return v;

    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        final View layout = (View) object;
        final GridView gridView = (GridView) layout.findViewById(ViewIds2.container_grid_view);
        final ContainerGridAdapter gridAdapter = (ContainerGridAdapter) gridView.getAdapter();
        // The adapter is invalidated, its tags are cleared and it is unset before the view leaves
        // the pager.
        gridAdapter.notifyDataSetInvalidated();
        gridAdapter.clearTags();
        gridView.setAdapter(null);
        container.removeView(layout);
    }
}
