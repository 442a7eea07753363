/*
 * Serves read-only kiosk launcher data, choosing the result from a single URI path segment: a
 * key/value cursor of wallpaper and branding details, web-clip details joined with the app
 * catalog, the raw web-clip rows, and bookmarks shown on the home page. Each query runs the caller
 * check first, then clears the Binder calling identity so the lookups into this app's policies,
 * preferences and container provider run as this process. Before a file path is reported,
 * FilePermissions is applied to the file and its folder. Insert, update, delete and getType all
 * throw, so the provider can only be read.
 */
package com.zalrenex.maas360.android.control.Dao.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.BookmarkSettings;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.BookmarkSettings.BookmarkProfile;

import java.io.File;
import java.util.List;

import net.sqlcipher.MatrixCursor;

import unnamed.DevicePolicies;
import unnamed.WallpaperPolicy;
import unnamed.WallpaperProfile;
import unnamed.AppCatalogRouter;
import unnamed.ContainerContext;
import unnamed.WebAppColumns;
import unnamed.ContainerProvider;
import unnamed.AppInfo;
import unnamed.ContainerItem;
import unnamed.FilePermissions;
import unnamed.CallerValidator;
import unnamed.DeviceUtils;
import unnamed.Logger3;

public class KioskAppDataProvider extends ContentProvider {

	private static final String TAG = KioskAppDataProvider.class.getSimpleName();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Logger3.debug(TAG, "Query requested:");
		// The check runs while the Binder calling identity is still the remote caller's; the
		// identity is cleared only afterwards.
		CallerValidator.verifyCaller(getContext(), TAG + "#query");

