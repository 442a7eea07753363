/*
 * Builds and posts one status-bar notification that announces either newly available apps or
 * available updates for a list of AppRecord entries. The constructor picks a localized title from
 * the type. show() assembles the notification from a large icon, the body from buildContentText()
 * and a tap target that opens the detail screen for one app or an app list otherwise. Every
 * resource lookup goes through the context held by ContainerContext, which must be set up before
 * the constructor or show() runs.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppDetailActivity;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppListActivity;

import java.util.List;

public class AppNotification {
	/**
	 * Define the Notification type as new app available.
	 */
	private final static int NOTIFICATION_TYPE_APP = 0;/**
	 * Define the Notification type as app update available.
	 */
	private final static int NOTIFICATION_TYPE_UPDATE = 1;

	/**
	 * Read by show() and buildContentText(): a size of 1 selects the single-app path in both, and
	 * any other size, including zero, takes the multi-app path.
	 */
	private List<AppRecord> apps;
	private String title;
	/**
	 * Also serves as the PendingIntent request code and selects which notification id show() posts
	 * under.
	 */
	private int type;

	/**
	 * Construct an AppNotification.
	 * @param apps the list of AppRecords to create the notification for
	 * @param type NOTIFICATION_TYPE_APP or NOTIFICATION_TYPE_UPDATE
	 */
	public AppNotification(List<AppRecord> apps, int type) {
		this.apps = apps;
		this.type = type;

		Context context = ContainerContext.getInstance().getContext();

		switch(type) {
		case NOTIFICATION_TYPE_APP:
			title = context.getResources().getString(StringIds.notif_new_apps_title);
			break;
		case NOTIFICATION_TYPE_UPDATE:
			title = context.getResources().getString(StringIds.notif_new_updates_title);
			break;
		// An unknown type leaves the title null, and show() then builds the notification but posts
		// it under neither id.
		default:
			title = null;
			break;
		}
	}

	public void show() {

		Context context = ContainerContext.getInstance()
				.getContext();

		Bitmap largeBitmap;

		Bitmap appCatalogBitmap = ((BitmapDrawable) context.getResources()
				.getDrawable(DrawableResources.notification_big_app_catalog))
				.getBitmap();

		Bitmap brandedImage = ContainerItem
				.lookupBitmap("brandedAndroidAppShortcutIcon");

		// The branded shortcut icon, when one is found, takes precedence over the bundled catalog
		// drawable.
		if (brandedImage != null) {
			largeBitmap = brandedImage;
		} else {
			largeBitmap = appCatalogBitmap;
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context);

		// buildContentText() runs twice here, once for the collapsed text and once for the
		// expanded BigTextStyle text, and both calls give the same string.
		notificationBuilder.setSmallIcon(DrawableResources.notification_small_app_catalog)
				.setContentTitle(title).setLargeIcon(largeBitmap).setTicker(title)
				.setContentText(buildContentText())
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(buildContentText())).setDefaults(NotificationCompat.DEFAULT_ALL);

		TaskStackBuilder pendingIntentBuilder = TaskStackBuilder
				.create(context);

		Intent intent;

		// A single app opens its detail screen, and addParentStack places that activity's declared
		// parents beneath it so that Back moves up through the app.
		if (apps.size() == 1) {
			intent = AppDetailActivity.createIntent(context, apps.get(0));
			pendingIntentBuilder.addParentStack(AppDetailActivity.class);
		} else {
			String titleString;
			int layoutType;
			// The list layout and its title follow the catalog's advance-mode setting.
			if (!AppCatalogUtils.isAdvanceModeEnabled()) {
				titleString = context.getResources().getString(
						StringIds.title_apps);
				// list of all apps
				layoutType = 0;
			} else {
				titleString = context.getResources().getString(
						StringIds.title_new_updated);
				// list of new and updated apps
				layoutType = 7;
			}
			intent = AppListActivity.createIntent(context, titleString,
					layoutType);
			pendingIntentBuilder.addParentStack(AppListActivity.class);
		}

		pendingIntentBuilder.addNextIntent(intent);

		// The request code is the notification type, so with FLAG_UPDATE_CURRENT a later notification
		// of the same type updates the extras of its existing pending intent rather than creating a second one.
		notificationBuilder.setContentIntent(pendingIntentBuilder.getPendingIntent(type,
				PendingIntent.FLAG_UPDATE_CURRENT));

		Notification myNotification = notificationBuilder.build();

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Each type posts under the shared "APP_CATALOG" tag with its own id, so the two kinds of
		// notification are posted separately.
		if (type == NOTIFICATION_TYPE_APP) {
			NotificationHelper.notify(mNotificationManager,
					"APP_CATALOG",
					10,
					myNotification);
		} else if (type == NOTIFICATION_TYPE_UPDATE) {
			NotificationHelper.notify(mNotificationManager,
					"APP_CATALOG",
					4,
					myNotification);
		}

	}

	/**
	 * Returns the body text: a single-app template filled with that app's name, or a multi-app
	 * template filled with a list of names.
	 */
	private String buildContentText() {

		Context context = ContainerContext.getInstance()
				.getContext();

		String contentText;

		if (apps.size() == 1) {
			if (type == NOTIFICATION_TYPE_APP) {
				contentText = context.getString(
						StringIds.notif_new_apps_content_single_app, apps
								.get(0).getAppName());
			} else {
				contentText = context.getString(
						StringIds.notif_new_updates_apps_content_single_app,
						apps.get(0).getAppName());
			}
		} else {
			String appsText = context.getResources().getString(
					StringIds.apps_string);
			String andText = context.getResources().getString(
					StringIds.and_string);
			String appNames = "";
			// With more than three apps, the text names the first three and reduces the rest to a
			// count. For A, B, C, D, E it gives "A, B, C" followed by the and-text, " 2 " and the
			// apps-text.
			if (apps.size() > 3) {
				for (int i = 0; i < 3; i++) {
					if (i != 2) {
						appNames = appNames.concat(apps.get(i).getAppName() + ", ");
					} else {
						appNames = appNames.concat(apps.get(i).getAppName() + andText
								+ " " + String.valueOf(apps.size() - 3) + " "
								+ appsText);
					}
				}
			} else {
				// Three or fewer names are joined with commas and no count, so A, B gives "A, B".
				// An empty list leaves appNames empty.
				for (int i = 0; i < apps.size(); i++) {
					if (i != apps.size() - 1) {
						appNames = appNames.concat(apps.get(i).getAppName() + ", ");
					} else {
						appNames = appNames.concat(apps.get(i).getAppName());
					}
				}
			}

			// Any type other than NOTIFICATION_TYPE_APP uses the update templates, both here and
			// in the single-app branch.
			if (type == NOTIFICATION_TYPE_APP) {
				contentText = context.getResources().getString(
						StringIds.notif_new_apps_content_multiple_apps,
						appNames);
			} else {
				contentText = context.getResources().getString(
						StringIds.notif_new_updates_apps_content_multiple_apps,
						appNames);
			}
		}

		return contentText;
	}
}
