/*
 * Queues VPN commands and runs them against a handler built from a bound remote profile service.
 * Commands passed to enqueue go into a concurrent queue, and drainPending either requests a bind
 * when no service interface is held or polls and executes every queued command with the current
 * handler. When the service connects, the callback builds the handler and drains the queue. On
 * disconnect both fields are cleared, so the next enqueue binds again. One lazily created instance
 * holds all of this state.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.obralix.obralix.vpnprofile.IVpnProfile;

public class PulseConnectionManager implements ConnectionManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile PulseConnectionManager instance;
    IVpnProfile pulseProfile;
    VpnProfileListener handler;

    /**
     * Commands wait here until a handler exists; the concurrent queue lets enqueue and the
     * connection callback drain from different threads.
     */
    private Queue<VpnCommand> pendingCommands = new ConcurrentLinkedQueue<VpnCommand>();
    
    
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            pulseProfile = null;
            handler = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            pulseProfile = IVpnProfile.Stub.asInterface(service);
            // The handler must be set before drainPending runs, or the drain would find no handler
            // and leave the commands queued.
            handler = new PulseVpnConfigHandler(pulseProfile);
            drainPending();
        }
    };

    private PulseConnectionManager() {}

    public static PulseConnectionManager getInstance() {
        if (instance == null) {
            synchronized (PulseConnectionManager.class) {
                if (instance == null) {
                    instance = new PulseConnectionManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void enqueue(VpnCommand command) {
        pendingCommands.add(command);
        drainPending();        
    }

    final void drainPending() {
        // Read once into a local so that a disconnect clearing the field during the loop cannot
        // hand execute a null handler.
        VpnProfileListener currentHandler = handler;
        // While no service is held, each call requests a bind and the commands stay queued.
        if (pulseProfile == null) {
            bindService();
        } else if (currentHandler != null) {
            VpnCommand command;
            while ((command = pendingCommands.poll()) != null) {
                command.execute(currentHandler);
            }
        }
    }

    private void bindService() {
        Context appContext = ControlApplication.getInstance().getApplicationContext();
        Intent intent = new Intent("net.obralix.obralix");
        // Replaces the action given to the constructor, so the bind uses the interface name as its
        // action.
        intent.setAction("net.obralix.obralix.vpnprofile.IVpnProfile");
        IntentLauncher.bindServiceSafely(appContext, intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
