/*
 * Keeps the container's item table, its home-screen shortcuts and its install/update prompts in
 * step with account settings and with which companion apps are installed. Every method is static
 * and fetches the ContainerDao, context and application singletons on each call, so the only
 * shared state is the database and those singletons. Most update methods follow one of two paths.
 * When a feature is allowed, they build a ContainerItem, call updateByKeyAndType and then insert2
 * for the same key and type. When it is not, they remove the launcher shortcut and then delete the
 * row. The notification pass rebuilds prompt rows in NotificationDao, sets the header item's badge
 * to their count and may post one system notification.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.SplashActivity;
import com.zalrenex.maas360.android.control.ui.UninstallAppsActivity;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Has no instance state and no constructor logic, so all methods can be called from anywhere once
 * ContainerContext and ControlApplication are initialised.
 */
public class ChangeNotifier {
  private static final String logTag = ChangeNotifier.class.getSimpleName();

  /**
   * Sets _isEnabled to 1 on the fixed set of keyed items and on every row of four item types, then
   * clears the settings badge; this is the inverse of disableAllItems apart from the apps item and
   * the badge value.
   */
  public static void enableAllItems() {
    Logger3.info(logTag, "All Container Items Enabled");
    final ContainerDao cm =
        ContainerDao.getInstance(ContainerContext.getInstance().getContext());
    ContentValues newValue = new ContentValues();
    newValue.put("_isEnabled", 1); // enabled
    // Each keyed call touches only the single row matching both key and type, so an item whose row
    // has not been inserted yet is left absent rather than created.
    enableItemFor(cm, "container_docs", "container_mdm");
    enableItemFor(cm, "container_editor", "container_mdm");
    enableItemFor(cm, "container_email", "container_mdm");
    enableItemFor(cm, "container_calendar", "container_mdm");
    enableItemFor(cm, "container_contacts", "container_mdm");
    enableItemFor(cm, "container_tasks", "container_mdm");
    enableItemFor(cm, "container_notes", "container_mdm");
    enableItemFor(cm, "container_messages", "container_mdm");
    enableItemFor(cm, "container_device_usage_data", "container_mdm");
    enableItemFor(cm, "container_browser", "container_mdm");
    enableItemFor(cm, "container_chat", "container_mdm");
    // The notification item lives under the header type, not the main item type, so it needs its
    // own type argument here and in disableAllItems.
    enableItemFor(cm, "container_notification", "container_header");

    // These four calls update by type only, so every row of each type is enabled at once, for
    // example all distributed apps or all SDK apps.
    enableItem(cm, "container_maas_distributed__workplace_app");
    enableItem(cm, "container_web_shorcut");
    enableItem(cm, "container_sdk_app");
    enableItem(cm, "container_maas_distributed_web_clip");

    // The apps item stays disabled while enrollment is pending, which matches evaluateAppCatalog
    // skipping the catalog in the same state.
    if (!DeviceUtils.isEnrollmentPending()) {
      enableItemFor(cm, "container_apps", "container_mdm");
    }

    // Update Badge for Settings
    ContentValues newSettingsValue = new ContentValues();
    // An empty badge text replaces the "-1" or "0" that disableAllItems writes on the settings
    // item.
    newSettingsValue.put("_badgeText", "");
    cm.updateByKeyAndType("container_settings", "container_mdm",
        newSettingsValue);
  }

  /**
   * Writes _isEnabled = 1 to the one row identified by key and type; a key with no row changes
   * nothing.
   */
  private static void enableItemFor(
      final ContainerDao cm, String key, String type) {
    ContentValues newValue = new ContentValues();
    newValue.put("_isEnabled", 1); // enabled
    cm.updateByKeyAndType(key, type, newValue);
  }

  /**
   * Writes _isEnabled = 1 to every row whose type matches, whatever their keys.
   */
  private static void enableItem(final ContainerDao cm, String type) {
    ContentValues newValue = new ContentValues();
    newValue.put("_isEnabled", 1); // enabled
    cm.updateByType(type, newValue);
  }

  /**
   * Passes true, so the settings badge becomes "-1" rather than "0".
   */
  public static void disableAll() {
    disableAllItems(true);
  }

  /**
   * Sets _isEnabled to 0 on the keyed items and on all rows of the four type-wide item kinds,
   * unlike enableAllItems also including the apps item unconditionally.
   */
  public static void disableAllItems(boolean
                                         disableAllAppCatalog) {
    Logger3.warn(logTag, "All Container Items Disabled");
    final ContainerDao cm =
        ContainerDao.getInstance(ContainerContext.getInstance().getContext());
    disableItemFor(cm, "container_apps", "container_mdm");
    disableItemFor(cm, "container_docs", "container_mdm");
    disableItemFor(cm, "container_editor", "container_mdm");
    disableItemFor(cm, "container_email", "container_mdm");
    disableItemFor(cm, "container_calendar", "container_mdm");
    disableItemFor(cm, "container_contacts", "container_mdm");
    disableItemFor(cm, "container_tasks", "container_mdm");
    disableItemFor(cm, "container_notes", "container_mdm");
    disableItemFor(cm, "container_chat", "container_mdm");
    disableItemFor(cm, "container_device_usage_data", "container_mdm");
    disableItemFor(cm, "container_browser", "container_mdm");
    // Type-wide disables, so every distributed app, web shortcut, SDK app and web clip row is
    // turned off together.
    disableItem(cm, "container_maas_distributed__workplace_app");
    disableItem(cm, "container_web_shorcut");
    disableItem(cm, "container_sdk_app");
    disableItem(cm, "container_maas_distributed_web_clip");
    disableItemFor(cm, "container_notification", "container_header");

    // Messages are written back as enabled after the mass disable, so the messages item is the one
    // keyed item that stays usable.
    ContentValues newValue = new ContentValues();
    newValue.put("_isEnabled", 1); // enabled
    cm.updateByKeyAndType("container_messages", "container_mdm",
        newValue);

    // Update Badge for Settings
    ContentValues newSettingsValue = new ContentValues();
    // The flag only chooses the badge value: true gives "-1", false gives "0"; for example
    // disableAll() always leaves "-1" on the settings item.
    newSettingsValue.put("_badgeText",
        disableAllAppCatalog ? "-1"
            : "0");
    cm.updateByKeyAndType("container_settings", "container_mdm",
        newSettingsValue);
  }

  /**
   * Writes _isEnabled = 0 to the one row matching key and type.
   */
  private static void disableItemFor(
      final ContainerDao cm, String key, String type) {
    ContentValues newValue = new ContentValues();
    newValue.put("_isEnabled", 0); // disabled
    cm.updateByKeyAndType(key, type, newValue);
  }

  /**
   * Writes _isEnabled = 0 to every row of the given type.
   */
  private static void disableItem(final ContainerDao cm, String type) {
    ContentValues newValue = new ContentValues();
    newValue.put("_isEnabled", 0); // disabled
    cm.updateByType(type, newValue);
  }

