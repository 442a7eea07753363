package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.TimebombIntentHandler;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The inactivity timebomb of the persona policy: once the app has not been used for the policy's
 * days, the device is selectively wiped.
 */
@RunWith(RobolectricTestRunner.class)
public class TimebombTest {

    private ControlApplication app;
    private ShadowAlarmManager alarms;

    @Before
    public void registeredDeviceWithTwoDayTimebomb() {
        app = ControlApplication.getInstance();
        app.getStatusService().setEnrollmentStatus("4");
        PersonaPolicyTest.downloaded("P-1", "Workplace",
                PersonaPolicyTest.plist("<key>enableTimeBomb</key><integer>2</integer>"));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The wipe reason is also kept in a cache that the whole process shares: later tests start unwiped. */
    @After
    public void forgetWipe() {
        app.getAccountService().getPreferenceStore().removeKey("SELECTIVE_WIPE_REASON");
    }

    private void handle(Intent intent) {
        Robolectric.buildIntentService(TimebombIntentHandler.class, intent).create().handleIntent();
    }

    /**
     * The app was last launched that long ago (the scheduler persisted its schedule then) and the
     * device boots now; returns the timebomb alarm the handler sets again.
     */
    private ShadowAlarmManager.ScheduledAlarm bootAfterLastLaunch(Duration ago) {
        TimebombSchedule launch = new TimebombSchedule();
        launch.setStartTimeMillis(System.currentTimeMillis() - ago.toMillis());
        launch.setDays(2);
        launch.setAction("APP_LAUNCHED");
        app.getAccountService().getPreferenceStore().updateString("Timebomb.Schedule", launch.toJson());
        handle(new Intent(app, TimebombIntentHandler.class).setAction(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = timebombAlarm();
        assertNotNull("no timebomb alarm", alarm);
        return alarm;
    }

    private ShadowAlarmManager.ScheduledAlarm timebombAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("APP_LAUNCHED".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm goes off and the system runs the timebomb handler with it. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        handle(shadowOf(alarm.operation).getSavedIntent());
    }

    @Test
    public void twoDaysWithoutLaunchWipeTheDevice() {
        ShadowAlarmManager.ScheduledAlarm alarm = bootAfterLastLaunch(Duration.ofDays(2));
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis());

        fire(alarm);

        assertTrue(app.isSelectiveWiped());
        assertEquals("TIMEBOMB", app.getAccountService().getPreferenceStore().getString("SELECTIVE_WIPE_REASON"));
    }

    @Test
    public void oneDayWithoutLaunchDoesNotWipe() {
        long lastLaunch = System.currentTimeMillis() - Duration.ofDays(1).toMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = bootAfterLastLaunch(Duration.ofDays(1));
        assertTrue(Math.abs(lastLaunch + Duration.ofDays(2).toMillis() - alarm.triggerAtTime) < 1000);

        // Even when the alarm goes off early, the day of expiry has not come.
        fire(alarm);

        assertFalse(app.isSelectiveWiped());
    }

    @Test
    public void policyWithoutTimebombDaysCancelsTheTimebomb() {
        bootAfterLastLaunch(Duration.ofDays(1));
        PersonaPolicyTest.downloaded("P-2", "Workplace", PersonaPolicyTest.plist("<key>enableTimeBomb</key><integer>0</integer>"));

        handle(new Intent(app, TimebombIntentHandler.class).setAction("com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE"));

        assertNull(TimebombSchedule.fromJson(app.getAccountService().getPreferenceStore().getString("Timebomb.Schedule")));
        assertNull(timebombAlarm());
    }
}
