package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ManagementServer;

/** The app catalog sync of a registered device. */
@RunWith(RobolectricTestRunner.class)
public class AppSyncManagerTest {
    private static final String SYNC_PATH = "/apps-apis/app-catalog/3.0/customer/30012345/sync/";
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        server = ManagementServer.start();
        ServerJobs.signedInDevice(server);
        ServerJobs.registerDevice(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncStoresServerTimestampAndSendsItNextTime() throws Exception {
        long before = System.currentTimeMillis();
        Intent sync = new Intent("GET_APPS_BY_WEBSERVICE_ACTION").putExtra("apps.marker", "1700000000000");
        CorporateAppDownloader.getInstance().handleIntent(sync);

        ManagementServer.Request first = ServerJobs.awaitRequest(server, r -> r.path.replace("//", "/").equals(SYNC_PATH));
        assertEquals("", first.query);
        String syncTs = AppDatabaseManager.getInstance().getSettingsDao().get("syncTS");
        assertTrue(Long.parseLong(syncTs) >= before);

        CorporateAppDownloader.getInstance().handleIntent(sync);
        ServerJobs.awaitRequest(server, r -> r.path.replace("//", "/").equals(SYNC_PATH)
                && r.query.equals("ts=" + syncTs));
    }
}
