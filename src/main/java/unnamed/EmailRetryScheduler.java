/*
 * Keeps a secure email retry schedule as JSON in account preferences under
 * "SecureEmail.RetryConfig" and turns it into two wake-up alarms: one for the next retry and one
 * for expiry. scheduleRetry reads the stored config and arms both alarms. advanceRetrySchedule
 * grows the delay, writes the config back, then calls scheduleRetry so that it reads the updated
 * JSON. cancelRetrySchedule cancels both alarms and removes the key. The stored preference is the
 * only state the three methods share.
 */
package unnamed;

import com.google.gson.Gson;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

public class EmailRetryScheduler {

    private static final String TAG = EmailRetryScheduler.class.getSimpleName();

    /**
     * Schedules the retry alarm and the expiry alarm from the stored retry configuration.
     */
    public void scheduleRetry(Context context) {
        //read config string
        //read json
        //create alarm passing in that retry object
        //set up expiry alarm associated with the timeStamp
        String retryConfig = ControlApplication.getInstance().getAccountService().getPreferences().getString("SecureEmail.RetryConfig");
        // An absent or empty config means no retry is pending, so neither alarm is set and only a
        // warning is logged.
        if(!TextUtils.isEmpty(retryConfig)) {
            Gson helper = new Gson();
            EmailRetryConfiguration config = helper.fromJson(retryConfig, EmailRetryConfiguration.class);
            Logger3.info(TAG, "Found retry configuration, proceeding for schedule:" + config);
            Intent intent = new Intent("com.zalrenex.maas360.android.control.services.intenthandlers.EmailConfigurationRetryHandler.SCHEDULE_ARRIVED");
            // The action string and request code 0 identify this PendingIntent.
            // cancelRetrySchedule rebuilds it with the same values so it refers to the same alarm.
            // FLAG_UPDATE_CURRENT reuses one PendingIntent per action instead of creating a new
            // one on each call.
            PendingIntent pi = PendingIntentFactory2.createPendingIntent(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmScheduler.setAlarm(TAG, context.getApplicationContext(), AlarmManager.RTC_WAKEUP, config.getNextTriggerTime(), pi);

            //schedule expiry task
            intent = new Intent("com.zalrenex.maas360.android.control.services.intenthandlers.EmailConfigurationRetryHandler.EXPIRY_ARRIVED");
            pi = PendingIntentFactory2.createPendingIntent(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Expiry is fixed at 24 hours (86,400,000 ms) after scheduleStartTime, not after the
            // next trigger. Each advance recomputes the same expiry time while the retry time
            // moves later.
            long expiryDate = config.getScheduleStartTime() + 86400000L;
            Logger3.info(TAG, "Calculated expiry alarm at:" + (EmailRetryConfiguration.DATE_FORMAT.format(expiryDate)));
            AlarmScheduler.setAlarm(TAG, context.getApplicationContext(), AlarmManager.RTC_WAKEUP, expiryDate, pi);
        } else {
            Logger3.warn(TAG, "Skipping scheduling as there is no stored config data");
        }
    }

    /**
     * Will cancel any scheduled currently retry alarms and remove the stored retry configuration
     */
    public void cancelRetrySchedule(Context context) {
        Logger3.debug(TAG, "Called to clear schedule");
        Intent intent = new Intent("com.zalrenex.maas360.android.control.services.intenthandlers.EmailConfigurationRetryHandler.SCHEDULE_ARRIVED");
        // Built with the same action, request code 0 and flag as in scheduleRetry, so the cancel
        // matches the alarm set there; the expiry intent below is rebuilt the same way.
        PendingIntent pi = PendingIntentFactory2.createPendingIntent(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmScheduler.cancelAlarm(TAG, context.getApplicationContext(), pi);

        intent = new Intent("com.zalrenex.maas360.android.control.services.intenthandlers.EmailConfigurationRetryHandler.EXPIRY_ARRIVED");
        pi = PendingIntentFactory2.createPendingIntent(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmScheduler.cancelAlarm(TAG, context.getApplicationContext(), pi);

        // With the key gone, later scheduleRetry and advanceRetrySchedule calls only log and
        // return until a new config is stored.
        ControlApplication.getInstance().getAccountService().getPreferences().removeKey("SecureEmail.RetryConfig");
    }


    /**
     * Works out if we should continue retrying, and if we should, it updates the stored
     * configuration data ready for the next retry attempt.
     */
    public void advanceRetrySchedule(Context  context) {
        PreferenceStore2 as = ControlApplication.getInstance().getAccountService().getPreferences();
        String retryConfig = as.getString("SecureEmail.RetryConfig");
        if(!TextUtils.isEmpty(retryConfig)) {
            Gson helper = new Gson();
            EmailRetryConfiguration config = helper.fromJson(retryConfig, EmailRetryConfiguration.class);
            // The delay grows linearly with the attempt number. From scheduleNumber 0 and trigger
            // T, the next trigger is T + 15 min. The one after adds 2 × 15 min for T + 45 min,
            // then T + 90 min, and so on.
            long schedule = config.getScheduleNumber() + 1;
            long nextAlarm = config.getNextTriggerTime() + (schedule * AlarmManager.INTERVAL_FIFTEEN_MINUTES);
            config.setScheduleNumber(schedule);
            config.setNextTriggerTime(nextAlarm);
            Logger3.info(TAG, "Calculated new schedule:", config.toString());

            // The config must be written back before scheduleRetry runs, because that method reads
            // the stored JSON and not this object. Once expired, the key is removed and no alarm
            // is re-armed.
            if(!config.isScheduleExpired()) {
                Logger3.info(TAG, "Scheduling next trigger");
                as.updateString("SecureEmail.RetryConfig", helper.toJson(config));
                scheduleRetry(context);
            } else {
                Logger3.info(TAG, "Retrying reached its maximum schedules, no more retrying now");
                as.removeKey("SecureEmail.RetryConfig");
            }
        } else {
            Logger3.info(TAG, "Not stored schedule found, skipping");
        }
    }
}
