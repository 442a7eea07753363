/*
 * Header section whose items are bundle sections. It skips the screen-size layout choice and
 * always uses the bundle header layout, binds rows with BundleViewHolder and reports view type 2.
 */
package unnamed;

import android.view.View;

public class BundleHeaderSection extends ListSection<AppCursorSection> {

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
		return LayoutResources2.header_bundle;
	}

	@Override
	public BaseViewHolder createViewHolder(View view) {
		return new BundleViewHolder(view);
	}

	@Override
	public int getViewType() {
		return 2;
	}


}