  /**
   * Asks the DAO for its default item; queryDefaultItem reaches the same flag through the content
   * provider instead.
   */
  public static ContainerItem getCurrentItem() {
    final ContainerDao cm =
        ContainerDao.getInstance(ContainerContext.getInstance().getContext());
    return cm.getDefaultItem();
  }

  /**
   * Adds a container row for an SDK-enabled package unless one of three checks rejects it: the
   * package is one of this application's own, a row for it already exists, or the catalog already
   * represents it as a distributed app.
   */
  public static void addSdkAppItem(String sdkPackageName) {
    ControlApplication controlApplication = ControlApplication.getInstance();

    // Packages the utility helper recognises as belonging to this application are never shown as
    // SDK items.
    if (MaaS360AppUtils.isMaaS360Package(sdkPackageName,
            controlApplication.getPackageName())) {
      Logger3.info(logTag, "Ignore adding internal app: ", sdkPackageName);
      return;
    }
    ContainerDao cm = ContainerDao.getInstance(controlApplication);
    // Looking up the package name as key under the SDK type makes repeated calls for the same
    // package insert at most once.
    if (cm.get(sdkPackageName, "container_sdk_app") != null) {
      Logger3.info(logTag, "Ignore existing container item: ", sdkPackageName);
      return;
    }

    // If the app is listed in App Catalog then do not add to container instead
    // App detail activity will be launched
    AppCatalogRouter appStoreAdapter =
        AppCatalogRouter.getInstance();

    // If any catalog entry returned for this package has a distributed-app row keyed by its server
    // id, the method returns without adding anything, so that app is opened through its catalog
    // entry instead.
    for (AppInfo appInfo : appStoreAdapter.getAppsByCategory(sdkPackageName)) {
      if (cm.get(appInfo.getServerId(),
              "container_maas_distributed__workplace_app") != null) {
        return;
      }
    }

    PackageManager pm = controlApplication.getPackageManager();
    Drawable appIcon = null;
    String appName = null;
    try {
      appIcon = pm.getApplicationIcon(sdkPackageName);
      ApplicationInfo appInfo =
          pm.getApplicationInfo(sdkPackageName, PackageManager.GET_META_DATA);
      appName = pm.getApplicationLabel(appInfo).toString();
      // The icon file is named after the package inside the cache dir; for package
      // "com.example.app" the path is <cacheDir>/thumb_com.example.app.
      String savePath = controlApplication.getCacheDir().getAbsolutePath()
          + File.separator + "thumb_" + sdkPackageName;
      DeviceUtils.saveDrawableAsPng(appIcon, savePath);

      // The item is built only after the icon file has been saved, so an IOException from saving
      // skips the insert and no row points at a missing thumbnail.
      ContainerItem config = new ContainerItem(sdkPackageName,
          "container_sdk_app", appName, savePath, "", DeviceUtils.getSessionState(), 0,
          1, 0, 0, 10001);
      cm.insert2(config);

      Logger3.info(logTag, "SDK app added to container ", sdkPackageName);
    } catch (PackageManager.NameNotFoundException e) {
      // Thrown when the package is not installed; the method logs and returns without inserting.
      Logger3.warn(logTag, e, "App not found while adding item for SDK app ",
          sdkPackageName);
    } catch (IOException e) {
      Logger3.warn(logTag, e, "Could not add container item for SDK app ",
          sdkPackageName);
    }
  }

  /**
   * Sets _addedToHome on the main-type row first and then broadcasts the shortcut, so the flag is
   * recorded even if no launcher handles the broadcast.
   */
  public static void addItemToHome(String key) {
    final ContainerDao cm =
        ContainerDao.getInstance(ContainerContext.getInstance().getContext());
    ContentValues newValue = new ContentValues();
    newValue.put("_addedToHome", 1); // Add to Home
    cm.updateByKeyAndType(key, "container_mdm", newValue);
    // add container item shortcut to home
    createHomeShortcut(key);
  }

