package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
                && r.path.contains("/authenticate/customer/1001")).body.contains("csn-1"));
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
    }
}
