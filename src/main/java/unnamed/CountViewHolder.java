/*
 * Shows a SectionHeader as its title plus its count. String.valueOf makes the count text, so a
 * count of 12 shows as "12".
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

public class CountViewHolder extends BaseViewHolder<SectionHeader> {

    private TextView nameText;
    private TextView countText;

    public CountViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(ViewIds.name);
        countText = (TextView) itemView.findViewById(ViewIds.count);
    }

    @Override
    public void bind(int position, SectionHeader item) {
        nameText.setText(item.getTitle());
        countText.setText(String.valueOf(item.getCount()));
    }
}