  /**
   * Builds a launcher shortcut whose tap opens SplashActivity with the item key, then hands it to
   * the launcher via the legacy install-shortcut broadcast.
   */
  @SuppressLint("InlinedApi")
  private static void createHomeShortcut(String key) {
    Context context = ContainerContext.getInstance().getContext();
    ContainerDao cm =
        ContainerDao.getInstance(ContainerContext.getInstance().getContext());
    ContainerItem item = cm.get(key, "container_mdm");
    // An item that is not in the container (e.g. the catalog of an account without it) gets no
    // shortcut, as removeHomeShortcut sends nothing for an unknown key.
    if (item == null) {
      return;
    }
    final Intent shortcutIntent =
        new Intent(context, SplashActivity.class);
    shortcutIntent.setAction("com.zalrenex.maas360.MAAS360_LAUNCHED_FROM_HOME_ACTION");
    shortcutIntent.putExtra("container_key", key); // container key
    // setFlags replaces any existing flags with CLEAR_TASK, and the next two calls add NEW_TASK
    // and NO_HISTORY, so a tap starts a fresh task.
    shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

    // The cast assumes the item's icon resource is a bitmap drawable; this default icon is
    // replaced below when a branded one is available.
    BitmapDrawable bd =
        (BitmapDrawable) context.getResources().getDrawable(item.getIconResId());
    Bitmap icon = bd.getBitmap();

    String shortcutIconPath = item.getShortcutIcon();
    // A branded icon path overrides the resource icon only when lookupBitmap returns a bitmap; a
    // null path or failed lookup keeps the resource icon.
    if (shortcutIconPath != null) {
      Bitmap bb = ContainerItem.lookupBitmap(shortcutIconPath);
      if (bb != null)
        icon = bb; // Use custom branded icon
    }

    final Intent addIntent = new Intent();
    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.getDisplayTitle());
    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
    addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    // The "duplicate" extra set to false asks the launcher not to add a second copy if a matching
    // shortcut already exists.
    addIntent.putExtra("duplicate", false);
    context.sendBroadcast(addIntent);
  }

  /**
   * Re-broadcasts install-shortcut intents for every item the DAO lists as a home item, building
   * the intent the same way as createHomeShortcut but with a separate icon path for web clips.
   */
  @SuppressLint("InlinedApi")
  public static void addAllHomeShortcuts() {
    Context context = ContainerContext.getInstance().getContext();
    ContainerDao cm =
        ContainerDao.getInstance(ContainerContext.getInstance().getContext());
    List<ContainerItem> items = cm.getHomeItems();
    for (ContainerItem item : items) {
      final Intent shortcutIntent =
          new Intent(context, SplashActivity.class);
      shortcutIntent.setAction("com.zalrenex.maas360.MAAS360_LAUNCHED_FROM_HOME_ACTION");
      shortcutIntent.putExtra("container_key", item.getKey()); // container key
      shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      Intent addIntent = new Intent();
      // Only items with a non-null type other than web clip take the resource/branded icon path;
      // web clips and items with a null type fall to the catalog branch.
      if (item.getType() != null &&
          !item.getType().equals("container_maas_distributed_web_clip")) {
        BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(
            item.getIconResId());
        Bitmap icon = bd.getBitmap();

        String shortcutIconPath = item.getShortcutIcon();
        if (shortcutIconPath != null) {
          Bitmap bb = ContainerItem.lookupBitmap(shortcutIconPath);
          if (bb != null)
            icon = bb; // Use custom branded icon
        }
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
      } else {
        // Web clips are looked up in the catalog by the item key, and the shortcut carries the
        // clip URL, the fullscreen flag taken from isDefault and the item type so the launch can
        // open the clip.
        AppInfo app = AppCatalogRouter.getInstance()
                          .getMediaById(item.getKey());
        shortcutIntent.putExtra("web_clip_url", app.getUrl());
        shortcutIntent.putExtra("BROWSER_FULLSCREEN_MODE",
            app.isDefault());
        shortcutIntent.putExtra(
            "container_type", item.getType());
        Bitmap icon =
            BitmapFactory.decodeFile(app.getStorageFile(ControlApplication.getInstance())
                                         .getAbsolutePath());
        // A decoded icon file is scaled to a 48-unit square converted for screen density, so every
        // web clip shortcut has the same size whatever the stored image was.
        if (icon != null) {
          int iconSize = DeviceUtils.scaleForDensity(48, ControlApplication.getInstance());
          addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
              Bitmap.createScaledBitmap(icon, iconSize, iconSize, false));
        } else {
          // If the stored file is missing or cannot be decoded, the shortcut falls back to a
          // packaged resource icon passed by reference instead of a bitmap.
          addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
              Intent.ShortcutIconResource.fromContext(
                  ControlApplication.getInstance(), ResourceIds.app_type_ios_web_clip));
        }
      }
      addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
      addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.getDisplayTitle());

      addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
      addIntent.putExtra("duplicate", false);
      context.sendBroadcast(addIntent);
    }
  }

  /**
   * Clears _addedToHome before broadcasting the removal, mirroring addItemToHome.
   */
  public static void removeItemFromHome(String key) {
    final ContainerDao cm =
        ContainerDao.getInstance(ContainerContext.getInstance().getContext());
    ContentValues newValue = new ContentValues();
    newValue.put("_addedToHome", 0); // dont Add to Home
    cm.updateByKeyAndType(key, "container_mdm", newValue);
    // remove container item shortcut to home
    removeHomeShortcut(key);
  }

  /**
   * Sends an uninstall-shortcut broadcast carrying the item's display title; the title comes from
   * the DAO row, so the row must still exist when this runs.
   */
  private static void removeHomeShortcut(String key) {
    Context context = ContainerContext.getInstance().getContext();
    ContainerDao cm = ContainerDao.getInstance(context);
    ContainerItem item = cm.get(key, "container_mdm");
    final Intent shortcutIntent =
        new Intent(context, SplashActivity.class);
    shortcutIntent.setAction("com.zalrenex.maas360.MAAS360_LAUNCHED_FROM_HOME_ACTION");
    if (item != null) {
      Intent rmvIntent = new Intent();
      rmvIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
      rmvIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.getDisplayTitle());

      rmvIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
      rmvIntent.putExtra("duplicate", false);
      context.sendBroadcast(rmvIntent);
    }
  }

  /**
   * Replaces the home screen shortcuts with ones for the current home items.
   */
  public static void refreshLauncherItems() {
    // Removal runs first so that addAllHomeShortcuts, which sends duplicate=false, recreates each
    // shortcut rather than finding an existing one; both steps read the same getHomeItems list.
    removeAllHomeShortcuts();
    addAllHomeShortcuts();
  }

  /**
   * Broadcasts an uninstall for each current home item but leaves the _addedToHome flags
   * unchanged, which lets addAllHomeShortcuts rebuild the same set.
   */
  public static void removeAllHomeShortcuts() {
    Context context = ContainerContext.getInstance().getContext();
    ContainerDao cm = ContainerDao.getInstance(context);
    List<ContainerItem> items = cm.getHomeItems();
    for (ContainerItem item : items) {
      final Intent shortcutIntent =
          new Intent(context, SplashActivity.class);
      shortcutIntent.setAction("com.zalrenex.maas360.MAAS360_LAUNCHED_FROM_HOME_ACTION");
      Intent rmvIntent = new Intent();
      rmvIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
      rmvIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.getDisplayTitle());

      rmvIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
      rmvIntent.putExtra("duplicate", false);
      context.sendBroadcast(rmvIntent);
    }
  }

  /**
   * Drops the in-memory branded bitmap and string caches before deleting the files, so later
   * lookups cannot serve images from deleted files.
   */
  public static void clearBrandableFiles() {
    ContainerItem.clearBitmapCache();
    ContainerItem.clearStringCache();
    String brandingFolderPath =
        ControlApplication.getInstance().getFilesDir() + "/Brandable/";
    File dir = new File(brandingFolderPath);
    // Only direct children of the Brandable folder are deleted; File.delete fails on a non-empty
    // subdirectory, so such a folder and its contents remain.
    if (dir.isDirectory()) {
      String fileNames[] = dir.list();
      for (int i = 0; i < fileNames.length; i++) {
        new File(dir, fileNames[i]).delete();
      }
    }
  }

  /**
   * Moves the launch-default flag to the given key: the previous default is set to 0 first, so
   * after the call only the new key carries 1, even when the key was already the default.
   */
  public static void setDefaultItem(String key) {
    ContainerDao cm =
        ContainerDao.getInstance(ContainerContext.getInstance().getContext());
    ContainerItem currentItem = getCurrentItem();
    // Clear old default first
    if (currentItem != null) {
      ContentValues oldValue = new ContentValues();
      oldValue.put("_isDefForLaunch", 0); // Not default now
      cm.updateByKeyAndType(currentItem.getKey(), "container_mdm", oldValue);
    }
    ContentValues newValue = new ContentValues();
    newValue.put("_isDefForLaunch", 1); // Next Default
    cm.updateByKeyAndType(key, "container_mdm", newValue);
  }

  /**
   * Clears the launch-default flag on the given key only; any other row that carries the flag
   * keeps it.
   */
  public static void clearDefaultItem(String key) {
    ContainerDao cm =
        ContainerDao.getInstance(ContainerContext.getInstance().getContext());
    ContentValues newValue = new ContentValues();
    newValue.put("_isDefForLaunch", 0); // Not default now
    cm.updateByKeyAndType(key, "container_mdm", newValue);
  }

  /**
   * Looks up one row by key and type; the type is passed through, unlike the other helpers here
   * that fix the main item type.
   */
  public static ContainerItem getItem(String key, String itemType) {
    ContainerDao cm =
        ContainerDao.getInstance(ContainerContext.getInstance().getContext());
    return cm.get(key, itemType);
  }

  /**
   * Queries the content provider for rows with _isDefForLaunch = 1 and builds an item from the
   * first row only; no match, a null cursor or any exception all yield null.
   */
  public static ContainerItem queryDefaultItem() {
    Cursor c = null;
    ContainerItem result = null;
    try {
      c = ContainerContext.getInstance().getContext().getContentResolver().query(ContainerProvider.CONTENT_URI, null,
                                                                               "_isDefForLaunch=1",
                                                                               null, null);
      if (c != null && c.moveToFirst()) { 
      result = ContainerItem.fromCursor(c); 
      } 
    }catch(Exception e){
      Logger3.warn(logTag,e,"Error in getting default item");
    }finally {
      // The cursor is closed in finally so it is released on both the success and the exception
      // paths.
      if (c != null) {
        c.close();
        c = null;
      }
    }
    return result;    
  }

  /*
   * Update the secure browser item on the container
   */
  public static void updateSecureBrowserItem() {
    // Adds the browser item when the account has the browser enabled and removes it, with its
    // shortcut, otherwise.
    try {
      ControlApplication controlApplication = ControlApplication.getInstance();
      DeviceState appStatus = controlApplication.getProfileProvider();

      ContainerDao cm = ContainerDao.getInstance(controlApplication);
      boolean browserEnabled = appStatus.getAccountInfo().isBrowserEnabled();
      if (browserEnabled) {
        ContainerItem newBrowser = new ContainerItem("container_browser",
            "container_mdm", controlApplication.getResources().getString(StringRes.browser),
            "", "", DeviceUtils.getSessionState(), 0, 1, 0, 0,
            9);

        // The same item is passed to updateByKeyAndType and then to insert2, the pattern every add
        // path in this class uses for a fixed key.
        cm.updateByKeyAndType("container_browser", "container_mdm",
            newBrowser);
        cm.insert2(newBrowser);
        Logger3.info(logTag, "Secure Browser added to container");

      } else {
        // The shortcut is removed before the row is deleted because removeHomeShortcut reads the
        // row to get the title it broadcasts.
        ChangeNotifier.removeItemFromHome("container_browser");
        cm.deleteByKeyAndType("container_browser", "container_mdm");
        Logger3.info(logTag, "Secure Browser deleted from container");
      }
    } catch (Exception e) {
      // Any exception is logged without the exception itself, and the container is left in
      // whatever state the failed step reached.
      Logger3.error(logTag, "Exception while evaluating secure browser status");
    }

    return;
  }

  /**
   * The data usage item is shown only when data usage is enabled and the device is not a shared
   * device without a user; otherwise its shortcut and row are removed in that order.
   */
  public static void updateDataUsageItem() {
    try {
      ControlApplication controlApplication = ControlApplication.getInstance();
      ContainerDao cm = ContainerDao.getInstance(controlApplication);
      if (controlApplication.getCertificateService().isDataUsageEnabled() &&
          (!DeviceUtils.isSharedDeviceWithoutUser())) {
        ContainerItem dataApp = new ContainerItem("container_device_usage_data", "container_mdm",
            controlApplication.getResources().getString(StringRes.data_usages),
            "", "", DeviceUtils.getSessionState(), 0, 1, 0, 0, 13);
        cm.updateByKeyAndType("container_device_usage_data", "container_mdm", dataApp);
        cm.insert2(dataApp);
        Logger3.info(logTag, "Data Usage is added to Container");
      } else {
        removeItemFromHome("container_device_usage_data");
        cm.deleteByKeyAndType("container_device_usage_data", "container_mdm");
        Logger3.info(logTag, "Data Usage is removed from Container");
      }
    } catch (Exception e) {
      Logger3.error(logTag, "Exception while evaluating tem status");
    }
    return;
  }

  /**
   * Shows the messages item only while the repository count is above zero; a count of 0 deletes
   * the row.
   */
  public static void updateMessagesItem() {
    try {
      ControlApplication controlApplication = ControlApplication.getInstance();
      ContainerDao cm = ContainerDao.getInstance(controlApplication);
      MessageRepository messageRepository =
          ControlApplication.getInstance().getAccountService().getMessageRepository();
      int messageCount = messageRepository.getCount();

      if (messageCount > 0) {
        ContainerItem newBrowser = new ContainerItem("container_messages",
            "container_mdm", controlApplication.getResources().getString(StringRes.messages),
            "", "", 1, 0, 1, 0, 0,
            10);

        cm.updateByKeyAndType("container_messages", "container_mdm",
            newBrowser);
        cm.insert2(newBrowser);

        // After the row is written, the badge is set from the repository's total, which is a
        // separate value from the count tested above.
        updateMessagesBadge();
      } else {
        cm.deleteByKeyAndType("container_messages", "container_mdm");
      }
    } catch (Exception e) {
      Logger3.error(logTag, "Exception while evaluating message status");
    }
  }

  /*
   * Method to update badge of message item
   */
  public static void updateMessagesBadge() {
    // Writes the repository total as text to the messages row's badge, for example a total of 3
    // becomes "3"; if no messages row exists, the update changes nothing.
    try {
      ContentValues newValue = new ContentValues();
      MessageRepository messageRepository =
          ControlApplication.getInstance().getAccountService().getMessageRepository();
      newValue.put("_badgeText",
          String.valueOf(messageRepository.getTotal()));
      ContainerDao.getInstance(ControlApplication.getInstance())
          .updateByKeyAndType("container_messages", "container_mdm", newValue);
    } catch (Exception e) {
      Logger3.error(logTag, "Exception while updating container for new messages");
    }
  }

  /**
   * Writes the settings item unconditionally; failures are logged with the exception and otherwise
   * ignored.
   */
  public static void addSettingsItem() {
    try {
      ControlApplication controlApplication = ControlApplication.getInstance();
      ContainerDao cm = ContainerDao.getInstance(controlApplication);
      ContainerItem setting = new ContainerItem("container_settings", "container_mdm",
          controlApplication.getResources().getString(StringRes.settings_name),
          "", "", 1, 0, 1, 0, 0,
          11);
      cm.updateByKeyAndType("container_settings", "container_mdm", setting);
      cm.insert2(setting);
      Logger3.info(logTag, "Settings is added to Container");
    } catch (Exception e) {
      Logger3.warn(logTag, e, "Exception while adding setting to container");
    }
  }

  /**
   * Each stored package name goes through addSdkAppItem, so own packages, existing rows and
   * catalog-distributed apps are filtered there rather than here.
   */
  public static void addSdkAppItems() {
    SdkAppRepository sdkAppRepository =
        ControlApplication.getInstance().getAccountService().getSdkAppRepository();

    List<String> sdkPackagesList = sdkAppRepository.getPackageNames();

    for (String sdkPackage : sdkPackagesList) {
      Logger3.info("Inserting SDK app to container ", sdkPackage);
      Logger3.error("Inserting SDK app to container " + sdkPackage);
      ChangeNotifier.addSdkAppItem(sdkPackage);
    }
  }

  /**
   * Deletes every row of the given type, whatever their keys.
   */
  public static void deleteItem(String itemType) {
    ContainerDao.getInstance(ControlApplication.getInstance()).deleteByType(itemType);
  }

  /**
   * While enrollment is pending, returns false without querying the catalog; otherwise the
   * catalog's availability is passed to AppCatalogContainer, whose result is returned.
   */
  public static Boolean evaluateAppCatalog() {
    if (DeviceUtils.isEnrollmentPending()) {
      Logger3.info(logTag, "App catalog is not available for native DPC device, so skip evaluating App catalog status");
      return false;
    }

    boolean catalogAvailable =

        AppCatalogRouter.getInstance().isCatalogAvailable();

    return AppCatalogContainer.updateAppCatalogStatus(catalogAvailable, false);
  }

  /**
   * @return if docs is available for use
   */
  public static boolean updateDocsItem() {
    // Docs availability depends only on the account's docs flag; unlike most update methods here
    // there is no try/catch, so exceptions reach the caller.
    ControlApplication controlApplication = ControlApplication.getInstance();
    ContainerDao cm = ContainerDao.getInstance(controlApplication);
    boolean allowed = true;
    AppSettings settings = ContainerContext.getInstance().getStatusHandler();


    if (!settings.getAccountInfo().isDocsEnabled()) {
      allowed = false;
      Logger3.info(logTag, "Either persona policy param for Docs is not enabled or customer property is turned off");
    }

    if (allowed) {
      ContainerItem docs = new ContainerItem("container_docs", "container_mdm",
          controlApplication.getResources().getString(StringRes.docs),
          "", "", DeviceUtils.getSessionState(), 0, 1, 0, 0, 4);
      cm.updateByKeyAndType("container_docs", "container_mdm", docs);
      // The badge is cleared on the object after the update call has already been made with it, so
      // only the insert2 call receives the empty badge.
      docs.setBadgeText("");
      cm.insert2(docs);
      Logger3.info(logTag, "Doc Store is added to Container");
    } else {
      ChangeNotifier.removeItemFromHome("container_docs");
      cm.deleteByKeyAndType("container_docs", "container_mdm");
      Logger3.info(logTag, "Doc Store is removed from Container");

      NotificationManager nm =
          (NotificationManager) controlApplication.getSystemService(Context.NOTIFICATION_SERVICE);
      // Removing the item also cancels any pending notification posted under the "DOCS" tag.
      NotificationHelper.cancel(nm, "DOCS");
    }
    return allowed;
  }

  /**
   * @return if editor is available for use
   */
  public static boolean updateEditorItem() {
    ControlApplication controlApplication = ControlApplication.getInstance();
    ContainerDao cm = ContainerDao.getInstance(controlApplication);
    boolean allowed = true;
    AppSettings settings = ContainerContext.getInstance().getStatusHandler();

    // Any one condition disables the editor: docs off, editor off, docs app not installed, or its
    // version code below 535000; for example docs installed at 534999 removes the item.
    if (!settings.getAccountInfo().isDocsEnabled() ||
        !settings.getAccountInfo().isEditorEnabled() ||
        (!MaaS360AppUtils.isDocsInstalled(controlApplication,
            ControlApplication.getInstance().getPackageName())) ||
        MaaS360AppUtils.getDocsVersionCode(controlApplication,
            controlApplication.getPackageName()) < 535000) {
      allowed = false;
      Logger3.info(logTag, "Either persona policy param for Editor or Docs is not enabled, " +
          "or Docs is not installed or customer property is turned off");
    }

    if (allowed) {
      ContainerItem editor = new ContainerItem("container_editor", "container_mdm",
          controlApplication.getResources().getString(StringRes.editor),
          "", "", DeviceUtils.getSessionState(), 0, 1, 0, 0, 5);
      cm.updateByKeyAndType("container_editor", "container_mdm", editor);
      editor.setBadgeText("");
      cm.insert2(editor);
      Logger3.info(logTag, "Editor is added to Container");
    } else {
      ChangeNotifier.removeItemFromHome("container_editor");
      cm.deleteByKeyAndType("container_editor", "container_mdm");
      Logger3.info(logTag, "Editor is removed from Container");

      NotificationManager nm =
          (NotificationManager) controlApplication.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationHelper.cancel(nm, "EDITOR");
    }
    return allowed;
  }

  /**
   * Updates the container Notification Icon as well as the notification list.
   * 
   * @return True if Notification item is added to Container, false otherwise.
   */
  public static boolean updateNotificationIcon() {
    // Each prompt row is rebuilt on every call, so the badge count always reflects the current
    // settings and installed apps rather than accumulating.
    Logger3.debug(logTag, "Evaluating container Notification Icon");
    ControlApplication controlApplication = ControlApplication.getInstance();
    int prevNotifications = 0;
    NotificationDao dao = NotificationDao.getInstance(controlApplication);
    // The count is read before the two update passes rewrite the prompt rows, so it reflects the
    // previous evaluation and lets the comparison below detect new prompts.
    prevNotifications = dao.countInstalled();

    // Install prompts contribute 0 to 6 and update prompts 0 to 2, so the total ranges from 0 to
    // 8.
    int notificationCount = updateInstallNotifications() + updateAppUpdateNotifications();

    boolean shouldShowNotification = false;

    if (notificationCount > 0) {
      shouldShowNotification = true;
    }

    ContainerDao cm = ContainerDao.getInstance(controlApplication);
    if (shouldShowNotification) {
      ContainerItem notification =
          new ContainerItem("container_notification", "container_header", "", "", "",
                             DeviceUtils.getSessionState(), 0, 1,
                             0, 0, -1);
      cm.updateByKeyAndType("container_notification", "container_header", notification);
      // The badge carries the prompt total, for example 2 install prompts plus 1 update prompt
      // gives "3".
      notification.setBadgeText(Integer.toString(notificationCount));
      cm.insert2(notification);
      Logger3.info(logTag, "Notification Icon added to container");
    } else {
      cm.deleteByKeyAndType("container_notification", "container_header");
      Logger3.info(logTag, "Notification Icon deleted from container");
    }
    // A rise over the previous count posts the system notification; a drop to 0 cancels it; an
    // unchanged or lower non-zero count leaves it as it is. Example: previous 1, now 2 gives a new
    // notification.
    if (notificationCount > prevNotifications) {
      showFirstPartyAppsNotification();
    } else if (notificationCount == 0) {
      NotificationManager nm =
          (NotificationManager) controlApplication.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationHelper.cancel(nm, "MDM", 31);
    }
    return shouldShowNotification;
  }

  /**
   * Saves or deletes one update prompt each for docs and the secure browser and returns how many
   * were saved, 0 to 2; each branch deletes the row when the prompt no longer applies, so stale
   * prompts do not survive.
   */
  private static int updateAppUpdateNotifications() {
    Logger3.debug(logTag, "Evaluating app update notifications");
    String packageName;
    String notificationMessage;
    String title;
    AppCatalogSettings appSettings = ContainerContext.getInstance().getStatusHandler().getAccountInfo();
    int notificationCount = 0;
    ControlApplication controlApplication = ControlApplication.getInstance();
    NotificationDao dao = NotificationDao.getInstance(controlApplication);
    Resources resources = controlApplication.getResources();
    // Add docs notification
    boolean isDocsUpdateNotificationValid = appSettings.isDocsUpdateEnabled() ||
        appSettings.isDocsUpdateAllowed() || appSettings.isDocsUpdateRequired() ||
        appSettings.isDocsUpdateForced();

    // Any one of the four docs update flags qualifies, but the prompt appears only when docs is
    // installed with a version code below 515000.
    if (isDocsUpdateNotificationValid &&
        MaaS360AppUtils.isDocsInstalled(controlApplication, controlApplication.getPackageName()) &&
        MaaS360AppUtils.getDocsVersionCode(controlApplication,
            controlApplication.getPackageName()) < 515000) {
      packageName = MaaS360AppUtils.getDocsPackage(controlApplication.getPackageName());
      notificationMessage = String.format(resources.getString(StringRes.update_docs),
          resources.getString(StringRes.app_name));
      title = resources.getString(StringRes.docs_app);
      AppNotificationItem docsNotifications = new AppNotificationItem("KEY_DOCS_UPDATE",
          notificationMessage, packageName, title,
          false,
          6);
      dao.save(docsNotifications);
      notificationCount++;
      Logger3.info(logTag, "Adding update notification for Docs");
    } else {
      dao.deleteByKey("KEY_DOCS_UPDATE");
      Logger3.debug(logTag, "Removing update notification for Docs");
    }

    // The browser compares against 515000000, a different scale from the docs threshold, and needs
    // its single update flag plus an installed browser.
    boolean browserUpdateAvailable =
        appSettings.isBrowserUpdateEnabled() &&
        MaaS360AppUtils.isSecureBrowserInstalled(controlApplication,
            controlApplication.getPackageName()) &&
        MaaS360AppUtils.getSecureBrowserVersionCode(controlApplication,
            controlApplication.getPackageName()) < 515000000;
    // Add browser notification
    if (browserUpdateAvailable) {
      packageName = MaaS360AppUtils.getSecureBrowserPackage(controlApplication.getPackageName());
      notificationMessage = resources.getString(StringRes.update_browser);
      title = resources.getString(StringRes.browser);
      AppNotificationItem browserNotifications =
          new AppNotificationItem("KEY_SECURE_BROWSER_UPDATE", notificationMessage,
              packageName, title,
              false, 7);
      dao.save(browserNotifications);
      notificationCount++;
      Logger3.info(logTag, "Adding update notification for Secure Browser");
    } else {
      dao.deleteByKey("KEY_SECURE_BROWSER_UPDATE");
      Logger3.debug(logTag, "Removing update notification for Secure Browser");
    }
    return notificationCount;
  }

  /**
   * Saves or deletes one install prompt for each of six companion apps and returns the number
   * saved, 0 to 6; a prompt applies when its feature is enabled and its app is not installed.
   */
  private static int updateInstallNotifications() {
    String packageName;
    String notificationMessage;
    String title;
    Logger3.debug(logTag, "Evaluating app install notifications");
    // The viewer and editor prompts also require that secure email is configured or docs is
    // enabled, besides their own feature flag.
    DeviceState deviceState = ContainerContext.getInstance().getStatusHandler();
    int notificationCount = 0;
    ControlApplication controlApplication = ControlApplication.getInstance();
    NotificationDao dao = NotificationDao.getInstance(controlApplication);
    Resources resources = controlApplication.getResources();
    // Add to Notification List
    if ((deviceState.getRestrictionSettings().isSecureEmailConfigured() || deviceState
                                                                     .getAccountInfo().isDocsEnabled())
        && deviceState.getAccountInfo().isViewerEnabled() &&
        !MaaS360AppUtils.isSecureViewerInstalled(controlApplication,
            controlApplication.getPackageName())) {
      packageName = MaaS360AppUtils.getSecureViewerPackage(controlApplication.getPackageName());
      notificationMessage = String.format(resources.getString(StringRes.install_secure_viewer),
          resources.getString(StringRes.app_name));
      title = resources.getString(StringRes.secure_viewer);
      AppNotificationItem secureViewerNotification = new AppNotificationItem("KEY_SECURE_VIEWER",
          notificationMessage, packageName, title, false, 4);
      dao.save(secureViewerNotification);
      notificationCount++;
      Logger3.info(logTag, "Adding install notification for Secure Viewer");
    } else {
      dao.deleteByKey("KEY_SECURE_VIEWER");
      Logger3.debug(logTag, "Removing install notification for Secure Viewer");
    }

    // Add to Notification List
    if ((deviceState.getRestrictionSettings().isSecureEmailConfigured() || deviceState
                                                                     .getAccountInfo().isDocsEnabled())
        && deviceState.getAccountInfo().isEditorEnabled() &&
        !MaaS360AppUtils.isSecureEditorInstalled(controlApplication,
            controlApplication.getPackageName())) {
      packageName = MaaS360AppUtils.getSecureEditorPackage(controlApplication.getPackageName());
      notificationMessage = String.format(resources.getString(StringRes.install_secure_editor),
          resources.getString(StringRes.app_name));
      title = resources.getString(StringRes.secure_editor);

      AppNotificationItem secureEditorNotification = new AppNotificationItem("KEY_SECURE_EDITOR",
          notificationMessage, packageName, title, false, 5);
      dao.save(secureEditorNotification);
      notificationCount++;
      Logger3.info(logTag, "Adding install notification for Secure Editor");
    } else {
      dao.deleteByKey("KEY_SECURE_EDITOR");
      Logger3.debug(logTag, "Removing install notification for Secure Editor");
    }

    // The PIM and docs prompts depend only on their feature flag and on the app being absent.
    if (deviceState.getAccountInfo().isPimEnabled() &&
        !MaaS360AppUtils.isPimInstalled(controlApplication, controlApplication.getPackageName())) {
      packageName = MaaS360AppUtils.getPimPackage(controlApplication.getPackageName());
      notificationMessage = String.format(resources.getString(StringRes.install_pim),
          resources.getString(StringRes.app_name));
      title = resources.getString(StringRes.secure_pim_app);

      AppNotificationItem pimNotification = new AppNotificationItem("KEY_PIM", notificationMessage,
          packageName, title, false, 1);
      dao.save(pimNotification);
      notificationCount++;
      Logger3.info(logTag, "Adding install notification for PIM");
    } else {
      dao.deleteByKey("KEY_PIM");
      Logger3.debug(logTag, "Removing install notification for PIM");
    }

    if (deviceState.getAccountInfo().isDocsEnabled() &&
        !MaaS360AppUtils.isDocsInstalled(controlApplication,
            controlApplication.getPackageName())) {
      packageName = MaaS360AppUtils.getDocsPackage(controlApplication.getPackageName());
      notificationMessage = String.format(resources.getString(StringRes.install_docs),
          resources.getString(StringRes.app_name));
      title = resources.getString(StringRes.docs_app);

      AppNotificationItem docsNotifications = new AppNotificationItem("KEY_DOCS", notificationMessage,
          packageName, title, false, 2);
      dao.save(docsNotifications);
      notificationCount++;
      Logger3.info(logTag, "Adding install notification for Docs");
    } else {
      dao.deleteByKey("KEY_DOCS");
      Logger3.debug(logTag, "Removing install notification for Docs");
    }

    // The browser and chat prompts additionally require a licensed device.
    if (deviceState.getLicense().isLicensed() &&
        deviceState.getAccountInfo().isBrowserEnabled() &&
        !MaaS360AppUtils.isSecureBrowserInstalled(controlApplication,
            controlApplication.getPackageName())) {
      packageName = MaaS360AppUtils.getSecureBrowserPackage(controlApplication.getPackageName());
      notificationMessage = resources.getString(StringRes.install_browser);
      title = resources.getString(StringRes.browser);

      AppNotificationItem browserNotifications = new AppNotificationItem("KEY_SECURE_BROWSER", notificationMessage,
          packageName, title, false, 3);
      dao.save(browserNotifications);
      notificationCount++;
      Logger3.info(logTag, "Adding install notification for Secure Browser");
    } else {
      dao.deleteByKey("KEY_SECURE_BROWSER");
      Logger3.debug(logTag, "Removing install notification for Secure Browser");
    }

    if (deviceState.getLicense().isLicensed() &&
        deviceState.getAccountInfo().isChatEnabled() &&
        !MaaS360AppUtils.isSecureChatInstalled(controlApplication,
            controlApplication.getPackageName())) {
      packageName = MaaS360AppUtils.getSecureChatPackage(controlApplication.getPackageName());
      notificationMessage = resources.getString(StringRes.install_chat);
      title = resources.getString(StringRes.chat);

      AppNotificationItem chatNotifications =
          new AppNotificationItem("KEY_SECURE_CHAT", notificationMessage,
              packageName, title, false, 8);
      dao.save(chatNotifications);
      notificationCount++;
      Logger3.info(logTag, "Adding install notification for Secure Chat");
    } else {
      dao.deleteByKey("KEY_SECURE_CHAT");
      Logger3.debug(logTag, "Removing install notification for Secure Chat");
    }
    return notificationCount;
  }

  /**
   * Posts a single high-priority notification saying companion apps are available, unless the
   * agent is selectively wiped, not activated, or the uninstall screen is active.
   */
  private static void showFirstPartyAppsNotification() {
    Logger3.debug(logTag, "Showing notification for first Party Apps Available");
    ControlApplication controlApplication =
        ControlApplication.getInstance();
    if (controlApplication.isSelectiveWiped()) {
      Logger3.info(logTag, "Agent selective wiped. Not showing notifications to install first party apps");
    } else {
      PreferenceStore2 preferenceStore =
          controlApplication.getAccountService().getPreferenceStore();
      boolean isActivated = controlApplication.getStatusService().isActivated();
      if (isActivated) {
        if (!UninstallAppsActivity.active) {
          NotificationManager nm =
              (NotificationManager) controlApplication.getSystemService(Context.NOTIFICATION_SERVICE);
          // The old notification under tag "MDM" and id 31 is cancelled before the new one is
          // posted under the same tag and id, so at most one copy is shown.
          NotificationHelper.cancel(nm, "MDM", 31);
          String notificationTitle =
              controlApplication.getString(StringRes.maas360_apps_available,
                  controlApplication.getString(StringRes.app_name));
          String notificationMsg = controlApplication.getString(
              StringRes.apps_distributed_text, controlApplication.getString(StringRes.app_name));

          int defaults = Notification.DEFAULT_SOUND;
          Intent intent = DeviceUtils.getLauncherIntent();
          intent.putExtra("SHOW_NOTIFICATION", true);
          // FLAG_UPDATE_CURRENT makes an existing pending intent with the same request code take
          // this intent's extras, including SHOW_NOTIFICATION.
          PendingIntent contentIntent = PendingIntentFactory.createPendingIntent(controlApplication, 0,
              intent, PendingIntent.FLAG_UPDATE_CURRENT);

          Bitmap largeIcon = ((BitmapDrawable) controlApplication.getResources().getDrawable(
              ResourceIds.maas_notify)).getBitmap();
          Notification n =
              (new NotificationCompat.Builder(controlApplication).setContentTitle(notificationTitle)
                  .setContentText(notificationMsg)
                  .setPriority(Notification.PRIORITY_HIGH).setContentIntent(contentIntent)
                  .setSmallIcon(ResourceIds.maas_notify_small)
                  .setLargeIcon(largeIcon).build());
          // Assigning the flags replaces any flags the builder set, leaving only auto-cancel,
          // while the defaults keep the builder's bits and gain the default sound.
          n.flags = Notification.FLAG_AUTO_CANCEL;
          n.defaults |= defaults;
          NotificationHelper.notify(nm, "MDM", 31, n);
          // Records in the preference store that this notification has been posted.
          preferenceStore.putInt("FIRST_PARTY_NOTIFICATION", 1);
        } else {
          Logger3.info(logTag, "Uninstall Activity alive. Not showing notifications to install first party apps");
        }
      } else {
        Logger3.info(logTag, "Agent not activated. Not showing first party app notifications");
      }
    }
  }

  /**
   * Updates the PIM-based items on the container.
   */
  public static void updatePimItems() {
    // Adds email, calendar and contacts when PIM is enabled, plus tasks and notes depending on the
    // configured server and protocol; otherwise removes all five items and their shortcuts.
    Logger3.info(logTag, "Evaluating container PIM status");
    try {
      ControlApplication controlApplication =
          ControlApplication.getInstance();
      DeviceState deviceState = controlApplication.getProfileProvider();
      PreferenceStore2 preferenceStore = controlApplication.getAccountService()
          .getPreferenceStore();
      ContainerDao cm = ContainerDao.getInstance(controlApplication);
      if (deviceState.getAccountInfo().isPimEnabled()) {

        boolean password_failure = false;
        // A restriction status of 1 marks a password failure; the flag goes into each PIM item's
        // constructor below.
        if (deviceState.getRestrictionSettings().getStatus() == 1) {
          password_failure = true;
        }

        String protocolVersion = preferenceStore.getString("config.secure_email.protocol_version");
        String serverName = preferenceStore.getString("config.secure_email.server_name");

        Logger3.info(logTag, "protocolVersion: ", protocolVersion);
        Logger3.info(logTag, "serverName: ", serverName);
        List<String> addList = new ArrayList<String>();
        addList.add("container_email");
        addList.add("container_calendar");
        addList.add("container_contacts");

        // Notes can only become true inside the same block that sets tasks, so notes never appear
        // without tasks; this keeps addList positions aligned with titles and iconList.
        boolean canAddNotes = false;
        boolean canAddTasks = false;

        // If no exchange server configured then tasks & notes should not be displayed
        if (!TextUtils.isEmpty(serverName)
            && serverName.toLowerCase(Locale.US)
                            .contains("microsoft")) {
          // Notes only if exchange protocol version is at least 14
          canAddNotes = !TextUtils.isEmpty(protocolVersion)
              && !(Double.parseDouble(protocolVersion) < 14);
          canAddTasks = true;
        }

        // When tasks or notes are not allowed, the shortcut is removed before the row so the
        // removal broadcast can still read the title.
        if (canAddTasks) {
          addList.add("container_tasks");
        } else {
          // dont add tasks.
          // In case this was previously added then remove from home also
          removeItemFromHome("container_tasks");
          cm.deleteByKeyAndType("container_tasks", "container_mdm");
        }

        if (canAddNotes) {
          addList.add("container_notes");
        } else {
          // dont add notes.
          // In case this was previously added then remove from home also
          removeItemFromHome("container_notes");
          cm.deleteByKeyAndType("container_notes", "container_mdm");
        }

        // Titles and icon values follow the fixed order email, calendar, contacts, tasks, notes,
        // and addList holds a prefix of that order, 3, 4 or 5 entries.
        String[] titles = new String[5];
        titles[0] = controlApplication.getResources().getString(StringRes.email);
        titles[1] = controlApplication.getResources().getString(StringRes.calendar);
        titles[2] = controlApplication.getResources().getString(StringRes.contacts);
        titles[3] = controlApplication.getResources().getString(StringRes.tasks);
        titles[4] = controlApplication.getResources().getString(StringRes.notes);
        int[] iconList = {
            1, 2, 3,
            8,
            14
        };

        // Each entry is written with updateByKeyAndType and then insert2, the pattern used for the
        // other items.
        for (int i = 0; i < addList.size(); i++) {
          ContainerItem pimItem = new ContainerItem(addList.get(i), "container_mdm",
              titles[i], "", "", DeviceUtils.getSessionState(), 0, password_failure ? 1 : 0, 0, 0, iconList[i]);
          cm.updateByKeyAndType(addList.get(i), "container_mdm", pimItem);
          cm.insert2(pimItem);
        }
        Logger3.info(logTag, "PIM added to container");
      } else {
        // All shortcuts are removed before any row is deleted, for the same title-lookup reason as
        // elsewhere.
        removeItemFromHome("container_email");
        removeItemFromHome("container_calendar");
        removeItemFromHome("container_contacts");
        removeItemFromHome("container_tasks");
        removeItemFromHome("container_notes");
        cm.deleteByKeyAndType("container_email", "container_mdm");
        cm.deleteByKeyAndType("container_calendar", "container_mdm");
        cm.deleteByKeyAndType("container_contacts", "container_mdm");
        cm.deleteByKeyAndType("container_tasks", "container_mdm");
        cm.deleteByKeyAndType("container_notes", "container_mdm");

        SettingsExtension pimConfiguration =
            deviceState.getRestrictionSettings();
        if (pimConfiguration == null) {
          Logger3.warn(logTag, "Email Configuration is null");
        }

        // Both branches only log; the wipe-confirmed branch reports the credential and email
        // configuration details.
        if (deviceState.getRestrictionSettings().isWipeConfirmed()) {
          Logger3.info(logTag, "Deleted secure email from container for cert based user");
          Logger3.info(logTag, "Secure Email Creds Available :" + deviceState.getAccountInfo().hasCredentials());
          Logger3.info(logTag, "Is Email Host Empty ?  " + TextUtils.isEmpty(pimConfiguration.getEmailHost()));
          Logger3.info(logTag, "Email Auth Type  " + pimConfiguration.getAuthType());
          Logger3.info(logTag, "Is cert id empty ?" + TextUtils.isEmpty(pimConfiguration.getCertificateId()));
        } else {
          Logger3.info(logTag, "Deleted secure email from container for non-cert based user");
        }

      }
    } catch (Exception e) {
      // Any failure, including a bad protocol version, is logged and leaves the items as far as
      // the update had got.
      Logger3.warn(logTag, e, "Exception while evaluating secure email status");
    }
  }

  /**
   * Shows the chat item when chat is enabled, otherwise removes its shortcut and row and cancels
   * the "CHAT" notification; exceptions are not caught here.
   */
  public static void updateChatItem() {
    ControlApplication controlApplication = ControlApplication.getInstance();
    ContainerDao cm = ContainerDao.getInstance(controlApplication);
    AppSettings settings = ContainerContext.getInstance().getStatusHandler();
    if (settings.getAccountInfo().isChatEnabled()) {
      // A stored configuration status of 0 puts 1 into the same constructor position where
      // updatePimItems puts its password-failure flag; any other status puts 0.
      boolean unConfigured =
          (controlApplication.getAccountService().getPreferenceStore()
              .getInt("CHAT_CONFIGURATION_STATUS") == 0);
      ContainerItem docs = new ContainerItem("container_chat", "container_mdm",
          controlApplication.getResources().getString(StringRes.chat),
          "", "", DeviceUtils.getSessionState(), 0, unConfigured ? 1 : 0, 0, 0,
          6);
      cm.updateByKeyAndType("container_chat", "container_mdm", docs);
      cm.insert2(docs);
      Logger3.info(logTag, "Chat is added to Container");
    } else {
      ChangeNotifier.removeItemFromHome("container_chat");
      cm.deleteByKeyAndType("container_chat", "container_mdm");
      Logger3.info(logTag, "Chat is removed from Container");

      NotificationManager nm =
          (NotificationManager) controlApplication.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationHelper.cancel(nm, "CHAT");
    }
  }

  /**
   * @param id
   *            of item
   * @param type
   *            of item
   * @return True if item is known
   */
  public static boolean isKnownItemId(String id, String type) {
    // Returns true when the id is one of ten fixed item keys or the type is either the app-detail
    // or the SDK-app type; the id and type are tested independently, so keys such as messages or
    // settings return false.
    Logger3.debug(logTag, "Id is ", id);
    if ("container_docs".equals(id) ||
        "container_editor".equals(id) ||
        "container_calendar".equals(id) ||
        "container_contacts".equals(id) ||
        "container_email".equals(id) ||
        "container_apps".equals(id) ||
        "container_browser".equals(id) ||
        "container_notes".equals(id) ||
        "container_tasks".equals(id) ||
        "container_chat".equals(id) ||
        "container_app_detail".equals(type) ||
        "container_sdk_app".equals(type)
        ) {
      return true;
    }
    return false;
  }
}
