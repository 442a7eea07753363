/*
 * Applies a downloaded lockscreen wallpaper on the looper given to the constructor. A message
 * whose what is 1 carries a String in obj, which is stored in the wallpaper config before
 * LockscreenOverlayHelper.applyWallpaper runs for the lockscreen policy. A null message or any
 * other what value is only logged.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WallpaperHandler extends Handler {
    private final SamsungPolicyHandler samsungPolicyHandler;
    private final WallpaperConfig wallpaperConfig;
    private final LockScreenPolicy lockScreenPolicy;

    WallpaperHandler(SamsungPolicyHandler samsungPolicyHandler, Looper looper, final WallpaperConfig wallpaperConfig, final LockScreenPolicy lockScreenPolicy) {
        super(looper);
        this.samsungPolicyHandler = samsungPolicyHandler;
        this.wallpaperConfig = wallpaperConfig;
        this.lockScreenPolicy = lockScreenPolicy;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 1) {
            Logger3.info(SamsungPolicyHandler.TAG, "Handling message for wallpaper download.");
            // A non-null obj of any type other than String fails this cast with a
            // ClassCastException.
            wallpaperConfig.extra = (String) msg.obj;
            LockscreenOverlayHelper.applyWallpaper(lockScreenPolicy);
        } else {
            Logger3.info(SamsungPolicyHandler.TAG,"Invalid message for wallpaper download. Message - " + msg);
        }
    }
}
