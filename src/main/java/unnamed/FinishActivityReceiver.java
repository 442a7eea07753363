/*
 * Finishes the AppCatalogBaseActivity it was created with on every broadcast it receives; which
 * broadcasts reach it depends on the filter used when registering it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishActivityReceiver extends BroadcastReceiver {

    final AppCatalogBaseActivity activity;

    FinishActivityReceiver(AppCatalogBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
