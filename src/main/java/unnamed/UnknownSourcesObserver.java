package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.zalrenex.maas360.android.control.samsung.SamsungMigrationPromptActivity;

/**
 * Callbacks run on the given handler's thread, which is the main looper when MigrationTask creates
 * this observer.
 */
public class UnknownSourcesObserver extends ContentObserver {
    final SamsungMigrationPromptActivity activity;
    public UnknownSourcesObserver(SamsungMigrationPromptActivity samsungMigrationPromptActivity, Handler handler) {
        super(handler);
        activity = samsungMigrationPromptActivity;
    }

    /**
     * This method is called when a content change occurs. Includes the changed
     * content Uri when available.
     *
     * @param selfChange True if this is a self-change notification.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Logger3.debug(SamsungMigrationPromptActivity.onAcceptSecondary(), new String[]{"UnKnown Sources Setting change signaled."});
        // Every change notification continues the flow, whatever selfChange says, so repeated
        // changes call it repeatedly.
        SamsungMigrationPromptActivity.proceedAfterSettings(activity);
    }
}
