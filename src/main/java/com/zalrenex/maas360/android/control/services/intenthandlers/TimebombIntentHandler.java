/*
 * Enforces an inactivity limit taken from the policy's inactivity-day count. A schedule persisted
 * in account settings under "Timebomb.Schedule" is re-armed through TimebombScheduler on
 * initialize and on boot, and a new one is made when a new policy brings a different day count.
 * App-launch and passcode-unlock intents report a starting time and how many days have expired.
 * While days remain, the next trigger is rescheduled; otherwise a selective wipe is requested and
 * a notification is posted when the stored wipe reason matches the timebomb reason. Each outcome
 * goes out as a local broadcast, and an app reset or a day count below 1 clears the schedule and
 * cancels pending alarms.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.support.v4.app.NotificationCompat;

import android.support.v4.content.LocalBroadcastManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

import java.util.Calendar;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.AppSettings;
import unnamed.ContainerContext;
import unnamed.SubscriberBroadcastReceiver;
import unnamed.Logger3;
import unnamed.NotificationHelper;
import unnamed.ResourceIds;
import unnamed.SelectiveWipeHelper;
import unnamed.StringRes;
import unnamed.TimebombSchedule;
import unnamed.TimebombScheduler;

/**
 * Class to handle Timebomb Intents
 */
public class TimebombIntentHandler extends AgentIntentService {

    private static final String TAG = TimebombIntentHandler.class
            .getSimpleName();

    // Used as prefix of the broadcast actions below.
    private static final String CLASS_NAME = TimebombIntentHandler.class
            .getName();

    /**
     * CLASS_NAME is joined with no separator, so the full action is the fully qualified class name
     * followed directly by "ACTION_INTENT_TIMEBOMB_NOT_TRIGGERED". Receivers should use these
     * constants rather than rebuilding the string.
     */
    public static final String ACTION_TIMEBOMB_NOT_TRIGGERED = CLASS_NAME
            + "ACTION_INTENT_TIMEBOMB_NOT_TRIGGERED";

    public static final String ACTION_TIMEBOMB_TRIGGERED_SELECTIVE_WIPE_APPLIED = CLASS_NAME
            + "ACTION_INTENT_TIMEBOMB_TRIGGERED_SELECTIVE_WIPE_APPLIED";

    public static final String ACTION_TIMEBOMB_TRIGGERED_SELECTIVE_WIPE_NOT_APPLIED = CLASS_NAME
            + "ACTION_INTENT_TIMEBOMB_TRIGGERED_SELECTIVE_WIPE_NOT_APPLIED";

    public static final String ACTION_TIMEBOMB_RESCHEDULED = CLASS_NAME
            + "ACTION_INTENT_TIMEBOMB_RESCHEDULED";

    /**
     * Sent only from cancelTimebomb, which serves both app reset and a policy with fewer than one
     * inactivity day.
     */
    public static final String ACTION_TIMEBOMB_CANCELED_ALL_FUTURE_TRIGGERS = CLASS_NAME
            + "ACTION_INTENT_TIMEBOMB_CANCELED_ALL_FUTURE_TRIGGERS";

    public TimebombIntentHandler() {
        this("TimebombIntentHandler", AgentState.ACTIVE);
    }

    public TimebombIntentHandler(String debugName, AgentState agentState) {
        super(debugName, agentState);
    }

    @Override
    protected void onInitialize() {
        Logger3.info(TAG, "Received onInitialize");
        // Re-Trigger App Launch Timebomb schedule
        SubscriberBroadcastReceiver.addSubscriber("APP_RESET",
                TimebombIntentHandler.class);
        // The new-policy subscription lets handleIntent rebuild the schedule when the
        // inactivity-day count changes.
        SubscriberBroadcastReceiver.addSubscriber("com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE",
                TimebombIntentHandler.class);
        // Restoring right after subscribing re-arms the alarms from settings on every initialize.
        restoreSchedule();
    }

    private void restoreSchedule() {
        TimebombSchedule persistedSchedule = loadPersistedSchedule();
        if (persistedSchedule != null) {
            Logger3.info(TAG, "Persistent schedule found:" + persistedSchedule);
            // Re-activate the persisted schedule.
            TimebombScheduler timeBombScheduler = new TimebombScheduler();
            // Pending intents are cancelled first, so the restored schedule replaces any alarms
            // already set instead of being added beside them.
            timeBombScheduler.cancelPendingIntents(getApplicationContext());
            timeBombScheduler.scheduleTimebomb(getApplicationContext(),
                    persistedSchedule);
        } else {
            Logger3.info(TAG, "Persistent schedule not found");
        }
    }

    /**
     * Returns the persisted schedule.
     * 
     * @return persisted schedule, returns null if not present.
     */
    private TimebombSchedule loadPersistedSchedule() {
        // Returns whatever fromJson yields for the stored string, including when the key is
        // absent. Callers treat null as no schedule.
        return TimebombSchedule.fromJson(ControlApplication.getInstance()
                .getAccountService().getSettings().getString("Timebomb.Schedule"));
    }

