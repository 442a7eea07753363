/*
 * Runs background retries of secure email configuration on a stored schedule. On initialize it
 * asks the retry scheduler for a schedule. When a SCHEDULE_ARRIVED intent is handled, it reads the
 * retry configuration stored as JSON, writes its config name as the secure email password,
 * registers a local receiver, starts the email configuration service and blocks on resultLock for
 * up to two minutes. The receiver handles the completion broadcast for CONFIGURE_SECURE_EMAIL: it
 * cancels the schedule on success or on any error other than 14, may advance it on error 14, and
 * then notifies the lock. Uninitialize, app reset and EXPIRY_ARRIVED each cancel the schedule.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import com.google.gson.Gson;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.BroadcastHelper;
import unnamed.ContainerContext;
import unnamed.ControlAction;
import unnamed.EmailRetryConfiguration;
import unnamed.EmailRetryScheduler;
import unnamed.IntentLauncher;
import unnamed.PreferenceStorage;
import unnamed.Logger3;
import unnamed.PolicyUiController;
import unnamed.PreferenceStore2;
import unnamed.SubscriberBroadcastReceiver;

/**
 * Handles email configuration retries
 *
 *
 */
public class EmailConfigurationRetryHandler extends AgentIntentService {
    
    /**
     * Used as the logging tag and as the service name passed by the no-argument constructor.
     */
    public static final String TAG = EmailConfigurationRetryHandler.class.getSimpleName();

    /**
     * Static flag that is true while a scheduled retry is in progress; the finally block in
     * handleIntent resets it even when the retry fails.
     */
    public static volatile boolean isRetrying = false;
    
    /**
     * Every schedule, advance and cancel call is made on this instance with the application
     * context.
     */
    EmailRetryScheduler retryScheduler = new EmailRetryScheduler();
    
    public volatile boolean isSchedulePending = false;
    
    /**
     * Monitor shared by the timed wait in handleIntent and the notify in the receiver.
     */
    public Object resultLock = new Object();
    
    /**
     * Set just before the configure command is sent. The receiver compares its start time with the
     * stored configuration to detect whether the schedule was replaced in the meantime.
     */
    public EmailRetryConfiguration previousConfig;
    
    /**
     * Receives result of the last command execution and performs necessary
     * processing
     *
     */
    private BroadcastReceiver commandCompleteReceiver = new BroadcastReceiver() {
        
        // The receiver is registered only for the duration of one retry's wait, so it only sees
        // completions that arrive during that window.
        @Override
        public void onReceive(final Context context, Intent intent) {
            Logger3.info(TAG, "Received broadcast:",
                    intent.getAction() == null ? "None" : intent.getAction());
            // Other actions are ignored and do not notify, so the waiting thread keeps waiting
            // until its timeout.
            if ("COMMAND_COMPLETE_INTENT".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // The Command extra must be the name of a ControlAction constant, or valueOf
                // throws.
                ControlAction command =
                        ControlAction.valueOf(extras.getString("Command"));
                // Completions for other commands return without notifying the lock.
                if (command == ControlAction.CONFIGURE_SECURE_EMAIL) {
                    boolean result = extras.getBoolean("CommandStatus");
                    if (result) {
                        // Success in configuration, so clear everything
                        Logger3.info(TAG, "Email configured successfully");
                        retryScheduler.cancelRetrySchedule(getApplicationContext());
                    } else {
                        // A missing error code reads as 0, which takes the non-access-denied path
                        // and cancels the schedule.
                        int errorCode = extras.getInt("CommandErrorCode", 0);
                        // 14 is the access denied error code
                        if (errorCode == 14) {
                            Logger3.info(TAG, "Received access denied yet again, schedule next retry");
                            // Retry reschedule again, check if there is a schedule present
                            ControlApplication application =
                                    (ControlApplication) getApplication();
                            PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
                            String retryConfig =
                                    prefStore.getString("SecureEmail.RetryConfig");
                            // With no stored configuration, the schedule is neither advanced nor
                            // cancelled here.
                            if (!TextUtils.isEmpty(retryConfig)) {
                                EmailRetryConfiguration configData = new Gson().fromJson(retryConfig,
                                        EmailRetryConfiguration.class);
                                if (previousConfig != null) {
                                    // Equal start times mean the stored schedule is the one this
                                    // retry used, so the next step is taken. A configuration
                                    // stored since then with a different start time is left alone.
                                    if (previousConfig.getScheduleStartTime() == configData.getScheduleStartTime()) {
                                        // We have received a result back and the schedule has not changed
                                        // this means we need to move to next schedule
                                        retryScheduler.advanceRetrySchedule(getApplicationContext());
                                    } else {
                                        // No more rescheduling
                                        Logger3.info(TAG, "Stored schedule got overwritten, no more rescheduling");
                                    }
                                } else {
                                    // Reached when a result arrives but no retry has recorded a
                                    // configuration on this instance.
                                    Logger3.warn(TAG, "Previous config data variable is null");
                                }
                            } else {
                                Logger3.info(TAG, "Empty stored config data, no reschedule");
                            }
                        } else {
                            Logger3.info(TAG,
                                    "Received non access denied error code, clearing schedule");
                            // Got some error which is not access denied
                            // remove any schedules
                            retryScheduler.cancelRetrySchedule(getApplicationContext());
                        }
                    }
                    // Wakes the handleIntent thread before its two-minute timeout. This runs only
                    // after the scheduler has been updated for this result.
                    synchronized (resultLock) {
                        resultLock.notify();
                    }
                }
            }
        }
    };

