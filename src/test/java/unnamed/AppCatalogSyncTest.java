package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.AppCatalogIntentHandler;
import com.zalrenex.maas360.android.control.ui.AppInstallPromptActivity;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppSyncDataResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ManagementServer;

/**
 * The app catalog: a sync response, parsed by its own resource class and applied by
 * AppSyncManager, lands in the catalog database and is read back by category and by install state.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCatalogSyncTest {

    private static String app(int id, String name, String type, String pkg, String category, int versionCode) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"type\":\"" + type + "\",\"marketAppId\":\"" + pkg
                + "\",\"category\":\"" + category + "\",\"versionName\":\"" + versionCode + ".0\",\"versionCode\":"
                + versionCode + ",\"packageUpdateTime\":\"05/01/2024 10:00:00\"}";
    }

    private static List<String> names(List<? extends CatalogItem> items) {
        List<String> names = new ArrayList<>();
        for (CatalogItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /** A sync response as the server sends it, parsed by the resource and applied by AppSyncManager. */
    private static boolean sync(String apps) throws Exception {
        BasicHttpResponse http = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        http.setEntity(new StringEntity("{\"advancedModeEnabled\":false,\"appData\":{\"appList\":[" + apps + "]}}", "UTF-8"));
        http.addHeader("Content-Type", "application/json");
        http.addHeader("syncTS", "1714557600000");
        http.addHeader("syncRespBits", "1");
        AppSyncDataResponse response = new AppSyncDataResponse();
        response.parseResponse(http);
        return AppSyncManager.getInstance().processSyncResponse(response);
    }

    @Test
    public void syncedCatalogIsStoredAndQueriedByCategoryAndState() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        // As after sign-in: the account's entitlements (none stored, so the defaults) are read.
        app.getProfileProvider().getAccountInfo().refreshEntitlements();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.corp.mail";
        installed.versionCode = 10;
        shadowOf(app.getPackageManager()).installPackage(installed);

        String mail = app(101, "Mail", "ANDROID_ENTERPRISE_APP", "com.corp.mail", "Business, Productivity", 20);
        String chess = app(103, "Chess", "ANDROID_ENTERPRISE_APP", "com.games.chess", "Games", 1);
        assertTrue(sync(mail + "," + app(102, "Expenses", "ANDROID_ENTERPRISE_APP", "com.corp.expenses", "Business", 3)
                + "," + chess));

        AppCatalogRepository catalog = AppCatalogRepository.getInstance();
        assertEquals(Arrays.asList("Business", "Games", "Productivity"), catalog.getCategories());
        assertEquals(Arrays.asList("Expenses", "Mail"), names(catalog.getBundleInfo("Business").getItems()));
        assertEquals(Arrays.asList("Mail"), names(catalog.getAppsByOrder(null, 0, 8)));
        assertEquals(Arrays.asList("Chess", "Expenses"), names(catalog.getAppsByOrder(AppSortOrder.NAME_ASC, 0, 6)));

        // The next sync no longer lists Expenses: it leaves the catalog, the others stay.
        assertTrue(sync(mail + "," + chess));
        assertEquals(Arrays.asList("Mail"), names(catalog.getBundleInfo("Business").getItems()));
        assertEquals(Arrays.asList("Chess", "Mail"), names(catalog.getAppsByOrder(AppSortOrder.NAME_ASC, 0)));
    }

    @Test
    public void catalogAppThatFinishedDownloadingOpensInstallPrompt() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        app.getProfileProvider().getAccountInfo().refreshEntitlements();
        assertTrue(sync(app(201, "Notes", "ANDROID_ENTERPRISE_APP", "com.corp.notes", "Business", 2)));
        ManagementServer server = ManagementServer.start();
        try {
            EnrolledDevice.enrollAt(server);
            // The APK as the download's post-processing recorded it.
            File apk = new File(app.getFilesDir(), "notes.apk");
            AppDatabaseManager.getInstance().getAppDao().setAppValue("201", apk.getPath());

            new InstallPromptListener("201", "Notes").onComplete(1L);
            EnrolledDevice.runStartedService(AppCatalogIntentHandler.class, "com.zalrenex.appcatalog.INSTALL_CORPORATE_APP");
            Intent prompt = shadowOf(app).getNextStartedActivity();
            assertEquals(AppInstallPromptActivity.class.getName(), prompt.getComponent().getClassName());
            assertEquals(apk.getPath(), prompt.getStringExtra("APK_PATH"));

            IntentLauncher.startServiceSafely(app, AppCatalogUtils.createUninstallIntent("com.corp.notes"));
            EnrolledDevice.runStartedService(AppCatalogIntentHandler.class, "com.zalrenex.appcatalog.UNINSTALL_APP");
            Intent uninstall = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            assertEquals("package:com.corp.notes", uninstall.getDataString());
        } finally {
            server.stop();
        }
    }
}
