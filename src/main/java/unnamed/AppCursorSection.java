/*
 * Builds a card section of catalog apps for one bundle from a database cursor. While reading the
 * rows it records whether every row is corporate and whether every row has an installed status.
 * loadCursor must run before getCount returns anything but 0, and each call rebuilds the items.
 * Layout, view holder and view type are the same as the plain card section.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class AppCursorSection extends ListSection<CatalogItem> {

	private BundleRecord bundle;
	private boolean hasAllFree;
	private boolean hasAllInstalled;
	private int count;
	
	
	public AppCursorSection(BundleRecord bundle) {
		this.bundle = bundle;
	}
	
	public BundleRecord getBundle() {
		return bundle;
	}
	
	/**
	 * Starts from an empty list, so a null or empty cursor leaves zero items and count 0. The
	 * flags are reset only when there are rows.
	 */
	public void loadCursor(Cursor rs){
		
		items = new ArrayList<CatalogItem>();
		if (null != rs && rs.getCount() > 0) {
			hasAllFree = true;
			hasAllInstalled = true;
			while (rs.moveToNext()) {
				CatalogItem app = new CatalogItem(ItemType.APP);
				app.loadFromCursor(rs);
				if(!app.isCorporate()){
					hasAllFree = false;
				}
				// A row counts as installed when its status is INSTALLED or
				// HIGHER_VERSION_INSTALLED; any other status clears the flag for the whole
				// section.
				if (app.getStatus() != InstallState.INSTALLED && app.getStatus() != InstallState.HIGHER_VERSION_INSTALLED) {
					hasAllInstalled = false;
				}
				items.add(app);
			}
		}
		count = items.size();
	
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

	public boolean isAllInstalled() {
		return hasAllFree && !hasAllInstalled;
	}

	public int getCount() {
		return count;
	}
}
