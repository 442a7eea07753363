/*
 * Runs one email configuration command against a remote service in another package and blocks the
 * caller until a result arrives or two minutes pass. If a shared secret exists, execute binds
 * straight away; otherwise it first makes a ping bind that unbinds itself and schedules the real
 * bind five seconds later on the main looper. The binding connection calls sendCommandViaBinder,
 * which sends an encrypted copy of the command bundle together with resultCallback. The callback
 * decrypts the reply, unbinds, launches follow-up intents and counts down completionLatch. Failed
 * binds or sends go through retryOrFail, which rebinds every ten seconds up to five times and then
 * reports failure, also releasing the latch.
 */
package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class EmailConfigCommand {

    static final String TAG = EmailConfigCommand.class.getSimpleName();
    /**
     * Email id used as the correlation id when the decrypted reply has none, and on final failure;
     * it is set just before each path performs its real bind.
     */
    String cachedEmail;
    Bundle commandBundle;
    private String command;
    boolean reconfigureAfterDelete;
    boolean blockOnDelete;
    /**
     * Replaced by each bindEmailService call, so unbindEmailService targets the most recent
     * connection.
     */
    private EmailBindingConnection emailConnection = null;
    /**
     * Counts failures across bind and send attempts for this command; it is never reset, so the
     * retry limit spans the whole command.
     */
    private int retryCount = 0;
    /**
     * Used only to start the remote service: once connected, it unbinds itself right away and,
     * five seconds later on the main thread, reads the email id and performs the real bind.
     */
    final ServiceConnection pingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try{
                ControlApplication.getInstance().unbindService(this);
                Logger3.debug(TAG, "Un-bind to email configuration service successful for ping connection");
            }catch(Exception ignored){
                Logger3.warn(TAG, ignored, "Un-bind to email configuration service failed for ping connection");
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //read the email id when the delayed configuration runs
                    cachedEmail = commandBundle.getString("emailId");
                    bindEmailService();
                }
            }, 5000);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };
    /**
     * Created fresh by execute with a count of one; the result callback and the final-failure
     * branch of retryOrFail each count it down to release the waiting execute.
     */
    CountDownLatch completionLatch = null;

    private IEmailConfigurationCallback resultCallback = new EmailConfigurationCallbackStub() {
        @Override
        public void onConfigurationEvent(String command, Bundle result) {
            Logger3.info(TAG, "Received callback for command:", command); //$NON-NLS-1$
            Logger3.debug(TAG, "result bundle before decryption:" + BundleCrypto.bundleToString(result));

            //decrypt before reading the bundle
            BundleCrypto.decryptBundle(result);

            // The binding is no longer needed once the reply arrives; the rest of the method works
            // only from the result bundle and the fields.
            unbindEmailService(command);
            String emailId = result.getString("emailId");
            Logger3.info(TAG, "Received configuration callback with email id:", emailId); //$NON-NLS-1$

            if(TextUtils.isEmpty(emailId)) {
                Logger3.info(TAG, "Falling back to cached email address, possibly encryption/decryption failed: " + cachedEmail);
                emailId = cachedEmail;
            }

            boolean result_code_status = false;
            ControlApplication application = ControlApplication.getInstance();
            // Only result_code 0 counts as success; a missing key reads as -1 and so counts as
            // failure.
            if (result.getInt("result_code", -1) == 0) {
                result_code_status = true;
            }

            String protocolVersion = result.getString("protocol_version", "");
            String serverName = result.getString("server_name", "");

            if (result_code_status != true) {
                Logger3.warn(TAG, "Command ", command, " failed.");
            }

            // For a delete command with blockOnDelete set, the only effect is this log line; the
            // branch below does not read blockOnDelete.
            if (DeviceUtils.isNotEmpty(command)) {
                if (command.equals(ControlAction.DELETE_SECURE_EMAIL.toString())) {
                    if (blockOnDelete) {
                        Logger3.info(TAG, "Received call to block device from messaging server. Ignoring");
                    }
                }
            }
            // A delete with reconfigureAfterDelete opens the secure email setup activity, and
            // FLAG_ACTIVITY_NEW_TASK is needed because it starts from the application context
            // rather than an activity. Otherwise, a successful configure command under a policy
            // whose post-config choice is POST_CONFIGURATION asks ActionIntentHandler to
            // auto-approve.
            if (DeviceUtils.isNotEmpty(command) && command.equals(ControlAction.DELETE_SECURE_EMAIL.toString())
                    && reconfigureAfterDelete) {
                Logger3.info(TAG, "Reconfiguring secure email after delete");
                // For delete email, we want to reconfigure Secure Email after its deleted
                Intent intent = SecureEmailHelper.newIntent(application);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            } else if (result_code_status && !TextUtils.isEmpty(command)
                    && ControlAction.CONFIGURE_SECURE_EMAIL.toString().equals(command)
                    && ContainerContext.getInstance().getStatusHandler().getSecureEmailPolicy().getPostConfigChoice()
                            == PostConfigChoice.POST_CONFIGURATION) {
                Intent actionIntent = new Intent(application, ActionIntentHandler.class);
                actionIntent.setAction("SEND_SECURE_EMAIL_AUTO_APPROVE_INTENT");
                IntentLauncher.startServiceSafely(application, actionIntent);
            }
            Logger3.info(TAG, "sending command complete intent");
            // The completion intent is sent for every reply, success or failure, carrying the
            // email id as correlation id plus status and error details from the decrypted bundle.
            Intent intent = new Intent(application, ActionIntentHandler.class);
            intent.setAction("COMMAND_COMPLETE_INTENT");
            intent.putExtra("Command", command);
            intent.putExtra("CorrelationId", emailId);
            intent.putExtra("ProtocolVersion", protocolVersion);
            intent.putExtra("serverName", serverName);
            intent.putExtra("CommandStatus", result_code_status);
            intent.putExtra("CommandErrorCode", result.getInt("error_code", 0));
            intent.putExtra("CommandErrorMessage", result.getString("error_message"));
            intent.putExtra("CommandErrorException", result.getSerializable("error_exception"));

            // Only error code 14 with should_retry true forwards server, password and the retry
            // flag; for example, error_code 14 with should_retry false adds no extra bundle.
            if(isRetryableError(result)) {
                Bundle bundle = new Bundle();
                bundle.putString("server", result.getString("server"));
                bundle.putString("password", result.getString("password"));
                bundle.putBoolean("should_retry", result.getBoolean("should_retry"));
                intent.putExtra("CommandDataExtra", bundle);
            }

            IntentLauncher.startServiceSafely(application, intent);
            // Releases the thread blocked in execute.
            completionLatch.countDown();
        }

        private boolean isRetryableError(Bundle result) {
            int errorCode = result.getInt("error_code", 0);
            boolean shouldRetry = result.getBoolean("should_retry", false);
            return errorCode == 14 && shouldRetry;
        }

    };

    /**
     * The command string s is sent unchanged to the service; the two flags only affect how a
     * delete reply is handled in the callback.
     */
    public EmailConfigCommand(String s, Bundle commandBundle, boolean reconfigureAfterDelete, boolean blockOnDelete) {
        this.command = s;
        this.commandBundle = commandBundle;
        this.reconfigureAfterDelete = reconfigureAfterDelete;
        this.blockOnDelete = blockOnDelete;
    }

    public void sendCommandViaBinder(IBinder binder) {
        // Locks on the binder so that concurrent sends through the same binder object run one at a
        // time.
        synchronized(binder) {    // Serialize here
            try {
                IEmailConfigurationService emailService =
                        EmailConfigurationServiceStub.asInterface(binder);
                // Builds a new Bundle from commandBundle rather than encrypting commandBundle
                // itself, since a retry sends from commandBundle again.
                Bundle bundleToSend = new Bundle(commandBundle);

                //encrypt bundle before sending
                BundleCrypto.encryptBundle(bundleToSend);
                Logger3.debug(TAG, "Command bundle after encryption is:" + BundleCrypto.bundleToString(bundleToSend));
                // The reply is handled in resultCallback; any exception while building or sending
                // the call leads to retryOrFail.
                emailService.configureEmail(command, resultCallback, bundleToSend);
            } catch (Exception e) {
                Logger3.error(TAG, "Error in running command:", command);
                retryOrFail();
            }
        }
    }

    /**
     * Blocks the calling thread for up to two minutes. The service connection callbacks and the
     * delayed binds posted to the main looper need that looper free, so the wait ends early only
     * when execute is called off the main thread.
     */
    public void execute() {
        Logger3.info(TAG, "Sending command:", command);
        final ControlApplication application = ControlApplication.getInstance();
        ManagerProvider accountService = application.getAccountService();
        // An empty or null secret for the email package selects the ping-then-delay path below.
        String secret = accountService.getSharedSecretHolder().getSharedSecret(MaaS360AppUtils.getPimPackage(application.getPackageName()));
        // The latch must exist before any bind, since a callback or a final failure counts it
        // down.
        completionLatch = new CountDownLatch(1);
        /*
            Without an established shared secret, bind once so that the PIM app wakes up,
            then configure after a delay.
        */
        if (!TextUtils.isEmpty(secret)) {
            cachedEmail = commandBundle.getString("emailId");
            bindEmailService();
        } else {
            Logger3.warn(TAG, "Shared secret is not established," +
                    " do fake bind so that pim wakes up and then schedule delayed call for configuraiton");
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(
                    new ComponentName(MaaS360AppUtils.getPimPackage(application.getPackageName()),
                            "com.zalrenex.maas360.email.service.EmailConfigurationService")
            );
            // A failed ping bind is only logged and schedules no retry, so execute then waits out
            // the full two minutes.
            boolean bindSucceeded = ControlApplication.getInstance().bindService(serviceIntent, pingConnection, Service.BIND_AUTO_CREATE);
            if (bindSucceeded) {
                Logger3.debug(TAG, "Fake Bind to email configuration service successful");
            } else {
                Logger3.error(TAG, "Fake Bind to email configuration service failed");
            }
        }
        long startTime = SystemClock.elapsedRealtime();
        Logger3.info(TAG, "Waiting for email command to be finished");
        try {
            // Ends after two minutes even with no failure report; the return value is ignored, so
            // a timeout looks the same as completion to the caller.
            completionLatch.await(2, TimeUnit.MINUTES);
        } catch (InterruptedException ignored) {
            Logger3.info(TAG, "Wait interrupted");
        }
        long endTime = SystemClock.elapsedRealtime();
        // Converts the elapsed-realtime difference from milliseconds to seconds; for example, 4500
        // ms logs as 4.5.
        float secondsTaken = (float)(endTime - startTime) / 1000;
        Logger3.info(TAG, "Finished waiting for email command to be executed, took:" + secondsTaken + "seconds");
    }

    /**
     * Creates a new connection each time, so a retry never reuses the connection that was just
     * unbound. The connection then drives the rest: sendCommandViaBinder on a good binder or
     * retryOrFail on a bad one. A false result from bindServiceSafely is only logged and schedules
     * no retry.
     */
    final void bindEmailService() {
        emailConnection = new EmailBindingConnection(EmailConfigCommand.this);
        ControlApplication application = ControlApplication.getInstance();
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(
                new ComponentName(MaaS360AppUtils.getPimPackage(application.getPackageName()),
                        "com.zalrenex.maas360.email.service.EmailConfigurationService")
        );
        if(IntentLauncher.bindServiceSafely(application, serviceIntent, emailConnection, Service.BIND_AUTO_CREATE)) {
            Logger3.debug(TAG, "Bind to email configuration service successful for command:- ", command);
        } else {
            Logger3.error(TAG, "Unable to bind to service");
        }
    }

    public void unbindEmailService(String command) {
        try{
            // Any exception, such as unbinding a connection that is not bound, is logged and
            // swallowed, since both retryOrFail and the callback call this.
            ControlApplication.getInstance().unbindService(emailConnection);

            Logger3.debug(TAG, "Un-bind to email configuration service successful for command: ", command);
        }catch(Exception ignored){
            Logger3.warn(TAG, ignored, "Error in unbinding email service connection for command: " + command);
        }

    }

    /**
     * Called after a bad binder or a failed send. retryCount rises before the check, so failures 1
     * to 5 each schedule a rebind ten seconds later. The sixth failure, or any failure once the
     * device is selectively wiped, reports a failed command with error code 100 and releases the
     * latch.
     */
    public void retryOrFail() {
        unbindEmailService(command);
        final ControlApplication application = ControlApplication.getInstance();

        // This check only logs; the wiped state takes effect through the condition below.
        if (application.isSelectiveWiped()) {
            Logger3.info(TAG, "Selective wipe is already enforced, skipping retry");
        }

        //retry or fail
        retryCount += 1;
        if (retryCount < 6 && !application.isSelectiveWiped()) {
            final int waitForMs = 10000; //10 S
            Logger3.info(TAG, "Scheduling retry in " + waitForMs + " milli seconds, attempt number:" + retryCount);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindEmailService();
                }
            }, waitForMs);
        } else {
            Logger3.error(TAG, "Exhausted all attempts or device in wiped status:" + retryCount + " will inform failure");
            Intent intent = new Intent(application, ActionIntentHandler.class);
            intent.setAction("COMMAND_COMPLETE_INTENT");
            intent.putExtra("Command", command);
            Logger3.info(TAG, "Email id upon failure of attempts:", cachedEmail);
            intent.putExtra("CorrelationId", cachedEmail);
            intent.putExtra("CommandStatus", false);
            intent.putExtra("CommandErrorCode", 100);
            IntentLauncher.startServiceSafely(application, intent);
            completionLatch.countDown();
        }
    }
}
