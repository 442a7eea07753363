package unnamed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * Tells the components in this process that the secure storage was switched on or off.
 */
public final class StorageStateNotifier {

    public static final String ACTION_STORAGE_STATE_CHANGED =
            "com.zalrenex.maas360.android.control.SECURE_STORAGE_STATE_CHANGED";

    private StorageStateNotifier() {
    }

    public static void notifyChanged() {
        LocalBroadcastManager.getInstance(ControlApplication.getInstance())
                .sendBroadcast(new Intent(ACTION_STORAGE_STATE_CHANGED));
    }
}
