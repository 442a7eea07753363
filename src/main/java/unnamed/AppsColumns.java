package unnamed;

/**
 * Interface which defines the column names for the table containing app information
 */

public interface AppsColumns {

	/**
	 * Column order fixes each column's index in a cursor returned for this projection.
	 */
	static final String[] projection = new String[] {
			"_id", "_key",
			"_type", "_name",
			"_dynamicIcon", "_badgeText",
			"_isEnabled", "_isRemoved",
			"_isConfigured", "_addedToHome",
			"_isDefForLaunch",
			"_displayOrder" };
}
