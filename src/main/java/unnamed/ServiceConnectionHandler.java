/*
 * Runs at most one pending CommandRunner once the service connects and keeps the binder until the
 * service disconnects.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceConnectionHandler implements ServiceConnection {
    CommandRunner pendingRunner = null;
    IBinder binder = null;

    public ServiceConnectionHandler(CommandRunner pendingRunner) {
        this.pendingRunner = pendingRunner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.binder = binder;
        if (pendingRunner != null) {
            // pendingRunner is cleared before execution, so a later reconnect does not run the
            // same command again.
            CommandRunner tempRunner = pendingRunner;
            pendingRunner = null;
            tempRunner.executeCommand(this.binder);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;
    }
}
