package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.SecureEmailCredsActivity;
import com.zalrenex.maas360.android.control.ui.SecureEmailCredsNewActivity;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

/**
 * Helper methods for secure email setup.
 */
public class SecureEmailHelper {

	/**
	 * Generates a new intent for a secure email activity
	 */
	public static Intent newIntent(Context context){
		// The target class is chosen as in setTargetActivity.
		return setTargetActivity(new Intent(), context);
	}

	/**
	 * Sets the appropriate target activity (new / legacy) based on version code of app. 
	 */
	public static Intent setTargetActivity( Intent intent, Context context){
		// The version code is looked up using this app's package name. 535000 and above selects
		// the new activity; for example, 534999 selects the legacy one.
		int pimVersionCode = MaaS360AppUtils.getPimVersionCode(context, context.getPackageName());
		if(pimVersionCode >= 535000) {
			intent.setClass(context, SecureEmailCredsNewActivity.class);
		}else{
			intent.setClass(context, SecureEmailCredsActivity.class);
		}
		return intent;
	}

	/**
	 * This and the storage methods below all delegate to the app handler from ContainerContext.
	 */
	public static boolean hasStoredCredentials(){
		return ContainerContext.getInstance().getAppHandler().hasStoredCredentials();
	}

	public static boolean isSecureEmailEnabled(){
		return ContainerContext.getInstance().getAppHandler().isSecureEmailEnabled();
	}

	/**
	 * Stores the given key.
	 */
	public static void storeKey(String key){
		ContainerContext.getInstance().getAppHandler().storeKey(key);
	}

	/**
	 * Stores the given WorkplaceAccount.
	 */
	public static void storeCredentials(WorkplaceAccount account){
		ContainerContext.getInstance().getAppHandler().storeCredentials(account);
	}

	/**
	 * Loads stored credentials.
	 */
	public static WorkplaceAccount loadCredentials(){
		return ContainerContext.getInstance().getAppHandler().loadCredentials();
	}

	public static boolean isSecureEmailSetUp(){
		return ContainerContext.getInstance().getAppHandler().isSecureEmailSetUp(ControlApplication.getInstance().getProfileProvider());
	}

	public static void wipeSecureEmail(){
		// Only cancels the scheduled email retries for the application.
		new EmailRetryScheduler().cancelRetrySchedule(ControlApplication.getInstance());
	}
}
