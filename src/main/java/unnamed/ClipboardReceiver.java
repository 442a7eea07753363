package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by {@link AuthSessionHelper#onSessionStart} for the launch and shutdown broadcasts
 * while a {@link ClipboardGuardActivity} is alive: shutdown closes the screen, launch closes it
 * and returns to the launcher.
 */
public class ClipboardReceiver extends BroadcastReceiver {
    private static final String TAG = ClipboardReceiver.class.getSimpleName();

    private final ClipboardGuardActivity activity;

    public ClipboardReceiver(ClipboardGuardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT".equals(action)) {
            Logger3.info(TAG, "Received shutdown intent");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.finish();
                }
            });
        } else if ("com.zalrenex.maas360.MAAS360_LAUNCH_INTENT".equals(action)) {
            Logger3.info(TAG, "Received launch intent");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.finishToLauncher();
                }
            });
        }
    }
}
