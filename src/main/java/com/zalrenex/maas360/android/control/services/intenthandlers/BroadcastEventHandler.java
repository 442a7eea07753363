package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.HashMap;
import java.util.Map;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.AppLaunchHandler;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.PackageEventReceiver;
import unnamed.SystemBroadcastEventReceiver;

/**
* Handler for broadcast events, dispatched by action to the registered receivers.
*/
public class BroadcastEventHandler extends AgentIntentService{

    /**
     * Re-dispatches a wrapped broadcast to the receiver registered under the service intent's
     * action.
     */
    private static final String logTag = BroadcastEventHandler.class.getSimpleName();

    private static volatile Map<String, AppLaunchHandler> handlers;
    private static final Object lock = new Object();
    /**
     * Builds the action-to-receiver map once, using double-checked locking on lock. Only
     * sendBroadcastEvent calls this, so the map exists only after that method has run in the
     * process.
     */
    private static void initHandlers(){
        AppLaunchHandler pacakgReceiver;
        AppLaunchHandler systemReceiver;
        if(handlers == null){
            synchronized (lock) {
                if(handlers == null){

                    pacakgReceiver = new PackageEventReceiver();
                    systemReceiver = new SystemBroadcastEventReceiver();
                    Map<String, AppLaunchHandler> map = new HashMap<String, AppLaunchHandler>();
                    
                    // Each receiver is keyed by its own getAction(). If two receivers returned the
                    // same action, the second would replace the first.
                    map.put(pacakgReceiver.getAction(), pacakgReceiver);
                    map.put(systemReceiver.getAction(), systemReceiver);
                    handlers = map;
                }
            }
        }
        
    }

    /**
    * Forwards the broadcast intent to this handler under the given action.
    *
    *@param context - context used to start the service
    *@param intent - orignal triggering intent
    *@param id - action of the receiver that handles the intent
    */
    public static void sendBroadcastEvent(Context context, Intent intent, String id) {
        // id must equal a receiver's getAction() for handleIntent to find a receiver. The original
        // broadcast travels as the "broadcastIntent" extra.
        initHandlers();
        Intent launchIntent = new Intent(context, BroadcastEventHandler.class);
        launchIntent.setAction(id);
        launchIntent.putExtra("broadcastIntent", intent);
        IntentLauncher.startServiceSafely(context, launchIntent);
    }

    public BroadcastEventHandler(){
        // Targets AgentState.NONE.
        super("Broadcast Event Service", AgentState.NONE);
    }

    @Override
    protected void handleIntent(Intent serviceIntent) {
        String action = serviceIntent.getAction();
        Logger3.info(logTag, "Received Intent ", action);
        try {
            AppLaunchHandler receiver = getHandler(action);
            // Any exception while looking up the receiver or delivering the broadcast is logged
            // with the action and not rethrown.
            receiver.onReceive(ControlApplication.getInstance(), (Intent)serviceIntent.getParcelableExtra("broadcastIntent"));
        } catch (Exception ex) {
            Logger3.error(logTag, ex, "Error while handling action : " + action);
        }
    }

    /**
    * Returns the receiver for the requested action.
    * @param action the requested action
    * @return the receiver responding to the action
    */
    private AppLaunchHandler getHandler(String action) {
        return handlers.get(action);
    }

    @Override
    protected void onInitialize() {
    }

    @Override
    protected void onUninitialize() {
    }

    @Override
    protected void onAppReset() {
    }
}
