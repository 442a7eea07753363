/*
 * Finishes the AppScreenshotsActivity it was created with whenever any broadcast reaches it; the
 * intent filter used at registration decides which actions those are.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppScreenshotsActivity;

public class ScreenshotsCloseReceiver extends BroadcastReceiver {

    final AppScreenshotsActivity activity;

    public ScreenshotsCloseReceiver(AppScreenshotsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
