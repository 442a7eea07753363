package unnamed;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.appcatalog.model.InstallAppModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * This class can be used to perform other utility/helper operations.
 * 
 */
public class AppCatalogUtils {
	private static final String LOG_TAG = AppCatalogUtils.class
			.getSimpleName();

	/**
	 * This method is used to get installation information for a given package.
	 * The {@link AppStatusInfo} object contains information whether an app is
	 * installed or not, app state and time when it was last update and first
	 * installed.
	 * 
	 * @param appInfo
	 * @return {@link AppStatusInfo}
	 */
	public static AppStatusInfo getInstallInfo(AppRecord appInfo) {
		InstallState installStatus;
		PackageInfo packageInfo;
		long lastUpdate = 0;
		long firstinstall = 0;

		// A missing package maps to the paid or free not-installed status whether it shows up as
		// null or as NameNotFoundException. Both timestamps then stay 0.
		try {
			packageInfo = ContainerContext.getInstance()
					.getSettingsHandler().requirePackageInfo(appInfo.getPackageName2());
			if (packageInfo != null) {
				lastUpdate = packageInfo.lastUpdateTime;
				firstinstall = packageInfo.firstInstallTime;
				// Default installs count as installed whatever their version code; otherwise the
				// local version code is compared with the catalog's.
				if (appInfo.isInstalledByDefault()) {
					installStatus = InstallState.INSTALLED;
				} else if (packageInfo.versionCode < appInfo.getVersionCode()) {
					installStatus = InstallState.UPDATE_PENDING;
				} else if (packageInfo.versionCode > appInfo.getVersionCode()) {
					installStatus = InstallState.HIGHER_VERSION_INSTALLED;
				} else {
					installStatus = InstallState.INSTALLED;
				}
			} else {
				if (appInfo.isPaid()) {
					installStatus = InstallState.PAID_NOT_INSTALLED;
				} else {
					installStatus = InstallState.FREE_NOT_INSTALLED;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			if (appInfo.isPaid()) {
				installStatus = InstallState.PAID_NOT_INSTALLED;
			} else {
				installStatus = InstallState.FREE_NOT_INSTALLED;
			}

		}
		Logger3.debug(LOG_TAG, " Package: ", appInfo.getPackageName(),
				" Version: " + appInfo.getVersionCode(), " Install Status: ",
				installStatus.name());
		return new AppStatusInfo(installStatus, lastUpdate, firstinstall);
	}

	/**
	 * Returns intent to launch the given package name.
	 * 
	 * @param application
	 *            The Application Instance.
	 * @param packageName
	 *            packageName to be launched.
	 * 
	 * @return the launch intent.
	 */
	public static Intent getLaunchIntent(Application application,
			String packageName) {
		Intent launchIntent = null;
		// Returns null for an empty name or an app that is not installed.
		// getLaunchIntentForPackage can also return null when the package has no launch activity.
		if (!TextUtils.isEmpty(packageName) && isAppInstalled(packageName)) {
			launchIntent = application.getPackageManager()
					.getLaunchIntentForPackage(packageName);
		} else {
			Logger3.warn(LOG_TAG, "Launch Intent not found for app ",
					packageName);
		}
		return launchIntent;
	}

	/**
	 * Checks if the app is installed or not .
	 * 
	 * @param packageName
	 *            package name of the app
	 * 
	 * @return true if app is installed else false.
	 */
	public static boolean isAppInstalled(String packageName) {
		try {
			ContainerContext controlContext = ContainerContext.getInstance();

			if (null != controlContext.getSettingsHandler().requirePackageInfo(packageName))
				return true;
		} catch (PackageManager.NameNotFoundException e) {
			Logger3.debug(LOG_TAG, new String[] { packageName
					+ " App is not Installed" });

		}
		return false;
	}

	/**
	 * Returns install intent to install MaaS360 Corporate Apps
	 * 
	 * @param appInfo
	 */
	public static Intent getInstallIntent(AppRecord appInfo,
			boolean autoUpgrade) {

		return createInstallIntent(appInfo.getAppId(), appInfo.getPackageName(),
				appInfo.getAppVersion(), appInfo.getAppName(), autoUpgrade,
				appInfo.isContainerApp());
	}

	/**
	 * Returns install intent to install MaaS360 Corporate Apps
	 * 
	 * @param appId
	 *            app id
	 * @param packageName
	 *            name of package
	 * @param appVersion
	 *            App version
	 * @param appName
	 *            App name
	 * @param autoUpgrade
	 *            True if single app upgrade.
	 * @return Install intent.
	 */
	public static Intent createInstallIntent(String appId, String packageName,
			String appVersion, String appName, boolean autoUpgrade,
			boolean containerApp) {
		// The action and the INSTALL_APP_DATA extra key must match what the receiving component
		// reads.
		Intent intent = new Intent(
				"com.zalrenex.appcatalog.INSTALL_CORPORATE_APP");
		InstallAppModel appModel = new InstallAppModel(appId, packageName,
				appVersion, appName, autoUpgrade, containerApp);
		intent.putExtra("INSTALL_APP_DATA", appModel);
		return intent;
	}

	/**
	 * Returns uninstall intent to uninstall MaaS360 Corporate Apps
	 * 
	 * @param packageName
	 *            name of package to uninstall
	 * @return uninstall intent.
	 */
	public static Intent createUninstallIntent(String packageName) {
		// The action and the APP_PACKAGE_NAME extra key must match what the receiving component
		// reads.
		Intent intent = new Intent(
				"com.zalrenex.appcatalog.UNINSTALL_APP");
		intent.putExtra(
				"APP_PACKAGE_NAME",
				packageName);
		return intent;
	}

	/**
	 * Check if the input is zero or not.
	 * 
	 * @param value
	 *            the number to verify.
	 * @return false if the value is 0, else returns true.
	 */
	public static boolean isNonZero(int value) {
		return (value != 0);
	}

	/**
	 * This method will return whether given two lists are equal or not.
	 * 
	 * @param value1
	 *            list of strings
	 * @param value2
	 *            list of strings to compare with
	 * @return true if the two lists are equal else return false
	 */
	public static boolean areListsEqual(List<String> value1, List<String> value2) {
		boolean isEqual = false;
		// Two nulls are equal; one null and one list are not.
		if (value1 == null && value2 == null) {
			isEqual = true;
		} else if (value1 != null && value2 != null) {
			if (value1.size() != value2.size()) {
				return isEqual;
			}
			// Order is ignored: each element of value2 only has to occur somewhere in value1.
			for (int i = 0; i < value1.size(); i++) {
				if (!value1.contains(value2.get(i))) {
					return isEqual;
				}
			}
			isEqual = true;
		}

		return isEqual;
	}

	/**
	 * This method will return whether returns true for packageType Bundle.
	 * 
	 * @param packageType
	 * @return true if package type is bundle
	 */
	public static boolean isBundleType(String packageType) {
		return packageType != null
				&& packageType.equalsIgnoreCase("BUNDLE");
	}

	/**
	 * This method will parse date to long in milliseconds.
	 * 
	 * @param str_date
	 * @return long value of date
	 */
	public static long parseDateToMillis(String str_date) {
		long millis = 0;
		if (!TextUtils.isEmpty(str_date)) {
			// Expects month/day/year with 24-hour time, read in the device's default time zone.
			// Empty or unparseable input gives 0.
			DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			try {
				millis = formatter.parse(str_date).getTime();
			} catch (ParseException e) {
				Logger3.warn(LOG_TAG, e, "in parsing date ", str_date);
			}
		}
		return millis;
	}

	/**
	 * Split a coma separated string into list elements.
	 * 
	 * @param comaSeparatedString
	 *            input string
	 * @return list of strings
	 */
	public static List<String> splitCommaList(String comaSeparatedString) {
		if (comaSeparatedString != null) {
			// split drops trailing empty strings and does not trim: "a, b," gives ["a", " b"], and
			// "" gives one empty element. Arrays.asList returns a fixed-size list, so add and
			// remove throw.
			String[] arrayElements = comaSeparatedString.split(",");
			return Arrays.asList(arrayElements);
		}
		return null;
	}

	/**
	 * Clears the app catalog notifications.
	 * 
	 * @param context
	 */
	public static void setupNotificationChannels(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the APP_CATALOG notifications with ids 4 and 10; no channel is created
		// here.
		NotificationHelper.cancel(notificationManager,
				"APP_CATALOG", 4);
		NotificationHelper.cancel(notificationManager,
				"APP_CATALOG", 10);
	}

	/**
	 * Holds the last value read or set. It is false before any value is seen and is kept when the
	 * stored setting is empty.
	 */
	private static boolean advanceModeEnabled;

	/**
	 * Used to check if advanceMode is enabled.
	 * 
	 * @return the advanceModeEnabled
	 */
	public static boolean isAdvanceModeEnabled() {
		String advanceModeEnabledStr = AppDatabaseManager.getInstance()
				.getSettingsDao()
				.getString("ADVANCE_MODE_ENABLED");
		if (!TextUtils.isEmpty(advanceModeEnabledStr)) {
			// Boolean.valueOf yields true only for "true", ignoring case.
			advanceModeEnabled = Boolean.valueOf(advanceModeEnabledStr);
		}
		return advanceModeEnabled;
	}

	/**
	 * @param advanceModeEnabled
	 *            the advanceModeEnabled to set
	 */
	public static void setAdvanceModeEnabled(boolean advanceModeEnabled) {
		AppDatabaseManager.getInstance().getSettingsDao()
				.putString("ADVANCE_MODE_ENABLED", String.valueOf(advanceModeEnabled));
		AppCatalogUtils.advanceModeEnabled = advanceModeEnabled;
	}

	/**
	 * Used to check if show notification enabled.
	 * 
	 * @return true if notifications are to be shown else false.
	 */
	public static boolean isShowNotifications() {
		boolean showNotifications = false;
		String autoUpgradeStr = AppDatabaseManager.getInstance()
				.getSettingsDao()
				.getString("show_notifications");
		try {
			if (!TextUtils.isEmpty(autoUpgradeStr)) {
				// A missing or empty setting gives false; any text other than "true" (ignoring
				// case) also gives false.
				showNotifications = Boolean.parseBoolean(autoUpgradeStr);
			}
		} catch (Exception e) {
			Logger3.error(LOG_TAG, e.toString(),
					"error in get value for autoUpgrade on wifi");
		}
		return showNotifications;
	}

	/**
	 * Used to check if wifi is connected.
	 * 
	 * @return true if wifi is conected else false.
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) ContainerContext
				.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo.isConnected();
	}

	/**
	 * This method will return the plain text for the encrypted password.
	 * 
	 * @return null, if error occurs
	 */
	public static String decryptPassword(String encryptedPassword) {
		byte[] clearTextBytes = null;
		if (encryptedPassword != null) {

			// The key is the SHA-256 digest of the stored SecurityKey value, and the input must be
			// Base64. Any failure is logged and gives null.
			String securityKeyString = ContainerContext.getInstance()
					.getAuthHandler()
					.getValue("SecurityKey");
			try {
				byte[] securityKeyDigest = CryptoUtils3.digest2(
						securityKeyString, "SHA-256");
				byte[] encryptedData = Base64.decode(
						encryptedPassword.getBytes(), Base64.DEFAULT);
				clearTextBytes = CryptoUtils3.decryptWithIv(encryptedData,
						securityKeyDigest, null);
				if (clearTextBytes != null) {
					return new String(clearTextBytes);
				}
			} catch (Exception e) {
				Logger3.warn(LOG_TAG, e,
						"Exception occured while decrypting Maas360 password");
			}
		}
		return null;
	}

	/**
	 * Used to check if corp apps are auto upgraded.
	 * 
	 * @return true if corp app auto upgrade is enabled, else false.
	 */
	public static boolean isAutoUpgradeCorpApps() {
		boolean autoUpgrademode = false;
		String autoUpgradeStr = AppDatabaseManager.getInstance()
				.getSettingsDao()
				.getString("auto_upgrade_corp_apps");
		try {
			if (!TextUtils.isEmpty(autoUpgradeStr)) {
				autoUpgrademode = Boolean.parseBoolean(autoUpgradeStr);
			}
		} catch (Exception e) {
			Logger3.error(LOG_TAG, e.toString(),
					"error in get value for autoUpgrade on wifi");
		}
		return autoUpgrademode;
	}

	/**
	 * Method to find whether to show Welcome message for the user or not.
	 * 
	 * @return true if Welcome screen is to be shown else false
	 */
	public static boolean isShowWelcomeMessage() {
		boolean showWelcomeMsg = false;
		try {
			String showWelcomeMsgStr = AppDatabaseManager.getInstance()
					.getSettingsDao()
					.getString("show_welcome_msg");
			if (!TextUtils.isEmpty(showWelcomeMsgStr)) {
				showWelcomeMsg = Boolean.valueOf(showWelcomeMsgStr);
			}
		} catch (Exception e) {
			Logger3.error(LOG_TAG, e.toString(),
					"Exception while reading value");
		}
		return showWelcomeMsg;
	}

	public static Intent createStopIntent() {

		Intent stopIntent = new Intent();
		// No component or package is set, so delivery depends on which receivers register for this
		// action.
		stopIntent.setAction("INTENT_ACTION_STOP_APPCATALOG");
		return stopIntent;
	}

	/**
	 * Trims the version; "0" and "0.0" give an empty string, longer values
	 * are shortened.
	 * 
	 * @param currentVersion
	 */
	public static String formatVersion(String currentVersion) {
		String formattedString = "";
		try {
			if (currentVersion != null) {
				currentVersion = currentVersion.trim();
				// After trimming, only the exact strings "0" and "0.0" become empty; null input
				// also gives "".
				if (currentVersion.equals("0")
						|| currentVersion.equals("0.0")) {
					return formattedString;
				}
				formattedString = currentVersion;
			}

			// Values longer than four characters keep their first three, e.g. "1.2.3" becomes
			// "1.2". A four-character value such as "10.5" passes unchanged.
			if (formattedString.length() > 4) {
				formattedString = formattedString.substring(0, 3);
			}

		} catch (Exception e) {
			Logger3.warn(LOG_TAG, e);

		}
		return formattedString;
	}

	/**
	 * Trims the display string; "0" gives an empty string, longer values
	 * are shortened.
	 * 
	 * @param displayString
	 */
	public static String truncateDisplayName(String displayString) {
		String formattedString = "";
		try {
			if (displayString != null) {
				displayString = displayString.trim();
				if (displayString.equals("0")) {
					return formattedString;
				}
				formattedString = displayString;
			}

			// Values longer than 14 characters keep their first 13. Exactly 14 characters pass
			// unchanged, and null gives "".
			if (formattedString.length() > 14) {
				formattedString = formattedString.substring(0, 13);
			}
		} catch (Exception e) {
			Logger3.warn(LOG_TAG, e);

		}
		return formattedString;
	}

}
