/*
 * Pushes lock screen settings from a policy object to the device's LockscreenOverlay service, with
 * one static method for each area: emergency phone, enterprise details, overlay images, wallpaper
 * and transparency, plus a reset and a check of whether the overlay is configured. Each apply
 * method gets the overlay instance through the control application and makes one call to it. A
 * return code of 0 is logged as success and any other code as a warning. Exceptions are caught and
 * logged, so callers receive no failure signal. No state is kept between calls.
 */
package unnamed;

import android.app.enterprise.lso.LockscreenOverlay;
import android.app.enterprise.lso.LockscreenOverlay.LSOEmergencyPhoneInfo;
import android.app.enterprise.lso.LockscreenOverlay.LSOImage;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.Arrays;

/**
 * Holder for utility functions to set lock screen settings.
 */
public class LockscreenOverlayHelper {
    private static final String TAG = LockscreenOverlayHelper.class.getSimpleName();

    /**
     * Utility function to apply emergency phone info configuration
     *
     * @param lockScreenPolicy
     */
    public static void applyEmergencyPhoneInfo(LockScreenPolicy lockScreenPolicy) {
        // If getEmergencyPhone returns null, the field reads below throw NullPointerException, and
        // the catch turns that into a log entry.
        try {
            EmergencyPhoneConfig emergencyPhoneConfig = lockScreenPolicy.getEmergencyPhone();
            LockscreenOverlay lockscreenOverlay =
                    LockscreenOverlay.getInstance(ControlApplication.getInstance());
            LSOEmergencyPhoneInfo emergencyPhoneInfo =
                    new LSOEmergencyPhoneInfo(emergencyPhoneConfig.phoneNumber,
                            emergencyPhoneConfig.topPosition, emergencyPhoneConfig.extra,
                            emergencyPhoneConfig.bottomPosition);
            // Alignment, background, label and the default-label flag are not constructor
            // arguments, so they are set as fields after construction and before the info is sent.
            emergencyPhoneInfo.gravity = emergencyPhoneConfig.alignment;
            emergencyPhoneInfo.showBackground = emergencyPhoneConfig.showBackground;
            emergencyPhoneInfo.text = emergencyPhoneConfig.label;
            emergencyPhoneInfo.showDefaultText = emergencyPhoneConfig.useDefaultLabel;
            // Zero means success; any other code is only logged and is neither retried nor thrown.
            int ret = lockscreenOverlay.setEmergencyPhoneInfo(emergencyPhoneInfo);
            if (ret == 0) {
                Logger3.info(TAG, "Emergency phone info set successfully");
            } else {
                Logger3.warn(TAG, "Emergency phone info NOT set. Error code - " + ret);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while setting emergency phone info.");
        }
    }

    /**
     * Utility function to apply enterprise details configuration
     *
     * @param lockScreenPolicy
     */
    public static void applyEnterpriseDetails(LockScreenPolicy lockScreenPolicy) {
        try {
            LockscreenOverlay lockscreenOverlay =
                    LockscreenOverlay.getInstance(ControlApplication.getInstance());
            EnterpriseDetails enterpriseDetails = lockScreenPolicy.getEnterpriseDetails();
            // Name, extra, address and phone number are passed by position in exactly this order.
            int ret = lockscreenOverlay.configure(enterpriseDetails.name, enterpriseDetails.extra,
                    enterpriseDetails.address, enterpriseDetails.phoneNumber);
            if (ret == 0) {
                Logger3.info(TAG, "Enterprise details set successfully");
            } else {
                Logger3.warn(TAG, "Enterprise details NOT set. Error code - " + ret);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while setting enterprise details.");
        }
    }

    /**
     * Utility function to apply lockscreen overlay image configuration
     *
     * @param images overlay images; sorted in place before they are applied
     */
    public static void applyOverlayImages(OverlayImage[] images) {
        try {
            // The output array is sized before sorting. Sorting keeps the length the same, so the
            // two arrays match index by index: if images sort to [B, A], then lsoImages[0] is
            // built from B.
            LSOImage[] lsoImages = new LSOImage[images.length];
            // Sorts the caller's array in place by the images' natural ordering, and the overlay
            // receives the images in that order. A null array fails one line earlier at
            // images.length, and that exception is caught and logged.
            Arrays.sort(images);
            for (int i = 0; i < images.length; i++) {
                lsoImages[i] =
                        new LSOImage(images[i].topPosition, images[i].extra,
                                images[i].bottomPosition, images[i].scaleType);
            }
            // With an empty array the overlay instance is never fetched and configure is never
            // called; only an info line is logged.
            if (lsoImages.length != 0) {
                Logger3.info(TAG, "Number of overlay images to be configured - " + lsoImages.length);
                LockscreenOverlay lockscreenOverlay =
                        LockscreenOverlay.getInstance(ControlApplication.getInstance());
                int ret = lockscreenOverlay.configure(lsoImages);
                if (ret == 0) {
                    Logger3.info(TAG, "Lockscreen overlay image set successfully");
                } else {
                    Logger3.warn(TAG, "Lockscreen overlay image NOT set. Error code - " + ret);
                }
            } else {
                Logger3.info(TAG, "Overlay image list is empty.");
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while setting overlay image info.");
        }
    }

    /**
     * Utility function to apply wallpaper configuration
     *
     * @param lockScreenPolicy
     */
    public static void applyWallpaper(LockScreenPolicy lockScreenPolicy) {
        try {
            LockscreenOverlay lockscreenOverlay =
                    LockscreenOverlay.getInstance(ControlApplication.getInstance());
            WallpaperConfig wallpaperConfig = lockScreenPolicy.getWallpaper();
            // A null wallpaper path is logged as a warning and is not passed to setWallpaper.
            if (wallpaperConfig.extra != null) {
                int ret = lockscreenOverlay.setWallpaper(wallpaperConfig.extra);
                if (ret == 0) {
                    Logger3.info(TAG, "Enterprise wallpaper set successfully");
                } else {
                    Logger3.warn(TAG, "Enterprise wallpaper not set successfully. Error code - "
                            + ret);
                }
            } else {
                Logger3.warn(TAG, "Wallpaper path is null. Not setting lockscreen wallpaper");
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while setting lockscreen wallpaper.");
        }
    }

    /**
     * Utility function to apply lockscreen transparency configuration
     *
     * @param lockScreenPolicy
     */
    public static void applyTransparency(LockScreenPolicy lockScreenPolicy) {
        try {
            LockscreenOverlay lockscreenOverlay =
                    LockscreenOverlay.getInstance(ControlApplication.getInstance());
            // The policy's transparency value is passed through unchanged, with no range check
            // here.
            int ret = lockscreenOverlay.setAlpha(lockScreenPolicy.getTransparency());
            if (ret == 0) {
                Logger3.info(TAG, "Lockscreen transparency set successfully");
            } else if (-2 == ret) {
                Logger3.warn(TAG,
                        "Lockscreen transparency not set as required permission is not available.");
            } else {
                Logger3.warn(TAG,
                        "Lockscreen transparency not set successfully. Error code - " + ret);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while setting transperancy for lockscreen.");
        }
    }

    /**
     * Helper method to reset all overlay configuration on locksreen
     */
    public static void resetLockscreenSettings() {
        // A negative compareVersions result means the device SDK version is below version 4, so
        // the reset is skipped with only an info log. This check sits outside the try, so any
        // exception it throws reaches the caller.
        if (DeviceUtils
                .compareVersions(
                        ControlApplication.getInstance().getSdkVersion().getVersion(),
                        EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
            Logger3.info(
                    TAG,
                    "Samsung Device SDK version needs to be at least of 4.0 for handling lock screen settings changes.");
        } else {
            try {
                LockscreenOverlay lockscreenOverlay =
                        LockscreenOverlay.getInstance(ControlApplication.getInstance());
                lockscreenOverlay.resetAll();
                Logger3.info(TAG, "Lockscreen settings succesfully removed.");
            } catch (Exception e) {
                Logger3.error(TAG, e, "Exception while re-setting lockscreen settings.");
            }
        }
    }

    /**
     * Unlike the other methods, this one has no try/catch, so any exception from the overlay
     * service reaches the caller.
     */
    public static boolean isLockscreenConfigured() {
        return LockscreenOverlay.getInstance(ControlApplication.getInstance()).isConfigured();
    }
}
