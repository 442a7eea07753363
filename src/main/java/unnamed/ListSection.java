/*
 * Base for one block of rows in a sectioned list. It holds items of one type plus a grid-mode
 * flag, and tells the adapter which layout, view holder and view type to use. Subclasses may
 * override getLayoutResId to skip the screen-size choice.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class ListSection<T> {
	protected List<T> items;
	protected boolean gridMode;
	
	public List<T> getItems() {
		return items;
	}
	
	public void setItems(List<T> items) {
		this.items = items;
	}

	public void addItem(T item){
		// Creates the list on first add, so a section that was never loaded can still collect
		// items.
		if(items==null){
			items = new ArrayList<T>();
		}
		items.add(item);
	}
	
	public void setGridMode(boolean gridMode) {
		this.gridMode = gridMode;
	}
	
	public int getLayoutResId(){
		// On a large screen with gridMode false, this returns the grid layout. A small screen, or
		// gridMode true, gives the list layout.
		int nColumns = RatingFormatter.isLargeScreen(ContainerContext.getInstance().getContext()) ? 2 : 1;
		return nColumns > 1 && !gridMode ? getGridLayoutResId() : getListLayoutResId();
	}
	
	public abstract BaseViewHolder createViewHolder(View view); 
	
	protected abstract int getListLayoutResId();

	protected abstract int getGridLayoutResId();

	public abstract int getViewType();

}
