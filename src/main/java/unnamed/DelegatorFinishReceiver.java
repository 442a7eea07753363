/*
 * Finishes the DelegatorActivity passed in at construction when it receives either the
 * send-logs-complete action or the finish-container action that CorporateSupportDialog broadcasts.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;

/***
 * {@link BroadcastReceiver} to receive flow related intents
 */
public class DelegatorFinishReceiver extends BroadcastReceiver {

    final DelegatorActivity activity;

    public DelegatorFinishReceiver(DelegatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent != null && ("logs.sendLogsComplete".equals(intent.getAction()) || "corp_settings.FINISH_CONTAINER_ACTIVITY".equals(intent
                .getAction()))) {
            activity.finish();
        }
    }

}