    /**
     * The default instance runs only once the agent has reached SECURE_DB_READY.
     */
    public EmailConfigurationRetryHandler() {
        super(TAG, AgentState.SECURE_DB_READY);
    }

    public EmailConfigurationRetryHandler(String name, AgentState requiredAgentState) {
        super(name, requiredAgentState);
    }
    
    @Override
    protected void onInitialize() {
        Logger3.info(TAG, "Received initialize, creating a schedule");
        // Subscribes to APP_RESET before the first schedule is created; onUninitialize removes the
        // same subscription.
        SubscriberBroadcastReceiver.addSubscriber("APP_RESET",
                EmailConfigurationRetryHandler.class);
        retryScheduler.scheduleRetry(getApplicationContext());
    }

    @Override
    protected void onUninitialize() {
        // Cancels before unsubscribing, reversing the order used in onInitialize.
        Logger3.info(TAG, "Received uninitialize, clearing existing schedule");
        // Clear any existing schedules
        retryScheduler.cancelRetrySchedule(getApplicationContext());
        SubscriberBroadcastReceiver.removeSubscriber("APP_RESET",
                EmailConfigurationRetryHandler.class);
    }

    @Override
    protected void onAppReset() {
        // A reset keeps the APP_RESET subscription and only drops the schedule.
        Logger3.info(TAG, "Received app reset, clearing schedule");
        // Clear any existing schedules
        retryScheduler.cancelRetrySchedule(getApplicationContext());
    }