    @Override
    protected void onUninitialize() {
        SubscriberBroadcastReceiver.removeSubscriber("APP_RESET",
                TimebombIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber("com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE",
                TimebombIntentHandler.class);
    }

    @Override
    protected void onAppReset() {
        Logger3.info(TAG, "on AppReset received");
        // Reset removes the persisted schedule, so a later initialize or boot finds nothing to
        // restore.
        cancelTimebomb();
    }

    private void cancelTimebomb() {
        Logger3.info(TAG, "Cleaning up persisted schedule");
        // The setting is removed before the alarms are cancelled. Afterwards both restoreSchedule
        // and the new-policy comparison see no schedule.
        ControlApplication.getInstance().getAccountService().getSettings()
                .remove("Timebomb.Schedule");

        Logger3.info(TAG, "Canceling alarms");
        new TimebombScheduler().cancelPendingIntents(this);

        // Broadcast that all future triggers are canceled
        Intent timebombUntriggeredIntent = new Intent(
                ACTION_TIMEBOMB_CANCELED_ALL_FUTURE_TRIGGERS);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                timebombUntriggeredIntent);
    }

    /**
     * The logic is : <b>
     * If numberOfDaysExpired is less than the number of days of inactivity,
     * reschedule the next timebomb trigger. Otherwise enforce the selective
     * wipe; if both are equal, only on the expiry day. </b>
     */
    @Override
    protected void handleIntent(Intent intent) {
        Logger3.info(TAG, "Received intent: ", intent.getAction());

        // Inactivity days below 1 mean that the timebomb is not enabled.
        // Cancel current timebomb triggers if any.
        int policyDays = ContainerContext.getInstance().getStatusHandler()
                .getDeviceSecurityHelper().getInactivityDays();
        // This check runs for every action. The APP_LAUNCHED/PASSCODE_UNLOCKED block further down
        // is a separate if, so it still runs after this cancel.
        if (policyDays < 1) {
            cancelTimebomb();
        } else if ("com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE".equals(intent.getAction())) {
            Logger3.info(TAG, "Received new policy available intent");
            TimebombSchedule schedule = loadPersistedSchedule();

            // Reads the day count again from a freshly fetched status handler. If either the
            // container context or the status handler is missing, the method returns without
            // scheduling.
            if (null == ContainerContext.getInstance()
                    || null == ContainerContext.getInstance().getStatusHandler()) {
                Logger3.info(TAG, "Received Persona Policy as null");
                return;
            }
            AppSettings appSettings = ContainerContext.getInstance().getStatusHandler();
            if (appSettings.getDeviceSecurityHelper() == null) {
                Logger3.info(TAG,
                        "Received device security helper as null");
                return;
            }
            policyDays = appSettings.getDeviceSecurityHelper().getInactivityDays();

            // A day count equal to the persisted schedule's means the policy change does not
            // affect the timebomb. For example, a persisted expiry of 30 with a policy of 30
            // returns here, while a policy of 14 schedules afresh.
            if (schedule != null && policyDays == schedule.getExpiryDays()) {
                Logger3.info(TAG,
                        "No need to create a fresh schedule, since a schedule is already persisted");
                return;
            }
            // re-schedule
            new TimebombScheduler().scheduleAppLaunch(this, policyDays);

        } else if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            // Boot completion re-arms from the persisted schedule, the same path that onInitialize
            // takes.
            restoreSchedule();
        }

        if ("APP_LAUNCHED".equals(intent.getAction())
                || "PASSCODE_UNLOCKED".equals(intent.getAction())) {

            // Both extras arrive as strings. A missing or non-numeric value makes Long.valueOf
            // throw, and nothing in this method catches it.
            String startingTimeExtra = intent.getStringExtra("startingTime");
            String numberOfDaysExpiredExtra = intent
                    .getStringExtra("numberOfDaysExpired");

            long startingTimes = Long.valueOf(startingTimeExtra);
            long numberOfDaysExpireds = Long.valueOf(numberOfDaysExpiredExtra);

            // The limit has not been reached yet. For example, a policy of 30 with 12 days expired
            // gives daysLeft 18 for the next trigger, and no wipe is considered.
            if (policyDays > numberOfDaysExpireds) {
                Logger3.info(TAG, "Rescheduling timebomb");
                int daysLeft = policyDays - (int) numberOfDaysExpireds;
                TimebombScheduler timebomScheduler = new TimebombScheduler();
                PendingIntent rescheduledIntent = null;
                // The action picks which scheduler method builds the next trigger. Both methods
                // get the remaining days and the days already expired.
                if (intent.getAction().equals("APP_LAUNCHED")) {
                    rescheduledIntent = timebomScheduler
                            .scheduleAppLaunchWithExpiry(
                                    getApplicationContext(), daysLeft,
                                    numberOfDaysExpireds);
                } else if (intent.getAction().equals("PASSCODE_UNLOCKED")) {
                    rescheduledIntent = timebomScheduler
                            .schedulePasscodeUnlockWithExpiry(
                                    getApplicationContext(), daysLeft,
                                    numberOfDaysExpireds);
                }
                Intent rescheduledIntents = new Intent(
                        ACTION_TIMEBOMB_RESCHEDULED);
                // The PendingIntent returned by the scheduler is attached to the broadcast as an
                // extra, and is null if neither action matched.
                rescheduledIntents.putExtra(
                        "EXTRA_INTENT_TIMEBOMB_RESCHEDULED", rescheduledIntent);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                        rescheduledIntents);
                return;
            }

