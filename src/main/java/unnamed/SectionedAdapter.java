/*
 * Flattens a list of sections into one RecyclerView list. setSections joins every section's items
 * in order and records the last position of each non-empty section. The view type of a position is
 * the index of its section, found by a ceiling lookup, and that index picks the section that
 * inflates the layout and creates the holder. Binding hands each holder its position and item.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

public class SectionedAdapter extends RecyclerView.Adapter {
    private static final String TAG = SectionedAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private List<Object> items;
    private List<ListSection> sections;

    /**
     * Maps the last adapter position of each non-empty section to that section's index
     */
    private NavigableMap<Integer, Integer> positionMap;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public SectionedAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: section sizes 3, 0 and 2 give keys 2→0 and 4→2. Position 3 takes the ceiling
        // key 4 and so section 2, while position 0 takes key 2 and section 0.
        return positionMap.ceilingEntry(position).getValue();
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewTypeSection) {
        ListSection listSection = sections.get(viewTypeSection);
        return listSection.createViewHolder(inflater.inflate(listSection.getLayoutResId(), parent, false));
    }

    public void bindHolder(BaseViewHolder h, int position) {
        h.bind(position, items.get(position));
    }

    public void setSections(List<ListSection> sectionsValues) {
        if (sectionsValues != null) {
            this.sections = sectionsValues;
            items = new ArrayList<>();
            positionMap = new TreeMap<>();

            int count = 0;
            int sectionCount = 0;
            // Empty sections add no key but still advance sectionCount, so view types stay equal
            // to indices in sections.
            for (ListSection section : sectionsValues) {
                if (section.getItems().size() > 0) {
                    count += section.getItems().size();
                    items.addAll(section.getItems());
                    positionMap.put(count - 1, sectionCount);
                }
                sectionCount++;
            }
            notifyDataSetChanged();
        } else {
            // A null list leaves the previous sections and items in place.
            Logger3.debug(TAG, "List set on adapter is null");
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Get view type corresponding to section
     */
    public int getSectionViewType(int position) {
        // Returns the view type declared by the position's section, unlike getItemViewType, which
        // returns the section index.
        return sections.get(getItemViewType(position)).getViewType();
    }
}
