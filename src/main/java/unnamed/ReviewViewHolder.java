/*
 * Binds one AppReview to an item view that is itself an AppReviewView.
 */
package unnamed;

import android.view.View;

import com.zalrenex.maas360.android.appcatalog.ui.views.AppReviewView;

public class ReviewViewHolder extends BaseViewHolder<AppReview> {
    private AppReviewView reviewView;

    public ReviewViewHolder(View itemView) {
        super(itemView);
        reviewView= (AppReviewView) itemView;
    }

    @Override
    public void bind(int position, AppReview item) {
        // The line limit is lifted before the review is set, so this holder always shows the full
        // review text.
        reviewView.setMaxLines(Integer.MAX_VALUE);
        reviewView.setAppReview(item);
    }
}
