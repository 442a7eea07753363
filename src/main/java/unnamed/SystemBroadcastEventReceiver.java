/*
 * Handles two system broadcasts handed over through AppLaunchHandler. After a boot, it forwards
 * the boot action to TimebombIntentHandler, re-arms the full-refresh alarm, refreshes the report
 * service, sets a pending flag in preferences and resets the container service. After a package
 * replacement, it refreshes the compliance service, but only on managed Samsung devices; any other
 * action is only logged.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceAttributeIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.TimebombIntentHandler;

import java.util.Calendar;

public class SystemBroadcastEventReceiver implements AppLaunchHandler {

    private static final String TAG = SystemBroadcastEventReceiver.class
            .getSimpleName();

    @Override
    public String getAction() {
        return "systemBroadcastEventReceiver" ;
    }

    @Override
    public void onReceive(ControlApplication controlApplication,
            Intent intent) {
        // A null action is logged and then matches neither branch, because equals is called on the
        // literal strings.
        String action = intent.getAction();
        Logger3.info(TAG, "Received intent : ", action);
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            Logger3.info(TAG,"Received action boot completed");
            Logger3.logEvent(6, "Received action boot completed");
            // The boot action is passed on to TimebombIntentHandler under the same action name.
            Intent intentTimeBomb = new Intent(controlApplication, TimebombIntentHandler.class);
            intentTimeBomb.setAction("android.intent.action.BOOT_COMPLETED");
            IntentLauncher.startServiceSafely(controlApplication, intentTimeBomb);

            // The full-refresh alarm is re-armed before the report refresh and the container reset
            // that follow.
            scheduleFullRefresh();
            //Reschedule data collection on reboot
            Logger3.info(TAG, " Reset Data Collection Time On Reboot");
            controlApplication.getReportService().refresh();
            // The flag is only set here; the code that reads it is elsewhere.
            controlApplication.getAccountService().getPreferenceStore().updateBoolean("talratia.revaluationPending", true);
            resetDataCollection();
        } else if ("android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
            Logger3.info(TAG,"Received Agent upgraded intent");
            // On a package replacement, nothing happens unless the device is a managed Samsung
            // device.
            if (VendorSdkDetector.isSamsungDeviceManaged()) {
                ServiceListener complianceService = controlApplication.getComplianceService();
                complianceService.refresh();
            }
        }
    }

    /**
     * A stored time in the past, or a missing one reading as zero or less, is replaced by now plus
     * one hour; a future time is reused. Example: stored 11:00 at 10:30 re-arms for 11:00 and
     * leaves the stored time as it is, while stored 10:00 at 10:30 schedules 11:30 and stores
     * that.
     */
    void scheduleFullRefresh() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        PreferenceStore2 preferenceStore = controlApplication.getAccountService().getPreferenceStore();
        long currentIntentScheduleTime = preferenceStore.getLong("FULL_REFRESH_INTENT_SCH_TIME");
        // The flag stays false while scheduling runs and turns true only after the alarm has been
        // set.
        preferenceStore.updateBoolean("SET_FULL_REFRESH_INTENT_FLAG", false);
        if (Calendar.getInstance()
                .getTimeInMillis() > currentIntentScheduleTime) {
            scheduleFullRefreshInOneHour();
        } else {
            scheduleFullRefreshAt(currentIntentScheduleTime);
        }
        preferenceStore.updateBoolean("SET_FULL_REFRESH_INTENT_FLAG", true);
    }

    private void scheduleFullRefreshAt(final long currentIntentScheduleTime) {
        IntentLauncher.scheduleActionAt(ControlApplication.getInstance(), currentIntentScheduleTime,
                "FULL_REFRESH_INTENT",
                DeviceAttributeIntentHandler.class, null);

    }

    /**
     * The alarm time is stored after scheduling, so the next boot can reuse it while it is still
     * in the future.
     */
    private void scheduleFullRefreshInOneHour() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        IntentLauncher.scheduleActionAt(ControlApplication.getInstance(), calendar
                .getTimeInMillis(),
                "FULL_REFRESH_INTENT",
                DeviceAttributeIntentHandler.class, null);
        ControlApplication.getInstance().getAccountService().getPreferenceStore()
                .putLong("FULL_REFRESH_INTENT_SCH_TIME", calendar.getTimeInMillis());
    }

    private void resetDataCollection() {
        ControlApplication.getInstance().getContainerService().reset();

    }
}
