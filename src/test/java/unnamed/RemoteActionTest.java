package unnamed;

import static org.junit.Assert.*;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ManagementServer;

/**
 * Remote actions: the MDM server's actions are saved, the control service runs them and reports
 * each result back to the server, and the device forgets an action once the server took its
 * result.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteActionTest {

    private ManagementServer server;
    private ControlApplication app;

    @Before
    public void registeredDevice() throws Exception {
        server = ManagementServer.start();
        app = ControlApplication.getInstance();
        app.getAccountService().getPreferenceStore().putAll(server.serverSettings());
        app.getStatusService().setEnrollmentStatus("4");
        app.getStateStore().startListening();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Queues the action at the server; the heartbeat's answer tells of it and the agent's action
     * sync fetches and runs it.
     */
    private void receiveAction(String actionName, String id) throws InterruptedException {
        server.addAction(id, actionName, Collections.emptyMap());
        app.startService(new Intent(app, HeartbeatIntentHandler.class).setAction("com.zalrenex.maas360.REFRESH_DATA_INTENT"));
        ServerJobs.runStartedService(HeartbeatIntentHandler.class, "com.zalrenex.maas360.REFRESH_DATA_INTENT");
        ServerJobs.runStartedService(HeartbeatIntentHandler.class, "HEARTBEAT_COMPLETE_INTENT");
        ServerJobs.runStartedService(HeartbeatIntentHandler.class, "ACTION_SYNCH_INTENT");
        ServerJobs.runStartedService(HeartbeatIntentHandler.class, "ACTION_SYNCH_COMPLETE_INTENT");
        ServerJobs.runStartedService(ActionIntentHandler.class, "EXECUTE_ACTION");
    }

    @Test
    public void supportedActionRunsAndIsAcknowledged() throws Exception {
        receiveAction("BUZZ_DEVICE", "A-17");

        assertEquals(1, app.getAccountService().getPreferenceStore().getInt("BUZZ_PHONE_ACTIVE"));
        ManagementServer.Request results = ServerJobs.awaitForm(server, "ACTIONS_RESPONSE_REQUEST");
        assertEquals("<ActionResults><ActionResult ID=\"A-17\" type=\"1\"><param name=\"status\">COMPLETE</param>"
                + "</ActionResult></ActionResults>", results.param("RP_DATA"));

        ServerJobs.runStartedService(HeartbeatIntentHandler.class, "ACTION_RESPONSE_COMPLETE_INTENT");
        assertNull(app.getAccountService().getActionStore().getActionById("A-17"));
    }

    @Test
    public void unknownActionIsReportedAsError() throws Exception {
        receiveAction("MAKE_COFFEE", "A-18");

        ManagementServer.Request results = ServerJobs.awaitForm(server, "ACTIONS_RESPONSE_REQUEST");
        assertTrue(results.param("RP_DATA"), results.param("RP_DATA")
                .contains("<ActionResult ID=\"A-18\" type=\"1\"><param name=\"status\">ERROR</param>"));
    }
}
