package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersonaPolicyIntentHandler;
import com.zalrenex.maas360.android.control.container.ui.ContainerAuthenticationActivity;
import com.zalrenex.maas360.android.control.services.intenthandlers.ContainerIntentHandler;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicyDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.server.ManagementServer;

/** The persona policy from the server: a property list whose sections the policy store takes. */
@RunWith(RobolectricTestRunner.class)
public class PersonaPolicyTest {

    /** A persona policy whose device security section sets the inactivity timebomb to that many days. */
    static String plist(String deviceSecurity) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>PolicyData</key><array>"
                + "<dict><key>PayloadIdentifier</key><string>devicesecurity</string>" + deviceSecurity + "</dict>"
                + "</array></dict></plist>";
    }

    static final String TIMEBOMB_30 = "<key>enableTimeBomb</key><integer>30</integer>"
            + "<key>apps.restrictOnRootedDevice</key><true/>";

    /** The policy as the server sends it, handed to the persona policy handler once its CRC matched. */
    static void downloaded(String id, String name, String data) {
        PersonaPolicyDetails details = new PersonaPolicyDetails();
        details.setPolicyId(id);
        details.setPolicyName(name);
        details.setPolicyVersion(2);
        details.setData(data);
        ((PersonaPolicyHandler) ControlApplication.getInstance().getTelemetry()).processPolicyData(details, "m-1", "yes");
    }

    @Test
    public void downloadedPolicyIsAppliedAndReadBack() {
        downloaded("P-1", "Workplace", plist(TIMEBOMB_30));

        AppSettings settings = ContainerContext.getInstance().getStatusHandler();
        assertSame(settings, ControlApplication.getInstance().getProfileProvider());
        assertTrue(settings.getAppHandler().isEnabled());
        assertEquals("P-1", settings.getPolicyId());
        assertEquals("Workplace", settings.getIdentifier());
        assertEquals(30, settings.getDeviceSecurityHelper().getInactivityDays());
        assertTrue(settings.getCompatibilityRules().isDrCheckRequired());
    }

    @Test
    public void threeWrongPinsRunTheWrongPinWipe() {
        ControlApplication app = ControlApplication.getInstance();
        downloaded("P-1", "Workplace", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>PolicyData</key><array><dict><key>PayloadIdentifier</key><string>authSettings</string>"
                + "<key>maxFailedAttempts</key><integer>3</integer></dict></array></dict></plist>");
        ContainerAuthenticationActivity screen = Robolectric.buildActivity(ContainerAuthenticationActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            ((AuthFragment) screen.getFragmentManager().findFragmentByTag("authFrag")).setPendingText("1111");
            screen.verifyPassword();
        }
        Intent wipe;
        do {
            wipe = shadowOf(app).getNextStartedService();
        } while (wipe != null && !"com.zalrenex.maas360.WRONG_PIN_WIPE_INTENT".equals(wipe.getAction()));
        assertNotNull("no wrong-PIN wipe started", wipe);
        assertEquals(ContainerIntentHandler.class.getName(), wipe.getComponent().getClassName());
    }

    @Test
    public void storedPolicyIsLoadedAgain() {
        downloaded("P-1", "Workplace", plist(TIMEBOMB_30));
        ControlApplication.getInstance().getProfileProvider().clearSession();

        ControlApplication.getInstance().getProfileProvider().refresh();

        AppSettings settings = ControlApplication.getInstance().getProfileProvider();
        assertTrue(settings.getAppHandler().isEnabled());
        assertEquals(30, settings.getDeviceSecurityHelper().getInactivityDays());
    }

    @Test
    public void malformedPolicyIsRetriedAndTheAppliedOneKept() {
        downloaded("P-1", "Workplace", plist(TIMEBOMB_30));

        downloaded("P-2", "Broken", "<plist version=\"1.0\"><dict><key>PolicyData</key>");

        AppSettings settings = ControlApplication.getInstance().getProfileProvider();
        assertEquals("P-1", settings.getPolicyId());
        assertEquals(30, settings.getDeviceSecurityHelper().getInactivityDays());
        boolean retry = false;
        AlarmManager alarmManager = (AlarmManager) ControlApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            retry |= "FORCE_PERSONA_POLICY_DOWNLOAD".equals(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue("no new download scheduled", retry);
    }

    @Test
    public void downloadFailingDuringEnrollmentResetsTheApp() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        // A regular enrollment waits at status 4 for its persona policy.
        app.getStatusService().setEnrollmentStatus("4");
        app.startService(new Intent(app, ControlAgentIntentHandler.class).setAction("PERSONA_POLICY_DOWNLOAD_FAILED"));

        EnrolledDevice.runStartedService(ControlAgentIntentHandler.class, "PERSONA_POLICY_DOWNLOAD_FAILED");

        boolean reset = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            reset |= "APP_RESET".equals(broadcast.getAction());
        }
        assertTrue("app not reset", reset);
    }

    @Test
    public void policyAddedAtTheServerIsDownloadedAfterTheHeartbeatMarksIt() throws Exception {
        ManagementServer server = ManagementServer.start();
        try {
            ControlApplication app = ControlApplication.getInstance();
            EnrolledDevice.enrollAt(server);
            server.addPersonaPolicy("P-7", "Workplace", plist(TIMEBOMB_30));
            app.startService(new Intent(app, HeartbeatIntentHandler.class).setAction("com.zalrenex.maas360.REFRESH_DATA_INTENT"));
            EnrolledDevice.runStartedService(HeartbeatIntentHandler.class, "com.zalrenex.maas360.REFRESH_DATA_INTENT");
            ServerJobs.awaitForm(server, "MANIFEST_SYNCH_REQUEST");
            EnrolledDevice.runStartedService(HeartbeatIntentHandler.class, "HEARTBEAT_COMPLETE_INTENT");

            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if ("FORCE_PERSONA_POLICY_DOWNLOAD".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    alarm.operation.send();
                }
            }
            EnrolledDevice.runStartedService(PersonaPolicyIntentHandler.class, "FORCE_PERSONA_POLICY_DOWNLOAD");
            for (int i = 0; i < 100 && !"P-7".equals(app.getProfileProvider().getPolicyId()); i++) {
                Thread.sleep(100);
            }
            assertEquals("P-7", app.getProfileProvider().getPolicyId());
            assertEquals(30, app.getProfileProvider().getDeviceSecurityHelper().getInactivityDays());
        } finally {
            server.stop();
        }
    }
}
