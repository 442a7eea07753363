package unnamed;

/**
 * holds the reference to the resources available for layout resources for upgrade prompt feature
 * 
 *
 */
public final class LayoutResourceIds {


	/**
	 * Layout ids with the same names and values as their R.layout fields.
	 */
	public static final int utils_spinner_layout                   =    R.layout.utils_spinner_layout; 
	public static final int force_upgrade_activity_layout          =    R.layout.force_upgrade_activity_layout; 
}
