package android.app.enterprise.lso;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the vendor enterprise SDK's LockscreenOverlay (the lock screen overlay) (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 * Nothing is configured on this device.
 */
public class LockscreenOverlay {
    /** An image shown on the lock screen between two positions. */
    public static class LSOImage {
        public int topPosition;
        public String filePath;
        public int bottomPosition;
        public ImageView.ScaleType scaleType;

        public LSOImage(int topPosition, String filePath, int bottomPosition, ImageView.ScaleType scaleType) {
            this.topPosition = topPosition;
            this.filePath = filePath;
            this.bottomPosition = bottomPosition;
            this.scaleType = scaleType;
        }
    }

    /** The emergency phone number shown on the lock screen. */
    public static class LSOEmergencyPhoneInfo {
        public String phoneNumber;
        public int topPosition;
        public String icon;
        public int bottomPosition;
        public int gravity;
        public boolean showBackground;
        public String text;
        public boolean showDefaultText;

        public LSOEmergencyPhoneInfo(String phoneNumber, int topPosition, String icon, int bottomPosition) {
            this.phoneNumber = phoneNumber;
            this.topPosition = topPosition;
            this.icon = icon;
            this.bottomPosition = bottomPosition;
        }
    }

    private LockscreenOverlay() {
    }

    public static LockscreenOverlay getInstance(Context context) {
        return new LockscreenOverlay();
    }

    public boolean isConfigured() {
        return false;
    }

    public void resetAll() {
    }

    public int configure(String name, String logo, String address, String phoneNumber) {
        throw new SecurityException("configure: the enterprise licence is not activated");
    }

    public int configure(LSOImage[] images) {
        throw new SecurityException("configure: the enterprise licence is not activated");
    }

    public int setEmergencyPhoneInfo(LSOEmergencyPhoneInfo info) {
        throw new SecurityException("setEmergencyPhoneInfo: the enterprise licence is not activated");
    }

    public int setWallpaper(String imagePath) {
        throw new SecurityException("setWallpaper: the enterprise licence is not activated");
    }

    public int setAlpha(float alpha) {
        throw new SecurityException("setAlpha: the enterprise licence is not activated");
    }
}
