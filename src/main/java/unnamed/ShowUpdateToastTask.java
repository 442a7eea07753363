/*
 * Shows the fixed wallpaper-updated notification as a long toast;
 * WallpaperPolicy.notifyWallpaperChanged posts it to the main handler after a wallpaper is set.
 */
package unnamed;

import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;

class ShowUpdateToastTask implements Runnable {
    final WallpaperPolicy owner;
    ShowUpdateToastTask(WallpaperPolicy owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(ControlApplication.getInstance(), StringRes.wallpaper_notification_msg,
               Toast.LENGTH_LONG).show();
    }
}
