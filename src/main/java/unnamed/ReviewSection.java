/*
 * Section of app reviews. Each row uses the fixed review view layout and ReviewViewHolder, and the
 * view type is 1 whatever the screen size.
 */
package unnamed;

import android.view.View;

public class ReviewSection extends ListSection<AppReview> {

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
		return LayoutResources2.app_review_view;
	}

	@Override
	public BaseViewHolder createViewHolder(View view) {
		return new ReviewViewHolder(view);
	}

	@Override
	public int getViewType() {
		return 1;
	}


}
