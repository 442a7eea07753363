package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.OldCorporateStoreIntentHandler;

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

    @Test
    public void oldCatalogListsAPublishedApp() throws Exception {
        server.addApp("com.corp.mail", "Mail", "Business", 20, new byte[] {1, 2, 3});
        // As the start does once the secure database's key is available.
        AppInitializer.initializeServices(ControlApplication.getInstance());
        // The app fetch as AppCatalogSecureDBIntentHandler hands it to the catalog this account runs.
        Intent sync = new Intent("GET_APPS_BY_WEBSERVICE_ACTION").putExtra("apps.marker", "1700000000000");
        AppCatalogRouter.getInstance().getCatalogHelper().handleIntent(sync);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 100 && names.isEmpty(); i++) {
            Thread.sleep(100);
            for (AppInfo item : AppCatalogRouter.getInstance().getAllApps()) {
                names.add(item.getName());
            }
        }
        assertEquals(Arrays.asList("Mail"), names);

        // The new app is announced (it has no icon to fetch), and "Mark as read" takes the notice down.
        NotificationManager notifications = (NotificationManager) ControlApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(100);
            shown = shadowOf(notifications).getNotification("APP_CATALOG", 10);
        }
        assertNotNull(shown);
        shown.actions[1].actionIntent.send();
        ServerJobs.runStartedService(OldCorporateStoreIntentHandler.class, "ACTION_MEDIA_MARK_AS_READ");
        assertNull(shadowOf(notifications).getNotification("APP_CATALOG", 10));
    }
}
