/*
 * Section of category name strings shown as header rows. The layout is fixed whatever the screen
 * size, rows bind through CategoryViewHolder, and the view type is 1.
 */
package unnamed;

import android.view.View;

public class CategoryHeaderSection extends ListSection<String> {

	@Override
	protected int getListLayoutResId() {
		return 0;
	}

	@Override
	protected int getGridLayoutResId() {
		return 0;
	}

	@Override
	public int getLayoutResId() {
		return LayoutResources2.list_item_catergory;
	}

	@Override
	public BaseViewHolder createViewHolder(View view) {
		return new CategoryViewHolder(view);
	}

	@Override
	public int getViewType() {
		return 1;
	}

}
