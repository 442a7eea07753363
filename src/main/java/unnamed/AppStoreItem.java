package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Catalogue entry for an app, web clip or other media. equals and hashCode use storeId only, so
 * storeId must be non-null before comparing or hashing.
 */
public class AppStoreItem implements AppInfo {
	private static final String TAG = DeviceUtils.prefixWithClassName("AppStore", AppStoreItem.class);

	public String iconUrlLarge;
	public String isFree;
	public String rating;
	public String reviewCount;
	public String description;
	public String minOsVersion;
	public String maxOsVersion;
	public String developer;
	public String storeId;
	public String mediaName;
	public String version;
	public String channelId;
	public long createdAt;
	public String shortDescription;
	public boolean isRequired;
	public String contentType;
	public String preInstalled;
	public String manifestUrl;
	public long lastModified;
	public String hash;
	public String thumbnailUrl;
	public String installerName;
	public long createdTime;
	public String bundleId;
	public String downloadUrl;
	public String publisher;
	public int status;
	public boolean isLocked = false;
	public String packageName;
	public String screenshotUrl;
	public String title;
	public String category;
	public long updatedAt;
	public Uri iconUri;
	public String featuredFlag;
	public String bannerUrl;
	/**
	 * Each pattern matches one manifest line, for example "sdkVersion:'21'".
	 */
	private Pattern permissionPattern = Pattern.compile("uses-permission:'(.+)'");
	private Pattern featurePattern = Pattern.compile("uses-feature:'(.+)'");
	private Pattern sdkVersionPattern = Pattern.compile("sdkVersion:'([0-9]+)'");
	private Pattern applicationPattern = Pattern
			.compile("application:[\\s]+label='(.+)'[\\s]+icon='(.+)'");
	private Pattern packagePattern = Pattern
			.compile("package:[\\s]+name='(.+)'[\\s]+versionCode='(.+)'[\\s]+versionName='(.+)'");
	private Pattern supportsScreensPattern = Pattern
			.compile("supports-screens:[\\s]+'(.+)'[\\s]+'(.+)'[\\s]+'(.+)'");
	public long downloadId = -1;
	private AppManifest appManifest = null;
	private WebManifest webManifest = null;
	public String manifestText;
	private Pattern categoryPattern = Pattern.compile("#([^,]*)");
	public String categoryTags;
	public ProcessingMode processingMode = ProcessingMode.NONE;
	public String hiddenFlag;
	public String sortKey;
	public String osVersion;
	public int mediaId;
	public boolean enabled;
	public String sourceUrl;
	public long lastModified2;
	public int sortOrder;
	public String appType;
	public long fileSize;
	public long timestamp;
	public long sizeBytes;
	public long installedSize;
	public long createdTimestamp;
	public long updatedTimestamp;
	public String iconUrlSmall;
	public String releaseNotes;
	public String versionName;
	public String isPublic;
	public String statusText;
	public String categoryList;
	public String downloadTransportType;
	public String authOnUse;
	public String parentId;
	public String tagline;
	public String licenseUrl;
	public boolean isUpdateAvailable;
	/**
	 * Screenshot URLs separated by "||", as the apps manifest names them.
	 */
	public String appId;
	public String categoryName;

