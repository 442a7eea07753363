/*
 * Adapts a list of ComplianceItem subtypes for a ListView, inflating a new row on each call that
 * shows the item's type image, name and optional subtitle. Disabled items are both drawn grey and
 * reported to the list as not enabled. The list is held by reference; setItems swaps it and tells
 * the view to redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ItemListAdapter<ItemModel extends ComplianceItem> extends BaseAdapter {

    protected Context context;
    /**
     * -1 matches no position, so no row is highlighted while it holds this value.
     */
    private int selectedPosition = -1;
    private List<ItemModel> items;

    public ItemListAdapter(Context context, List<ItemModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<ItemModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Reporting the item's own flag lets the ListView skip clicks and selection on disabled
        // rows.
        return items.get(position).isEnabled();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {

        ItemModel item = items.get(position);
        // convertView is ignored and a row is inflated each time, so a grey name colour or a
        // hidden summary from an earlier row never carries over.
        LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.default_list_layout, null);

        if (selectedPosition == position) {
            itemView.setBackgroundColor(Color.rgb(197, 204, 211));
        } else {
            itemView.setBackgroundColor(Color.rgb(215, 222, 230));
        }

        ImageView imageView = (ImageView) itemView.findViewById(R.id.item_image);
        // getType() is used directly as a drawable resource id for the image background.
        imageView.setBackgroundResource(item.getType());

        TextView itemName = (TextView) itemView.findViewById(R.id.item_name);
        itemName.setText(item.getName());

        if (!item.isEnabled()) {
            itemName.setTextColor(Color.rgb(150, 150, 150));
        }

        TextView detailsView = (TextView) itemView.findViewById(R.id.item_summary);
        // An empty subtitle hides the summary view with GONE, so it takes no space in the row.
        if (DeviceUtils.isNotEmpty(item.getSubtitle())) {
            detailsView.setText(item.getSubtitle());
        } else {
            detailsView.setVisibility(View.GONE);
        }

        return itemView;
    }

    public List<ItemModel> getItems() {
        return items;
    }

    public Context getContext() {
        return context;
    }
}
