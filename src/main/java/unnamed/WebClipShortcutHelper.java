/*
 * Publishes distributed web clips as a container database row and a launcher home-screen shortcut,
 * and removes both. addWebClip inserts the row, marks it as added to the home screen, then builds
 * a launch intent for the splash activity that carries the clip's key, URL and full-screen flag.
 * The icon is taken from a local file when it exists; otherwise a fetch task downloads it and its
 * callback receives the file, the clip and the intent. Every install goes through
 * sendInstallShortcut, which first broadcasts a kiosk home refresh and an uninstall for the same
 * name, then the launcher's install broadcast. All methods are static and take their context from
 * the ContainerContext singleton.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.container.services.WebClipSettings$1;

import java.io.File;
import java.io.FileInputStream;

public class WebClipShortcutHelper {

    private static final String TAG = WebClipShortcutHelper.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    /**
     * Sends the caller's intent without an icon; its action is overwritten with the install
     * action.
     */
    public static void addShortcut(final AppInfo appInfo, final Intent shortcutIntent) {
        sendInstallShortcut(appInfo, shortcutIntent);
    }

    /**
     * If the file cannot be decoded, the bundled web clip drawable is used, and if reading fails
     * the shortcut is sent with no icon.
     */
    public static void addShortcutWithIcon(final AppInfo appInfo, final File localIconFile, final Intent shortcutIntent) {
        decodeIconAndAddShortcut(appInfo, localIconFile, shortcutIntent);
    }

    public static void addWebClip(final AppInfo appInfo) {
        // A null clip does nothing; the row is inserted first because addHomeScreenShortcut
        // updates that row by key and type.
        if (appInfo != null) {
            addContainerEntry(appInfo);
            addHomeScreenShortcut(appInfo);
        }
    }

    private static void addContainerEntry(final AppInfo appInfo) {
        ContainerContext containerContext = ContainerContext.getInstance();
        Context context = containerContext.getContext();
        ContainerDao containerDao = ContainerDao.getInstance(context);
        File localFile = appInfo.getStorageFile(context);
        // The server id together with this type string is the key later used to update and delete
        // the row.
        ContainerItem containerItem = new ContainerItem(appInfo.getServerId(), "container_maas_distributed_web_clip",
                appInfo.getName(), localFile.getAbsolutePath(), "", getDisplayFlag(), 0 , 1, 0, 0, 10000);
        // Runs before insert, with the same key and type as the new item.
        containerDao.copyExistingConfig(appInfo.getServerId(), "container_maas_distributed_web_clip", containerItem);
        containerDao.insert(containerItem);
        Logger3.info(TAG, "MaaS Distributed webClip - ", appInfo.getName(), " is added to Container");
    }

    private static void addHomeScreenShortcut(final AppInfo appInfo) {
        ContainerContext containerContext = ContainerContext.getInstance();
        final Context context = containerContext.getContext();
        String packageName = context.getPackageName();

        // On this package type the method returns before marking the row, so _addedToHome stays
        // unset.
        if (AppControlType.isAmazonPackage(packageName)) {
            Logger3.debug(TAG, "Cannot enforce webclip shortcut in kindle fire device");
            return;
        }
		// Mark the web clip as added to the home screen
		ContainerDao containerDao = ContainerDao.getInstance(ContainerContext
		.getInstance().getContext());
		// The row is marked as added before the intent is built or sent, so the mark stays even if
		// a later step fails or the icon fetch is still pending.
		ContentValues placementValue = new ContentValues();
		placementValue.put("_addedToHome", 1);
		containerDao.updateByKeyAndType(appInfo.getServerId(), "container_maas_distributed_web_clip",
		placementValue);
        try {
            final Intent shortcutIntent = new Intent("com.zalrenex.maas360.MAAS360_LAUNCHED_FROM_HOME_ACTION");
            shortcutIntent.setClassName(context, "com.zalrenex.maas360.android.control.ui.SplashActivity");
            shortcutIntent.putExtra("container_key", appInfo.getServerId());
            shortcutIntent.putExtra("web_clip_url", appInfo.getUrl());
            shortcutIntent.putExtra("BROWSER_FULLSCREEN_MODE", appInfo.isDefault());
            shortcutIntent.putExtra("container_type",
                    "container_maas_distributed_web_clip");

            // setFlags replaces all earlier flags; CLEAR_TASK takes effect only together with
            // NEW_TASK, which is added next, and NO_HISTORY keeps the launched activity out of the
            // back stack.
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            final Intent newShortCutIntent = new Intent();
            newShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            newShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.getName());
            // The extra "duplicate" set to false asks the launcher not to add a second shortcut
            // with the same name.
            newShortCutIntent.putExtra("duplicate", false);

            loadIconAndAddShortcut(appInfo, newShortCutIntent);

        } catch (Exception e) {
            Logger3.error(TAG, e, "Failed setting shortcut :" + appInfo.getName());
        }
    }

    private static void loadIconAndAddShortcut(final AppInfo appInfo, final Intent shortcutIntent) {
        final Context context = ContainerContext.getInstance().getContext();
        final File localIconFile = appInfo.getStorageFile(context);

        // With no local file and an empty icon URL, nothing is sent, so no shortcut is created
        // even though the row is already marked.
        if (!localIconFile.exists()) {
            if (!TextUtils.isEmpty(appInfo.getIconUrl())) {
                Logger3.debug(TAG, new String[]{"Image URL is ", appInfo.getIconUrl()});
                FileFetchTask imageFetchTask = new FileFetchTask(appInfo.getIconUrl(), context, appInfo.getStorageFile(context),
                        new WebClipSettings$1(null, localIconFile, appInfo, shortcutIntent));
                // The thread pool executor lets the fetch run alongside other AsyncTasks instead
                // of waiting behind them on the default serial executor.
                imageFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            decodeIconAndAddShortcut(appInfo, localIconFile, shortcutIntent);
        }
    }

    private static void decodeIconAndAddShortcut(final AppInfo appInfo, final File localIconFile, final Intent shortcutIntent) {
        final Context context = ContainerContext.getInstance().getContext();
        FileInputStream imageInputStream = null;
        try {
            imageInputStream = new FileInputStream(localIconFile.getAbsolutePath());
            // decodeStream returns null when the bytes are not a decodable image, which selects
            // the fallback resource icon below.
            Bitmap decodeBitmap = BitmapFactory.decodeStream(imageInputStream);

            if (decodeBitmap != null) {
                int densityDpIcon = EnrollmentHelper.scaleForDensity(48, context);
                // The icon is scaled to a square whose side is 48 scaled for the screen density,
                // with filtering for smoother scaling.
                final Bitmap bitmap = Bitmap.createScaledBitmap(decodeBitmap, densityDpIcon, densityDpIcon, true);

                if (bitmap != null) {
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                }
            } else {
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context,
                        DrawableIds.app_type_ios_web_clip));
            }
        } catch (Exception e) {
            // An exception here, such as a missing file, is only logged; the shortcut is still
            // sent below, without an icon if none was set.
            Logger3.error(TAG, e.getMessage());
        } finally {
            if (imageInputStream != null) {
                try {
                    imageInputStream.close();
                } catch (Exception e) {
                    Logger3.error(TAG, e.getMessage());
                }
            }
        }
        // Runs after the finally block, so the shortcut is sent whether or not the icon step
        // succeeded.
        sendInstallShortcut(appInfo, shortcutIntent);
    }

    private static void sendInstallShortcut(final AppInfo appInfo, final Intent shortcutIntent) {
        final Context context = ContainerContext.getInstance().getContext();

        BroadcastHelper.getInstance(context).sendBroadcast(new Intent("KIOSK_HOME_SCREEN_REFRESH_ACTION"));
        // Removing by name first means that adding the same clip again sends an uninstall before
        // the install.
        removeShortcut(appInfo);
        Logger3.info(TAG, "Adding short cut for webclip ", appInfo.getName());

        // Overwrites any action the caller's intent already had.
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(shortcutIntent);
    }

    public static void removeShortcut(final AppInfo appInfo) {
        final Context context = ContainerContext.getInstance().getContext();
        Logger3.info(TAG, "Removing short cut for web clip  ", appInfo.getName());

        // Uses the same action, target class and name as the installed shortcut, but none of its
        // extras.
        final Intent shortcutIntent = new Intent("com.zalrenex.maas360.MAAS360_LAUNCHED_FROM_HOME_ACTION");
        shortcutIntent.setClassName(context, "com.zalrenex.maas360.android.control.ui.SplashActivity");

        final Intent newShortCutIntent = new Intent();
        newShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        newShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.getName());
        newShortCutIntent.putExtra("duplicate", false);

        newShortCutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        context.sendBroadcast(newShortCutIntent);
    }

    public static void deleteWebClip(final AppInfo appInfo) {
        try {
            // The shortcut is removed only for configured clips; the row and stored file are
            // deleted in every case.
            if (appInfo.isConfigured()) {
                removeShortcut(appInfo);
            }

            Logger3.info(TAG, "Deleting commonAppDataModel from db with id " + appInfo.getServerId() + " display name "
                    + appInfo.getName());
            final Context context = ContainerContext.getInstance().getContext();
            ContainerDao.getInstance(context).deleteByKeyAndType(appInfo.getServerId(),
                    "container_maas_distributed_web_clip");

            File file = appInfo.getStorageFile(context);

            if (file.exists()) {
                file.delete();
            }

        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception occurred while removing webClip: ", appInfo.getName());
        }
    }

    private static int getDisplayFlag() {
        // 0 once a selective wipe has been reported, otherwise 1; the result is stored as the new
        // container item's display flag.
        return ContainerContext.getInstance().isSelectiveWipeReported() ? 0 : 1;
    }
}
