package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by {@link AuthSessionHelper#onSessionStart} for the launch and shutdown broadcasts
 * while the container screen is open: either one closes it.
 */
public class ClipboardListener extends BroadcastReceiver {
    private static final String TAG = ClipboardListener.class.getSimpleName();

    private final Activity activity;

    public ClipboardListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger3.info(TAG, "Closing the container on ", String.valueOf(intent.getAction()));
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.finish();
            }
        });
    }
}
