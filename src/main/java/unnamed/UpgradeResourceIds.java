/*
 * Re-exports six view ids from R as public constants for the upgrade prompt screen: the button
 * holder, store link, separator, day-delay spinner, and the message shown as text or web content.
 */
package unnamed;

/**
 * holds the reference to the view ids available for upgrade prompt feature
 * 
 *
 */
public final class UpgradeResourceIds {

	public static final int btn_holder                            =    R.id.btn_holder;
	public static final int go_to_playstore_link                  =    R.id.go_to_playstore_link;
	public static final int horizontal_separator                  =    R.id.horizontal_separator;
	public static final int prompt_after_days_spinner             =    R.id.prompt_after_days_spinner;
	public static final int upgrade_msg                           =    R.id.upgrade_msg;
	public static final int upgrade_msg_webview                   =    R.id.upgrade_msg_webview;
}
