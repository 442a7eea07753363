package unnamed;

import static org.junit.Assert.*;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;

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

    /** Hands the MDM server's answer to an actions sync to the device, as its response listener does. */
    private void receiveAction(String actionName, String id) throws InterruptedException {
        String xml = "<Response Type=\"ACTIONS_SYNCH_REQUEST\" Status=\"true\"><Params/>"
                + "<Action type=\"1\"><actionParameters>"
                + "<param name=\"ActionName\">" + actionName + "</param>"
                + "<param name=\"ID\">" + id + "</param>"
                + "<param name=\"Date\">2024-05-01T10:00:00</param>"
                + "</actionParameters></Action></Response>";
        app.getServiceStore().onMdmComplete(new Intent().putExtra("RequestSuceeded", true)
                .putExtra("RequestType", "ACTIONS_SYNCH_REQUEST").putExtra("DATA", xml));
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
