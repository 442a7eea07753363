/*
 * Callbacks for the three buttons of CorporateSupportDialog, each called after the dialog
 * dismisses.
 */
package unnamed;

public interface CorporateSupportListener {

	public void onPositiveClick();
	public void onNegativeClick();
	public void onNeutralClick();
}
