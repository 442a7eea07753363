/*
 * Value object holding an app's average rating, total rating count and a histogram array. The
 * review header section binds it through RatingViewHolder.
 */
package unnamed;

public class RatingSummary {
	private float averageRating;
	private long totalCount;
	private long[] histogram;
	
	public RatingSummary(float averageRating,long totalCount,long[] histogram) {
		this.averageRating =averageRating;
		this.totalCount = totalCount;
		this.histogram = histogram;
	}
	
	public long[] getHistogram() {
		return histogram;
	}

	public long getTotalCount() {
		return totalCount;
	}
	
	public float getAverageRating() {
		return averageRating;
	}

}