		// The finally block restores the saved identity on every exit, including the early throw
		// and the return of a cursor.
		final long token = Binder.clearCallingIdentity();
		try {
			final List<String> segments = uri.getPathSegments();
			if (segments == null || segments.isEmpty()) {
				throw new UnsupportedOperationException("Unknown URI: " + uri);
			}

			// Paths with two or more segments, or an unknown single segment, fall through to the
			// exception after the finally block. A builder that returns null makes the query
			// return null rather than throw.
			if (segments.size() == 1) {
				final String path = segments.get(0);

				if ("CONFIGURED_ICON_INFO_DATA".equals(path)) {
					return getConfiguredIconInfo();
				} else if ("WEB_APPS_INFO_DATA".equals(path)) {
					return getWebAppsInfo();
				} else if ("WEB_APPS_LIST_DATA".equals(path)) {
					return getWebAppsList();
				} else if ("WEB_SHORTCUTS_LIST_DATA".equals(path)) {
					return getWebShortcutsList();
				}
			}
		} finally {
			Binder.restoreCallingIdentity(token);
		}
		throw new UnsupportedOperationException("Unknown query URI: " + uri);
	}

	/**
	 * @param configKey
	 *            - Brandable configuration key.
	 * @return last updated time of the brandable item
	 */
	private String getBrandedUrl(final String configKey) {
		final ControlApplication controlApplication = ControlApplication.getInstance();
		return controlApplication.getAccountService().getAccountProvider().getBrandableLastUpdatedTime(configKey);
	}

	/**
	 * Returns the local path of a downloaded brandable item and opens the
	 * file permissions of the item and the Brandable folder.
	 * 
	 * @param configKey
	 *            : Config- key of branded item
	 * @return brandable item path, else null
	 */
	private String getBrandedItemPath(final String configKey) {
		final ControlApplication controlApplication = ControlApplication.getInstance();
		final String url = controlApplication.getAccountService().getAccountProvider()
				.getBrandableFilePath(configKey);
		// An empty or null stored path counts as not configured.
		if (TextUtils.isEmpty(url)) {
			Logger3.info(TAG, "Brandable item is not configured ", configKey);
		} else {
			final String brandablePath = controlApplication.getFilesDir() + File.separator + "Brandable";
			final File brandableFile = new File(url);
			if (!brandableFile.exists()) {
				Logger3.info(TAG, "Brandable item is not yet downloaded ", configKey);
			} else {
				FilePermissions.setFilePermissions("705", brandablePath);
				FilePermissions.setFilePermissions("705", url);
				return brandableFile.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * Builds a two-column key/value cursor with one row per setting. The six optional values add a
	 * row only when they are non-null. The stretch flag and the enrolment flag are always added,
	 * so the cursor has between 2 and 8 rows. Example: with no wallpaper, no CRC and nothing
	 * branded, only "background_stretchable" and "is_safe_enabled" appear.
	 */
	private Cursor getConfiguredIconInfo() {
		final String wallpaperItemPath = getWallpaperPath();

		final String wallpaperCrc = DeviceUtils.getStringPreference("WALLPAPER_CRC");

		final String logoItemPath = getBrandedItemPath("brandedAndroidLauncherLogo");
		final String logoLastUpdatedTime = getBrandedUrl("brandedAndroidLauncherLogo");

		final String backgroundImageUrl = getBrandedItemPath("brandedAndroidLauncherBackground");
		final String backgroundLastUpdatedTime = getBrandedUrl("brandedAndroidLauncherBackground");

		final String stretchImage = ContainerItem
				.getLauncherBackgroundType("brandedAndroidLauncherBackgroundType");
		String isBackgroundStretchable = "no";
		// The match ignores case, so "Stretch" or "STRETCH" also gives "yes". Any other value,
		// including null, gives "no".
		if ("stretch".equalsIgnoreCase(stretchImage)) {
			isBackgroundStretchable = "yes";
		}
		final ControlApplication controlApplication = ControlApplication.getInstance();
		// The value is reported as "yes" or "no" from the enrolment state alone.
		final String isSafe = controlApplication.isEnrolled() ? "yes" : "no";

		// The capacity of 1 is only the starting size; MatrixCursor grows as rows are added.
		MatrixCursor cursor = new MatrixCursor(new String[] { "wallpaper_col_key", "wallpaper_col_value" }, 1);

		addRowIfPresent(wallpaperItemPath, "wallpaper_url", cursor);
		addRowIfPresent(wallpaperCrc, "wallpaper_crc", cursor);

		addRowIfPresent(logoItemPath, "logo_icon_url", cursor);
		addRowIfPresent(logoLastUpdatedTime, "logo_last_updated_time", cursor);

		addRowIfPresent(backgroundImageUrl, "back_ground_url", cursor);
		addRowIfPresent(backgroundLastUpdatedTime, "background_last_updated_time", cursor);

		cursor.addRow(new Object[] { "background_stretchable", isBackgroundStretchable });
		cursor.addRow(new Object[] { "is_safe_enabled", isSafe });

		return cursor;
	}

	/**
	 * Fetch the local file path of Wallpaper.
	 * 
	 * @return local wallpaper file path else null
	 */
	private String getWallpaperPath() {
		final ControlApplication controlApplication = ControlApplication.getInstance();

		// Each missing link in the chain from policies to wallpaper profile ends the lookup with
		// null and a log line. Example: with policies present but no wallpaper policy, the
		// wallpaper_url row is left out.
		final DevicePolicies devicePolicies = controlApplication.getDeviceRegistry().getPrimaryState();
		if (devicePolicies == null) {
			Logger3.info(TAG, "Device policies are null,so not able to get wallpaper");
			return null;
		}

		final WallpaperPolicy wallpaperPolicy = devicePolicies.getWallpaperPolicy();
		if (wallpaperPolicy == null) {
			Logger3.info(TAG, "Wallpaper policy is null,so not able to get wallpaper");
			return null;
		}

		final WallpaperProfile profile = wallpaperPolicy.getProfile();
		if (profile == null) {
			Logger3.info(TAG, "WallpaperProfile in the policy is null,so not able to get wallpaper");
			return null;
		}

		if (TextUtils.isEmpty(profile.name)) {
			Logger3.info(TAG, "Wallpaper name is not available in the policy,so not able to get wallpaper");
			return null;
		}

		final String wallpaperPath = controlApplication.getFilesDir() + File.separator
				+ "Wallpapers" + File.separator;
		// The file name is the profile name joined directly to the extension, inside the
		// Wallpapers folder. Example: name "beach" and extension ".jpg" give Wallpapers/beach.jpg.
		final File wallpaperImage = new File(wallpaperPath, profile.name + profile.extension);

		// When the policy rejects the file, null is returned and no permissions are changed.
		if (!wallpaperPolicy.isImageAcceptable(wallpaperImage)) {
			Logger3.info(TAG, "Image file size is big,so skip applying wallpaper in Kiosk mode");
			return null;
		}

		FilePermissions.setFilePermissions("705", wallpaperPath);
		FilePermissions.setFilePermissions("705", wallpaperImage.getPath());
		return wallpaperImage.getAbsolutePath();
	}

	/**
	 * @return Cursor of the enabled distributed web clips with the columns
	 *         web_app_url, web_app_full_screen, web_app_icon and
	 *         web_app_title.<br />
	 *         Returns null if the app catalog is disabled or there are no web
	 *         apps.
	 */
	private Cursor getWebAppsInfo() {
		final ControlApplication context = ControlApplication.getInstance();
		final boolean appCatalogEnabled = ContainerContext.getInstance().getStatusHandler().getAppCatalogSettings()
				.isEnabled();

		Cursor cursor = null;
		MatrixCursor appInfoCursor = null;
		// Null is returned when the catalog is disabled, when the query gives no rows or a null
		// cursor, and when an exception occurs before the result cursor is created.
		if (!appCatalogEnabled) {
			Logger3.info(TAG, "App catalog is disabled, so skip allowing web apps");
		} else {
			try {
				final ContentResolver resolver = context.getContentResolver();
				final Uri uri = ContainerProvider.CONTENT_URI;
				final String[] projection = WebAppColumns.projection;
				final String selection = "_isEnabled=? AND _type=?";
				final String[] selectionArgs = { String.valueOf(1), "container_maas_distributed_web_clip" };

				appInfoCursor = new MatrixCursor(new String[] { "web_app_url", "web_app_full_screen",
						"web_app_icon", "web_app_title" }, 1);

				// The query uses the same filter as getWebAppsList: enabled rows of the
				// distributed web clip type.
				cursor = resolver.query(uri, projection, selection, selectionArgs, null);
				if (cursor == null || cursor.getCount() == 0) {
					Logger3.info(TAG, "Web apps not available");
					// An empty query result becomes null, not an empty cursor. getWebShortcutsList
					// returns an empty cursor in the same case.
					appInfoCursor = null;
				} else {
					while (cursor.moveToNext()) {
						// Column 1 of the projection holds the id that is looked up in the app
						// catalog.
						final String id = cursor.getString(1);

						final AppCatalogRouter appStoreManager = AppCatalogRouter.getInstance();
						final AppInfo appInfo = appStoreManager.getMediaById(id);
						final String url = appInfo.getUrl();
						// The full-screen column holds "true" or "false" taken from isDefault.
						final String fullScreen = String.valueOf(appInfo.isDefault());
						final File faviconFile = appInfo.getStorageFile(context);
						// The icon column holds an empty string when the app has no storage file.
						String faviconFilePath = "";

						if (faviconFile != null) {
							faviconFilePath = faviconFile.getAbsolutePath();
							FilePermissions.setFilePermissions("705", faviconFilePath);
						}
						final String title = appInfo.getName();
						appInfoCursor.addRow(new Object[] { url, fullScreen, faviconFilePath, title });
					}
				}
			} catch (Exception e) {
				Logger3.error(TAG, e, "Exception while fetching web app from catalog");
			} finally {
				// Only the source cursor is closed. The returned MatrixCursor holds its own copied
				// values and stays usable.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return appInfoCursor;
	}

	/**
	 * Returns the container provider's cursor directly and does not close it, so the caller owns
	 * it. It is null when the catalog is disabled, and it can be empty, unlike getWebAppsInfo.
	 */
	private Cursor getWebAppsList() {
		Cursor cursor = null;
		final ControlApplication controlApplication = ControlApplication.getInstance();
		final boolean appCatalogEnabled = ContainerContext.getInstance().getStatusHandler().getAppCatalogSettings()
				.isEnabled();
		if (!appCatalogEnabled) {
			Logger3.info(TAG, "App catalog is disabled, so skip allowing web apps");
		} else {
			final Uri uri = ContainerProvider.CONTENT_URI;
			final ContentResolver resolver = controlApplication.getContentResolver();
			final String[] projection = WebAppColumns.projection;
			final String selection = "_isEnabled=? AND _type=?";
			final String[] selectionArgs = { String.valueOf(1), "container_maas_distributed_web_clip" };
			cursor = resolver.query(uri, projection, selection, selectionArgs, null);
		}
		return cursor;
	}

	/**
	 * Returns null only when policies or bookmark settings are missing, or when the query throws
	 * before the result cursor is created. Otherwise it returns a cursor, which may be empty.
	 */
	private Cursor getWebShortcutsList() {
		Cursor cursor = null;
		MatrixCursor shortCutCursor = null;
		final ControlApplication controlApplication = ControlApplication.getInstance();
		final DevicePolicies devicePolicies = controlApplication.getDeviceRegistry().getPrimaryState();
		if (devicePolicies == null) {
			Logger3.info(TAG, "Device policies are null, unable to get bookmarks");
			return null;
		}

		final BookmarkSettings bookmarkSettings = devicePolicies.getBookmarkSettings();
		if (bookmarkSettings == null) {
			Logger3.info(TAG, "BookmarkSettings is null, unable to get bookmarks");
			return null;
		}

		try {
			final ContentResolver resolver = controlApplication.getContentResolver();
			final Uri uri = ContainerProvider.CONTENT_URI;
			final String[] projection = WebAppColumns.projection;
			final String selection = "_isEnabled=? AND _type=?";
			final String[] selectionArgs = { String.valueOf(1), "container_web_shorcut" };

			cursor = resolver.query(uri, projection, selection, selectionArgs, null);
			shortCutCursor = new MatrixCursor(new String[] { "bookmark_title", "bookmark_icon" });

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Column 3 holds the title, which is the key into the bookmark profile map. A
					// title with no profile, or one not marked for the home page, is skipped.
					final String bookmarkTitle = cursor.getString(3);
					final BookmarkProfile profile = bookmarkSettings.getBookmarkProfiles().get(bookmarkTitle);
					if (profile != null && profile.showOnHomepage) {
						// Column 4 holds the favicon path, which is reported as stored after its
						// permissions are set.
						final String faviconFile = cursor.getString(4);
						final String bookmarkPath = controlApplication.getFilesDir() + File.separator
								+ "Bookmarks" + File.separator;
						// The Bookmarks folder permission is set again for every qualifying row,
						// not once.
						FilePermissions.setFilePermissions("705", bookmarkPath);
						FilePermissions.setFilePermissions("705", faviconFile);

						shortCutCursor.addRow(new Object[] { bookmarkTitle, faviconFile });
					}
				}
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while fetching bookmark configuration");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return shortCutCursor;
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("No type fetch");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No type fetch");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No type fetch");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No type fetch");
	}

	/**
	 * Only null is skipped. An empty string still adds a row with an empty value.
	 */
	private void addRowIfPresent(final String urlValue, final String urlKey, MatrixCursor cursor) {
		if (urlValue != null) {
			cursor.addRow(new Object[] { urlKey, urlValue });
		}
	}
}
