/*
 * Wraps the process-wide LocalBroadcastManager so callers can send intents and register receivers
 * without leaving the app's process. Each factory method builds a new wrapper, but every wrapper
 * holds the same manager, so a receiver registered through one wrapper gets intents sent through
 * another.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends and receives the app's own broadcasts inside the process, through the support library's
 * LocalBroadcastManager. sendLocalBroadcast and send are the same as sendBroadcast.
 */
public class BroadcastHelper {

    private final LocalBroadcastManager manager;

    private BroadcastHelper(Context context) {
        this.manager = LocalBroadcastManager.getInstance(context);
    }

    public static BroadcastHelper getInstance(Context context) {
        return new BroadcastHelper(context);
    }

    public static BroadcastHelper getBroadcaster(Context context) {
        return getInstance(context);
    }

    public static BroadcastHelper forApplication(Context context) {
        return getInstance(context);
    }

    public static LocalBroadcastManager getLocalBroadcaster(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    /**
     * Returns true only when at least one registered receiver matched; delivery then happens
     * later, on the main thread.
     */
    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    public boolean sendLocalBroadcast(Intent intent) {
        return sendBroadcast(intent);
    }

    public boolean send(Intent intent) {
        return sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    /**
     * Takes the same receiver object that was registered, and removes it from every filter it was
     * registered with.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
