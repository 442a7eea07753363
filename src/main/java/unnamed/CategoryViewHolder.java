/*
 * Shows one category name as a list row. Tapping the row starts AppListActivity with an intent
 * built by AppListActivity.createIntent from that name and the fixed value 6.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppListActivity;

public class CategoryViewHolder extends BaseViewHolder<String> {

    LinearLayout container;

    private TextView categoryText;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        container =(LinearLayout)itemView;
        categoryText =(TextView)itemView.findViewById(ViewIds.app_list_category_text);
    }

    @Override
    public void bind(int position, final String item) {
        categoryText.setText(item);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures item, so each rebind points the click at the newly bound
                // category.
                final Intent intent = AppListActivity.createIntent(container.getContext(), item,6);
                container.getContext().startActivity(intent);
            }
        });

    }
}