            // Computes the expiry moment as startingTime plus the expired days in milliseconds, at
            // 86,400,000 per day. For example, a start T with 30 days gives T + 2,592,000,000. The
            // product is computed in long because numberOfDaysExpireds is long.
            final long limitInMillis = (numberOfDaysExpireds * 1000 * 60 * 60 * 24)
                    + (startingTimes);
            // The trigger is applicable only if that moment falls on today's calendar date in the
            // device's default time zone.
            boolean isApplicable = isSameDay(limitInMillis);
            boolean isDebugEnabled = TimebombScheduler.isMinuteDebugEnabled();
            if (isDebugEnabled) {
                // Debugging with minutes instead of days
                long currentTimeInMillis = System.currentTimeMillis();
                // In minute-debug mode each expired day counts as one minute, so 3 days means
                // start + 180,000 ms.
                long targetTimeInMillis = startingTimes
                        + (numberOfDaysExpireds * 60 * 1000);
                long timebombSlack = 420000;
                // 420,000 ms is seven minutes. A current time earlier than the target also counts,
                // because a negative difference is below the slack too.
                isApplicable = (currentTimeInMillis - targetTimeInMillis) < timebombSlack; // 7 minutes
            }

            Logger3.info(TAG, "Timebomb triggered");
            // This point is only reached when expired days are at least the policy days, so the
            // second condition reduces to equality. On a non-current day with equal counts the
            // wipe is skipped; expired days above the policy always go on to the wipe.
            if ((!isApplicable)
                    && (numberOfDaysExpireds == policyDays || numberOfDaysExpireds < policyDays)) {
                Logger3.info(TAG,
                        "Timebomb triggered: Not applying selective wipe, as it is not the current day");
                // broadcast this event
                Intent timebombUntriggeredIntent = new Intent(
                        ACTION_TIMEBOMB_NOT_TRIGGERED);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                        timebombUntriggeredIntent);
                return;
            }
            // Apply the selective wipe.

            ControlApplication.getInstance().getControlService()
                    .selectiveWipe(true, true, SelectiveWipeReasons.TIMEBOMB);
            // The reason stored after the wipe call decides the outcome. A TIMEBOMB match posts
            // the notification, and any other stored reason is broadcast as wipe not applied.
            String persistedReason = ControlApplication.getInstance()
                    .getAccountService().getSettings()
                    .getString("SELECTIVE_WIPE_REASON");
            if (SelectiveWipeHelper.matchesReason(
                    SelectiveWipeReasons.TIMEBOMB, persistedReason)) {

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Priority 1 is NotificationCompat's high priority. The content intent wraps an
                // empty Intent with request code 0.
                Notification notification = new NotificationCompat.BigTextStyle(
                        new NotificationCompat.Builder(getApplicationContext())
                                .setContentTitle(getString(StringRes.app_name)
                                        + " "
                                        + getString(StringRes.app_inactivity))
                                .setContentText(getString(StringRes.selective_wipe_applied))
                                .setSmallIcon(ResourceIds.notification_small_messages)
                                .setTicker(getString(StringRes.selective_wipe_applied))
                                .setContentIntent(PendingIntent.getActivity(
                                        getApplicationContext(), 0,
                                        new Intent(), 0)).setPriority(1))
                        .bigText(getString(StringRes.selective_wipe_applied)).build();

                // Dismiss the notification on tap and play the default sound
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                // The tag "MDM" and the id 14 are the pair that identifies this notification for
                // any later update or cancel.
                NotificationHelper.notify(notificationManager, "MDM", 14,
                        notification);

                Intent timebombSelectiveWipeIntent = new Intent(
                        ACTION_TIMEBOMB_TRIGGERED_SELECTIVE_WIPE_APPLIED);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                        timebombSelectiveWipeIntent);
            } else {
                Logger3.info(TAG,
                        "Timebomb triggered but selective wipe is already enforced");

                // broadcast this event
                Intent timebombUntriggeredIntent = new Intent(
                        ACTION_TIMEBOMB_TRIGGERED_SELECTIVE_WIPE_NOT_APPLIED);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                        timebombUntriggeredIntent);
            }
        }
    }

    /**
     * Checks if given time is on the current day.
     * 
     * @param timestampInMillis
     *            time in milliseconds since 1970 epoch.
     * @return true if the time is on the current day
     */
    private static boolean isSameDay(long timestampInMillis) {
        Calendar calNow = Calendar.getInstance();
        Calendar calSet = Calendar.getInstance();
        calSet.setTimeInMillis(timestampInMillis);
        // Both the year and the day of year must match. For example, day 40 of two different years
        // does not count as the same day.
        return (calNow.get(Calendar.YEAR) == calSet.get(Calendar.YEAR) && calNow
                .get(Calendar.DAY_OF_YEAR) == calSet.get(Calendar.DAY_OF_YEAR));
    }
}