	/**
	 * Parses manifestText once and caches the result; it returns null when manifestText is empty.
	 * If parsing fails partway, the partly filled manifest stays cached and is never retried.
	 */
	public AppManifest getAppManifest() {
		if (appManifest == null && DeviceUtils.isNotEmpty(manifestText)) {
			String unescapedWklText = DeviceUtils.unescapeXml(manifestText).trim();
			try {
				BufferedReader bufferedReader = new BufferedReader(new StringReader(unescapedWklText));
				appManifest = new AppManifest(this);
				String line = "";
				// Reading stops at the first empty line as well as at the end of the text.
				while (DeviceUtils.isNotEmpty(line = bufferedReader.readLine())) {
					Matcher permissionMatcher = this.permissionPattern.matcher(line);
					if (permissionMatcher.find()) {
						String permission = permissionMatcher.group(1);
						appManifest.usesPermissions.add(permission);
						// Each line is used only by the first pattern that matches it.
						continue;
					}

					Matcher featureMatcher = this.featurePattern.matcher(line);
					if (featureMatcher.find()) {
						String feature = featureMatcher.group(1);
						appManifest.usesFeatures.add(feature);
						continue;
					}

					Matcher supportsScreensMatcher = this.supportsScreensPattern.matcher(line);
					if (supportsScreensMatcher.find()) {
						String screen1 = supportsScreensMatcher.group(1);
						String screen2 = supportsScreensMatcher.group(2);
						String screen3 = supportsScreensMatcher.group(3);
						appManifest.supportsScreens.add(screen1);
						appManifest.supportsScreens.add(screen2);
						appManifest.supportsScreens.add(screen3);

						continue;
					}

					Matcher applicationMatcher = this.applicationPattern.matcher(line);
					if (applicationMatcher.find()) {
						appManifest.appLabel = applicationMatcher.group(1);
						appManifest.appIcon = applicationMatcher.group(2);
						continue;
					}

					Matcher packageMatcher = this.packagePattern.matcher(line);
					if (packageMatcher.find()) {
						appManifest.packageName = packageMatcher.group(1);
						// A non-numeric versionCode throws and ends parsing.
						appManifest.versionCode = Integer.valueOf(packageMatcher.group(2));
						appManifest.versionName = packageMatcher.group(3);
						continue;
					}

					Matcher sdkVerisonMatcher = this.sdkVersionPattern.matcher(line);
					if (sdkVerisonMatcher.find()) {
						appManifest.sdkVersion = Integer.valueOf(sdkVerisonMatcher.group(1));
					}
				}
			} catch (Exception e) {
				Logger3.warn(TAG, e, "Unable to parse app manifest for media " + this.mediaId);
			}
		}
		return appManifest;
	}

	/**
	 * Parses manifestText once; each PayloadContent entry replaces the previous one, so the last
	 * wins. A missing FullScreen or IsRemovable ends parsing with a warning.
	 */
	public WebManifest getWebManifest() {
		if (webManifest == null && DeviceUtils.isNotEmpty(manifestText)) {
			String xml = DeviceUtils.unescapeXmlStrict(manifestText).trim();
			try {
				ConfigDictionary dictionary = ((ConfigDictionary) PolicyParser.parse(xml.getBytes()));
				ConfigArray array = (ConfigArray) dictionary.get("PayloadContent");
				ConfigDictionary subdictionary = null;
				ConfigScalar fullScreenScalar = null;
				ConfigScalar isRemovableScalar = null;
				for (ConfigValue element : array.getArray()) {
					subdictionary = (ConfigDictionary) element;
					fullScreenScalar = (ConfigScalar) subdictionary.get("FullScreen");
					isRemovableScalar = (ConfigScalar) subdictionary.get("IsRemovable");
					webManifest = new WebManifest(this);
					webManifest.fullScreen = fullScreenScalar.boolValue();
					webManifest.removable = isRemovableScalar.boolValue();
				}
			} catch (Exception e) {
				Logger3.warn(TAG, e, "Exception occured while parsing web manifest Data for id " + this.mediaId);
			}
		}
		return webManifest;
	}

	public boolean isEnterpriseApp() {
		return DeviceUtils.isNotEmpty(this.appType)
				&& this.appType.equals("ANDROID_ENTERPRISE_APP");
	}

	public boolean isAppStoreApp() {
		return DeviceUtils.isNotEmpty(this.appType)
				&& this.appType
						.equals("ANDROID_APPSTORE_APP");
	}

	public boolean isWebClip() {
		return DeviceUtils.isNotEmpty(this.appType)
				&& this.appType
						.equals("IOS_WEB_CLIP");
	}

