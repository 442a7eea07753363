/*
 * Card section of the apps in one category, filled from a cursor whose rows also carry the
 * category name. That name replaces the constructor's value when the cursor has rows.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class CategorySection extends ListSection<CatalogItem> {
	
	private String categoryName;
	
	public CategorySection(String categoryName) {
		this.categoryName = categoryName;
	}

	
	/**
	 * The first moveToNext puts the cursor on row one, so the name can be read before the do-while
	 * loads that row and each later row. A null or empty cursor gives an empty list and keeps the
	 * old name.
	 */
	public void loadCursor(Cursor rs){
		
		items = new ArrayList<CatalogItem>();
		if (null != rs && rs.getCount() > 0) {
			rs.moveToNext();
			categoryName = rs.getString(rs.getColumnIndex("categoryName"));
			do {
				CatalogItem appInfo = new CatalogItem(ItemType.APP);
				appInfo.loadFromCursor(rs);
				items.add(appInfo);
			} while (rs.moveToNext());
		}			
	}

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

}
