package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppDetailActivity;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppListActivity;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.AppCatalogIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.SamsungIntentHandler;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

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
    public void firstAppsOfAnAccountWithoutAppManagementAddNoHomeItem() throws Exception {
        // As after sign-in, the account's entitlements: the new catalog without app management. The
        // sync takes the catalog item off the home screen, and the first apps it brings add none.
        ControlApplication app = ControlApplication.getInstance();
        app.getAccountService().getSettings().updateString("authEntitlements",
                "[{\"ns\":\"apps.android.catalog\",\"name\":\"App Catalog\",\"isEnabled\":true}]");
        app.getProfileProvider().getAccountInfo().refreshEntitlements();
        assertTrue(sync(app(301, "Notes", "ANDROID_ENTERPRISE_APP", "com.corp.notes", "Business", 2)));
        assertNull(ChangeNotifier.getItem("container_apps", "container_mdm"));
        assertEquals(Arrays.asList("Notes"), names(AppCatalogRepository.getInstance().getAppsByOrder(AppSortOrder.NAME_ASC, 0)));
    }

    /** The texts of the shown views, in screen order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Clicks the shown view of the given type whose texts include the given one. */
    private static void click(View view, Class<? extends View> type, String text) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (type.isInstance(view) && texts(view).contains(text)) {
            if (parent instanceof GridView) {
                GridView grid = (GridView) parent;
                int position = grid.indexOfChild(view);
                grid.performItemClick(view, position, grid.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            click(((ViewGroup) view).getChildAt(i), type, text);
        }
    }

    /** Runs the screens the program starts, as the system resolves them, up to one of that type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Activity follow(Class<? extends Activity> type) throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Class screen = Class.forName(app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            Activity activity = (Activity) Robolectric.buildActivity(screen, intent).setup().get();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            if (type.isInstance(activity)) {
                return activity;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    @Test
    public void enrolledDeviceOpensTheCatalogFromTheHomeScreenAndSearchesIt() throws Exception {
        ManagementServer server = ManagementServer.start();
        try {
            // The customer has app management and the new app catalog, with two apps in it.
            server.addEntitlement("apps");
            server.addEntitlement("apps.android.catalog");
            server.addApp("com.corp.mail", "Mail", "Business", 20, null);
            server.addApp("com.corp.expenses", "Expenses", "Business", 3, null);
            ControlApplication app = ControlApplication.getInstance();
            app.startService(new Intent(app, ControlAgentIntentHandler.class).setAction("ON_INITIALIZE"));
            EnrolledDevice.runStartedService(ControlAgentIntentHandler.class, "ON_INITIALIZE");
            EnrolledDevice.enrollAt(server);
            // The user makes the agent a device administrator: the device is activated.
            new Maas360DeviceAdminReceiver().onEnabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
            EnrolledDevice.runStartedService(ControlAgentIntentHandler.class, DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
            // The heartbeat's catalog sync signs in to the web services, which tell the entitlements;
            // the changed entitlements switch the catalog over and sync it again.
            Intent sync = new Intent("GET_APPS_BY_WEBSERVICE_ACTION").putExtra("apps.marker", "1");
            CorporateAppDownloader.getInstance().handleIntent(sync);
            EnrolledDevice.runStartedService(HeartbeatIntentHandler.class, "AuthDataStorageManagerImpl.EntitlementsChanged");
            CorporateAppDownloader.getInstance().handleIntent(sync);
            while (shadowOf(app).getNextStartedActivity() != null) {
                // screens of the activation
            }

            app.startActivity(EnrollmentHelper.getLauncherIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Activity home = follow(com.zalrenex.maas360.android.control.fragment.ui.MaaSLauncherActivity.class);
            List<String> items = texts(home.findViewById(ViewIds2.container_pager));
            assertTrue(items.toString(), items.contains("App Catalog"));
            click(home.findViewById(ViewIds2.container_pager), View.class, "App Catalog");
            Activity list = follow(AppListActivity.class);
            assertTrue(texts(list.getWindow().getDecorView()).containsAll(Arrays.asList("Mail", "Expenses")));

            click(list.findViewById(ViewIds.item_list), com.zalrenex.maas360.android.appcatalog.ui.views.CardListItem.class, "Mail");
            Activity detail = follow(AppDetailActivity.class);
            assertTrue(texts(detail.getWindow().getDecorView()).contains("Version: 20 (20)"));

            list.findViewById(ViewIds.search_img_button).performClick();
            ((SearchView) list.findViewById(ViewIds.searchBar)).setQuery("Exp", true);
            List<String> found = texts(follow(AppListActivity.class).findViewById(ViewIds.item_list));
            assertTrue(found.toString(), found.contains("Expenses"));
            assertFalse(found.toString(), found.contains("Mail"));
        } finally {
            server.stop();
        }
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

    @Test
    public void onAVendorDeviceTheUninstallGoesToItsDeviceManager() throws Exception {
        // A device of the vendor, with its SDK, on which the agent is device administrator; the
        // vendor's handler registers as device manager when it is initialized.
        ShadowBuild.setManufacturer("samsung");
        ControlApplication app = ControlApplication.getInstance();
        app.resetPlatformService();
        ManagementServer server = ManagementServer.start();
        try {
            EnrolledDevice.enrollAt(server);
            shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                    .setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
            app.startService(new Intent(app, SamsungIntentHandler.class).setAction("ON_INITIALIZE"));
            EnrolledDevice.runStartedService(SamsungIntentHandler.class, "ON_INITIALIZE");

            IntentLauncher.startServiceSafely(app, AppCatalogUtils.createUninstallIntent("com.corp.notes"));
            EnrolledDevice.runStartedService(AppCatalogIntentHandler.class, "com.zalrenex.appcatalog.UNINSTALL_APP");
            Intent uninstall = shadowOf(app).getNextStartedService();
            assertEquals(SamsungIntentHandler.class.getName(), uninstall.getComponent().getClassName());
            assertEquals("UNINSTALL_PACKAGE_INTENT", uninstall.getAction());
            assertEquals("com.corp.notes", uninstall.getBundleExtra("ACTION_BUNDLE").getString("UNINSTALL_PACKAGE_NAME"));
        } finally {
            server.stop();
        }
    }
}
