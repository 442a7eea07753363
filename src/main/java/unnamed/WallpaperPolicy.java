/*
 * Turns a policy bundle into a wallpaper profile picked by screen size, then downloads, checks and
 * sets that image as the system wallpaper. Work runs on a background thread started by
 * applyWallpaper: downloadWallpaper either enqueues a download, whose listener calls
 * setWallpaperFromFile, or sets an already downloaded file directly. After a wallpaper is set, a
 * CRC32 of the wallpaper as the system reports it is stored under WALLPAPER_CRC together with the
 * IS_WALLPAPER_SET_THROUGH_POLICY flag. isWallpaperAlreadySet compares against that CRC, and
 * reconcileWallpaper and resetWallpaper use it to clear the wallpaper when the policy goes away or
 * changes. The device registry is marked active around each system wallpaper change.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@SuppressLint("InlinedApi")
public class WallpaperPolicy {
    public String name;
    /**
     * Package-visible so the download listener and apply task log under the same tag.
     */
    static final String TAG = DeviceUtils.getSimpleClassName(WallpaperPolicy.class);
    /**
     * Null when the bundle had no params or parsing failed before the profile was built;
     * canChangeWallpaper reads it without a null check.
     */
    public WallpaperProfile profile;
    /**
     * Limit in pixels for both height and width in isImageAcceptable.
     */
    private final int maxImageDimension=1920;

    public WallpaperProfile getProfile() {
        return profile;
    }

    public void setProfile(WallpaperProfile profile) {
        this.profile = profile;
    }

    /**
     * Always returns a policy; only its profile can be null.
     */
    static WallpaperPolicy parseWallpaperPolicy(PolicyBundle policy) {
        WallpaperProfile wallpaperpolicy = null;
        WallpaperPolicy wallpaperprofile = new WallpaperPolicy();
        wallpaperprofile.name = policy.getName();

        ConfigSettings command = policy.getParams();
        if (null != command) {
            try {

                int wallpaperType;
                // The pixel-based category is tried first; the layout-size bits are used only when
                // it returns 0.
                int screenSize = getScreenSizeCategory();
                if (screenSize <= 0) {
                    screenSize = getScreenLayoutSize(); // Backup API

                }
                wallpaperType = screenSize;
                Logger3.debug(TAG, "Getting screen size " + screenSize);

                String fileUrl = null;
                String crc = "";
                String key = "";
                // contains small,medium,large attributes
                switch (wallpaperType) {
                    // Category values match the Configuration size constants: for 1080x1920 the
                    // category is 4, which falls to default and reads the _large items; 1024x600
                    // gives 3 and reads _medium; 800x480 gives 1 and reads _small. If the URL item
                    // is missing, fileUrl stays null and crc and key stay empty.
                    case Configuration.SCREENLAYOUT_SIZE_SMALL:
                        // wallpaerIconSmall
                        Logger3.debug(TAG, "Picking the wallpaper from  " + "WALLPAPER_ICON_SMALL");
                        ConfigItem2 fileUrlSmall = command.getItem("wallpaperUrl_small");
                        if (null != fileUrlSmall) {
                            fileUrl = fileUrlSmall.value;
                            ConfigItem2 crcItem = command.getItem("wallpaperEncCrc_small");
                            if (null != crcItem) {
                                crc = crcItem.value;
                            }
                            ConfigItem2 keyItem = command.getItem("wallpaperKey_small");
                            if (null != keyItem) {
                                key = keyItem.value;
                            }
                        }
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        // wallpaperIconMedium
                        Logger3.debug(TAG, "Picking the wallpaper from  " + "WALLPAPER_ICON_MEDIUM");
                        ConfigItem2 fileUrlMedium = command.getItem("wallpaperUrl_medium");
                        if (null != fileUrlMedium) {
                            fileUrl = fileUrlMedium.value;
                            ConfigItem2 mediumCrcItem = command.getItem("wallpaperEncCrc_medium");
                            if (null != mediumCrcItem) {
                                crc = mediumCrcItem.value;
                            }
                            ConfigItem2 mediumKeyItem = command.getItem("wallpaperKey_medium");
                            if (null != mediumKeyItem) {
                                key = mediumKeyItem.value;
                            }
                        }
                        break;
                    default:
                        Logger3.debug(TAG, "Picking the wallpaper from  " + "SCREENLAYOUT_SIZE_LARGE");
                        // wallpaperIconLarge
                        ConfigItem2 fileUrlDefault = command.getItem("wallpaperUrl_large");
                        if (null != fileUrlDefault) {
                            fileUrl = fileUrlDefault.value;
                            ConfigItem2 defaultCrcItem = command.getItem("wallpaperEncCrc_large");
                            if (null != defaultCrcItem) {
                                crc = defaultCrcItem.value;
                            }
                            ConfigItem2 defaultKeyItem = command.getItem("wallpaperKey_large");
                            if (null != defaultKeyItem) {
                                key = defaultKeyItem.value;
                            }
                        }
                        break;

                }
                String downloadNameWithoutExtension = "Wallpaper";
                if (downloadNameWithoutExtension != null) {
                    // The profile is built even without a URL; url is then null and
                    // hasWallpaperUrl returns false.
                    wallpaperpolicy = new WallpaperProfile(wallpaperprofile);
                    // The name comes from the CRC, so it is the download file's base name and the
                    // only field equals compares; it is empty when no CRC item exists.
                    wallpaperpolicy.name = null == crc ? "Wallpaper" : crc;
                    Logger3.debug(TAG, "Wallpaper fileURL ", fileUrl);
                    wallpaperpolicy.url = fileUrl;
                    if (DeviceUtils.isNotEmpty(fileUrl) && fileUrl.lastIndexOf('.') != -1) {
                        wallpaperpolicy.extension = fileUrl.substring(fileUrl.lastIndexOf('.'));
                    } else {
                        wallpaperpolicy.extension = "";
                    }
                    wallpaperpolicy.crc = null == crc ? "" : crc;
                    wallpaperpolicy.key = key == null ? "" : key;
                }

                // allowChange keeps its default of false unless this item is present.
                ConfigItem2 allowchange = command.getItem("wallpaperAllowChange");
                if (null != allowchange) {
                    wallpaperpolicy.allowChange = allowchange.toBoolean(true);
                }
            } catch (Exception e) {
                // An exception is only logged; any profile already built is still attached below.
                Logger3.error(TAG, e.getMessage());
            }
        }
        wallpaperprofile.setProfile(wallpaperpolicy);
        return wallpaperprofile;
    }

    /**
     * Each call starts a new thread; the registry is set inactive right after the start, without
     * waiting for that thread.
     */
    public void applyWallpaper(boolean isOverwrite) {
        if (ControlApplication.getInstance().isSelectiveWipeEnforced()) {
            Logger3.info(TAG, "Cannot enforce wallpaper settings since selective wipe enforced");
            return;
        }
        Runnable job = new WallpaperApplyTask(this, isOverwrite);
        Thread wallpaperThread = new Thread(job);
        wallpaperThread.start();
        ControlApplication.getInstance().getDeviceRegistry().setActive(false);

    }

    /**
     * Removes every entry in the Wallpapers folder, so only the file about to be downloaded will
     * remain.
     */
    private void deleteOldWallpapers() {
        String wallpaperDestPath = ControlApplication.getInstance().getFilesDir() + "/Wallpapers/";
        File wallpaperDir = new File(wallpaperDestPath);
        if (wallpaperDir.exists()) {
            String[] wallpapers = wallpaperDir.list();
            for (int i = 0; i < wallpapers.length; i++) {
                Logger3.info(TAG, "Deleting old Wallpapers ", wallpapers[i]);
                File f = new File(wallpaperDestPath + "/" + wallpapers[i]);
                f.delete();
            }
        }
    }

    /**
     * A null or empty URL does nothing. The target file is the Wallpapers folder plus the name
     * (the CRC) plus the URL extension; with no dot in the URL, the string concatenation appends
     * "null".
     */
    final void downloadWallpaper(String fileURl, String downloadNameWithoutExtension, final String crc, String key, boolean isOverwrite) {
        if (!DeviceUtils.isNullOrEmpty(fileURl)) {
            String downloadFolder = ControlApplication.getInstance().getFilesDir() + "/Wallpapers/";
            File folder = new File(downloadFolder);
            folder.mkdirs();
            String extension = null;
            int index = fileURl.lastIndexOf('.');
            if (index != -1) {
                extension = fileURl.substring(index);
            }
            File downloadFile =
                    new File(downloadFolder, downloadNameWithoutExtension + extension);
            boolean isWallpaperAlreadySet = isWallpaperAlreadySet();
            // With isOverwrite set, this check is skipped here, but setWallpaperFromFile still
            // calls canChangeWallpaper.
            if (!isOverwrite && !canChangeWallpaper(isWallpaperAlreadySet)) {
                Logger3.info(TAG, "Admin can't change the wallpaper, so not downloading wallpaper");
                return;
            }
            // An existing file is reused without downloading again; a missing one first clears the
            // folder and the stored CRC.
            if (!checkDownloadedFile(downloadFile)) {

                // 8 is the value WallpaperDownloadListener expects back in its callbacks
                ImageDownloadRequest downloadRequest = new ImageDownloadRequest(ControlApplication.getInstance(), fileURl, new WallpaperDownloadListener(this,
                        downloadFile, isOverwrite), downloadFile.toString(), 8, downloadFolder, downloadNameWithoutExtension, extension, crc, key);
                DownloadManager.getInstance().enqueue(downloadRequest);
            } else {
                // Runs on the calling thread, which is the apply thread when reached from
                // WallpaperApplyTask.
                setWallpaperFromFile(downloadFile, isOverwrite);
            }
        }
    }

    /**
     * Checks run in this order: file exists, profile present, not already set unless overwriting,
     * and admin permission. Each failed check returns before the registry is touched.
     */
    final void setWallpaperFromFile(File newImage, boolean isOverwrite) {
        if (newImage.exists()) {
            if (profile == null) {
                Logger3.info(TAG, "Wallpaper profile is null, not able to set the wallpaper");
                return;
            }
            boolean isWallpaperAlreadySet = isWallpaperAlreadySet();
            if (!isOverwrite && isWallpaperAlreadySet) {
                Logger3.debug(TAG, "Wallpaper is already set, so not changing wallpaper");
                return;
            }
            if (!canChangeWallpaper(isWallpaperAlreadySet)) {
                Logger3.info(TAG, "Admin can't change the wallpaper, so not changing wallpaper");
                return;
            }
            PolicyUiController mController = ControlApplication.getInstance().getDeviceRegistry();
            FileInputStream ins = null;
            ByteArrayOutputStream wallpapeTostream = null;
            try {
                WallpaperManager wallpaperManager = null;

                Bitmap bitmap = null;
                // False after a rejection that has already shown its own toast, and then bitmap
                // stays null and nothing is set.
                Boolean flag = isImageAcceptable(newImage);
                Logger3.info(TAG, " Returned flag value is " + flag);

                if (flag) {
                    ins = new FileInputStream(newImage.getAbsolutePath());
                    Drawable d = Drawable.createFromStream(ins,
                            profile.name + profile.extension);
                    // The stream is closed and set to null right after decoding, so the finally
                    // block does not close it again.
                    if (ins != null) {
                        ins.close();
                        ins = null;
                    }
                    // A null or non-bitmap drawable throws here and is caught by the handler
                    // below.
                    bitmap = ((BitmapDrawable) d).getBitmap();
                }

                if (bitmap != null) {
                    wallpaperManager = WallpaperManager
                            .getInstance(ControlApplication.getInstance());
                    if (wallpaperManager != null) {
                        // The registry is active while the bitmap is applied and for one second
                        // after; the finally block sets it inactive again if anything throws.
                        mController.setActive(true);
                        wallpaperManager.setBitmap(bitmap);
                        Thread.sleep(1000);
                        mController.setActive(false);
                        // Save the CRC of the wallpaper as the system now reports it
                        if (wallpaperManager != null) {
                            // The CRC is taken from the wallpaper read back from the system,
                            // PNG-encoded at quality 100, not from the downloaded file, because
                            // isWallpaperAlreadySet hashes the current wallpaper the same way.
                            Drawable wan = wallpaperManager.getDrawable();
                            if (wan != null) {
                                Bitmap wal = ((BitmapDrawable) wan).getBitmap();
                                wallpapeTostream = new ByteArrayOutputStream();
                                wal.compress(Bitmap.CompressFormat.PNG, 100, wallpapeTostream);
                                String wallcrc = DeviceUtils.crc32String(wallpapeTostream.toByteArray());
                                saveWallpaperCrc(wallcrc);
                            }

                        }
                        // The toast and kiosk refresh broadcast are sent only after a successful
                        // set.
                        notifyWallpaperChanged();
                        clearInternalReferences(wallpaperManager);
                    }
                }
            } catch (Exception e) {
                Logger3.error(TAG, "Exception occured while setting and creating wallpaper", e.getMessage());
            } finally {
                try {
                    mController.setActive(false);
                    if (ins != null) {
                        ins.close();
                    }
                    if (wallpapeTostream != null) {
                        wallpapeTostream.flush();
                        wallpapeTostream.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
        } else {
            Logger3.info(TAG, "Not able to set the wallpaper, since Downloaded wallpaper image file is not available");
        }
    }

    /**
     * Two limits apply: file size first, then decoded pixel bounds. Only the bounds are decoded,
     * so the full image is not loaded. For example, 1920x1080 passes and 2560x1440 is rejected.
     */
    public boolean isImageAcceptable(File newImage) {
        // The limit is 716800 bytes; a file of exactly that size goes on to the resolution check.
        if (newImage.length() > 700 * 1024) {

            Logger3.info(TAG, "Image file size is " + newImage.length());
            showToast(ControlApplication.getInstance().getString(StringRes.image_size_large_error_msg));
            return false;
        } else {

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(newImage.getAbsolutePath());
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(fis, null, o);
                Logger3.info(TAG, "Image height is " + o.outHeight," image width is " + o.outWidth);
                if (o.outHeight <= maxImageDimension && o.outWidth <= maxImageDimension) {
                    return true;
                }

            } catch (IOException e) {
                Logger3.error(TAG, e, "Exception occured while checking image resolution");

            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        Logger3.error(TAG, ex, "Exception occured while closing input stream");
                    }
                }

            }
            // Reached when the image is too large or could not be read
            showToast(ControlApplication.getInstance().getString(StringRes.image_resolution_high_error_msg));
            return false;
        }
    }

    /**
     * Posting to the main handler lets callers on the download or apply threads show a toast.
     */
    private void showToast(String msg) {
        ControlApplication cntx = ControlApplication.getInstance();
        Handler mainHandler = cntx.getMainHandler();
        mainHandler.post(new ShowToastTask(this, msg));
    }


    /**
     * Returns false only when all three hold: the profile sets allowChange, the
     * IS_WALLPAPER_SET_THROUGH_POLICY preference is non-empty, and the current wallpaper no longer
     * matches the stored CRC. For example, if a policy wallpaper was set and then replaced on the
     * device, the call returns false. Requires a non-null profile.
     */
    private boolean canChangeWallpaper(boolean isWallpaperAlreadySet) {
        String password = ControlApplication.getInstance().getAccountService().getPreferenceStore().getString("IS_WALLPAPER_SET_THROUGH_POLICY");
        if (profile.allowChange && !TextUtils.isEmpty(password) && !isWallpaperAlreadySet) {
            Logger3.info(TAG, "Admin can't change the wallpaper");
            return false;
        }
        return true;
    }

    /**
     * The toast goes through the main handler; the broadcast uses the same action that
     * clearWallpaper sends.
     */
    protected void notifyWallpaperChanged() {
        Handler mainHandler = ControlApplication.getInstance().getMainHandler();
        mainHandler.post(new ShowUpdateToastTask(this));

        Intent broadcast = new Intent("KIOSK_WALLPAPER_REFRESH_ACTION");
        BroadcastHelper.getInstance(ControlApplication.getInstance()).sendBroadcast(broadcast);
    }

    /**
     * If the wallpaper still matches the stored CRC, the IS_WALLPAPER_SET_THROUGH_POLICY flag is
     * dropped first. Then the secondary state's profile is compared with the primary state's
     * profile.
     */
    public void reconcileWallpaper() {

        if (isWallpaperAlreadySet()) {
            ControlApplication.getInstance().getAccountService().getPreferenceStore().remove("IS_WALLPAPER_SET_THROUGH_POLICY");
        }

        ControlApplication app = ControlApplication.getInstance();
        WallpaperProfile oldWallpaperProfile = null;
        DevicePolicies oldPolicies = app.getDeviceRegistry().getSecondaryState();
        if (null != oldPolicies) {
            WallpaperPolicy oldWallpaperPolicy = oldPolicies.getWallpaperPolicy();
            if (null != oldWallpaperPolicy) {
                oldWallpaperProfile = oldWallpaperPolicy.profile;
            }
        }
        WallpaperProfile newWallpaperProfile = null;
        DevicePolicies newPolicies = app.getDeviceRegistry().getPrimaryState();
        if (null != newPolicies) {
            WallpaperPolicy newWallpaperPolicy = newPolicies.getWallpaperPolicy();
            if (null != newWallpaperPolicy) {
                newWallpaperProfile = newWallpaperPolicy.profile;
            }
        }
        boolean hasOldWallpaper = (null != oldWallpaperProfile && !TextUtils.isEmpty(oldWallpaperProfile.name));
        boolean hasNewWallpaper = (null != newWallpaperProfile && !TextUtils.isEmpty(newWallpaperProfile.name));
        // Clears when the old profile had a name and the new one has none, or when both have names
        // that differ (equals compares names only). For example, names "A" then "B" clear, "A"
        // then none clears, and none then "B" does nothing.
        if ((hasOldWallpaper && !hasNewWallpaper) || (hasOldWallpaper && hasNewWallpaper && !newWallpaperProfile.equals(oldWallpaperProfile))) {
            clearWallpaper();
            deleteWallpaperCrc();
        }

    }


    /**
     * Unlike reconcileWallpaper, no policy comparison is made; clearWallpaper still acts only if
     * the current wallpaper matches the stored CRC.
     */
    public void resetWallpaper() {
        clearWallpaper();
        deleteWallpaperCrc();
    }

    /**
     * Besides testing for the file, a missing file triggers removal of old downloads and the
     * stored CRC, so this has side effects before a download.
     */
    private boolean checkDownloadedFile(File downloadFile) {
        if (downloadFile.exists()) {

            return true;

        } else {
            //when the file is not there, fresh file needs to be downloaded
            deleteOldWallpapers();
            deleteWallpaperCrc();
            return false;
        }
    }

    /**
     * Only the CRC is removed; the IS_WALLPAPER_SET_THROUGH_POLICY flag is kept.
     */
    private void deleteWallpaperCrc() {

        try {
            ControlApplication.getInstance().getAccountService().getPreferenceStore().remove("WALLPAPER_CRC");

        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception in deleteWallpaperCrc ");
        }
    }


    /**
     * Returns true only when a CRC is stored, a wallpaper drawable exists, no live wallpaper is
     * set (getWallpaperInfo is null), and the CRC32 of the PNG-encoded current wallpaper matches
     * the stored CRC, ignoring case. Any exception gives false.
     */
    private boolean isWallpaperAlreadySet() {
        Bitmap wallpeTostream;
        WallpaperManager wallpaperManager;
        String wallpaperCrcValue;
        ByteArrayOutputStream byteArrayOutputStream = null;
        boolean flag = false;
        try {
            wallpaperCrcValue = ControlApplication.getInstance().getAccountService().getPreferenceStore().getString("WALLPAPER_CRC");

            wallpaperManager = WallpaperManager
                    .getInstance(ControlApplication.getInstance());
            if (wallpaperManager != null) {

                WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                if (DeviceUtils.isNotEmpty(wallpaperCrcValue) && wallpaperDrawable != null && wallpaperInfo == null) {
                    wallpeTostream = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    wallpeTostream.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    String currentWallpaperCRC = DeviceUtils.crc32String(byteArrayOutputStream.toByteArray());
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                        byteArrayOutputStream = null;
                    }
                    if (currentWallpaperCRC.equalsIgnoreCase(wallpaperCrcValue)) {
                        Logger3.debug(TAG, "The wallpaper is already set ");
                        flag = true;
                    } else {
                        Logger3.debug(TAG, "The wallpaper is not set");
                        flag = false;
                    }

                }
                // Runs whenever a manager is obtained, even when the comparison was skipped.
                clearInternalReferences(wallpaperManager);
            }

        } catch (Exception e) {
            Logger3.error(TAG, e, "checkIfWallpaperAlreadySet failed");
            return flag;
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                    byteArrayOutputStream = null;
                }
            } catch (IOException ex) {
                // ignore
            }
        }
        return flag;

    }

    /**
     * Resets the system wallpaper only if it is still the one this policy set. The registry is
     * active around clear(), and the kiosk refresh broadcast follows.
     */
    private void clearWallpaper() {
        try {
            if (isWallpaperAlreadySet()) {
                PolicyUiController mController = ControlApplication.getInstance().getDeviceRegistry();
                mController.setActive(true);
                WallpaperManager wallpaperManager = WallpaperManager
                        .getInstance(ControlApplication.getInstance());
                if (wallpaperManager != null) {
                    wallpaperManager.clear();
                }
                mController.setActive(false);

                Intent broadcast = new Intent("KIOSK_WALLPAPER_REFRESH_ACTION");
                BroadcastHelper.getInstance(ControlApplication.getInstance()).sendBroadcast(broadcast);
            }
        } catch (IOException e) {
            Logger3.error(TAG, e, "Exception while setting the default wallpaper ");
        }
    }

    /**
     * Use only as backup when getScreenSizeCategory() fails.
     *
     * @return 0 on failure else one of { SCREENLAYOUT_SIZE_NORMAL,  SCREENLAYOUT_SIZE_XLARGE,
     * SCREENLAYOUT_SIZE_SMALL, SCREENLAYOUT_SIZE_LARGE}
     */
    private static int getScreenLayoutSize() {
        // A result of 0 is also SCREENLAYOUT_SIZE_UNDEFINED; parseWallpaperPolicy then falls to
        // its default branch and uses the large items.
        try {
            int output = Configuration.SCREENLAYOUT_SIZE_MASK;
            return ControlApplication.getInstance().getResources().getConfiguration().screenLayout & output;
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Error in finding the screen size");
            return 0;
        }
    }

    /**
     * @return 0 on failure else one of { 1, 3, 4}
     */
    private static int getScreenSizeCategory() {
        // A side over 1024 gives 4, otherwise a side over 800 gives 3, otherwise 1. For example,
        // 1280x800 gives 4, 1024x768 gives 3, and 800x480 gives 1. The result is never 2, so the
        // normal-size case is reached only through the fallback.
        try {
            WindowManager wm = (WindowManager) ControlApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                Logger3.error(TAG, "Error collecting screen resolution, cannot query windows manager");
            } else {
                int height, width;
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();

                if (display == null) {
                    Logger3.error(TAG, "Error querying screen resolution, display is null ");
                } else {
                    display.getMetrics(metrics);
                    height = metrics.heightPixels;
                    width = metrics.widthPixels;
                    Logger3.debug(TAG, "Screen width and height for setting wallpaper " + +width + " *"
                            + height);
                    if (height > 1024 || width > 1024) {
                        return 4;
                    } else if (height > 800 || width > 800) {
                        return 3;
                    } else {
                        return 1;
                    }
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Error in finding the screen size");
        }
        return 0;
    }

    /**
     * Always sets the IS_WALLPAPER_SET_THROUGH_POLICY flag to "1" alongside the CRC, including
     * when the download listener passes an empty string.
     */
    void saveWallpaperCrc(String wallpeTostream) {
        try {
            PreferenceStore2 mStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            mStore.updateString("WALLPAPER_CRC", wallpeTostream);
            mStore.updateString("IS_WALLPAPER_SET_THROUGH_POLICY", "1");
            Logger3.info(TAG, "Wallpaper crc saved in the user profile");
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exceptionin saveCRC ");
        }
    }

    public boolean hasWallpaperUrl() {
        return profile != null && profile.url != null;
    }

    /**
     * Drops the manager's cached copy of the wallpaper bitmap after it has been read or set.
     */
    private void clearInternalReferences(WallpaperManager wallpaperManager) {
        wallpaperManager.forgetLoadedWallpaper();
        Logger3.info(TAG, "cleared all internal references to the loaded wallpaper");
    }

}
