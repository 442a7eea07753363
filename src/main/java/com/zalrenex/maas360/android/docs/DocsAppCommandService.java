/*
 * Sends commands to a configuration service in another package and, for callers that want it,
 * returns that service's reply as a string map. Each command becomes an intent carrying an action,
 * a bundle and the target package. dispatchCommand binds when no binder is held, waits up to 35
 * seconds on a latch that the connection callback opens, then calls sendRequest with that action
 * and bundle. The connection callback, bindToDocsApp and unbindDocsService share the bound flag,
 * docsService, the latch and packageName. Selective-wipe and stack-trace commands bind with the
 * activation flag set and release the binding once sent.
 */
package com.zalrenex.maas360.android.docs;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.CryptoUtils3;
import unnamed.DocsConfigurationServiceStub;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.RemoteRequestService;

/**
 * Generic class which can be used to send commands to DocsApp
 */

public class DocsAppCommandService extends IntentService {

    static final String logTag = DocsAppCommandService.class.getSimpleName();

    /**
     * Set by a successful bindService call and again in onServiceConnected, and cleared by
     * unbindDocsService and before each fresh bind; bindToDocsApp attempts nothing while it is
     * true.
     */
    boolean bound = false;
    /**
     * Replaced with a count of one before each fresh bind; the retry path keeps the same latch, so
     * a later successful reconnect still releases the command waiting on it.
     */
    CountDownLatch connectLatch;

    private String currentAction;
    RemoteRequestService docsService;
    private Context context;

    String packageName;

    /**
     * Written by dispatchCommand and read in bindToDocsApp, which the retry runnable also calls on
     * the main thread.
     */
    private volatile boolean requiresActivation = false;

    ServiceConnection serviceConnection = new ServiceConnection() {
        // Held by the single connection object and never reset, so retries counted for one command
        // reduce those left for later commands.
        private int retryCount;

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger3.debug(logTag, "The connection to the service got disconnected unexpectedly!");
            // Only the binder is cleared here, so the next command rebinds, although bound stays
            // true.
            docsService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger3.info(logTag, "The service is now connected!");
            docsService = DocsConfigurationServiceStub.asInterface(service);
            bound = true;
            try {
                String desc = null;
                // Opening the latch here ends the command's wait at once instead of after the full
                // timeout.
                if (service == null) {
                    Logger3.warn(logTag, "Command failed to execute and shouldn't retry");
                    connectLatch.countDown();
                    return;
                }
                desc = service.getInterfaceDescriptor();

                // The latch stays closed on this path, so the waiting command keeps waiting until
                // a retried connection opens it or 35 seconds pass.
                if (TextUtils.isEmpty(desc)) {
                    Logger3.warn(logTag, "No interface descriptor");
                    scheduleRetry();
                } else {
                    Logger3.debug(logTag, "Querying the message...");
                    connectLatch.countDown();
                }
            } catch (RemoteException e) {
                // The latch is left closed here, so the waiting command waits out its timeout.
                Logger3.error(logTag, e, "Remote Exception on Service Connected");
            }
        }

