/*
 * Runs device-management commands one at a time against Motorola admin classes that it binds by
 * reflection. The singleton constructor reads a flag from the application's broadcaster. Only when
 * that flag is set does it look up the vendor classes and methods and create one
 * DevicePolicyManagerExt instance. Callers hand ControlCommand objects to enqueueOperation, which
 * adds them to a concurrent queue and calls processNextOperation. That method polls a command only
 * while currentOperation is null, then dispatches on its action to a private method that invokes
 * the matching reflected method. currentOperation, timeoutTask and vpnConfigResult are public, so
 * code outside this class can read and reset them.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.util.Log;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MotorolaEdmManager {

    private static final String LOG_TAG = DeviceUtils.prefixWithClassName("EDM", MotorolaEdmManager.class);
    ControlApplication application;
    /**
     * Passed as the final argument of every reflected call. Its flag decides whether reflection is
     * attempted and what isDeviceAdmin returns.
     */
    public DevicePolicyStore policyState;
    private ConcurrentLinkedQueue<ControlCommand> operationQueue;
    /**
     * Holds initReflection's result; stays false when the flag was clear or any lookup failed.
     */
    public boolean motorolaApiAvailable;

    public OperationTimeoutTask timeoutTask;
    /**
     * Delay handed to TaskScheduler with each OperationTimeoutTask that configureVpn or deleteVpn
     * schedules.
     */
    private int timeoutMillis;

    public Class policyManagerExtClass;
    public Class easConfigClass;
    public Class vpnConfigClass;
    public Class l2tpConfigClass;
    public Class l2tpIpsecConfigClass;
    public Class l2tpIpsecPskConfigClass;
    public Class pptpConfigClass;
    /**
     * The DevicePolicyManagerExt instance that every reflected Method is invoked on; null until
     * initReflection gets past newInstance.
     */
    public Object motorolaPolicyManager;

    /**
     * These handles are filled by initReflection and stay null when it is skipped or stops before
     * reaching them.
     */
    private Method wipeSdCardMethod;
    private Method configureVpnMethod;
    private Method deleteVpnMethod;
    private Method getVpnByIdMethod;
    private Method addEmailAccountMethod;
    private Method getActiveSyncDeviceIdMethod;

    /**
     * Read by getVpnProfile after its wait; nothing in this class assigns it.
     */
    public Object vpnConfigResult;
    /**
     * The command now running. While it is non-null, processNextOperation leaves the queue alone.
     */
    public ControlCommand currentOperation;

    private static MotorolaEdmManager instance = null;

    private MotorolaEdmManager() {
        operationQueue = new ConcurrentLinkedQueue<ControlCommand>();
        motorolaApiAvailable = false;
        timeoutTask = null;
        timeoutMillis = 60 * 1000; // 60 seconds

        // Any exception here, including a runtime one from initReflection, is logged and the
        // object is still constructed, with motorolaApiAvailable false.
        try {
            application = ControlApplication.getInstance();
            policyState = application.getBroadcaster();

            if (policyState.isFlagSet()) {
                motorolaApiAvailable = initReflection();
            }
        } catch (Exception e) {
            Logger3.error(LOG_TAG, e);
        }
    }

    /**
     * Returns false only for a null operation. Such an operation already throws at
     * operation.action in the log line, before add, so it is never queued.
     */
    public boolean enqueueOperation(ControlCommand operation) {

        boolean result = true;
        try {
            Logger3.debug(LOG_TAG, "Added op to queue "+operation.action);
            operationQueue.add(operation);
        } catch (NullPointerException npe) {
            result = false;
            Logger3.error(LOG_TAG, "Null operation object");
            return result;
        }
        // The command stays queued even when this call dispatches nothing because another command
        // is running; it waits for a later processNextOperation call.
        try {
            processNextOperation();
        } catch (NullPointerException npe) {
            Logger3.error(LOG_TAG, "Null operation object");
        }
        return result;
    }

    /**
     * Process the next operation in the queue if no operation is running
     */
    public synchronized void processNextOperation() {
        // Only the default and WIPE_SD_PATTERN branches reset currentOperation here. After any
        // other known action it stays set, and later calls leave the queue untouched until it is reset.
        if (currentOperation == null) {
            // poll returns null on an empty queue, which leads to the else branch below.
            ControlCommand nextOperation = operationQueue.poll();
            if (nextOperation != null) {
                Logger3.debug(LOG_TAG, "Removed op from queue "+nextOperation.action);
                currentOperation = nextOperation;
                // Holds the command's own monitor while dispatching, in addition to this object's
                // monitor taken by the synchronized method.
                synchronized(currentOperation) {
                    Logger3.info(LOG_TAG, "Executing "+nextOperation.action);
                    switch (nextOperation.action) {
                        case CONFIGURE_EMAIL:
                            addEmailAccount(nextOperation.extras);
                            break;
                        case DELETE_EMAIL:
                            broadcastErrorStatus();
                            break;
                        case WIPE_SD:
                            wipeSdCard();
                            break;
                        // Accepted but does nothing, so currentOperation is reset.
                        case WIPE_SD_PATTERN:
                            currentOperation = null;
                            break;
                        case CONFIGURE_VPN:
                            configureVpn(nextOperation.extras);
                            break;
                        case DELETE_VPN:
                            deleteVpn(nextOperation.extras);
                            break;
                        case ACTIVE_SYNC_ID:
                            getActiveSyncDeviceId();
                            break;
                        case GET_VPN_PROFILE:
                            getVpnProfile(nextOperation.extras);
                            break;
                        default:
                            currentOperation = null;
                            break;
                    }
                }
            } else {
                Logger3.debug(LOG_TAG, "Operation queue is empty");
            }
        }
        else {
            // Reached while currentOperation is set, whatever the queue holds.
            Logger3.debug(LOG_TAG, "Cannot process since queue is not empty");
        }
    }

    /**
     * Initialize reflection classes
     * @return true if successful
     */
    private boolean initReflection() {
        boolean result = false;
        try {
            // Class.forName throws ClassNotFoundException rather than returning null when the
            // class is absent, and the catch below turns that into false.
            policyManagerExtClass = Class.forName("com.motorola.app.admin.DevicePolicyManagerExt");
            if(policyManagerExtClass == null) {
                return false;
            }

            // newInstance needs an accessible no-argument constructor; otherwise
            // InstantiationException or IllegalAccessException makes this method return false.
            motorolaPolicyManager = policyManagerExtClass.newInstance();

            easConfigClass = Class.forName("com.motorola.app.admin.EasConfig");
            vpnConfigClass = Class.forName("com.motorola.app.admin.VpnConfig");
            l2tpConfigClass = Class.forName("com.motorola.app.admin.L2tpConfig");
            l2tpIpsecConfigClass = Class.forName("com.motorola.app.admin.L2tpIpsecConfig");
            l2tpIpsecPskConfigClass = Class.forName("com.motorola.app.admin.L2tpIpsecPskConfig");
            pptpConfigClass = Class.forName("com.motorola.app.admin.PptpConfig");

            // Each lookup requires a public method with exactly these parameter types. A mismatch
            // throws NoSuchMethodException and the result is false, while fields assigned before
            // the failure keep their values.
            wipeSdCardMethod = policyManagerExtClass.getMethod("wipeSdCard", DevicePolicyManager.class);
            configureVpnMethod = policyManagerExtClass.getMethod("configureVpn", vpnConfigClass, DevicePolicyManager.class);
            deleteVpnMethod = policyManagerExtClass.getMethod("deleteVpn", vpnConfigClass, DevicePolicyManager.class);
            getVpnByIdMethod = policyManagerExtClass.getMethod("getVpnById", vpnConfigClass, DevicePolicyManager.class);
            addEmailAccountMethod = policyManagerExtClass.getMethod("addEmailAccount", easConfigClass, DevicePolicyManager.class);
            getActiveSyncDeviceIdMethod = policyManagerExtClass.getMethod("getActiveSyncDeviceId", DevicePolicyManager.class);
            // only checks that the method exists
            policyManagerExtClass.getMethod("removeEmailAccount", easConfigClass, DevicePolicyManager.class);

            result = true;
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
            result = false;
        } catch (InstantiationException e) {
            Log.e(LOG_TAG, e.getMessage());
            result = false;
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, e.getMessage());
            result = false;
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, e.getMessage());
            result = false;
        }
        return result;
    }

    public boolean isDeviceAdmin() {
        return policyState.isFlagSet();
    }

    /**
     * Creates the single instance on first use; synchronized so that concurrent first calls create
     * only one.
     */
    public static synchronized MotorolaEdmManager getInstance() {
        if (instance == null) {
            instance = new MotorolaEdmManager();
        }
        return instance;
    }

    /**
     * wipeSdCard using motorola apis
     * @return true if operation succeeded, otherwise false
     */
    private boolean wipeSdCard() {
        boolean result = true;
        try {
            // Errors thrown inside the vendor method arrive wrapped in InvocationTargetException
            // and make this return false. processNextOperation ignores the returned value.
            wipeSdCardMethod.invoke(motorolaPolicyManager, policyState);
        } catch (InvocationTargetException e) {
            Logger3.error(LOG_TAG, e);
            result = false;
        } catch (IllegalAccessException e) {
            Logger3.error(LOG_TAG, e);
            result = false;
        }
        return result;
    }

    /**
     * configureVpn using motorola apis
     * @param vpn
     * @return true if operation succeeded, otherwise false
     */
    private boolean configureVpn(Object vpn) {
        boolean result = true;
        try {
            // The timeout task is scheduled before the invoke and cancelled only when the invoke
            // throws; after a successful invoke it stays scheduled. Each call replaces the
            // timeoutTask reference.
            timeoutTask = new OperationTimeoutTask(this);
            TaskScheduler.schedule(timeoutTask, timeoutMillis);
            configureVpnMethod.invoke(motorolaPolicyManager, vpn, policyState);
        } catch (InvocationTargetException e) {
            Logger3.error(LOG_TAG, e);
            if(timeoutTask != null) {
                timeoutTask.cancel();
            }
            result = false;
        } catch (IllegalAccessException e) {
            Logger3.error(LOG_TAG, e);
            if(timeoutTask != null) {
                timeoutTask.cancel();
            }
            result = false;
        }
        return result;
    }

    /**
     * deleteVpn using motorola apis
     * @param vpn
     * @return true if operation succeeded, otherwise false
     */
    private boolean deleteVpn(Object vpn) {
        boolean result = true;
        try {
            // Same timeout handling as configureVpn: the task is scheduled first and cancelled
            // only on failure.
            timeoutTask = new OperationTimeoutTask(this);
            TaskScheduler.schedule(timeoutTask, timeoutMillis);
            deleteVpnMethod.invoke(motorolaPolicyManager, vpn, policyState);
        } catch (InvocationTargetException e) {
            Logger3.error(LOG_TAG, e);
            if(timeoutTask != null) {
                timeoutTask.cancel();
            }
            result = false;
        } catch (IllegalAccessException e) {
            Logger3.error(LOG_TAG, e);
            if(timeoutTask != null) {
                timeoutTask.cancel();
            }
            result = false;
        }
        return result;
    }

    /**
     * getVpnProfile using motorola apis
     * @param vpn
     * @return MaaS360Vpn if operation succeeded, otherwise null
     */
    private Maas360VpnConfig getVpnProfile(Object vpn) {
        Maas360VpnConfig result = null;
        try {
            // The profile is not taken from invoke's return value; vpnConfigResult is read after
            // waiting instead.
            getVpnByIdMethod.invoke(motorolaPolicyManager, vpn, policyState);
            // wait needs this object's monitor, which processNextOperation's synchronized modifier
            // holds on the only call path here. It releases that monitor for up to 3000 ms, or
            // until notify is called on this object.
            this.wait(3000);
            if(vpnConfigResult != null) {
                // A vpnConfigResult of another type throws ClassCastException here, and the method
                // returns null.
                result = (Maas360VpnConfig) vpnConfigResult;
            }
        } catch (ClassCastException e) {
            Logger3.error(LOG_TAG, e);
        } catch (InterruptedException e) {
            Logger3.error(LOG_TAG, e);
        } catch (InvocationTargetException e) {
            Logger3.error(LOG_TAG, e);
        } catch (IllegalAccessException e) {
            Logger3.error(LOG_TAG, e);
        }
        return result;
    }

    /**
     * addEmailAccount using motorola apis
     * @param account
     * @return true if operation succeeded, otherwise false
     */
    private boolean addEmailAccount(Object account) {
        boolean result = true;
        try {
            addEmailAccountMethod.invoke(motorolaPolicyManager, account, policyState);
        } catch (InvocationTargetException e) {
            Logger3.error(LOG_TAG, e);
            result = false;
        } catch (IllegalAccessException e) {
            Logger3.error(LOG_TAG, e);
            result = false;
        }
        return result;
    }

    /**
     * getActiveSyncDeviceId using motorola apis
     * @return true if operation succeeded, otherwise false
     */
    private boolean getActiveSyncDeviceId() {
        boolean result = true;
        try {
            getActiveSyncDeviceIdMethod.invoke(motorolaPolicyManager, policyState);
        } catch (InvocationTargetException e) {
            Logger3.error(LOG_TAG, e);
            result = false;
        } catch (IllegalAccessException e) {
            Logger3.error(LOG_TAG, e);
            result = false;
        }
        return result;
    }

    /**
     * Sends a broadcast with error_code 0 and calls no vendor method. The DELETE_EMAIL action is
     * dispatched here.
     */
    private boolean broadcastErrorStatus() {
        Intent intent = new Intent("mot.app.admin.edm.ERROR_STATUS");
        intent.putExtra("error_code", 0);
        application.sendBroadcast(intent);
        return true;
    }

}
