/*
 * Sends named commands to the chat app through a bound AIDL interface and returns its string map
 * reply. Commands arrive in one of two ways: as intents that sendCommand queues for the
 * IntentService worker, or synchronously through executeCommand, and both run handleCommand. With
 * no proxy held, handleCommand binds, blocks on bindLatch until the connection callback releases
 * it or 35 seconds pass, then dispatches on the action. The callback, bindChatService and
 * unbindChatService share the bound flag and remoteService.
 */
package com.zalrenex.maas360.android.securechat;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.CryptoUtils3;
import unnamed.ChatRemoteServiceStub;
import unnamed.IChatRemoteService;
import unnamed.IntentLauncher;
import unnamed.Logger3;

/**
 * A custom IntentService that runs commands in a separate thread. It establishes
 * an aidl service connection with the chat app to execute the actual commands.
 */

public class ChatAppCommandService extends IntentService {

    static final String TAG = ChatAppCommandService.class.getSimpleName();
    /**
     * Cleared on disconnect, on unbind and after the three one-shot commands; handleCommand binds
     * only while it is null, so a held proxy serves later commands without rebinding.
     */
    IChatRemoteService remoteService;
    String chatPackageName;
    boolean bound = false;
    private String action;
    /**
     * A new count-of-one latch per binding; counting it down wakes handleCommand before its
     * timeout.
     */
    CountDownLatch bindLatch;
    private Context context;
    /**
     * Volatile because a scheduled retry reads it from the main looper; bindChatService sends it
     * as requires_activation, 0 when true and 1 when false.
     */
    private volatile boolean activationNotRequired = true;

    ServiceConnection connection = new ServiceConnection() {

        // Counts rebinds for an empty interface descriptor; nothing resets it, so one instance
        // schedules at most five retries in total.
        private int retryCount;

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger3.debug(TAG, "The connection to the service got disconnected unexpectedly!");

            remoteService = null;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger3.info(TAG, "The service is now connected!");

            // Stored before the binder is checked; handleCommand decides whether to send by
            // testing remoteService, not by how the latch was released.
            remoteService = ChatRemoteServiceStub.asInterface(service);
            bound = true;
            try {
                if (service == null){
                    Logger3.error(TAG, "Command failed to execute and shouldn't retry");
                    bindLatch.countDown();
                } else if (TextUtils.isEmpty(service.getInterfaceDescriptor())) {
                    Logger3.error(TAG, "No interface descriptor");
                    // The latch stays up here, so handleCommand keeps waiting, within its
                    // 35-second limit, for a retry to connect.
                    scheduleRetry();
                } else {
                    Logger3.debug(TAG, "Querying the message...");
                    bindLatch.countDown();
                }
            } catch (RemoteException remoteException) {
                // If getInterfaceDescriptor throws, the latch stays up and the waiting thread runs
                // out its full timeout.
                Logger3.error(TAG, remoteException, "Remote Exception on Service Connected");
            }
        }

