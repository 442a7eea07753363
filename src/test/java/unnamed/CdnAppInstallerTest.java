package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.ui.AppInstallPromptActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ManagementServer;

/** Corporate app from the CDN: agent URL from the server, download, install prompt. */
@RunWith(RobolectricTestRunner.class)
public class CdnAppInstallerTest {
    private static final String PACKAGE = "com.example.corpapp";
    private static final byte[] APK = "PK\u0003\u0004 corporate app".getBytes(StandardCharsets.ISO_8859_1);

    private ManagementServer server;
    private ControlApplication app;

    @Before
    public void setUp() throws Exception {
        server = ManagementServer.start();
        app = ControlApplication.getInstance();
        // The download manager is a singleton that outlives the previous test's application.
        DownloadManagerService.initialize(app, new HttpFetcherFactory(), new ConfigItemFactory());
        DownloadManagerService.getInstance().start();
        EnrolledDevice.enrollAt(server);
    }

    @After
    public void tearDown() {
        DownloadManagerService.getInstance().stopService(false);
        server.stop();
    }

    @Test
    public void cdnAppIsDownloadedAndInstallPromptStarted() throws Exception {
        server.addApp(PACKAGE, APK);
        requestInstall();

        Intent prompt = awaitStartedActivity();
        assertEquals(AppInstallPromptActivity.class.getName(), prompt.getComponent().getClassName());
        File apk = new File(prompt.getStringExtra("APK_PATH"));
        assertEquals(new File(app.getFilesDir(), "cdnApps/" + PACKAGE + ".apk"), apk);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals(1, server.getRequests().stream().filter(r -> r.path.equals("/download/apps/" + PACKAGE + ".apk")).count());

        AppInstallPromptActivity activity = Robolectric.buildActivity(AppInstallPromptActivity.class, prompt).setup().get();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
    }

    @Test
    public void failedDownloadIsReportedAsFailed() throws Exception {
        server.addApp(PACKAGE, null);
        requestInstall();

        String failed = app.getString(StringResources4.download_failed, "Corp App");
        for (int i = 0; i < 100 && !ShadowToast.showedToast(failed); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast(failed));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(app.getFilesDir(), "cdnApps/" + PACKAGE + ".apk").exists());
    }

    /** The CDN's broadcast, and the action service it starts run as the system would. */
    private void requestInstall() throws InterruptedException {
        app.sendBroadcast(new Intent("MaaS360Container.INSTALL_CDN_APP").putExtra("PACKAGE_NAME", PACKAGE)
                .putExtra("APP_DISPLAY_NAME", "Corp App"));
        shadowOf(Looper.getMainLooper()).idle();
        EnrolledDevice.runStartedService(ActionIntentHandler.class, "DOWNLOAD_CDN_SB_APP_INTENT");
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no activity started; requests: " + server.getRequests());
    }
}
