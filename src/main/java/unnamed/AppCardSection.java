/*
 * Card section whose items are handed in as a ready list; it picks the card list or grid layout,
 * binds rows with AppParamsViewHolder and reports view type 1.
 */
package unnamed;

import android.view.View;

import java.util.List;

public class AppCardSection extends ListSection<CatalogItem> {

	@Override
	protected int getListLayoutResId() {
		return LayoutResources2.card_list_item;
	}

	@Override
	protected int getGridLayoutResId() {
		return LayoutResources2.card_grid_item;
	}

	@Override
	public BaseViewHolder createViewHolder(View view) {
		return new AppParamsViewHolder<AppCardView>(view);
	}

	@Override
	public int getViewType() {
		return 1;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show up in
	 * this section.
	 */
	public void setApps(List<CatalogItem> apps) {
		setItems(apps);
	}
}
