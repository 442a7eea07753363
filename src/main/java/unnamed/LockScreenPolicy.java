/*
 * Builds the lock screen settings from a policy bundle: overlay images or enterprise details,
 * emergency phone settings, overlay transparency, and a wallpaper picked for the device's screen
 * size. fromPolicy creates one instance and several helper objects that each hold a reference back
 * to it. It assigns those objects to the instance's fields only after every parameter has been
 * read, so the getters return null if parsing throws part way. downloadImage reports its outcome
 * through a Handler message: what 0 when CRC or key is missing, what 1 with the path when the
 * image is already on disk. Otherwise it queues a download and hands the Handler to the download
 * listener.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class LockScreenPolicy {
    private static final String TAG = DeviceUtils.getSimpleClassName(LockScreenPolicy.class);
    /**
     * Resolved once, when the class loads, from the application's files directory. Every image
     * file name passed to downloadImage is placed directly inside it.
     */
    public static final String lockscreenDir = ControlApplication.getInstance().getFilesDir() + "/Lockscreen/";

    /**
     * These four fields stay null until fromPolicy reaches its final assignments without an
     * exception.
     */
    private EnterpriseDetails enterpriseDetails = null;
    private EmergencyPhoneConfig emergencyPhone = null;
    private WallpaperConfig wallpaper = null;

    private Map<String, OverlayImage> overlayImages = null;
    private OverlayConfig overlay = null;
    /**
     * Fraction derived from a percentage, for example 40 becomes 0.4. It defaults to 1 when the
     * policy gives no value. It is set before the wallpaper step, so it can hold a value even when
     * the other fields stay null.
     */
    private float transparency;

    public boolean enabled = false;

    /**
     * Reads every lock screen parameter from the bundle into a new instance. Any exception is
     * logged and the partly filled instance is still returned, never null.
     */
    static LockScreenPolicy fromPolicy(PolicyBundle p) {
        LockScreenPolicy config = new LockScreenPolicy();
        // Each helper is given the new config as its owner. requireNonNull cannot fail here
        // because the object was just created.
        EnterpriseDetails ents = new EnterpriseDetails(Objects.requireNonNull(config));
        EmergencyPhoneConfig ep = new EmergencyPhoneConfig(Objects.requireNonNull(config));
        WallpaperConfig wall = new WallpaperConfig(Objects.requireNonNull(config));
        Map<String, OverlayImage> overlays = new HashMap<String, OverlayImage>();
        OverlayConfig oc = new OverlayConfig(Objects.requireNonNull(config));

        try {
            ConfigSettings params = p.getParams();
            ConfigItem2 item;
            Map<String, String> enterpriseTopPosition, enterpriseBottomPosition, enterpriseUrl, overlayImageScaleType,
                    enterpriseCrc, enterpriseKey;

            // Load overlay images if exists
            item = params.getItem("overlayType");
            // Overlay images are loaded only when overlayType equals "overlay", ignoring case.
            // item is not reassigned inside this branch, so the enterprise check below still sees
            // the same overlayType item and the two branches exclude each other.
            if (item != null && item.value.equalsIgnoreCase("overlay")) {
                Logger3.debug(TAG, "Loading overlay image parameters.");
                oc.type = item.value;
                // Each dictionary is looked up twice: once to test for null and once to read its
                // entries.
                enterpriseTopPosition = params.getDictionary("overlayImageTopPosition") == null ? null : params
                        .getDictionary("overlayImageTopPosition").entries;
                enterpriseBottomPosition = params.getDictionary("overlayImageBottomPosition") == null ? null : params
                        .getDictionary("overlayImageBottomPosition").entries;
                enterpriseUrl = params.getDictionary("overlayImageUrl") == null ? null : params
                        .getDictionary("overlayImageUrl").entries;
                overlayImageScaleType = params.getDictionary("overlayImageScaleType") == null ? null : params
                        .getDictionary("overlayImageScaleType").entries;
                enterpriseCrc = params.getDictionary("overlayImageEncCrc") == null ? null : params
                        .getDictionary("overlayImageEncCrc").entries;
                enterpriseKey = params.getDictionary("overlayImageEncKey") == null ? null : params
                        .getDictionary("overlayImageEncKey").entries;
                // Only the top, bottom and URL maps are checked. The scale-type, CRC and key maps
                // are still read for every key, so a missing map, a non-numeric position, or a
                // scale name that is not an exact ImageView.ScaleType constant (such as "FIT_XY")
                // ends in the outer catch.
                if (null != enterpriseTopPosition && null != enterpriseBottomPosition && null != enterpriseUrl) {
                    Set<String> keySet = enterpriseUrl.keySet();
                    for (String key : keySet) {
                        OverlayImage img = new OverlayImage(Objects.requireNonNull(config));
                        img.topPosition = Integer.parseInt(enterpriseTopPosition.get(key));
                        img.bottomPosition = Integer.parseInt(enterpriseBottomPosition.get(key));
                        img.url = enterpriseUrl.get(key);
                        img.scaleType = ImageView.ScaleType.valueOf(overlayImageScaleType.get(key));
                        img.crc = enterpriseCrc.get(key);
                        img.key = enterpriseKey.get(key);
                        // Images are keyed by their top position. Two images with the same top
                        // position keep only the later one, so the map can hold fewer entries than
                        // the count logged below.
                        String position = img.topPosition.toString();
                        overlays.put(position, img);
                    }
                    Logger3.debug(TAG, "Number of overlay images loaded:- " + keySet.size());
                }
            } else {
                Logger3.debug(TAG, "Overlay images not configured in policy.");
            }

            // Load enterprise details if exists
            if (item != null && item.value.equalsIgnoreCase("enterprise")) {
                Logger3.debug(TAG, "Loading parameters for enterprise details.");
                oc.type = item.value;
                // From here on item is reassigned to each parameter in turn. Every enterprise
                // field is set only if its parameter is present.
                if ((item = params.getItem("enterpriseName")) != null) {
                    ents.name = item.value;
                }
                if ((item = params.getItem("enterpriseLogoUrl")) != null) {
                    ents.logoUrl = item.value;
                }
                if ((item = params.getItem("enterpriseAddress")) != null) {
                    ents.address = item.value;
                }
                if ((item = params.getItem("enterprisePhoneNumber")) != null) {
                    ents.phoneNumber = item.value;
                }
                if ((item = params.getItem("enterpriseLogoCrc")) != null) {
                    ents.logoCrc = item.value;
                }
                if ((item = params.getItem("enterpriseLogoKey")) != null) {
                    ents.logoKey = item.value;
                }
            } else {
                Logger3.debug(TAG, "Enterprise details not configured in policy.");
            }

            // Load emergency phone details if exists
            if ((item = params.getItem("emergencyPhoneNumber")) != null) {
                ep.phoneNumber = item.value;
            }
            if ((item = params.getItem("emergencyPhoneTopPosition")) != null) {
                ep.topPosition = item.toInt();
            }
            if ((item = params.getItem("emergencyPhoneIconPath")) != null) {
                ep.iconPath = item.value;
            }
            if ((item = params.getItem("emergencyPhoneBottomPosition")) != null) {
                ep.bottomPosition = item.toInt();
            }
            if ((item = params.getItem("emergencyPhoneShowBackground")) != null) {
                ep.showBackground = item.value.equalsIgnoreCase("true");
            }
            // A label counts only when it is present and non-empty. Otherwise the default-label
            // flag is set, and label keeps whatever the object started with.
            if ((item = params.getItem("emergencyPhoneLabel")) != null && !TextUtils.isEmpty(item.value)) {
                ep.label = item.value;
                ep.useDefaultLabel = false;
            } else {
                ep.useDefaultLabel = true;
            }
            // A missing or empty alignment falls back to Gravity.CENTER.
            if ((item = params.getItem("emergencyPhoneAlignment")) != null && !TextUtils.isEmpty(item.value)) {
                ep.alignment = item.toInt();
            } else {
                ep.alignment = Gravity.CENTER;
            }
            if ((item = params.getItem("emergencyPhoneIconEncCrc")) != null) {
                ep.iconEncCrc = item.value;
            }
            if ((item = params.getItem("emergencyPhoneIconKey")) != null) {
                ep.iconKey = item.value;
            }

            // LockScreen Overlay Transparency
            if ((item = params.getItem("lockScreenOverlayTransparency")) != null && !TextUtils.isEmpty(item.value)) {
                config.transparency = item.toInt() / (float) 100;
            } else {
                config.transparency = 1;
            }

            // Load wallpaper details for the current screen size
            if (params != null) {
                // The pixel-based category comes first. It returns 0 on failure, and only then is
                // the configuration's screen layout size used.
                int screenSize = getScreenSizeCategory();
                if (screenSize <= 0) {
                    screenSize = getScreenLayoutSize();
                }
                Logger3.debug(TAG, "Getting screen size " + screenSize);
                String wallpaperName = "lockscreenWallpaperName";
                String url = null;
                String extension = "";
                String crc = "";
                String key = "";

                // SMALL reads the _small keys, while NORMAL and LARGE share the _medium keys.
                // XLARGE and any other value, including 0 from a failed lookup, read the _large
                // keys. Example: a 1080x1920 display gives XLARGE from getScreenSizeCategory, so
                // the _large parameters are used.
                switch (screenSize) {
                    case Configuration.SCREENLAYOUT_SIZE_SMALL:
                        Logger3.debug(TAG, "Picking the wallpaper from  WALLPAPER_ICON_SMALL");
                        item = params.getItem("lockscreenWallpaperUrl_small");
                        // CRC and key are read only when a URL exists for that size. Otherwise url
                        // stays null and crc and key keep their empty initial values.
                        if (item != null) {
                            url = item.value;

                            item = params.getItem("lockscreenWallpaperEncCrc_small");
                            if (item != null) {
                                crc = item.value;
                            }
                            item = params.getItem("lockscreenWallpaperKey_small");
                            if (item != null) {
                                key = item.value;
                            }
                        }
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        Logger3.debug(TAG, "Picking the wallpaper from  WALLPAPER_ICON_MEDIUM");
                        item = params.getItem("lockscreenWallpaperUrl_medium");
                        if (item != null) {
                            url = item.value;
                            item = params.getItem("lockscreenWallpaperEncCrc_medium");
                            if (item != null) {
                                crc = item.value;
                            }
                            item = params.getItem("lockscreenWallpaperKey_medium");
                            if (item != null) {
                                key = item.value;
                            }
                        }
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    default:
                        Logger3.debug(TAG, "Picking the wallpaper from  SCREENLAYOUT_SIZE_LARGE");
                        item = params.getItem("lockscreenWallpaperUrl_large");
                        if (item != null) {
                            url = item.value;
                            item = params.getItem("lockscreenWallpaperEncCrc_large");
                            if (item != null) {
                                crc = item.value;
                            }
                            item = params.getItem("lockscreenWallpaperKey_large");
                            if (item != null) {
                                key = item.value;
                            }
                        }
                        break;
                }

                if (wallpaperName != null) {
                    // The wallpaper is named by its CRC string. The fixed name is used only if the
                    // CRC parameter's value itself is null, because an absent CRC parameter leaves
                    // crc empty rather than null.
                    wall.name = crc != null ? crc : wallpaperName;
                    Logger3.debug(TAG, "Wallpaper fileURL ", url);
                    wall.url = url;
                    if (!TextUtils.isEmpty(url) && url.lastIndexOf('.') != -1) {
                        extension = url.substring(url.lastIndexOf('.'));
                    } else {
                        Logger3.warn(TAG, "No extension found for wallpaper image.");
                    }
                    wall.extension = extension;
                    wall.crc = crc != null ? crc : "";
                    wall.key = key != null ? key : "";
                }
            }

            // All parts are published together at the end. An exception above leaves every one of
            // these fields null.
            config.overlayImages = overlays;
            config.enterpriseDetails = ents;
            config.emergencyPhone = ep;
            config.wallpaper = wall;
            config.overlay = oc;
        } catch (Exception e) {

            Logger3.warn(TAG, e, "Unable to load lock screen policy");
        }
        return config;
    }

    /**
     * Delivers an image path to mHandler, either at once for a cached file or later through the
     * download listener. mHandler must not be null, because every path uses it.
     */
    public void downloadImage(final String url, final String fileName, final String crc, final String key,
            final Handler mHandler) {

        // Without both a CRC and a key nothing is downloaded, and what 0 signals the failure.
        if (TextUtils.isEmpty(crc) || TextUtils.isEmpty(key)) {
            Logger3.info(TAG, "Invalid CRC or Key");

            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            mHandler.sendMessage(msg);

        } else {
            // The cache check uses the final file name, while the download is written to an
            // "encrypted_" prefixed file in the same directory. The listener receives the final
            // name, CRC, key, directory and handler.
            File imgFile = new File(lockscreenDir, fileName);
            Logger3.debug(TAG, "File path - ", imgFile.getPath());
            if (!imgFile.exists()) {
                final String encryptedFileName = "encrypted_" + fileName;
                File encryptedFile = new File(lockscreenDir, encryptedFileName);

                DownloadManagerService downloadMgr = DownloadManagerService.getInstance();
                ApkDownloadListener downloadListener = new ApkDownloadListener(fileName, crc, key, lockscreenDir,
                        encryptedFile, mHandler);
                long downloadId = downloadMgr.enqueue(url, encryptedFile.getAbsolutePath(), fileName, false, false,
                        false, true, null, 0, new HttpUrlConnectionImpl(), null, true);
                // The listener is attached to the returned download id before startDownload is
                // called.
                downloadMgr.addListener(downloadId, downloadListener);
                downloadMgr.startDownload(downloadId);
            } else {
                // A file that already exists is reported as success, with what 1 and its path, and
                // nothing is fetched again.
                Logger3.info(TAG, "Image already exists. Image file:- ", imgFile.getName());
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = imgFile.getPath();
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Masks the configuration's screenLayout to its size bits, giving one of the SCREENLAYOUT_SIZE
     * constants. It returns 0 if the lookup throws.
     */
    public static int getScreenLayoutSize() {
        int screenLayout = 0;
        try {
            screenLayout = (ControlApplication.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Error in finding the screen size");
        }
        return screenLayout;
    }

    /**
     * Classifies the default display by pixels. If both sides are 800 or less it returns SMALL. If
     * both are 1024 or less it returns LARGE, and otherwise XLARGE. Examples: 600x1024 gives
     * LARGE, 800x1280 gives XLARGE. NORMAL is never returned, and 0 means the window manager or
     * display could not be read.
     */
    public static int getScreenSizeCategory() {
        try {
            WindowManager windowManager = (WindowManager) ControlApplication.getInstance().getSystemService(
                    Context.WINDOW_SERVICE);
            if (null != windowManager) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();

                if (null != display) {
                    display.getMetrics(dm);
                    int h = dm.heightPixels;
                    int w = dm.widthPixels;
                    Logger3.debug(LockScreenPolicy.TAG,
                            (new StringBuilder("Screen width and height for setting wallpaper ")).append(w)
                                    .append(" *").append(h).toString());
                    if (h <= 1024 && w <= 1024) {
                        if ((h <= 800 && w <= 800)) {
                            return Configuration.SCREENLAYOUT_SIZE_SMALL;
                        } else {
                            return Configuration.SCREENLAYOUT_SIZE_LARGE;
                        }
                    } else {
                        return Configuration.SCREENLAYOUT_SIZE_XLARGE;
                    }
                }
                Logger3.error(TAG, "Error querying screen resolution, display is null ");
            } else {
                Logger3.error(TAG, "Error collecting screen resolution, cannot query windows manager");
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Error in finding the screen size");
        }

        return 0;
    }

    /**
     * Like the other getters below, this returns null when fromPolicy failed before its final
     * assignments.
     */
    public EnterpriseDetails getEnterpriseDetails() {
        return enterpriseDetails;
    }

    public EmergencyPhoneConfig getEmergencyPhone() {
        return emergencyPhone;
    }

    public WallpaperConfig getWallpaper() {
        return wallpaper;
    }

    public Map<String, OverlayImage> getOverlayImages() {
        return overlayImages;
    }

    public float getTransparency() {
        return transparency;
    }

    public OverlayConfig getOverlay() {
        return overlay;
    }
}