    @Override
    protected void handleIntent(Intent intent) {
        
        Logger3.info(TAG, "Received action:", intent.getAction() == null ? "None" : intent.getAction());
        // The scheduled alarm is expected to deliver this action. The whole retry runs
        // synchronously on the service's handling thread.
        if ("com.zalrenex.maas360.android.control.services.intenthandlers.EmailConfigurationRetryHandler.SCHEDULE_ARRIVED"
                .equals(intent.getAction())) {
            // We now have to configure the email account in background
            // we will wait for 2 minutes period for any result

            Logger3.info(TAG, "Schedule arrived, need to validate email configuration now");

            try {
                // Set before any work so the flag covers reading the configuration, sending the
                // command and waiting.
                EmailConfigurationRetryHandler.isRetrying = true;
                
                ControlApplication application =
                        (ControlApplication) getApplication();
                // The retry configuration is read from the account preference store, while the
                // password is written to the data store's key-value store.
                PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
                PreferenceStorage securePrefStore = application.getDataStore().getKeyValueStore();
                String configData = prefStore.getString("SecureEmail.RetryConfig");
                if (!TextUtils.isEmpty(configData)) {
                    EmailRetryConfiguration emailRetryConfig =
                            new Gson().fromJson(configData, EmailRetryConfiguration.class);
                    Logger3.info(TAG, "email retry configuration is present:" + emailRetryConfig + " retrying now");
                    
                    // Set password before retrying
                    securePrefStore.putString("secure_email_password", emailRetryConfig.getConfigName());
                    // When the email policy is not enforced, the same value is also written to the
                    // DLP policy's secure email password.
                    if (!ContainerContext.getInstance().getStatusHandler()
                            .getEmailPolicy().isEnforced()) {
                        // The DLP policy copy is updated only when the email policy is not
                        // enforced.
                        ControlApplication.instance.getDeviceRegistry().getPrimaryState()
                                .getDlpPolicy().secureEmailConfig.password =
                                emailRetryConfig.getConfigName();
                    }
                    PolicyUiController uiRequestManager =
                            application
                                    .getDeviceRegistry();
                    // Any pending policy UI request is aborted before the background configuration
                    // starts; a null controller is skipped.
                    if (uiRequestManager != null) {
                        uiRequestManager.abortRequest();
                    }
                    // Recorded before the command is sent so the receiver has it by the time the
                    // result arrives.
                    previousConfig = emailRetryConfig;
                    // Now send command and wait
                    // Register local broadcast
                    IntentFilter intentFilter = new IntentFilter("COMMAND_COMPLETE_INTENT");
                    // Registered before the configure service is started, so the completion
                    // broadcast cannot be sent before anyone listens.
                    BroadcastHelper.getLocalBroadcaster(getApplicationContext()).registerReceiver(
                            commandCompleteReceiver, intentFilter);
                    
                    // The email clients handler performs the configuration for this action and is
                    // expected to answer with COMMAND_COMPLETE_INTENT.
                    Intent configureSecureEmailIntent = new Intent(getApplicationContext(),
                            EmailClientsIntentHandler.class);
                    configureSecureEmailIntent.setAction("SECURE_EMAIL_CONFIGURATION_INTENT");
                    IntentLauncher.startServiceSafely(EmailConfigurationRetryHandler.this,
                            configureSecureEmailIntent);
                    
                    Logger3.info(TAG, "Waiting to receive result from configure command");
                    // Wait on the object
                    synchronized (resultLock) {
                        // Waits at most 120000 ms, that is 2 minutes. Both a notify and a timeout
                        // return here, and the code does not tell them apart.
                        resultLock.wait(120000);
                    }

                    // Now that we have received the result or timed out, unregister the local
                    // receiver
                    BroadcastHelper.getLocalBroadcaster(getApplicationContext()).unregisterReceiver(
                            commandCompleteReceiver);
                    // Cleared as soon as the wait ends; the finally block clears it again.
                    EmailConfigurationRetryHandler.isRetrying = false;

                    Logger3.info(TAG, "Returning from wait");
                } else {
                    Logger3.warn(TAG, "stored data is not present, skipping");
                }
            } catch (Exception e) {
                // Any exception, including an interruption of the wait, is logged and swallowed,
                // and no scheduler call is made here.
                Logger3.error(TAG,
                        "Error configuring email in the background, will skip scheduling any further alarms");
            } finally {
                EmailConfigurationRetryHandler.isRetrying = false;
            }
        } else if ("com.zalrenex.maas360.android.control.services.intenthandlers.EmailConfigurationRetryHandler.EXPIRY_ARRIVED"
                .equals(intent.getAction())) {
            // Expiry ends retries by cancelling whatever schedule remains.
            Logger3.info(TAG, "Expiry arrived, need to clear all schedules");
            // Now clear out any further schedule
            retryScheduler.cancelRetrySchedule(getApplicationContext());
        } else {
            // Unrecognised actions are logged and otherwise ignored.
            Logger3.error(TAG, "Uknown action received");
        }
    }
}
