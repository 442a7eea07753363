/*
 * Re-exports seven string resource ids from R as public constants. They cover the upgrade and
 * force-upgrade prompts, the store-unavailable message and the swipe-to-refresh hint. Each value
 * is read from R when the class initializes.
 */
package unnamed;

/**
 * holds the reference to the string resources for upgrade prompt feature
 * 
 *
 */
public final class StringResourceIds {

	public static final int swipe_down_to_refresh                             =     R.string.swipe_down_to_refresh;
	public static final int block_app_to_upgrade                   	=  	   R.string.block_app_to_upgrade;
	public static final int upgrade                   	            =  	   R.string.upgrade;
	public static final int not_now                   	            =  	   R.string.not_now;
	public static final int force_upgrade_heading                 	=  	   R.string.force_upgrade_heading;
	public static final int playstore_not_available               	=  	   R.string.playstore_not_available;
	public static final int upgrade_app_text                         =  	   R.string.upgrade_app_text;
}
