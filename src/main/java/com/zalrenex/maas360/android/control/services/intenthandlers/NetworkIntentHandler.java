/*
 * Forwards connectivity, phone-state, push-message, internet-test and new-policy intents to the
 * application's BooleanStateListener. Initialization subscribes to five broadcast actions and
 * starts the listener. Uninitialization, also used for app reset, removes the same subscriptions
 * and stops the listener, so listening and subscription share one lifecycle.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.BooleanStateListener;
import unnamed.DeviceUtils;
import unnamed.HttpRequestQueue;
import unnamed.Logger3;
import unnamed.SubscriberBroadcastReceiver;

/**
 * Intent handler that receives network related intents and c2dm messages.
 */
public class NetworkIntentHandler extends AgentIntentService {

    private static final String logTag = DeviceUtils
            .getSimpleClassName(NetworkIntentHandler.class);

    /**
     * Constructor which will just pass on the arguments to the super class
     */
    public NetworkIntentHandler() {
        // Unlike the heartbeat, lock and Knox handlers, this one passes AgentState.NONE to the
        // base class.
        super("Network Service", AgentState.NONE);
    }

    @Override
    protected void onInitialize() {
        Logger3.debug(logTag, "Initializing Network intent handler");
        SubscriberBroadcastReceiver.addSubscriber(
                "android.net.conn.CONNECTIVITY_CHANGE",
                NetworkIntentHandler.class);
        // This subscription uses this.getClass() rather than the class literal; the two name the
        // same class unless the handler is subclassed, and removal uses the same form.
        SubscriberBroadcastReceiver.addSubscriber(
                "com.google.android.c2dm.intent.RECEIVE", this.getClass());
        SubscriberBroadcastReceiver.addSubscriber(
                "android.intent.action.PHONE_STATE",
                NetworkIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber("APP_RESET",
                NetworkIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber(
                "com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE",
                NetworkIntentHandler.class);
        ControlApplication application = (ControlApplication) getApplication();
        BooleanStateListener stateStore = application.getStateStore();
        stateStore.startListening();
    }

    @Override
    protected void onUninitialize() {
        Logger3.info(logTag, "Uninitializing network intent handler");
        SubscriberBroadcastReceiver.removeSubscriber(
                "com.google.android.c2dm.intent.RECEIVE", this.getClass());
        SubscriberBroadcastReceiver.removeSubscriber(
                "android.net.conn.CONNECTIVITY_CHANGE",
                NetworkIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(
                "android.intent.action.PHONE_STATE",
                NetworkIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(
                "APP_RESET", NetworkIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(
                "com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE",
                NetworkIntentHandler.class);
        ControlApplication application = (ControlApplication) getApplication();
        BooleanStateListener stateStore = application.getStateStore();
        stateStore.stopListening();
    }

    @Override
    protected void handleIntent(Intent intent) {
        Logger3.info(logTag, "Received intent ", intent.getAction());
        ControlApplication application = (ControlApplication) getApplication();
        BooleanStateListener stateStore = application.getStateStore();
        // Actions are matched exactly. INTERNET_TEST_RESPONSE_INTENT is handled here although it
        // is not among the subscriptions added in onInitialize.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            stateStore.handleConnectivityChange(intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            // A push message arrived while the network is not marked as connected
            if (!HttpRequestQueue.getInstance().isNetworkConnected()) {
                // When the queue already reports a connection, nothing is done; only in the
                // disconnected case is true passed to onNetworkStateChanged.
                stateStore.onNetworkStateChanged(true);
            }
        } else if (intent.getAction()
                .equals("INTERNET_TEST_RESPONSE_INTENT")) {
            stateStore.handleInternetTestResponse(intent);
        } else if (intent.getAction().equals(
                "android.intent.action.PHONE_STATE")) {
            stateStore.onPhoneStateChanged();
        } else if (intent.getAction().equals(
                "com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE")) {
            // A new-policy broadcast triggers refreshPolicies only while the listener reports a
            // policy update pending; otherwise it is ignored.
            if (stateStore.isPolicyUpdatePending()) {
                stateStore.refreshPolicies();
            }
        }
    }

    @Override
    protected void onAppReset() {
        // App reset does the same as uninitialization: all five subscriptions are removed and the
        // listener stops.
        onUninitialize();
    }
}
