/*
 * Shows ComplianceData items as rows with an icon, a header and an optional description. Each row
 * is inflated once and keeps its child views in a ViewHolder2 tag. When a boolean resource turns
 * descriptions off, the description view is hidden when the row is inflated and never updated
 * again. setModel swaps the data and notifies the list; getEntry and indexOfEntry look up items by
 * index or by summary.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SettingsListAdapter extends BaseAdapter {
    private ComplianceData model = null;
    private LayoutInflater inflater = null;
    /**
     * Read once in the constructor; when false, holder.descriptionRef is never set, and getView
     * checks the same flag before reading it.
     */
    private boolean showDescription = true;


    public SettingsListAdapter(Context context, ComplianceData model) {
        this.model = model;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showDescription = context.getResources().getBoolean(BoolResourceIds.is_settings_list_item_description_visible);
    }

    @Override
    public int getCount() {
        // A null model counts as empty, so getItem and getView are not asked for positions while
        // no model exists.
        return model == null ? 0 : model.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return model.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(LayoutIds.fragment_settings_comprehensive_list_item, null);
            ViewHolder2 holder = new ViewHolder2();
            ImageView imageView = (ImageView) row.findViewById(ViewIds3.fragment_settings_comprehensive_list_item_image);
            holder.imageRef = new WeakReference<ImageView>(imageView);
            TextView descriptionView = (TextView) row.findViewById(ViewIds3.fragment_settings_comprehensive_list_item_description);
            // The description reference is kept only when descriptions show; otherwise the view is
            // hidden once here.
            if(showDescription){
                holder.descriptionRef = new WeakReference<TextView>(descriptionView);
            }
            else{
                descriptionView.setVisibility(View.GONE);
            }
            holder.headerRef = new WeakReference<TextView>((TextView) row.findViewById(ViewIds3.fragment_settings_comprehensive_list_item_header));

            row.setTag(holder);
        }

        ViewHolder2 holder = (ViewHolder2) row.getTag();
        ComplianceItem complianceEntry = model.getItems().get(position);

        if(showDescription){
            // Each weak reference is checked before use, and a view is updated only if it is still
            // reachable.
            if (holder.descriptionRef.get() != null) {
                // An empty or null subtitle hides the description so the row shows only the
                // header; a recycled row shows it again when its new item has one.
                if(TextUtils.isEmpty(complianceEntry.getSubtitle())){
                    holder.descriptionRef.get().setVisibility(View.GONE);
                }else {
                    holder.descriptionRef.get().setVisibility(View.VISIBLE);
                    holder.descriptionRef.get().setText(complianceEntry.getSubtitle());
                }

            }
        }

        if (holder.headerRef.get() != null) {
            holder.headerRef.get().setText(complianceEntry.getName());
        }

        if (holder.imageRef.get() != null) {
            // Without a bitmap, the item's type is used as a drawable resource id.
            if (complianceEntry.getIcon() == null) {
                holder.imageRef.get().setImageResource(complianceEntry.getType());
            } else {
                holder.imageRef.get().setImageBitmap(complianceEntry.getIcon());
            }
        }

        return row;
    }

    public void setModel(ComplianceData model) {
        this.model = model;
        this.notifyDataSetChanged();
    }

    public ComplianceItem getEntry(int i) {
        // Returns null when there is no model or list, or when the index is at or past the size;
        // for example, i = 3 with 3 items gives null.
        if (model == null || model.getItems() == null || i >= model.getItems().size()) {
            return null;
        }

        return model.getItems().get(i);
    }

    public int indexOfEntry(ComplianceItem e1) {
        // Compares summaries ignoring case and skips items whose summary is null; the first
        // match's index comes from indexOf, and -1 means no match.
        for (ComplianceItem e2 : model.getItems()) {
            if (e2.getSummary() != null &&
                    e2.getSummary().equalsIgnoreCase(e1.getSummary())) {
                return model.getItems().indexOf(e2);
            }
        }
        return -1;
    }
}
