/*
 * Shows the settings detail for a selected ComplianceItem, keyed by the item's summary string. The
 * six container summaries (docs, contacts, email, calendar, location, chat) start an activity:
 * either that app's settings action or an install prompt. Any other summary is shown as a fragment
 * in containerView, and a fragment already tagged with that summary is attached again rather than
 * recreated. Only one fragment is tracked in currentFragment, and each selection detaches the
 * previous one first. Subclasses override returnToSettings, handleBackPressed and onFragmentHidden
 * to fit their layout.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.CorporateSettingsFragment;
import com.zalrenex.maas360.android.control.fragment.ui.MyDevicesTabsFragment;
import com.zalrenex.maas360.android.control.fragment.ui.SettingsContainerRestrictionFragment;
import com.zalrenex.maas360.android.control.ui.InstallAppActivity;
import com.zalrenex.maas360.android.control.ui.LocationMapActivity;
import com.zalrenex.maas360.android.control.ui.MapDisabledActivity;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

public abstract class NavigationHandler {
	private static final String TAG = NavigationHandler.class.getSimpleName();

	Activity activity;

	SettingsListFragment host;
	
	/**
	 * The fragment currently attached to the container, or null. It is detached rather than
	 * removed so it can be found again by tag.
	 */
	Fragment currentFragment = null;
	
	View containerView;
	
	public NavigationHandler(Activity activity, View containerView, SettingsListFragment host) {
		super();
		this.activity = activity;
		this.containerView = containerView;
		this.host = host;
	}
	/**
	 * The last item passed to handleItemSelected, kept even when that item launched an activity.
	 */
	ComplianceItem currentItem = null;
	
	public void handleItemSelected(int pos, ComplianceItem item) {
		try {
			currentItem = item;
			// The detach happens even for items that launch an activity, which leaves the
			// container empty.
			detachCurrentFragment();

			if (!isFragmentContainer(item)) {
				FragmentTransaction transaction = activity.getFragmentManager()
						.beginTransaction();

				applyAnimations(transaction);
				
				// The summary doubles as the fragment tag. For example, choosing "container_pin" a
				// second time finds the detached ContainerPinSettingsFragment and reattaches it.
				currentFragment = activity.getFragmentManager().findFragmentByTag(item.getSummary());
				
				if(currentFragment == null){
					currentFragment = createFragment(item);
					transaction.add(containerView.getId(), currentFragment, item.getSummary());
				}else{
					transaction.attach(currentFragment);
				}
				
				// Commit the transaction
				transaction.commit();
			} else {
				startTargetActivity(item);
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, so the selection simply has no visible effect.
			Logger3.error(TAG, e, "Exception during handleItemSelected");
		}
	}

	/**
	 * Always returns true; ViewSwitcherNavigator tests the result before switching views.
	 */
	@SuppressLint("NewApi")
	protected boolean detachCurrentFragment() {
		if(currentFragment != null){
			FragmentTransaction transaction = activity.getFragmentManager()
					.beginTransaction();
			transaction.detach(currentFragment);
			transaction.commit();
			// The reference is cleared so a second call does nothing.
			currentFragment = null;
		}
		return true;
	}
	
	protected void applyAnimations(FragmentTransaction transaction) {
		transaction.setCustomAnimations(android.R.animator.fade_in,
				android.R.animator.fade_out);
	}

	/**
	 * Must match the branches in startTargetActivity. A summary listed here but not handled there
	 * would start nothing, because the item would never get a fragment.
	 */
	public static final boolean isFragmentContainer(ComplianceItem item) {
		return item.getSummary().equals("container_docs")
				|| item.getSummary()
						.equals("container_contacts")
				|| item.getSummary()
						.equals("container_email")
				|| item.getSummary().equals(
						"container_calendar")
				|| item.getSummary().equals(
						"container_location")
				|| item.getSummary().equals("container_chat");
	}

	/**
	 * Picks an intent from the summary. comIntent stays null for an unmatched summary or an
	 * unconfigured chat, and then nothing is started.
	 */
	protected void startTargetActivity(ComplianceItem item) {
		Intent comIntent = null;
		Context context = activity.getApplicationContext();

		if (item.getSummary().equals("container_docs")) {
			// The code passes install identifier 1 for docs here, 4 for the email, calendar and
			// contacts apps, and 6 for chat.
			if (!MaaS360AppUtils.isDocsInstalled(context,
					context.getPackageName())) {
				comIntent = new Intent(activity, InstallAppActivity.class);
				comIntent
						.putExtra(
								"INSTALL_ACTIVITY_APP_IDENTIFIER",
								1);
			} else {
				// An implicit intent resolved by action string, not by class.
				comIntent = new Intent("com.zalrenex.maas360.android.docs.SETTINGS");
			}
		} else if (item.getSummary().equals(
				"container_location")) {
			final ControlApplication app = (ControlApplication)activity.getApplication();

			// The map activity is used only when the mapsLibraryCheck feature is on and the
			// session equals DeviceManufacturer.STANDARD; otherwise MapDisabledActivity is
			// started.
			if(app.getFeatureService().evaluateFeature("mapsLibraryCheck") && app.getSession() == DeviceManufacturer.STANDARD ){
				comIntent = new Intent(context, LocationMapActivity.class);
			}else{
				comIntent = new Intent(context, MapDisabledActivity.class);
			}

		} else if (item.getSummary().equals(
				"container_chat")) {
			comIntent = createChatIntent();
		} else if (item.getSummary().equals(
				"container_email")
				|| item.getSummary().equals(
						"container_calendar")
				|| item.getSummary().equals(
						"container_contacts")) {
			
			// comIntent is still null here and is replaced in each branch of createPimIntent.
			comIntent = createPimIntent(item, comIntent, context);
			
		}
		if (comIntent != null) {
			activity.startActivity(comIntent);
		}
	}

	/**
	 * Gives one of three results: an install prompt when chat is missing; the chat settings action
	 * only when PIM is installed and the email setup state equals 1; otherwise a toast and null.
	 */
	private Intent createChatIntent() {
		
		DeviceState profileProvider = ControlApplication.getInstance().getProfileProvider();
		Context context = ControlApplication.getInstance();
		Intent comIntent = null;
		
		
		if (!MaaS360AppUtils.isSecureChatInstalled(context,
				context.getPackageName())) {
			Logger3.info(TAG,
					"MaaS360 Chat app Not installed. Prompting the User. ");
			comIntent = new Intent(activity, InstallAppActivity.class);
			comIntent.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER",
					6);
		} else if (MaaS360AppUtils.isPimInstalled(context, ControlApplication.getInstance().getPackageName()) && 1 == profileProvider.getRestrictionSettings().getEmailSetupState()){
			comIntent = new Intent("com.zalrenex.maas360.android.securechat.SETTINGS");
		} else {
				
			// Null is returned after the toast, so startTargetActivity starts nothing.
			Toast.makeText(context, StringResources4.secure_email_config_to_use_secure_chat, Toast.LENGTH_SHORT).show();
			Logger3.info(TAG,
					"MaaS360 PIM app not configured, can't open chat settings ");
					
		}
		return comIntent;
	}

	
	private Intent createPimIntent(ComplianceItem item, Intent comIntent,
			Context context) {
		// The install check comes first, so all three PIM items get the same install prompt when
		// the app is missing.
		if (!MaaS360AppUtils.isPimInstalled(context, context.getPackageName())) {
			Logger3.info(TAG,
					"MaaS360 PIM app Not installed. Prompting the User. ");
			comIntent = new Intent(activity, InstallAppActivity.class);
			comIntent.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER",
					4);
		} else if (item.getSummary()
				.equals("container_email")) {
			comIntent = new Intent("com.zalrenex.maas360.android.pim.EMAIL_SETTINGS");
		} else if (item.getSummary().equals(
				"container_calendar")) {
			comIntent = new Intent("com.zalrenex.maas360.android.pim.CALENDAR_SETTINGS");
		} else if (item.getSummary().equals(
				"container_contacts")) {
			comIntent = new Intent("com.zalrenex.maas360.android.pim.CONTACTS_SETTINGS");
		}
		return comIntent;
	}
	/**
	 * Returns null for any summary not listed here. Container summaries never reach this method,
	 * because handleItemSelected sends them to startTargetActivity.
	 */
	protected Fragment createFragment(ComplianceItem item){
		Fragment f = null;
		 if(item.getSummary()
						.equals("container_device_details")){
			 f = new MyDevicesTabsFragment();
		}else if(item.getSummary()
				.equals("container_device_compliance_state")){
			 f =  new SettingsTabsFragment();
		} else if(item.getSummary()
				.equals("container_corporate_settings")){
			 f = new CorporateSettingsFragment();
		} else if(item.getSummary()
				.equals("container_launcher")){
			 f = new SettingsLauncherFragment();
		} else if(item.getSummary()
				.equals("container_pin")){
			 f = new ContainerPinSettingsFragment();
		} else if(item.getSummary()
				.equals("container_restrictions")){
			 f = new SettingsContainerRestrictionFragment();
		}else if (item.getSummary().equals("container_downloads")){
			 f = new QueuedDownloadsFragment();
		}else if(item.getSummary()
				.equals("container_gateway")){
			 f = new ConnectedGatewaysFragment();
	}

		return f;
	}
	/**
	 * Assumes the activity is the DelegatorActivity that hosts the list; the cast throws otherwise.
	 */
	public void returnToSettings() {
		((DelegatorActivity)activity).showSettings();
	}
	/**
	 * Empty hook for subclasses.
	 */
	public void onFragmentHidden(){
		
	}
	
	/**
	 * Returning false means the back press is not consumed; ViewSwitcherNavigator overrides this.
	 */
	public boolean handleBackPressed(){
		return false;
	}
	
	public ComplianceItem getCurrentItem(){
		return this.currentItem;
	}
}
