/*
 * Finishes the LocationMapActivity it was built with when the agent's shutdown broadcast arrives;
 * the second constructor argument is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ui.LocationMapActivity;

/**
 * Closes the map screen when the agent shuts down.
 */
public class LocationMapShutdownReceiver extends BroadcastReceiver {

    final LocationMapActivity activity;

    public LocationMapShutdownReceiver(LocationMapActivity activity, Object unused) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action leaves the screen open.
        if (intent != null && "com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT".equals(intent.getAction())) {
            activity.finish();
        }
    }
}