	/**
	 * 0 means not installed, or not an enterprise or app store app. 1 means installed, 2 means the
	 * installed version is older than the manifest, and 3 means it is newer. App store apps count
	 * as installed at any version.
	 */
	public int getInstallStatus() {
		int installStatus = 0;
		if (isEnterpriseApp() || isAppStoreApp()) {
			// packageName must be non-null here.
			String packageName = this.packageName.trim();
			// With no manifest this stays -1, so an installed enterprise app reports 3.
			int appVersion = -1;
			if (getAppManifest() != null) {
				appVersion = getAppManifest().versionCode;
			}

			try {
				PackageInfo packageInfo = ControlApplication.getInstance().getAccountProvider()
						.requirePackageInfo(packageName);

				if (packageInfo != null) {
					if (isAppStoreApp()) {
						installStatus = 1;
					} else {
						if (packageInfo.versionCode < appVersion) {
							installStatus = 2;
						} else if (packageInfo.versionCode > appVersion) {
							installStatus = 3;
						} else {
							installStatus = 1;
						}
					}
				} else
					installStatus = 0;

			} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			}

			Logger3.debug(TAG, " Package: " + packageName + " Version:" + appVersion
					+ " Install Status:" + installStatus);
		}
		return installStatus;
	}

	/**
	 * App store apps are not relevant when the Play Store is available. Others are dropped when
	 * the manifest's sdkVersion exceeds the device API level, where 0 means no minimum. Any
	 * exception, such as a missing manifest, makes the item not relevant.
	 */
	public boolean isRelevantForDevice() {
		boolean isRelevant = true;
		try {
			if (isAppStoreApp()) {
				if (DeviceUtils.isPlayStoreAvailable()) {
					isRelevant = false;
				}
			} else {

				int minSdkVersion = getAppManifest().sdkVersion;
				if (minSdkVersion != 0 && minSdkVersion > android.os.Build.VERSION.SDK_INT) {
					Logger3.info(TAG, "App not relevant since min sdk failed ", this.title);
					isRelevant = false;
				}
			}
		} catch (Exception e) {
			Logger3.error(TAG, e);
			isRelevant = false;
		}
		return isRelevant;
	}

	public ProcessingMode getProcessingMode() {
		return this.processingMode;
	}

	@Override
	public boolean equals(Object o2) {
		if (!(o2 instanceof AppStoreItem)) {
			return false;
		} else {
			AppStoreItem sApp = (AppStoreItem) o2;
			return sApp.storeId.equals(this.storeId);
		}
	}

	@Override
	public int hashCode() {
		return this.storeId.hashCode();
	}

	public Intent getMarketIntent() {

		String marketPackageName = this.packageName;
		Logger3.debug(TAG, "MARKET APP :market url", marketPackageName);
		return new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + marketPackageName));
	}

	public Intent getLaunchIntent() {
		Intent launchIntent = null;
		String packageName = this.packageName;
		// Returns null when packageName is empty or the app is not installed.
		if (!TextUtils.isEmpty(packageName) && DeviceUtils.isAppInstalled(packageName)) {
			launchIntent = ControlApplication.getInstance().getPackageManager()
					.getLaunchIntentForPackage(packageName);
		} else {
			Logger3.warn(TAG, "Launch Intent not found for app ", packageName);
		}
		return launchIntent;
	}

	/**
	 * Collects each "#tag" up to the next comma: "#Games,#Tools" gives ["Games", "Tools"].
	 */
	public List<String> getCategories() {
		List<String> categories = new ArrayList<String>();
		if (DeviceUtils.isNotEmpty(this.categoryTags)) {
			Matcher categoryMatcher = this.categoryPattern.matcher(this.categoryTags);
			if (categoryMatcher.groupCount() > 0) {
				while (categoryMatcher.find()) {
					categories.add(categoryMatcher.group(1));
				}
			}
		}
		return categories;
	}

	@Override
	public String getServerId() {
		return this.storeId;
	}

	@Override
	public boolean isCorporate() {
		return isEnterpriseApp();
	}

	@Override
	public String getName() {
		return this.title;
	}

	@Override
	public String getOrderKey() {
		return this.bundleId;
	}

	@Override
	public boolean isDefault() {
		return this.getWebManifest() != null && this.getWebManifest().fullScreen;
	}

	@Override
	public String getIconUrl() {
		return this.thumbnailUrl;
	}

	@Override
	public boolean isRemovable() {
		return DeviceUtils.isNotEmpty(this.featuredFlag) && this.featuredFlag.equals("1");
	}

	@Override
	public File getStorageFile(Context context) {
		// The file name comes from storeId, so items with the same storeId share one thumbnail
		// file.
		return new File(context.getCacheDir(), "thumb_" + getServerId());
	}

	@Override
	public long getLocalId() {
		return mediaId;
	}

	@Override
	public boolean isConfigured() {
		return DeviceUtils.isNotEmpty(this.hiddenFlag) && this.hiddenFlag.equals("1");
	}

	@Override
	public String getCategory() {
		return this.category;
	}

	@Override
	public String getPackageName() {
		return this.screenshotUrl;
	}

	@Override
	public String getBadgeText() {
		return this.manifestUrl;
	}

	/**
	 * Hidden unless a download exists whose status is non-null and not NOT_STARTED, USER_CANCELLED
	 * or FAILED.
	 */
	@Override
	public boolean isHidden() {
		boolean isHidden = true;
		if (downloadId != -1) {
			DownloadState status = DownloadManagerService.getInstance().getStatus(downloadId);
			if (status != null && status != DownloadState.NOT_STARTED
					&& status != DownloadState.USER_CANCELLED && status != DownloadState.FAILED) {
				isHidden = false;
			}
		}
		return isHidden;
	}

	@Override
	public boolean isPinned() {
		return false;
	}

	public boolean isMandatory() {
		return DeviceUtils.isNotEmpty(this.preInstalled) && this.preInstalled.equals("1");
	}

	@Override
	public String getPackageName2() {
		return this.packageName;
	}

	@Override
	public String getUrl() {
		return this.description;
	}

	@Override
	public boolean isLocked() {
		return status == 4;
	}

	@Override
	public boolean isInstallInKnox() {
		return this.isLocked;
	}

	@Override
	public long getDisplayOrder() {
		return this.lastModified2;
	}

	@Override
	public long getDownloadId() {
		return this.downloadId;
	}

	@Override
	public boolean isAdded() {
		return status == 9;
	}

	/**
	 * -1 when no manifest can be parsed.
	 */
	@Override
	public long getVersionCode() {
		return getAppManifest() != null ? getAppManifest().versionCode : -1;
	}

	/**
	 * Returns an InstallState ordinal, so reordering InstallState changes these values. Unknown
	 * status codes fall back to FREE_NOT_INSTALLED.
	 */
	@Override
	public int getBadgeCount() {
		int installCount;
		switch (getInstallStatus()) {
		case 0:
			installCount = InstallState.FREE_NOT_INSTALLED.ordinal();
			break;
		case 1:
			installCount = InstallState.INSTALLED.ordinal();
			break;
		case 2:
			installCount = InstallState.UPDATE_PENDING.ordinal();
			break;
		case 3:
			installCount = InstallState.HIGHER_VERSION_INSTALLED.ordinal();
			break;
		default:
			installCount = InstallState.FREE_NOT_INSTALLED.ordinal();
			break;
		}
		return installCount;
	}

	@Override
	public long getLastModified() {
		return lastModified;
	}

	public boolean isMarketApp() {
		return isAppStoreApp();
	}

	public boolean isWebApp() {
		return isWebClip();
	}

	/**
	 * Status 1: the user asked for the app and its download has not started yet.
	 */
	public boolean isPendingDownload() {
		return status == 1;
	}

	public boolean isInstallPending() {
		return isPendingDownload();
	}

	public boolean hasDownloadError() {
		return downloadId != -1
				&& DownloadManagerService.getInstance().getStatus(downloadId) == DownloadState.FAILED;
	}

	/**
	 * The error text of the last install is kept in the _error column.
	 */
	public boolean hasInstallError() {
		return DeviceUtils.isNotEmpty(this.developer);
	}
}
