/*
 * Binds a CatalogItem by passing it to the item view itself, which must be an AppCardView of type
 * T.
 */
package unnamed;

import android.view.View;

public class AppParamsViewHolder<T extends AppCardView> extends BaseViewHolder<CatalogItem> {
    protected T content;

    public AppParamsViewHolder(View itemView) {
        super(itemView);
        content = (T) itemView;
    }

    @Override
    public void bind(final int position, final CatalogItem item) {
        content.setAppParams(item);
    }

}
