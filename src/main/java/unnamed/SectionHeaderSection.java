/*
 * Section of SectionHeader rows drawn with the fixed section header layout and CountViewHolder. It
 * reports view type 2 whatever the screen size or grid mode.
 */
package unnamed;

import android.view.View;

public class SectionHeaderSection extends ListSection<SectionHeader> {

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
		return LayoutResources2.list_section_header;
	}

	@Override
	public BaseViewHolder createViewHolder(View view) {
		return new CountViewHolder(view);
	}

	@Override
	public int getViewType() {
		return 2;
	}


}
