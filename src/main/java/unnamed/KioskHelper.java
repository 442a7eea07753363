/*
 * Static helpers that decide whether the kiosk app can and should run, and that start it. They
 * check the kiosk policy fields, package presence and version, the unknown-sources setting,
 * enabled accessibility services and the preferred home activity. They also manage the on-disk
 * path for the kiosk APK download through two shared preferences and check its CRC32. Finally they
 * start the kiosk app's intent-handler service or send a broadcast. The download path state is
 * shared across calls: getKioskApkPath sets the in-progress flag, and that flag keeps returning
 * the same saved path until other code clears it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KioskHelper {
	
	private static final String logTag = KioskHelper.class.getSimpleName();
	/**
	 * Uses the flattened package/class component form, the same form that is matched against the
	 * secure setting in isAccessibilityServiceEnabled.
	 */
	public static final String kioskAccessibilityService = KnownPackageIds.kioskPackageName 
																		+ "/" + "com.zalrenex.maas360.android.kiosk.services.KioskAccessibilityService";
	/**
	 * Checks if the kiosk policy is enabled and contains all the required values.
	 * 
	 * @return true, if policy is a valid one.
	 */
	public static boolean isPolicyValid(KioskPolicy kioskPolicy) {
		// The checks run in a fixed order and only the first missing field is logged. For example,
		// a policy with no URL and no CRC logs only the URL message and returns false.
		if(kioskPolicy == null) {
			Logger3.info(logTag, "Kiosk policy is null");
		} else if(!kioskPolicy.enabled) {
			Logger3.info(logTag, "Kiosk mode is disabled in the policy");
		} else if(TextUtils.isEmpty(kioskPolicy.apkUrl)) {
			Logger3.info(logTag, "Kiosk apk url is not available in the policy");
		} else if(TextUtils.isEmpty(kioskPolicy.apkCrc)) {
			Logger3.info(logTag, "Kiosk apk crc is not available in the policy");
		} else if(TextUtils.isEmpty(kioskPolicy.kioskModeType)) {
			Logger3.info(logTag, "Kiosk mode type is not available in the policy");
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * Check if kiosk application is installed or not.
	 * 
	 * @return true, if kiosk application is installed.
	 */
	public static boolean isKioskInstalled(Context context) {
		boolean isKioskInstalled = false;
		try {
			// A NameNotFoundException and a null PackageInfo both leave the result false; the
			// context argument plays no part.
			PackageInfo packageInfo = ControlApplication.getInstance().getPackageHelper().requirePackageInfo(KnownPackageIds.kioskPackageName);
			if (packageInfo != null) {
				isKioskInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Do nothing.
		}
		return isKioskInstalled;
	}
	
	public static boolean isKioskOutdated(){
		boolean outdated = false;
		try {
			PackageInfo packageInfo = ControlApplication.getInstance().getPackageHelper().requirePackageInfo(KnownPackageIds.kioskPackageName);
			if (packageInfo != null) {
				// A versionCode below the fixed threshold counts as outdated, while a missing
				// package counts as not outdated.
				if(packageInfo.versionCode < 535000){
					outdated = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Do nothing.
		}
		return outdated;
	}
	
	
	/**
	 * Checks whether app installation from unknown sources is enabled
	 * 
	 * @return true, if app installation from unknown sources is enabled.
	 */
	@SuppressLint("InlinedApi")
	public static boolean isUnknownSourcesEnabled(Context context) {
		boolean isUnknownSourceEnabled = false;
		int isUnknownSourceAppsAllowed = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			isUnknownSourceAppsAllowed = Settings.Secure.getInt(context.getContentResolver(),Settings.Secure.INSTALL_NON_MARKET_APPS,0);
		}
		else {
			// The result is true only when INSTALL_NON_MARKET_APPS reads exactly 1. A missing
			// setting defaults to 0, which gives false.
			isUnknownSourceAppsAllowed = Settings.Secure.getInt(context.getContentResolver(),Settings.Secure.INSTALL_NON_MARKET_APPS,0);
		}
		if(isUnknownSourceAppsAllowed == 1) {
			isUnknownSourceEnabled = true;
		}
		return isUnknownSourceEnabled;
	}
	
	/**
	 * Check if the accessibility service is enabled or not. 
	 * 
	 * @param context Context of the application
	 * @param serviceName the accessibility service to look for
	 * @return true, if the service is enabled.
	 */
	public static boolean isAccessibilityServiceEnabled(Context context, String serviceName) {
		boolean isServiceEnabled = false;
		String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		// The setting is a single string, and the match is a substring test, so any entry that
		// contains serviceName counts as enabled.
		if(!TextUtils.isEmpty(enabledServices) 
								&& enabledServices.contains(serviceName)) {
			Logger3.info(logTag, "Kiosk application accessibility service is enabled");
			isServiceEnabled = true;
		}
		return isServiceEnabled;
	}
	
	/**
	 * Check if a particular app is set as default home app
	 * 
	 * @param context application context
	 * @param packageToCheck package name to be checked
	 * @return true if this app is set as the default home app
	 */
	public static boolean isDefaultHomeApp(Context context, String packageToCheck) {
		final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = context.getPackageManager();
        // getPreferredActivities fills the list with the preferred components from packageToCheck
        // that match the MAIN/HOME filter; any entry means that package is the preferred home app.
        packageManager.getPreferredActivities(filters, activities, packageToCheck);
        return activities.isEmpty() ? false : true;
	}
	
	public static void enableKioskLauncher(Context context){
		// The explicit component aims the intent at the intent-handler service inside the kiosk
		// package; startServiceSafely does the launch.
		Intent frigateService = new Intent("com.zalrenex.maas360.android.kiosk.KIOSK_ENABLE");
    	frigateService.setComponent(new ComponentName(KnownPackageIds.kioskPackageName,
        		"com.zalrenex.maas360.android.kiosk.intenthandlers.KioskIntentHandler"));
    	IntentLauncher.startServiceSafely(context,frigateService);
    	Logger3.info(logTag, "Starting service to enable launcher in Kiosk application");
	}
	
	public static void enableLenovoKioskLauncher(Context context){
		Intent frigateService = new Intent("com.zalrenex.maas360.android.kiosk.KIOSK_ENABLE");
    	// Same action as enableKioskLauncher, but sent to the alternate kiosk package and its own
    	// handler class.
    	frigateService.setComponent(new ComponentName("com.zalrenex.maas360.android.kiosk.lenovo",
        		"com.zalrenex.maas360.android.kiosk.lenovo.intenthandlers.KioskIntentHandler"));
    	IntentLauncher.startServiceSafely(context,frigateService);
    	Logger3.info(logTag, "Starting service to enable launcher in Kiosk application");
	}
	
	public static int getKioskVersionCode(Context context) {
		// Stays -1 when the kiosk package is not installed or any exception is thrown, so callers
		// must treat -1 as unknown.
		int version = -1;
		try {
			if (isKioskInstalled(context)) {
				PackageInfo packageInfo = ControlApplication.getInstance().getPackageHelper().getPackageInfo(KnownPackageIds.kioskPackageName);
				version = packageInfo.versionCode;
			}
		} catch (Exception e) {
			Logger3.error(logTag, e, "Exception while getting kiosk app version code ");
		}
		return version;
	}
	
	/**
	 * Returns the path of the kiosk apk being downloaded, or creates and saves a new one.
	 */
	public static synchronized String getKioskApkPath(final Context context) {
		
		String filePath="";
		
		// synchronized keeps two callers from both seeing the flag unset and each creating a
		// different path.
		final boolean isDownloadInProgress = DeviceUtils.getBooleanPreference("kiosk.isKioskApkDownloadInProgress");
		
		if(isDownloadInProgress){
			// While a download is in progress the saved path is reused, so the same file keeps
			// being written; the flag is never cleared here.
			filePath = KioskHelper.getSavedKioskApkPath();
		}
		else {
			String destDirPath=context.getFilesDir() + File.separator + "apps";
			File destDir = new File(destDirPath);
			if (!destDir.exists()) {
				destDir.mkdir();
			}
			// Permissions are applied on every new-path call, even when the directory already
			// existed.
			FilePermissions.setFilePermissions("705", destDir.getPath());
			// The current-millisecond prefix gives each new download a distinct file name inside
			// files/apps.
			filePath = destDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + "_MaaSKiosk.apk";
			
			// The path is saved before the flag is set, so the flag is never set without a path to
			// return.
			DeviceUtils.saveStringPreference("kiosk.kioskApkFileName", filePath);
			DeviceUtils.saveBooleanPreference("kiosk.isKioskApkDownloadInProgress", true);
		}
		return filePath;
	}
	
	public static String getSavedKioskApkPath() {
		return DeviceUtils.getStringPreference("kiosk.kioskApkFileName");
	}
	
	/**
	 * @param file - apk file
	 * @param kioskApkCrc - actual kiosk apk crc
	 * @return true - verification passed, false - otherwise
	 */
	public static boolean verifyKioskApkCrc(File file, String kioskApkCrc) {
		final byte[] buff;
		boolean isVerified = false;
		try {
			// The whole file is read into memory. A read error or a null buffer yields false.
			buff = FileUtils3.readBytes(file);
		} catch (IOException e) {
			Logger3.error(logTag, e, "Exception while reading kiosk apk file : ");
			return isVerified;
		}
		if (buff == null) {
			return isVerified;
		}
		final String fileCrc = DeviceUtils.crc32String(buff);
		// The expected value is compared null-safely with the CRC32 string of the bytes, unlike
		// the SHA-1 check used on the listener side.
		isVerified = DeviceUtils.equalsNullSafe(kioskApkCrc, fileCrc);
		return isVerified;
	}
	
	public static void broadcastKioskActionsPending() {
		Intent actionsPendingIntent = new Intent("com.zalrenex.maas360.android.kioskModeActionsPending");
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps in the stopped state also get the
		// broadcast.
		actionsPendingIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		ControlApplication.getInstance().sendBroadcast(actionsPendingIntent);
	}
	
	public static void launchKioskApp()
	{
		Logger3.info(logTag, "Launching kiosk app");
		// When the admin-disabled preference is true, nothing is launched and only a log line is
		// written.
		if (DeviceUtils.getBooleanPreference("ADMIN_DSABLED_KIOSK"))
        {
            Logger3.info(logTag, "Admin disabled kiosk mode, so skip launching Kiosk app");
        }
        else
        {
	        // Only the alternate kiosk package is checked and targeted here; the main kiosk
	        // package is not tried.
	        boolean isKioskInstalled = ControlApplication.getInstance().getPackageHelper().isPackageInstalled("com.zalrenex.maas360.android.kiosk.lenovo");
	        if (!isKioskInstalled)
	        {
	        	Logger3.info(logTag, "Lenovo Kiosk application is not installed");
	        }
	        else
	        {
	            Intent launchKioskActivity = new Intent("com.zalrenex.maas360.android.kiosk.startKioskLauncherActivity");
	            launchKioskActivity.setComponent(new ComponentName("com.zalrenex.maas360.android.kiosk.lenovo",
	                    "com.zalrenex.maas360.android.kiosk.lenovo.intenthandlers.KioskIntentHandler"));
	            IntentLauncher.startServiceSafely(ControlApplication.getInstance(), launchKioskActivity);
	        }
        }
	}

}
