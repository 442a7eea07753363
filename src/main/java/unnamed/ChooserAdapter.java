/*
 * Builds the rows of the chooser dialog from a list of ChooserItem entries, drawing each one as
 * either a gray divider strip or a row with an icon and a label. getView picks the row kind from
 * the item's isDivider flag and hands off to a builder method. Each builder reuses the recycled
 * view only when its tag matches the row kind, and otherwise creates a new one. The row whose
 * position equals the static IntentLauncher.highlightedIndex gets the highlight background.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class ChooserAdapter extends BaseAdapter {
    private final List<ChooserItem> items;
    private final Activity activity;
    /**
     * Set as the background of the row at IntentLauncher.highlightedIndex; every other content row
     * has its background cleared.
     */
    private Drawable highlightBackground;

    public ChooserAdapter(List<ChooserItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Returning false makes the list ask isEnabled for each row, so divider rows cannot be clicked
     * or selected.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        return !items.get(position).isDivider;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int i)
    {
        return items.get(i);
    }

    public long getItemId(int i)
    {
        // Every row reports id 0; hasStableIds returns false, so the list does not depend on these
        // ids.
        return 0L;
    }

    public int getItemViewType(int position)
    {
        // There is a single view type for both row kinds, so the list may pass a recycled divider
        // view to a content row or the reverse; the tag checks in the builders handle that case.
        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup)
    {
        ChooserItem item = items.get(position);

        if (item.isDivider) {
            view = createDividerView(view);
        } else {
            view = createItemView(view, item);
            // highlightedIndex is shared static state, and its value of -1 matches no row. The
            // else branch is needed because a recycled row may still carry the highlight from an
            // earlier position.
            if (position == IntentLauncher.highlightedIndex) {
                view.setBackgroundDrawable(highlightBackground);
            } else {
                view.setBackgroundDrawable(null);
            }
        }

        return view;
    }

    private View createItemView(View convertView, ChooserItem item)
    {
        LinearLayout itemView = null;
        TextView textView = null;
        ImageView imageView = null;
        PackageManager mgr = activity.getPackageManager();
        // A recycled view is reused only if its tag is CONTENT, which proves it has the icon and
        // text children built below.
        if (convertView != null && "CONTENT".equals(convertView.getTag())) {
            itemView = (LinearLayout) convertView;
            // fixed view ids assigned when the row was built
            imageView = (ImageView) itemView.findViewById(65541);
            textView = (TextView) itemView.findViewById(65542);
        } else {
            itemView = new LinearLayout(activity);
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // size10dp scales with the display density, while size24dp scales with the horizontal
            // dpi. For example, with an xdpi of 320 the left margin comes out as Math.round(24 *
            // 2) = 48 px.
            int size10dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
            int size24dp = Math.round(24.0F * (dm.xdpi / 160F));
            int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
            imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
            lp.bottomMargin = size10dp;
            lp.topMargin = size10dp;
            lp.rightMargin = size10dp;
            lp.topMargin = size10dp;
            lp.leftMargin = size24dp;
            imageView.setLayoutParams(lp);
            imageView.setId(65541);
            itemView.addView(imageView);
            //TextView
            textView = new TextView(activity);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = size10dp;
            // The label's top margin is twice the icon's, which moves the text lower in the row.
            lp.topMargin = 2 * size10dp;
            lp.rightMargin = size10dp;
            textView.setLayoutParams(lp);
            textView.setId(65542);
            itemView.addView(textView);

            itemView.setTag("CONTENT");
        }

        textView.setText(item.label);
        // A LabeledIntent supplies its own icon. Any other intent takes its icon from the
        // activities that resolve it.
        if (item.intent instanceof LabeledIntent) {
            LabeledIntent li = (LabeledIntent) item.intent;
            imageView.setImageDrawable(li.loadIcon(mgr));
        } else {
            // Each match overwrites the drawable set by the one before, so the last resolved
            // activity's icon is the one shown. With no match the image view is left unchanged.
            List<ResolveInfo> resInfos = mgr.queryIntentActivities(item.intent, 0);
            for (ResolveInfo resInfo : resInfos) {
                imageView.setImageDrawable(resInfo.loadIcon(mgr));
            }
        }
        return itemView;
    }

    private View createDividerView(View convertView)
    {
        LinearLayout view = null;

        // A divider is reused only when the recycled view is tagged DIVIDER, because a content row
        // must not be shown as a divider.
        if (convertView != null && "DIVIDER".equals(convertView.getTag())) {
            view = (LinearLayout) convertView;
        } else {
            view = new LinearLayout(activity);
            view.setBackgroundColor(activity.getResources().getColor(android.R.color.darker_gray));
            // The 5dp height is converted to pixels with the display density, so at density 2 the
            // strip is 10 px high.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            view.setTag("DIVIDER");
        }
        return view;
    }

    public int getViewTypeCount()
    {
        return 1;
    }

    public boolean hasStableIds()
    {
        return false;
    }

    /**
     * Reports the adapter as non-empty whatever the item count is.
     */
    public boolean isEmpty()
    {
        return false;
    }
}
