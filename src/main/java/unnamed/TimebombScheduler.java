/*
 * Sets a time-bomb action, either app launch or passcode unlock, to fire a number of days from now
 * through IntentLauncher and TimebombIntentHandler. Each public scheduling method first cancels
 * any pending intents for both actions, then builds a TimebombSchedule starting now, stores it as
 * JSON under "Timebomb.Schedule" and schedules it. Cancelling works by rebuilding each action's
 * pending intent without storing it. When the container identifier matches the minute-debug value,
 * each day becomes one minute.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.TimebombIntentHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimebombScheduler implements PendingIntentFactory {
    private static final String TAG = TimebombScheduler.class.getSimpleName();

    public PendingIntent scheduleAppLaunch(Context context, long days) {
        Logger3.info(TAG, "App Launched with days: " + days);
        cancelPendingIntents(context);
        return scheduleAction(context, days, 0, "APP_LAUNCHED");
    }

    /** Starts the time bomb at app launch (see scheduleAppLaunch). */
    public PendingIntent schedule(Context context, long days) {
        return scheduleAppLaunch(context, days);
    }

    /**
     * The PendingIntentFactory entry point is the passcode-unlock path with no expired days.
     */
    @Override
    public PendingIntent create(Context context, long days) {
        Logger3.info(TAG, "Passcode Unlocked with days:" + days);
        cancelPendingIntents(context);
        return scheduleAction(context, days, 0, "PASSCODE_UNLOCKED");
    }

    /**
     * expiredDays is only recorded in the schedule and in its extra; the alarm time depends on
     * days alone, e.g. days 3 and expiredDays 4 fire in three days with numberOfDaysExpired "7".
     */
    public PendingIntent scheduleAppLaunchWithExpiry(Context context, long days, long expiredDays) {
        Logger3.info(TAG, "App Launched with days: " + days + " expired days:" + expiredDays);
        cancelPendingIntents(context);
        return scheduleAction(context, days, expiredDays, "APP_LAUNCHED");
    }

    public PendingIntent schedulePasscodeUnlockWithExpiry(Context context, long days, long expiredDays) {
        Logger3.info(TAG, "Passcode Unlocked with days:" + days + " expired days:" + expiredDays);
        cancelPendingIntents(context);
        return scheduleAction(context, days, expiredDays, "PASSCODE_UNLOCKED");
    }

    private PendingIntent scheduleAction(Context context, long days, long expiredDays, String action) {
        return scheduleAlarm(context, days, expiredDays, action, true);
    }

    @SuppressWarnings("FunctionWithMultipleReturnPoints")
    private PendingIntent scheduleAlarm(Context context, long days, long expiredDays, String action, boolean persistence) {
        // Callers have already cancelled before reaching here, so a days value of 0 or less leaves
        // no alarm and no newly stored schedule.
        if (days < 1) {
            Logger3.info(TAG, "Days is less than minimum valid days:1 skipping scheduling alarms");
            return null;
        }

        // This also returns null for the rebuilds in cancelPendingIntents, so their cancel() calls
        // are skipped.
        if (ControlApplication.getInstance().isSelectiveWipeEnforced()) {
            Logger3.info(TAG, "Selective wipe is already enforced, skipping scheduling");
            return null;
        }

        PendingIntent pendingIntent = null;
        final long currentTimeMillis = System.currentTimeMillis();

        final PreferenceStore2 preferenceStore = ControlApplication.getInstance().getStorageManager().getPreferenceStore();

        final TimebombSchedule schedule = new TimebombSchedule();
        schedule.setStartTimeMillis(currentTimeMillis);
        schedule.setDays(days);
        schedule.setExpiredDays(expiredDays);
        schedule.setAction(action);

        // Rebuilds in cancelPendingIntents pass false, so they leave the stored schedule
        // untouched.
        if (persistence) {
            preferenceStore.updateString("Timebomb.Schedule", schedule.toJson());
            Logger3.info(TAG, "Persisting schedule as:" + schedule);
        } else {
            Logger3.info(TAG, "Not persisting schedule");
        }
        pendingIntent = scheduleTimebomb(context, schedule);
        return pendingIntent;
    }

    /**
     * Public and non-storing, so it can also schedule a TimebombSchedule read back with fromJson,
     * keeping that schedule's original start time.
     */
    public PendingIntent scheduleTimebomb(Context context, TimebombSchedule schedule) {
        Logger3.debug(TAG, "Asked to schedule:" + schedule);

        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("startingTime", String.valueOf(schedule.startTimeMillis));
        // This is the same total that getExpiryDays returns.
        hashMap.put("numberOfDaysExpired", String.valueOf(schedule.days + schedule.expiredDays));

        // The arithmetic is long because days is long, e.g. 3 days gives 259,200,000 ms, or
        // 180,000 ms in minute-debug mode.
        final long alarmTimeInMills = schedule.days * 24 * 60 * 60 * 1000;
        // In minute debug mode each "day" lasts one minute
        final long humanReadableAlarmTime = isMinuteDebugEnabled() ? schedule.days * 60 * 1000 : alarmTimeInMills;

        long scheduledTime = schedule.startTimeMillis + humanReadableAlarmTime;
        long daysLeft;
        // Holds the milliseconds left until scheduledTime, which is negative when the start time
        // plus the allowance is already past.
        daysLeft = scheduledTime - System.currentTimeMillis();
        // For example, a schedule that started 10 days ago with 7 days is already overdue, so its
        // time is set to 0 and it fires at once.
        if (daysLeft < 0) {
            String enforcedTime = SimpleDateFormat.getInstance().format(new Date(scheduledTime));
            Logger3.info(TAG, "Scheduling timebomd to trigger immediately, as enforced time to wipe:" + enforcedTime);
            scheduledTime = 0;
        }

        PendingIntent pendingIntent = IntentLauncher.scheduleActionAt(context, scheduledTime, schedule.action, TimebombIntentHandler.class, hashMap);
        String scheduledTimeFmt = SimpleDateFormat.getInstance().format(new Date(scheduledTime));
        Logger3.info(TAG, "Created timebomb schedule to trigger at:" + scheduledTimeFmt);
        return pendingIntent;
    }

    public void cancelPendingIntents(Context context) {
        Logger3.info(TAG, "Start: Canceling all pending intents");
        // Rebuild the pending intent of each action without persisting it, so that it can be cancelled
        PendingIntent firstPendingIntent = scheduleAlarm(context, 10000, 0, "APP_LAUNCHED", false);
        IntentLauncher.cancelIntent(context, firstPendingIntent);
        if (null != firstPendingIntent) {
            firstPendingIntent.cancel();
        }

        PendingIntent secondPendingIntent = scheduleAlarm(context, 10000, 0, "PASSCODE_UNLOCKED", false);
        IntentLauncher.cancelIntent(context, secondPendingIntent);
        if (null != secondPendingIntent) {
            secondPendingIntent.cancel();
        }

        Logger3.info(TAG, "End: Canceling all pending intents");
    }

    /** Test mode counts the time bomb in minutes (see isMinuteDebugEnabled). */
    public static boolean isTestMode() {
        return isMinuteDebugEnabled();
    }

    /** Schedules the time bomb from now, as an app launch does (see scheduleAppLaunch). */
    public PendingIntent schedule(Context context, int days) {
        return scheduleAppLaunch(context, days);
    }

    /**
     * Returns true only when the container context and its status handler both exist and the
     * identifier equals the debug constant, ignoring case; otherwise it returns false.
     */
    public static boolean isMinuteDebugEnabled() {
        String identifier = null;
        if (ContainerContext.getInstance() != null
                && ContainerContext.getInstance().getStatusHandler() != null) {
            identifier = ContainerContext.getInstance().getStatusHandler().getIdentifier();
        }
        if (!TextUtils.isEmpty(identifier)
                && "MAAS360.DEBUG.TIMEBOMB.MIN".equalsIgnoreCase(identifier)) {
            return true;
        }

        return false;
    }

}