        private void scheduleRetry() {
           // Clears bound and remoteService, which the rebind needs because bindChatService calls
           // bind only while bound is false.
           unbindChatService();
            retryCount++;
            if (retryCount < 6) {
                Logger3.info(TAG, "Scheduling retry in 5000", " milli seconds");
                // Five retries 5000 ms apart span about 25 seconds, inside the 35-second wait in
                // handleCommand.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindChatService(chatPackageName);
                    }
                }, 5000);
            }
        }

    };

    /**
     * A true bind result only means the request was accepted; the proxy arrives later in
     * onServiceConnected, which is what releases bindLatch.
     */
    public void bindChatService(String chatPackageName) {
        Intent intent = new Intent("com.zalrenex.maas360.android.chatcommand");

        Bundle b = new Bundle();
        b.putInt("requires_activation", (activationNotRequired ? 0 : 1));
        intent.putExtra("chat_command_bundle", b);
        // Starting at -1 allows four attempts, with retryCount 0, 1, 2 and 3; if bound is already
        // true, no bind call is made at all.
        int retryCount = -1;
        intent.setComponent(new ComponentName(chatPackageName,
                "com.zalrenex.maas360.android.securechat.aidl.service.ChatRemoteServiceImpl"));
        while (!bound && retryCount < 3) {
            ++retryCount;
            bound = IntentLauncher.bindServiceSafely(context, intent, connection, Context.BIND_AUTO_CREATE);
        }
        if (!bound) {
            Logger3.warn(TAG, "Unable to bind chat remote service to MaaS");
        } else {
            Logger3.debug(TAG, "The Service will be connected soon (asynchronous call)!");
        }
    }

    public ChatAppCommandService() {
        this("ChatAppCommandService");
    }

    public ChatAppCommandService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context = context == null ? this.getApplicationContext() : context;
        // The reply map is discarded on this path; only executeCommand returns it to a caller.
        handleCommand(intent);
    }

    /**
     * Synchronized so worker-thread and executeCommand calls do not interleave on the shared
     * fields and latch. Returns null when no command matches, binding fails or times out, or the
     * remote call throws.
     */
    private synchronized Map<String, String> handleCommand(Intent intent) {
        Map<String, String> messageMap = null;
        action = intent.getAction();
        chatPackageName = intent.getStringExtra("CHAT_PACKAGE_NAME");
        if (remoteService == null) {
            // Cleared because onServiceDisconnected clears only remoteService, and a leftover true
            // value would make the bind loop skip binding.
            bound = false;
            bindLatch = new CountDownLatch(1);
            // These calls do not need an activation check on chat
            if("collect_stack_traces".equals(action)
                    || "selective_wipe_status_change".equals(action)
                    || "revoke_selective_wipe".equals(action)){
                // These three actions send requires_activation as 1; every other action sends 0.
                activationNotRequired = false;
                bindChatService(chatPackageName);
            } else {
                activationNotRequired = true;
                bindChatService(chatPackageName);
            }
            try {
                // The await result is ignored; whether remoteService is non-null alone decides
                // what happens next.
                bindLatch.await(35, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger3.error(TAG, e, "An error occured during the call");
            }
        }
        if (remoteService != null) {
            try {
                // An action named in none of these checks makes no remote call and returns null.
                if ("dummy_call".equals(action)) {
                    Logger3.info(TAG, "The Service is connected -> sending dummy command to wake up chat");
                    messageMap = remoteService.callService(intent.getAction(),
                            intent.getBundleExtra("chat_command_bundle"));
                }
                if ("fetch_workplace_account_data".equals(action)) {
                    Logger3.info(TAG, "The Service is connected -> sending command: WPAD");
                    messageMap = remoteService.callService(intent.getAction(),
                            intent.getBundleExtra("chat_command_bundle"));
                } else if ("selective_wipe_status_change".equals(action)) {
                    Logger3.info(TAG, "The Service is connected -> sending command: selective wipe");
                    messageMap = remoteService.callService(intent.getAction(),
                            intent.getBundleExtra("chat_command_bundle"));
                    // Dropping the proxy after each of the three one-shot commands makes the next
                    // command bind again with its own activation flag.
                    remoteService = null;
                } else if ("collect_stack_traces".equals(action)) {
                    Logger3.info(TAG, "The Service is connected -> sending command: collect stack trace");
                    messageMap = remoteService.callService(intent.getAction(),
                            intent.getBundleExtra("chat_command_bundle"));
                    remoteService = null;
                } else if ("revoke_selective_wipe".equals(action)) {
                    Logger3.info(TAG, "The Service is connected -> sending command: revoke selective wipe");
                    messageMap = remoteService.callService(intent.getAction(),
                            intent.getBundleExtra("chat_command_bundle"));
                    remoteService = null;
                } else if ("si_changed".equals(action)) {
                    Logger3.info(TAG, "The Service is connected -> sending command: SI changed");
                    messageMap = remoteService.callService(intent.getAction(),
                            intent.getBundleExtra("chat_command_bundle"));
                }
               
                if ("chat_branding_data_changed".equals(action)) {
                    Logger3.info(TAG, "The Service is connected -> sending command: Branding data changed");
                    messageMap = remoteService.callService(intent.getAction(),
                            intent.getBundleExtra("chat_command_bundle"));
                }
                if (messageMap != null) {
                    Logger3.info(TAG, "Response received from command");
                }
            } catch (RemoteException e) {
                Logger3.error(TAG, e, "An error occured during the call");
            }
        } else {
            // We could not bind to service. expected for selective wipe call
            Logger3.warn(TAG, "Request for service binding timed out. Expected during selective wipe call");
        }
        return messageMap;
    }

    /**
     * Queues the command for the worker thread; no reply reaches the caller.
     */
    public static void sendCommand(Context context, String action, Bundle bundle, String packageName) {
        IntentLauncher.startServiceSafely(context, buildCommandIntent(context, action, bundle, packageName));
    }

    /**
     * Runs handleCommand on the caller's thread and returns the reply. Connection callbacks arrive
     * on the main thread, so calling this from the main thread blocks the very callback that would
     * release the latch, and it waits the full 35 seconds.
     */
    public Map<String, String> executeCommand(Context context, String action, Bundle bundle, String packageName) {
        this.context = context;
        Intent intent = buildCommandIntent(context, action, bundle, packageName);
        return handleCommand(intent);
    }

    /**
     * The action is the command name; the extras carry the payload bundle and the target chat
     * package that handleCommand reads back.
     */
    public static Intent buildCommandIntent(Context context, String action, Bundle bundle, String packageName) {
        Intent intent = new Intent(context, ChatAppCommandService.class);
        intent.setAction(action);
        intent.putExtra("chat_command_bundle", bundle);
        intent.putExtra("CHAT_PACKAGE_NAME", packageName);
        return intent;
    }

    /**
     * @param bundle
     *            The bundle to be encrypted.
     * @param sharedSecret
     *            The shared secret key to be used for encrypting the bundle
     */
    public static final void encryptBundle(Bundle bundle, String sharedSecret) {
        Set<String> keys = new HashSet<String>(bundle.keySet());
        for (String key : keys) {
            Object data = bundle.get(key);
            try {
                // Only String and byte[] values are replaced; values of other types pass through
                // unchanged.
                if (data instanceof String) {
                    bundle.putString(key, CryptoUtils3.encryptWithKey((String) data, sharedSecret));
                } else if (data instanceof byte[]) {
                    bundle.putByteArray(key,
                            CryptoUtils3.encryptBytes((byte[]) bundle.get(key), sharedSecret));
                }
            } catch (Exception e) {
                // A failed entry becomes an empty string, even for a byte[] key, and the loop goes
                // on with the next key.
                bundle.putString(key, "");
                Logger3.error(TAG, e, "Encryption failed");
            }

        }
    }

    /**
     * @param data
     *            The bundle content as a series of key value pair to be
     *            decrypted.
     * @param sharedSecret
     *            The shared secret key to be used for decrypting the bundle
     * @return True if bundle data is successfully decrypted else false.
     */
    public static boolean decryptMap(Map<String, String> data, String sharedSecret) {
        boolean result = false;
        // An empty secret or a null map returns false without touching anything.
        if (TextUtils.isEmpty(sharedSecret)) {
            Logger3.warn(TAG, "Shared secret is empty. This is probably because of a selective wipe. Cannot proceed.");
        } else if (data != null) {
            result = true;
            Set<String> keys = new HashSet<String>(data.keySet());
            for (String key : keys) {
                Object value = data.get(key);
                try {
                    if (value instanceof String) {
                        data.put(key, CryptoUtils3.decryptWithKey((String) value, sharedSecret));
                    }
                } catch (Exception e) {
                    // The first failure blanks that entry, returns false and stops the loop:
                    // entries visited earlier stay decrypted, while the rest keep their encrypted
                    // values.
                    data.put(key, "");
                    result = false;
                    Logger3.error(TAG, e, "Decryption failed");
                    break;
                }
            }
        }
        return result;
    }

    public void unbindChatService() {
        // If unbindService throws, bound and remoteService keep their previous values.
        if (bound) {
            try {
                context.unbindService(connection);
                bound = false;
                remoteService = null;
                Logger3.debug(TAG, "Un-bind to chat remote service successful for command ");
            } catch (Exception e) {
                Logger3.error(TAG, e, "Error in unbinding chat service connection for command ");
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger3.info(TAG, "Class is destroyed. Unbinding service connection if bound");
        unbindChatService();
        super.onDestroy();
    }
}
