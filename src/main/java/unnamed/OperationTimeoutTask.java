/*
 * TimerTask armed by the EDM manager before a VPN configure or delete. When it runs, it broadcasts
 * the error-status action with error code 39 through the manager's application.
 */
package unnamed;

import android.content.Intent;

import java.util.TimerTask;

public class OperationTimeoutTask extends TimerTask {

    final MotorolaEdmManager manager;

    public OperationTimeoutTask(MotorolaEdmManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Intent intent = new Intent("mot.app.admin.edm.ERROR_STATUS");
        intent.putExtra("error_code", 39);
        manager.application.sendBroadcast(intent);
    }
}
