/*
 * Shows a long Android toast with the given message, using the application instance as context; it
 * is posted to the main handler by WallpaperPolicy.showToast.
 */
package unnamed;

import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;

class ShowToastTask implements Runnable {
    final WallpaperPolicy owner;
    final String msg;

    ShowToastTask(WallpaperPolicy owner, String msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        Toast.makeText(ControlApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
    }
}
