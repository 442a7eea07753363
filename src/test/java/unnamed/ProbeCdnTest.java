package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import stubs.server.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class ProbeCdnTest {
    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ControlApplication app = ControlApplication.getInstance();
        System.out.println("PROBE status=" + app.getStatusService().getEnrollmentStatus()
                + " cc=" + ContainerContext.getInstance() + " dms=" + DownloadManagerService.getInstance());
        ManagementServer server = ManagementServer.start();
        try {
            app.getAccountService().getPreferenceStore().putAll(server.serverSettings());
            System.out.println("PROBE started services:");
            ShadowApplication host = shadowOf(app);
            Intent i;
            while ((i = host.getNextStartedService()) != null) System.out.println("PROBE  svc " + i);
            app.getStatusService().setEnrollmentStatus("12");
            PreferenceStore2 s = app.getAccountService().getSession();
            s.updateString("CSN", "csn-1");
            s.updateString("BILLING_ID", "1001");
            s.updateString("MaasRootId", "01");
            Intent intent = new Intent(app, ActionIntentHandler.class).setAction("DOWNLOAD_CDN_SB_APP_INTENT")
                    .putExtra("appPackageName", "com.example.app").putExtra("appDisplayName", "Example");
            Robolectric.buildService(ActionIntentHandler.class, intent).create().startCommand(0, 1);
            for (int k = 0; k < 30; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
            for (ManagementServer.Request r : server.getRequests()) System.out.println("PROBE req " + r + " " + r.body);
        } finally {
            server.stop();
        }
    }
}
