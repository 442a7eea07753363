/*
 * Background task that checks an email password. It binds to an email configuration service in
 * another package, sends it an UPDATE_PASSWORD request carrying an encrypted bundle, and
 * broadcasts whatever result comes back. The worker thread blocks on a shared lock object. The
 * service-connection callback and the configuration callback both notify that lock, and each wait
 * is capped at 60000 ms. The call expects a Context as argument 0 and the password String as
 * argument 1. The task always returns null; the outcome is delivered only through the broadcast.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.ChangePasswordActivity;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

public class EmailCredentialsCheckTask extends AsyncTask<Object, Void, Object> {
    private Context context;
    /**
     * Monitor shared by the worker thread and both callbacks. emailService, resultBundle and
     * callbackReceived are passed between threads through it.
     */
    Object lock = new Object();
    IEmailConfigurationService emailService = null;
    Bundle resultBundle = null;
    /**
     * Set under the lock by the callback, so a result that arrives before the second wait starts
     * is not waited for again.
     */
    boolean callbackReceived = false;

    public EmailCredentialsCheckTask() {
    }

    /** context may be null: the Context passed to execute is used. */
    public EmailCredentialsCheckTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... arguments) {
        return runCredentialsCheck(arguments);
    }

    protected Bundle runCredentialsCheck(final Object... arguments) {
        // Argument 0 replaces any Context given to the constructor. Fewer than two arguments, or
        // arguments of other types, make these casts or index reads throw.
        context = (Context) arguments[0];
        final String pass = (String) arguments[1];

        Intent bind = new Intent();
        String pimPackage = MaaS360AppUtils.getPimPackage(ControlApplication.getInstance()
                .getPackageName());
        // The service is addressed explicitly: the package comes from getPimPackage and the class
        // name is fixed.
        bind.setComponent(new ComponentName(pimPackage, "com.zalrenex.maas360.email.service.EmailConfigurationService"));

        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    try {
                        String descriptor = service.getInterfaceDescriptor();
                        if (TextUtils.isEmpty(descriptor)) {
                            Logger3.error(ChangePasswordActivity.getTag(), "No interface descriptor");
                        } else {
                            Logger3.debug(ChangePasswordActivity.getTag(), "Interface descriptor of binding service is:" + descriptor);
                        }
                    } catch (RemoteException e) {
                        Logger3.error(ChangePasswordActivity.getTag(), e, "");
                    }
                    emailService = EmailConfigurationServiceStub.asInterface(service);
                } else {
                    Logger3.error(ChangePasswordActivity.getTag(), "Received null interface");
                }
                // The lock is notified whether or not the binder was null, so the worker wakes at
                // once. A null binder leaves emailService null.
                synchronized (lock) {
                    lock.notify();
                }
            }
        };
        ControlApplication.getInstance().bindService(bind, connection, Context.BIND_AUTO_CREATE);

        synchronized (lock) {
            try {
                Logger3.debug(ChangePasswordActivity.getTag(), "Waiting for service connection");
                lock.wait(60000);
            } catch (InterruptedException ie) {
                Logger3.error(ChangePasswordActivity.getTag(), "wait interrupted");
            }
        }

        // If no service was bound within the wait, nothing is broadcast; the failure is only
        // logged.
        if (emailService != null) {
            try {
                Bundle configBundle = new Bundle();
                configBundle.putString("password", pass);

                PreferenceStore2 prefStore = ControlApplication.getInstance()
                        .getAccountService().getPreferenceStore();
                String serverCert = prefStore.getString("email_accepted_untrusted_cert");
                String hostName = prefStore.getString("email_accpted_unverified_hostname");
                if (!TextUtils.isEmpty(serverCert)) {
                    configBundle.putString("acceptedServerCert", serverCert);
                }

                if (!TextUtils.isEmpty(hostName)) {
                    configBundle.putString("acceptedHostname", hostName);
                }

                // Only the keys are logged, the bundle holds the plain password
                Logger3.debug(ChangePasswordActivity.getTag(), "Configuration bundle:" + configBundle.keySet());
                // The bundle is encrypted in place before it is sent. broadcastResult decrypts the
                // reply bundle in place.
                BundleCrypto.encryptBundle(configBundle);
                emailService.configureEmail("UPDATE_PASSWORD",
                        new EmailConfigurationCallbackStub() {
                            @Override
                            public void onConfigurationEvent(String action, Bundle result) {
                                synchronized (lock) {
                                    resultBundle = result;
                                    callbackReceived = true;
                                    lock.notify();
                                }
                            }
                        }, configBundle);
            } catch (RemoteException re) {
                Logger3.error(ChangePasswordActivity.getTag(), re, "Email configuration check credentials service exception");
            }

            // The wait is skipped when the callback has already set callbackReceived.
            synchronized (lock) {
                try {
                    Logger3.debug(ChangePasswordActivity.getTag(), "Waiting for email configuration service callback");
                    if (!callbackReceived) {
                        lock.wait(60000);
                    }
                } catch (InterruptedException ie) {
                    Logger3.error(ChangePasswordActivity.getTag(), "wait interrupted");
                }
            }
            // A timeout, a RemoteException or a null result from the service all reach this point
            // with resultBundle null. A bundle with result_code 1 is built and encrypted, so
            // broadcastResult decrypts it in the same way as a real reply.
            if (resultBundle == null) {
                Logger3.warn(ChangePasswordActivity.getTag(),
                        "Received null bundle, possible local email service connection failure");
                resultBundle = new Bundle();
                resultBundle.putInt("result_code", 1);
                BundleCrypto.encryptBundle(resultBundle);
            }
            broadcastResult(resultBundle);
        } else {
            Logger3.error(ChangePasswordActivity.getTag(), "Email configuration service is null");
        }

        // Unbinding runs on both the success and the null-service path.
        ControlApplication.getInstance().unbindService(connection);
        return null;
    }

    /**
     * The bundle is decrypted in place, then sent under the key result_bundle through
     * BroadcastHelper for the task's current context.
     */
    private void broadcastResult(Bundle bundle) {
        BundleCrypto.decryptBundle(bundle);
        Logger3.debug(ChangePasswordActivity.getTag(), "Received authentication result:" + BundleCrypto
                .bundleToString(bundle));
        Intent intent = new Intent("com.zalrenex.maas360.android.control.ui.ACTION_EMAIL_RESULT_BUNDLE");
        intent.putExtra("result_bundle", bundle);
        BroadcastHelper.getInstance(context).sendBroadcast(intent);
    }

}
