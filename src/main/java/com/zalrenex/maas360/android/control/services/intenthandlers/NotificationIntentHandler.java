/*
 * Handles actions coming from message notifications. Each of the three actions first cancels the
 * MDM notification with ID 3, then updates the message store obtained from the account service.
 * The lifecycle hooks are empty, so this handler registers no subscriptions and keeps no state
 * between intents.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.Logger3;
import unnamed.ManagerProvider;
import unnamed.MessageRepository;
import unnamed.NotificationHelper;
import unnamed.TaskRecord;

/**
 * Intent handler to handle notification messages related operations
 */
public class NotificationIntentHandler extends AgentIntentService {

    private static final String logTag = DeviceUtils
            .getSimpleClassName(NotificationIntentHandler.class);

    /**
     * Constructor
     */
    public NotificationIntentHandler() {
        super("Notification Service", AgentState.ACTIVE);
        Logger3.debug(logTag, "Notification intent handler");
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

    @Override
    protected void handleIntent(Intent intent) {
        Logger3.info(logTag, "Received Intent ", intent.getAction());
        try {
            ControlApplication application = (ControlApplication) getApplication();
            ManagerProvider context = application.getAccountService();
            if (intent.getAction().equals(
                    "ACTION_DELETE_MESSAGE")) {
                // Stop the notification
                NotificationManager manager = (NotificationManager) application
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // The tag "MDM" and ID 3 must match those used when the notification was posted,
                // otherwise NotificationManager cancels nothing.
                NotificationHelper.cancel(manager,
                        "MDM",
                        3);

                // A missing MSG_ID extra yields -1, which is still passed on to setLimit.
                int messageId = intent.getIntExtra(
                        "MSG_ID", -1);
                // Remove the message
                MessageRepository dataRegistry = context.getDataRegistry();
                dataRegistry.setLimit(messageId);
            } else if (intent.getAction().equals(
                    "ACTION_MSG_MARK_AS_READ")) {
                NotificationManager manager = (NotificationManager) application
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationHelper.cancel(manager,
                        "MDM",
                        3);

                int messageId = intent.getIntExtra(
                        "MSG_ID", -1);
                MessageRepository dataRegistry = context.getDataRegistry();
                // The ID is converted to its decimal string for updateEntry, and the new value is
                // the string form of TaskRecord.STATE_PENDING.
                dataRegistry.updateEntry(String.valueOf(messageId),
                        TaskRecord.STATE_PENDING.toString());

            } else if (intent.getAction().equals(
                    "ACTION_MSG_MARK_ALL_AS_READ")) {
                NotificationManager manager = (NotificationManager) application
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationHelper.cancel(manager,
                        "MDM",
                        3);

                // Mark ALL as read
                MessageRepository dataRegistry = context.getDataRegistry();
                // Iterates every entry returned by getEnabled and updates each under the string
                // form of its getType(), using the same STATE_PENDING value as the single-message
                // branch.
                for (TaskRecord item : dataRegistry.getEnabled()) {
                    dataRegistry.updateEntry(item.getType().toString(),
                            TaskRecord.STATE_PENDING.toString());
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, including a missing action. If the loop above
            // fails partway, the entries already updated stay updated.
            Logger3.error(logTag, ex);
        }
    }
}
