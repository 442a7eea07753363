/*
 * Fills an app's rating summary card from a RatingSummary. It shows the average as a number and as
 * star text, the total number of ratings, and the per-level histogram bars. RatingFormatter does
 * all the formatting; bind only routes each value to its view.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.zalrenex.maas360.android.appcatalog.ui.views.RatingBars;

public class RatingViewHolder extends BaseViewHolder<RatingSummary> {

    private TextView ratingValue;
    private TextView ratingStars;
    private TextView ratingCount;
    private RatingBars ratingBars;

    public RatingViewHolder(View itemView) {
        super(itemView);
        ratingValue = (TextView) itemView.findViewById(ViewIds.app_review_rating_value);
        ratingStars = (TextView) itemView.findViewById(ViewIds.app_review_rating_stars);
        ratingCount = (TextView) itemView.findViewById(ViewIds.app_review_rating_count);
        ratingBars  = (RatingBars) itemView.findViewById(ViewIds.app_review_rating_bars);
    }

    @Override
    public void bind(int position, RatingSummary ratingSummary) {
        ratingValue.setText(RatingFormatter.formatRating(ratingSummary.getAverageRating()));
        // buildRating receives the star TextView along with its context and the same average shown
        // as a number above.
        ratingStars.setText(RatingFormatter.buildRating(ratingStars.getContext(), ratingStars, ratingSummary.getAverageRating()));
        String count = RatingFormatter.formatNumber(ratingSummary.getTotalCount());
        // The formatted total fills the argument of the rating_count_string resource.
        ratingCount.setText(ratingCount.getContext().getString(StringIds.rating_count_string, count));
        ratingBars.setAndDisplayRatings(ratingSummary.getHistogram());
    }
}