        // Unbinding first clears bound, which lets bindToDocsApp bind again. The counter reaches 1
        // to 5 on the first five failures, each scheduling a rebind 5000 ms later; the sixth
        // schedules nothing.
        private void scheduleRetry() {
            unbindDocsService();
            retryCount = retryCount + 1;
            if (retryCount < 6) {
                int delay = 5000;
                Logger3.info(logTag, "Scheduling retry in " + delay, " milli seconds");
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        bindToDocsApp(packageName);

                    }

                };
                handler.postDelayed(runnable, delay);
            }

        }

    };

    public DocsAppCommandService(String name) {
        super(name);

    }

    public DocsAppCommandService() {
        this("DocsAppCommandService");
    }

    /**
     * The requires_activation extra is 1 or 0 from the current flag. With retryCount starting at
     * -1, the loop makes at most four bindServiceSafely attempts (0 to 3) and stops at the first
     * success; the connection itself arrives later through the callback.
     */
    public void bindToDocsApp(String packageName1) {

        Intent intent = new Intent("com.zalrenex.maas360.android.docscommand");
        Bundle bundle = new Bundle();
        bundle.putInt("requires_activation", requiresActivation ? 1 : 0);
        intent.putExtra("docs_command_bundle", bundle);

        ComponentName component = new ComponentName(packageName1,
                "com.zalrenex.maas360.android.control.docstore.services.DocsConfigurationService");

        final int MAX_CONNECT_RETRY = 3;
        int retryCount = -1;
        intent.setComponent(component);
        while (!bound && retryCount < MAX_CONNECT_RETRY) {
            retryCount++;
            bound = IntentLauncher.bindServiceSafely(context, intent, serviceConnection, BIND_AUTO_CREATE);
        }
        if (!bound) {
            Logger3.error(logTag, "Unable to bind docs configuration service to MaaS");
        } else {
            Logger3.debug(logTag, "The Service will be connected soon (asynchronus call)!");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger3.info(logTag, "Received intent: ", intent.getAction());
        // A context set by sendCommandForResult is kept; otherwise the application context is used
        // for binding and unbinding.
        context = (context == null) ? getApplicationContext() : context;
        dispatchCommand(intent);
    }

    /**
     * Synchronized so commands from the worker thread and from sendCommandForResult callers never
     * share the latch or flags at the same time. Returns null when no binder is available or the
     * remote call fails.
     */
    private synchronized Map<String, String> dispatchCommand(Intent intent) {
        Map<String, String> map = null;
        currentAction = intent.getAction();
        packageName = intent.getStringExtra("DOCS_PACKAGE_NAME");
        // An existing binder is reused, and it keeps the activation flag of the command that
        // created it.
        if (docsService == null) {
            bound = false;
            connectLatch = new CountDownLatch(1);
            if ("collect_stack_traces".equals(currentAction)
                    || "com.zalrenex.maas360.android.selectivewipe".equals(currentAction)) {
                requiresActivation = true;
                bindToDocsApp(packageName);
            } else {
                requiresActivation = false;
                bindToDocsApp(packageName);
            }
            try {
                // The await result is ignored; after a timeout the binder check below decides, and
                // a connection that arrives later only sets the fields.
                connectLatch.await(35, TimeUnit.SECONDS);
            } catch (InterruptedException e1) {
                Logger3.error(logTag, e1, "An error occured during the call");
            }
        }
        if (docsService != null) {
            try {
                // Ordinary commands leave the binding open so the next one can reuse it.
                if (!requiresActivation) {
                    Logger3.info(logTag, "The Service is connected -> querying the message.");
                    map = docsService.sendRequest(intent.getAction(), intent.getBundleExtra("docs_command_bundle"));
                } else {
                    if ("com.zalrenex.maas360.android.selectivewipe".equals(currentAction)) {
                        map = docsService.sendRequest(intent.getAction(), intent.getBundleExtra("docs_command_bundle"));
                        Logger3.info(logTag, "Selective wipe command sent to docs app");
                        // Releasing the binding makes the next command bind again, with its flag
                        // recomputed.
                        unbindDocsService();
                    } else if ("collect_stack_traces".equals(currentAction)) {
                        map = docsService.sendRequest(intent.getAction(), intent.getBundleExtra("docs_command_bundle"));
                        Logger3.info(logTag, "Stack trace command sent to docs app");
                        unbindDocsService();
                    }
                }
                if (map != null) {
                    Logger3.info(logTag,
                            "The response  from command, " + intent.getAction() + " is: " + map.toString());
                }
            } catch (RemoteException e) {
                Logger3.error(logTag, e, "An error occured during the call");
            }
        } else {
            Logger3.error(logTag,
                    "Request for service binding timed out. Expected during selective wipe call");
        }
        return map;
    }

    /**
     * Goes through startService, so the reply is only logged by this service and never reaches the
     * caller.
     */
    public static void sendCommand(Context context, String command, Bundle bundle, String packageName) {
        Logger3.info(logTag, "Command sent to Docs app for action ", command);
        Intent intent = buildCommandIntent(context, command, bundle, packageName);
        IntentLauncher.startServiceSafely(context, intent);
    }

    /**
     * Blocks the calling thread for up to 35 seconds. Binding callbacks are delivered on the main
     * thread, so calling this from the main thread keeps the latch closed until the timeout.
     */
    public Map<String, String> sendCommandForResult(Context context, String command, Bundle bundle, String packageName) {
        Logger3.info(logTag, "Command sent to Docs app for action ", command);
        this.context = context;
        Intent intent = buildCommandIntent(context, command, bundle, packageName);
        return dispatchCommand(intent);
    }

    /**
     * The two extras set here are the keys dispatchCommand reads back.
     */
    public static Intent buildCommandIntent(Context context, String command, Bundle bundle, String packageName) {
        Intent intent = new Intent(context, DocsAppCommandService.class);
        intent.setAction(command);
        intent.putExtra("docs_command_bundle", bundle);
        intent.putExtra("DOCS_PACKAGE_NAME", packageName);
        return intent;
    }

    /**
     * Iterates over a copy of the key set because values are replaced inside the loop. Values that
     * are neither String nor byte[] stay unchanged.
     */
    public final static void encryptBundle(Bundle bundle, String key) {
        for (String bKey : new HashSet<String>(bundle.keySet())) {
            Object objectToEncrypt = bundle.get(bKey);
            try {
                if (objectToEncrypt instanceof String) {
                    bundle.putString(bKey, CryptoUtils3.encryptWithKey(((String) objectToEncrypt), key));
                } else if (objectToEncrypt instanceof byte[]) {
                    bundle.putByteArray(bKey, CryptoUtils3.encryptBytes(((byte[]) bundle.get(bKey)), key));
                }
            } catch (Exception e) {
                // The failed entry becomes an empty String even when it held a byte array.
                bundle.putString(bKey, "");
                /*
                 * We do not throw error. We have to continue with other keys
                 */
                Logger3.error(logTag, e, "Encryption failed");
            }
        }

    };

    /**
     * After a successful unbind both fields are cleared, so the next command binds anew. If
     * unbinding throws, the fields keep their old values.
     */
    public void unbindDocsService() {
        if (bound) {
            try {
                context.unbindService(serviceConnection);
                bound = false;
                docsService = null;
                Logger3.debug(logTag, "Un-bind to docs configuration service successful for command: ", currentAction);
            } catch (Exception e) {
                Logger3.warn(logTag, e, "Error in unbinding docs service connection for command: " + currentAction);
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger3.info(logTag, "Class is destroyed. Unbinding service connection if bound");
        // IntentService stops itself once its intents are handled, so this releases any binding
        // still held.
        unbindDocsService();
        super.onDestroy();
    }
}
