package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.fragment.ui.MessageActivity;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ContainerIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;
import com.zalrenex.maas360.android.control.ui.RemoteControlLaunchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowBuild;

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
        receiveAction(actionName, id, 1, "");
    }

    private void receiveAction(String actionName, String id, int type, String dataXml) throws InterruptedException {
        server.addAction(id, actionName, type, dataXml);
        syncActions();
    }

    private void syncActions() throws InterruptedException {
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
    public void policyActionLoadsAndEvaluatesTheDevicePolicy() throws Exception {
        ReflectionHelpers.setStaticField(PolicyManager.class, "app", app);
        ReflectionHelpers.setStaticField(PolicyManager.class, "instance", null);
        DevicePoliciesTest.activateDeviceAdmin(app);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActivePasswordSufficient(false);

        server.addAction("P-1", "DEVICE_POLICY", 9, DevicePoliciesTest.policies(DevicePoliciesTest.PASSCODE));
        syncActions();

        assertEquals(6, dpm.getPasswordMinimumLength(app.getBroadcaster().getAdmin()));
        assertTrue(app.getControlService().isOutOfCompliance());
        assertEquals(ComplianceAction.SET_NEW_PASSWORD, app.getControlService().getOocReasons().get(0).intentKey);
        assertTrue(EnrollmentHelper.isPolicyAvailable(false));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE".equals(i.getAction())));
        assertTrue(ServerJobs.awaitForm(server, "ACTIONS_RESPONSE_REQUEST").param("RP_DATA")
                .contains("<ActionResult ID=\"P-1\" type=\"9\"><param name=\"status\">COMPLETE</param>"));

        // A new version of the policy that the device's passcode meets replaces it.
        shadowOf(dpm).setActivePasswordSufficient(true);
        server.addAction("P-2", "DEVICE_POLICY", 9, DevicePoliciesTest.policies(DevicePoliciesTest.PASSCODE)
                .replace("version=\"3\"", "version=\"4\""));
        syncActions();
        assertEquals("4", app.getDeviceRegistry().getPrimaryState().getVersion());
        assertFalse(app.getControlService().isOutOfCompliance());
    }

    @Test
    public void policyActionWhosePolicyDoesNotParseIsReportedAsError() throws Exception {
        server.addAction("P-3", "DEVICE_POLICY", 9, DevicePoliciesTest.policies(DevicePoliciesTest.PASSCODE)
                .replace("priority=\"1\"", "priority=\"high\""));
        syncActions();

        assertTrue(ServerJobs.awaitForm(server, "ACTIONS_RESPONSE_REQUEST").param("RP_DATA")
                .contains("<ActionResult ID=\"P-3\" type=\"9\"><param name=\"status\">ERROR</param>"));
        assertFalse(EnrollmentHelper.isPolicyAvailable(false));
    }

    @Test
    public void unknownActionIsReportedAsError() throws Exception {
        receiveAction("MAKE_COFFEE", "A-18");

        ManagementServer.Request results = ServerJobs.awaitForm(server, "ACTIONS_RESPONSE_REQUEST");
        assertTrue(results.param("RP_DATA"), results.param("RP_DATA")
                .contains("<ActionResult ID=\"A-18\" type=\"1\"><param name=\"status\">ERROR</param>"));
    }

    private String awaitResults() throws InterruptedException {
        return ServerJobs.awaitForm(server, "ACTIONS_RESPONSE_REQUEST").param("RP_DATA");
    }

    @Test
    public void locateActionSendsThePosition() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        receiveAction("LOCATE_DEVICE", "A-19", 3, "");
        ServerJobs.runStartedService(ActionIntentHandler.class, "START_LOCATION_SERVICE");
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(11.25);
        fix.setAccuracy(12f);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        ServerJobs.runStartedService(ActionIntentHandler.class, "ACTION_LOCATE_NOW");

        String results = awaitResults();
        assertTrue(results, results.contains("<ActionResult ID=\"A-19\" type=\"3\"><param name=\"status\">COMPLETE</param>"
                + "<data><param name=\"LATITUDE\">48.5</param><param name=\"LONGITUDE\">11.25</param>"
                + "<param name=\"ACCURACY\">12.0</param><param name=\"LOCATION_PROVIDER\">GPS</param>"));
    }

    private static final String SESSION = "<param name=\"RemoteControlServerUrl\">https://rc.example</param>"
            + "<param name=\"SessionId\">s-1</param>";

    /** The user is offered the remote-control screen, and the action is reported done. */
    private void assertRemoteControlScreenOffered(String id) throws InterruptedException {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification offer = shadowOf(notifications).getNotification("MDM", 9876);
        assertEquals(RemoteControlLaunchActivity.class.getName(),
                shadowOf(offer.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(awaitResults().contains("<ActionResult ID=\"" + id + "\" type=\"1\"><param name=\"status\">COMPLETE</param>"));
    }

    @Test
    public void remoteControlActionOffersTheRemoteControlScreenOnTheVendorsDevice() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        app.resetPlatformService();
        receiveAction("REMOTE_CONTROL", "A-24", 1, SESSION);

        assertRemoteControlScreenOffered("A-24");
    }

    @Test
    public void remoteViewActionOffersTheRemoteControlScreen() throws Exception {
        receiveAction("REMOTE_VIEW", "A-20", 1, SESSION
                + "<param name=\"RemoteControlPackage\">com.zalrenex.maas360.android.remoteControl</param>");

        assertRemoteControlScreenOffered("A-20");
    }

    /** The container handler runs the command and the server is told its own result. */
    private String containerCommandResult(String actionName, String id) throws InterruptedException {
        receiveAction(actionName, id);
        ServerJobs.runStartedService(KnoxContainerIntentHandler.class, actionName);
        ServerJobs.runStartedService(ActionIntentHandler.class, "ACTION_ACKNOWLEDGE_INTENT");
        return ServerJobs.awaitRequest(server, r -> "ACTIONS_ACK_REQUEST".equals(r.param("RP_REQUEST_TYPE"))
                && r.param("RP_DATA").contains("ID=\"" + id + "\"")).param("RP_DATA");
    }

    @Test
    public void containerCommandsFailWithoutTheVendorsLicenceAndAreReportedAsError() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        app.resetPlatformService();
        ReflectionHelpers.setStaticField(PolicyManager.class, "app", app);
        ReflectionHelpers.setStaticField(PolicyManager.class, "instance", null);
        DevicePoliciesTest.activateDeviceAdmin(app);
        server.addAction("P-4", "DEVICE_POLICY", 9, "<Policies name=\"Corp\" version=\"1\">"
                + "<Policy name=\"KNOX Setup Policy\" priority=\"1\"><Param name=\"configureKnox\">true</Param>"
                + "<Param name=\"license\">KLM-KEY</Param></Policy></Policies>");
        syncActions();

        assertTrue(containerCommandResult("CREATE_KNOX_CONTAINER", "A-21")
                .contains("<ActionResult ID=\"A-21\" type=\"1\"><param name=\"status\">ERROR</param>"));
        assertTrue(containerCommandResult("LOCK_CONTAINER", "A-25")
                .contains("<ActionResult ID=\"A-25\" type=\"1\"><param name=\"status\">ERROR</param>"));
    }

    @Test
    public void messagesFromTheServerAreListedOnTheMessagesScreen() throws Exception {
        // The action handler keeps the application of the test that first loaded it.
        ReflectionHelpers.setStaticField(MdmActionHandler.class, "controlApplication", app);
        server.addAction("M-1", "SEND_MESSAGE", 1, "<param name=\"MessageTitle\">Welcome</param>"
                + "<param name=\"MessageText\">Hello</param>");
        receiveAction("SEND_MESSAGE", "M-2", 1, "<param name=\"MessageText\">Second</param>");

        // The notification of more than one message opens the messages screen.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(notifications).getNotification("MDM", 3).contentIntent).getSavedIntent();
        Robolectric.buildActivity(DelegatorActivity.class, open).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class, next).setup();
        MessageActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.msgListView);
        for (int i = 0; i < 50 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(screen.isFinishing());

        // A resume reloads the messages while the list may be laid out before it is told of them.
        receiveAction("SEND_MESSAGE", "M-3", 1, "<param name=\"MessageText\">Third</param>");
        controller.pause().resume();
        MessagesFragment fragment = (MessagesFragment) screen.getFragmentManager().findFragmentById(ViewIds3.maas_holder_frame);
        for (int i = 0; i < 50 && !fragment.handler.hasMessages(1); i++) {
            Thread.sleep(100);
        }
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void uploadLogsActionUploadsTheLogsAndEndsComplete() throws Exception {
        receiveAction("UPLOAD_LOGS", "A-22", 1, "<param name=\"aWSAccessKeyId\">key-1</param>"
                + "<param name=\"aWSAccessKey\">secret-1</param><param name=\"awsBucket\">logs</param>");

        ManagementServer.Request upload = ServerJobs.awaitRequest(server, r -> "PUT".equals(r.method));
        assertTrue(upload.path, upload.path.startsWith("/s3/logs/android_logs%2F"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.rawBody))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                entries.add(e.getName());
            }
        }
        assertTrue(entries.toString(), entries.contains(LogCollector.agentLogFileName));
        String archive = URLDecoder.decode(upload.path.substring(upload.path.lastIndexOf("%2F") + 3), "UTF-8");
        ServerJobs.runStartedService(ActionIntentHandler.class,
                "ANAZON_FILE_UPLOAD_INTENT_UPLOAD_FILE_" + new File(app.getFilesDir(), archive).getAbsolutePath());
        assertTrue(awaitResults().contains("<ActionResult ID=\"A-22\" type=\"1\"><param name=\"status\">COMPLETE</param>"));
    }

    @Test
    public void webServiceRequestsCarryTheBillingId() throws Exception {
        EnrolledDevice.enrollAt(server);
        receiveAction("REFRESH_DEVICE", "A-23");
        ServerJobs.runStartedService(ActionIntentHandler.class, "ACTION_GET_INTEGRATION_KEYS_REQUEST");
        ServerJobs.awaitRequest(server, r -> r.path.endsWith("/getIntegrationKeys/1001"));

        // The container's wrong-PIN wipe tells the server.
        app.startService(new Intent(app, ContainerIntentHandler.class).setAction("com.zalrenex.maas360.WRONG_PIN_WIPE_INTENT"));
        ServerJobs.runStartedService(ContainerIntentHandler.class, "com.zalrenex.maas360.WRONG_PIN_WIPE_INTENT");
        ServerJobs.awaitRequest(server, r -> r.path.endsWith("/selectiveWipeDevice/1001/"));
    }
}
