package unnamed;

import android.content.Intent;

/**
 * This is data structure which is used to generate the list of options. The
 * {@link ChooserItem} can also represent a divider.
 * 
 */
public class ChooserItem {
	/**
	 * The desired UI text label corresponding to the {@link Intent}
	 */
	public final String label;
	/**
	 * Set true, to construct a divider. Used to separate certain options with
	 * other options
	 */
	public final boolean isDivider;
	/**
	 * Additional information about the item; not set by these constructors
	 */
	public final String extraInfo;
	/**
	 * The {@link Intent} which will be launched when this option is selected by
	 * the user
	 */
	public final Intent intent;

	/**
	 * Constructor to represent a divider item on the UI
	 */
	public ChooserItem() {
		this.label = null;
		this.intent = null;
		isDivider = true;
		extraInfo = null;
	}

	/**
	 * Constructor to represent an item which intends to perform a certain
	 * action(dictated by the {@link Intent}) on user selection
	 * 
	 * @param label
	 *            the text to be rendered on the list item
	 * @param intent
	 *            The {@link Intent} to be fired on selection
	 */
	public ChooserItem(String label, Intent intent) {
		this.label = label;
		this.intent = intent;
		isDivider = false;
		extraInfo = null;
	}

	/**
	 * return the text to be used on the UI representation by the Adapter
	 */
	public String toString() {
		return label;
	}
}
