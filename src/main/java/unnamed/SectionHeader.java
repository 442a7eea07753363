/*
 * Title and count for a list section heading. The title string is resolved from its resource id
 * once, in the constructor.
 */
package unnamed;

public class SectionHeader {
	private String title;
	private int count;
	public SectionHeader(int titleResId,int count) {
		this.title = RatingFormatter.getString2(titleResId);
		this.count = count;
	}
	public String getTitle() {
		return title;
	}
	public int getCount() {
		return count;
	}
	
	
}
