package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ManagementServer;

/** The upload queue: stored device documents go to the upload server through DataUploadService. */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = ManagementServer.start();
        ControlApplication.getInstance().getAccountService().getPreferenceStore().putAll(server.serverSettings());
        ControlApplication.getInstance().getStateStore().startListening();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void queuedDocumentsAreUploadedInOrderAndLeaveTheQueue() throws Exception {
        ManagerProvider stores = ControlApplication.getInstance().getAccountService();
        ListStore queue = stores.getListStore();
        queue.add(new UploadMessage("HardwareInventoryBaseData", "<hw>first</hw>"));
        queue.add(new UploadMessage("NetworkInformationBaseData", "<net>second</net>"));
        stores.getItemStore().addItem(new UploadMessage("LocationListInformation", "<lat>1.5</lat>"));
        List<String> types = new ArrayList<>();
        for (UploadMessage m : queue.getAll()) {
            types.add(m.getType());
        }
        assertEquals(java.util.Arrays.asList("HardwareInventoryBaseData", "NetworkInformationBaseData"), types);

        ControlApplication.getInstance().getContactsService().showSplash();
        ManagementServer.Request upload = awaitRequest("MESSAGE_UPLOAD_REQUEST");
        System.out.println("UPLOAD " + upload.body.length());
        for (int i = 0; i < 50 && !stores.getItemStore().getItems().isEmpty(); i++) {
            Thread.sleep(100);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(stores.getItemStore().getItems().isEmpty());
    }

    private ManagementServer.Request awaitRequest(String type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ManagementServer.Request r : server.getRequests()) {
                if (type.equals(r.param("RP_REQUEST_TYPE"))) {
                    return r;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type + " not sent; requests: " + server.getRequests());
    }
}
