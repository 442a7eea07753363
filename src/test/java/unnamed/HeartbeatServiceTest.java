package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.DataUsagesActivity;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.TEMIntentHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTrafficStats;

import stubs.server.ManagementServer;

/** The heartbeat of a registered device. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatServiceTest {
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        server = ManagementServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void heartbeatIsPostedAndItsResponseParsed() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        PreferenceStore2 prefs = app.getAccountService().getPreferences();
        prefs.putAll(server.serverSettings());
        prefs.updateString("CSN", "device-csn-1");
        app.getStatusService().setEnrollmentStatus("4");
        app.getStateStore().startListening();

        app.startService(new Intent(app, HeartbeatIntentHandler.class)
                .setAction("com.zalrenex.maas360.REFRESH_DATA_INTENT"));
        ServerJobs.runStartedService(HeartbeatIntentHandler.class, "com.zalrenex.maas360.REFRESH_DATA_INTENT");
        ManagementServer.Request heartbeat = ServerJobs.awaitForm(server, "MANIFEST_SYNCH_REQUEST");
        assertEquals("/heartbeat", heartbeat.path);
        assertEquals("device-csn-1", heartbeat.param(ServerRequests.RP_CSN));

        ServerJobs.runStartedService(HeartbeatIntentHandler.class, "HEARTBEAT_COMPLETE_INTENT");
        assertTrue(prefs.getLong("LAST_HEART_BEAT_TIME") > 0);
    }

    @Test
    public void startSchedulesActionSyncAndHeartbeats() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        app.getAccountService().getPreferences().putAll(server.serverSettings());
        app.getStatusService().setEnrollmentStatus("4");
        ShadowLog.clear();
        app.startService(new Intent(app, HeartbeatIntentHandler.class).setAction("ON_INITIALIZE"));
        ServerJobs.runStartedService(HeartbeatIntentHandler.class, "ON_INITIALIZE");

        EnrolledDevice.awaitAlarms("ACTION_SYNCH_INTENT", "HEARTBEAT_IN_NW_INENT", "HEARTBEAT_OUT_NW_INTENT");
        assertEquals(List.of(), EnrolledDevice.loggedExceptions());
        // The first heartbeat is started at once.
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getAction());
        }
        assertTrue(started.toString(), started.contains("HEARTBEAT_IN_NW_INENT"));
    }

    @Test
    public void pushRegistrationTakesTheC2dmPathAndIsRetriedByPolicy() throws Exception {
        EnrolledDevice.enrollAt(server);
        ControlApplication app = ControlApplication.getInstance();
        ShadowLog.clear();
        app.startService(new Intent(app, RegistrationIntentHandler.class).setAction("ON_INITIALIZE"));
        ServerJobs.runStartedService(RegistrationIntentHandler.class, "ON_INITIALIZE");

        // No sender id has been given, so the C2DM registration is retried after the policy's interval.
        EnrolledDevice.awaitAlarms("C2DM_REGISTRATION_INTENT");

        // The device has the push service; the server's action sync answer gives the sender id.
        ComponentName pushService = new ComponentName("com.google.android.gsf", "com.google.android.gsf.PushService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(pushService);
        shadowOf(app.getPackageManager()).addIntentFilterForService(pushService,
                new IntentFilter("com.google.android.c2dm.intent.REGISTER"));
        server.setPushSenderId("123456789012");
        app.startService(new Intent(app, HeartbeatIntentHandler.class).setAction("ACTION_SYNCH_INTENT"));
        ServerJobs.runStartedService(HeartbeatIntentHandler.class, "ACTION_SYNCH_INTENT");
        ServerJobs.runStartedService(HeartbeatIntentHandler.class, "ACTION_SYNCH_COMPLETE_INTENT");
        ServerJobs.runStartedService(RegistrationIntentHandler.class, "C2DM_SENDER_CHANGE_INTENT");
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals(pushService, register.getComponent());
        assertEquals("123456789012", register.getStringExtra("sender"));

        // The push service is not reached yet: the earlier retry's alarm gives way to a new one.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(app.getPackageName()).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        EnrolledDevice.runStartedService(RegistrationIntentHandler.class, "com.google.android.c2dm.intent.REGISTRATION");
        EnrolledDevice.awaitAlarms("C2DM_REGISTRATION_INTENT");

        // The push service answers with a registration id, which the agent keeps and sends to the server.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(app.getPackageName()).putExtra("registration_id", "reg-id-1"));
        EnrolledDevice.runStartedService(RegistrationIntentHandler.class, "com.google.android.c2dm.intent.REGISTRATION");
        assertEquals("reg-id-1", ServerJobs.awaitForm(server, "NOTIFICATION_ID_SYNCH_REQUEST")
                .param("RP_DEVICE_NOTIFICATION_ID"));
        assertEquals(List.of(), EnrolledDevice.loggedExceptions());
    }

    @Test
    public void manifestListedByTheHeartbeatIsFetchedCheckedAndCommitted() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        EnrolledDevice.enrollAt(server);
        server.addManifest("tem-1", "<ActionRequests><ActionReq Name=\"TEMActionRequest\" ReqId=\"tem-1\">"
                + "<Param Name=\"TemEnabled\">yes</Param></ActionReq></ActionRequests>");

        app.startService(new Intent(app, HeartbeatIntentHandler.class)
                .setAction("com.zalrenex.maas360.REFRESH_DATA_INTENT"));
        EnrolledDevice.runStartedService(HeartbeatIntentHandler.class, "com.zalrenex.maas360.REFRESH_DATA_INTENT");
        // The device's token is refreshed too, posted with its credentials.
        assertTrue(ServerJobs.awaitRequest(server, r -> r.method.equals("POST")
                && r.path.contains("/authenticate/customer/1001")).body.contains(app.getAccountService().getPreferenceStore().getString("CSN")));
        EnrolledDevice.runStartedService(HeartbeatIntentHandler.class, "HEARTBEAT_COMPLETE_INTENT");
        ServerJobs.awaitRequest(server, r -> r.path.equals("/download/manifests/tem-1"));
        for (int i = 0; i < 100; i++) {
            Intent done = shadowOf(app).getNextStartedService();
            if (done != null && done.getAction().startsWith("DOWNLOAD_COMPLETE_")) {
                Robolectric.buildIntentService(HeartbeatIntentHandler.class, done).create().handleIntent();
                break;
            }
            Thread.sleep(100);
        }
        // Its plain checksum matched, and the batch of the heartbeat's ActionTimestamp was committed.
        PreferenceStore2 prefs = app.getAccountService().getPreferences();
        assertEquals("tem-1", prefs.getString("ManifestFileList"));
        assertEquals(prefs.getString("ActionTimestamp"), prefs.getString("ProdActTimestamp"));
        // The TEM request turned data-usage tracking on: its timers are set.
        ShadowTrafficStats.setMobileRxBytes(1000);
        ShadowTrafficStats.setMobileTxBytes(1000);
        ServerJobs.runStartedService(TEMIntentHandler.class, "MANIFEST_AVAILABLE_INTENT");
        ServerJobs.runStartedService(TEMIntentHandler.class, "ON_INITIALIZE");
        EnrolledDevice.awaitAlarms("TEM_UPDATE_DATA_USAGE_INTENT", "TEM_UPLOAD_DATA_USAGE_INTENT");

        // 3 MB of mobile data later the refresh uploads the day's usage, and the data-usage screen
        // shows it against the customer's plan.
        ShadowTrafficStats.setMobileRxBytes(1000 + 2 * 1048576);
        ShadowTrafficStats.setMobileTxBytes(1000 + 1048576);
        EnrolledDevice.fireAlarm("TEM_UPDATE_DATA_USAGE_INTENT");
        ServerJobs.runStartedService(TEMIntentHandler.class, "TEM_UPDATE_DATA_USAGE_INTENT");
        EnrolledDevice.fireAlarm("TEM_UPLOAD_DATA_USAGE_INTENT");
        ServerJobs.runStartedService(TEMIntentHandler.class, "TEM_UPLOAD_DATA_USAGE_INTENT");
        ServerJobs.awaitForm(server, "MESSAGE_UPLOAD_REQUEST");
        server.setDataPlan("Corporate", 100, 10);
        Bundle usageItem = new Bundle();
        usageItem.putString("container_key", "container_device_usage_data");
        Robolectric.buildActivity(DelegatorActivity.class, new Intent("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT")
                .putExtra("EXTRA_FRAGMENT_BUNDLE", usageItem)).setup();
        Activity screen = Robolectric.buildActivity(DataUsagesActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView inNetwork = screen.findViewById(ViewIds3.nMData);
        for (int i = 0; i < 100 && !"3.00 MB".contentEquals(inNetwork.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("3.00 MB", inNetwork.getText().toString());
        assertEquals("3% of 100 used", ((TextView) screen.findViewById(ViewIds3.nMData_percent)).getText().toString());
    }
}
