/*
 * Queues VPN commands and runs them against a handler built around a bound IMDMControl service,
 * binding that service on demand. enqueue adds a command and then tries to drain. While no binder
 * is connected, draining only requests a bind and the commands wait in the queue. When
 * onServiceConnected fires, it wraps the binder in an F5VpnConfigHandler and drains the backlog. A
 * disconnect clears both the binder and the handler, so the next enqueue binds again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.ComponentName;
import android.os.IBinder;

import com.f5.edge.client.service.IMDMControl;
import com.f5.edge.client.service.IMDMControl$Stub;
import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class F5ConnectionManager implements ConnectionManager {

    private static volatile F5ConnectionManager instance;
    IMDMControl mdmControl;
    VpnProfileListener handler;

    /**
     * Concurrent queue, so commands can be added from any thread while a drain is polling it.
     */
    private Queue<VpnCommand> pendingCommands = new ConcurrentLinkedQueue<VpnCommand>();
    
    
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mdmControl = null;
            handler = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mdmControl = IMDMControl$Stub.asInterface(service);
            handler = new F5VpnConfigHandler(mdmControl);
            drainPending();
        }
    };

    private F5ConnectionManager() {}

    /**
     * Double-checked lazy creation; the volatile field lets other threads see the instance only
     * once it is fully constructed.
     */
    public static F5ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (F5ConnectionManager.class) {
                if (instance == null) {
                    instance = new F5ConnectionManager();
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
        // Null means not yet connected or disconnected; the connect callback drains the queue once
        // the bind completes.
        if (mdmControl == null) {
            bindService();
        } else {
            // Commands run in FIFO order, and each is polled off before it executes, so it runs
            // only once.
            synchronized ("processMutex") {
                while (!pendingCommands.isEmpty()) {
                    VpnCommand command = pendingCommands.poll();
                    command.execute(handler);
                }
            }
        }
    }

    private void bindService() {
        Context appContext = ControlApplication.getInstance().getApplicationContext();
        Intent intent = new Intent("com.f5.edge.client_ics");
        intent.setAction("com.f5.edge.client.MDM_CONTROL");
        IntentLauncher.bindServiceSafely(appContext, intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
