package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceAttributeIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.UploadIntentHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.server.ManagementServer;

/** The upload queue: stored device documents go to the upload server through DataUploadService. */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        server = ManagementServer.start();
        ControlApplication.getInstance().getAccountService().getPreferenceStore().putAll(server.serverSettings());
        ControlApplication.getInstance().getStateStore().startListening();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<ManagementServer.Request> uploads() {
        List<ManagementServer.Request> uploads = new ArrayList<>();
        for (ManagementServer.Request r : server.getRequests()) {
            if ("MESSAGE_UPLOAD_REQUEST".equals(r.param("RP_REQUEST_TYPE"))) {
                uploads.add(r);
            }
        }
        return uploads;
    }

    /** The inflated deviceinfo.xml part of a multipart upload. */
    private static String deviceInfo(ManagementServer.Request upload) throws Exception {
        String body = new String(upload.rawBody, StandardCharsets.ISO_8859_1);
        int start = body.indexOf("\r\n\r\n", body.indexOf("filename=\"deviceinfo.xml\"")) + 4;
        byte[] part = body.substring(start, body.indexOf("\r\n--", start)).getBytes(StandardCharsets.ISO_8859_1);
        return new String(new InflaterInputStream(new ByteArrayInputStream(part)).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void inventoryUploadListsTheInstalledApps() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        app.getStatusService().setEnrollmentStatus("4");
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.name = "Game";
        shadowOf(app.getPackageManager()).installPackage(game);

        app.startService(new Intent(app, DeviceAttributeIntentHandler.class).setAction("APPLICATION_INFO_INTENT"));
        ServerJobs.runStartedService(DeviceAttributeIntentHandler.class, "APPLICATION_INFO_INTENT");
        app.startService(new Intent(app, DeviceAttributeIntentHandler.class).setAction("SECURITY_INFO_INTENT"));
        ServerJobs.runStartedService(DeviceAttributeIntentHandler.class, "SECURITY_INFO_INTENT");
        app.getContactsService().showSplash();

        ManagementServer.Request upload = ServerJobs.awaitForm(server, "MESSAGE_UPLOAD_REQUEST");
        assertTrue(deviceInfo(upload), deviceInfo(upload).contains("com.example.game"));
        // The compliance document names the agent by its label.
        String label = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        assertTrue(deviceInfo(upload), deviceInfo(upload).contains("<appName>" + label + "</appName>"));
    }

    @Test
    public void queuedDocumentsAreUploadedInOrderAndNotSentAgain() throws Exception {
        ManagerProvider stores = ControlApplication.getInstance().getAccountService();
        stores.getListStore().add(new UploadMessage("HardwareInventoryBaseData", "<hw>first</hw>"));
        stores.getListStore().add(new UploadMessage("NetworkInformationBaseData", "<net>second</net>"));
        stores.getItemStore().addItem(new UploadMessage("LocationListInformation", "<lat>1.5</lat>"));
        NotificationController uploader = ControlApplication.getInstance().getContactsService();

        uploader.showSplash();
        for (int i = 0; i < 100 && !stores.getItemStore().getItems().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, uploads().size());
        String sent = deviceInfo(uploads().get(0));
        int hardware = sent.indexOf("<hw>first</hw>");
        int network = sent.indexOf("<net>second</net>");
        assertTrue(sent, hardware >= 0 && network > hardware && sent.indexOf("<lat>1.5</lat>") > network);
        // The server took the batch: the sent location left its queue and the documents are counted.
        assertTrue(stores.getItemStore().getItems().isEmpty());
        assertEquals(1, stores.getSyncState().getStatus("HardwareInventoryBaseData"));

        uploader.showSplash();
        Thread.sleep(500);
        assertEquals(1, uploads().size());
    }

    @Test
    public void startSchedulesTheUploads() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        ShadowLog.clear();
        app.startService(new Intent(app, UploadIntentHandler.class).setAction("ON_INITIALIZE"));
        ServerJobs.runStartedService(UploadIntentHandler.class, "ON_INITIALIZE");

        EnrolledDevice.awaitAlarms("DATA_UPLOAD_INTENT", "DATA_UPLOAD_ROAMING_INTENT", "INITIAL_UPLOAD_INTENT");
        assertEquals(List.of(), EnrolledDevice.loggedExceptions());
    }
}
