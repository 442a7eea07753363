/*
 * Watches launcher content and, on any change, posts a reload of the email count to the UI thread,
 * since onChange can arrive on another thread.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Reloads the email count when the observed launcher content changes.
 */
class EmailChangeObserver extends ContentObserver {

    final ContainerAuthActivity activity;

    EmailChangeObserver(ContainerAuthActivity authActivity, Handler handler) {
        super(handler);
        activity = authActivity;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.runOnUiThread(new EmailChangeRunnable(this));
    }
    
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The Uri variant forwards here, so both callback forms trigger the reload.
        onChange(selfChange);
    }

}
