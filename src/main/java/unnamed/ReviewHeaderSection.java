/*
 * Review header section over rating summaries. Its review header layout is fixed whatever the
 * screen size, it binds through RatingViewHolder, and its view type is 2.
 */
package unnamed;

import android.view.View;

public class ReviewHeaderSection extends ListSection<RatingSummary> {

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
		return LayoutResources2.header_app_review_list;
	}

	@Override
	public BaseViewHolder createViewHolder(View view) {
		return new RatingViewHolder(view);
	}

	@Override
	public int getViewType() {
		return 2;
	}


}
