package unnamed;

public interface ChooserCallback {
	/**
	 * Callback responsible for receiving the user selection
	 */
	void onItemChosen(ChooserItem item);

	/**
	 * Callback triggered when the dialog is shown
	 */
	void onShown();

	/**
	 * Callback triggered when the dialog is dismissed
	 */
	void onDismissed();
}
