/*
 * Splits a string on '.' one piece at a time, with position -1 marking that the last piece has
 * been returned.
 */
package unnamed;

public class DotSplitter {
	private String text;
	private int position;

	public DotSplitter(String text) {
		this.text = text;
		position = 0;
	}

	public boolean hasMore() {
		return position != -1;
	}

	public String nextToken() {
		if (position == -1)
			return null;

		String ret;

		// For example "a.b." yields "a", "b", then "", and empty text yields one "".
		int idx = text.indexOf('.', position);
		if (idx == -1) {
			ret = text.substring(position);
			position = -1;
		} else {
			ret = text.substring(position, idx);
			position = idx + 1;
		}

		return ret;
	}
}
