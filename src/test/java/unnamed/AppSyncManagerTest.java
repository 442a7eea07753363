package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
    public void syncListsPublishedAppsAndSendsTheServersTimestampNextTime() throws Exception {
        server.addApp("com.corp.mail", "Mail", "Business", 20, new byte[] {1, 2, 3});
        server.addApp("com.corp.expenses", "Expenses", "Business", 3, null);
        ControlApplication.getInstance().getProfileProvider().getAccountInfo().refreshEntitlements();
        Intent sync = new Intent("GET_APPS_BY_WEBSERVICE_ACTION").putExtra("apps.marker", "1700000000000");
        CorporateAppDownloader.getInstance().handleIntent(sync);

        ManagementServer.Request first = ServerJobs.awaitRequest(server, r -> r.path.replace("//", "/").equals(SYNC_PATH));
        assertEquals("", first.query);
        List<String> names = new ArrayList<>();
        for (CatalogItem item : AppCatalogRepository.getInstance().getBundleInfo("Business").getItems()) {
            names.add(item.getName());
        }
        assertEquals(Arrays.asList("Expenses", "Mail"), names);
        String syncTs = AppDatabaseManager.getInstance().getSettingsDao().get("syncTS");

        CorporateAppDownloader.getInstance().handleIntent(sync);
        ServerJobs.awaitRequest(server, r -> r.path.replace("//", "/").equals(SYNC_PATH)
                && r.query.equals("ts=" + syncTs));
    }
}
