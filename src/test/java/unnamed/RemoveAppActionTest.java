/*
 * Checks that a REMOVE_APP action queued at the stub management server reaches the device through
 * the heartbeat sync and the action handler. It also checks that the action ends in one
 * notification, and that tapping it starts the system uninstaller for the named package. A fresh
 * server is started and the device enrolled at it before the test, and the server is stopped
 * after. The test installs a fake package, queues the action for it, and then runs each started
 * service by hand in the order the handlers queue one another.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ManagementServer;

/** The administrator's REMOVE_APP action for an installed corporate app. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAppActionTest {
    /**
     * Both installed and named in the action's RemoveAppId, so the uninstall intent's data must
     * carry this same name.
     */
    private static final String PACKAGE = "com.example.corpapp";

    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        // Started first so that the enrollment below can point the device at this server.
        server = ManagementServer.start();
        EnrolledDevice.enrollAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void removeAppActionStartsUninstallOfThePackage() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        PackageInfo corpApp = new PackageInfo();
        corpApp.packageName = PACKAGE;
        corpApp.applicationInfo = new ApplicationInfo();
        corpApp.applicationInfo.packageName = PACKAGE;
        corpApp.applicationInfo.name = "Corp App";
        shadowOf(app.getPackageManager()).installPackage(corpApp);
        // Queued before the sync starts, so the heartbeat's answer can carry the action.
        server.addAction("41", "REMOVE_APP", Collections.singletonMap("RemoveAppId", PACKAGE));

        // The first intent is started here, and runStartedService then picks it from the
        // started-service queue and runs it, because Robolectric only records started services.
        app.startService(new Intent(app, HeartbeatIntentHandler.class).setAction("ACTION_SYNCH_INTENT"));
        // Each later step is queued by the handler run before it, so the calls must keep this
        // order.
        EnrolledDevice.runStartedService(HeartbeatIntentHandler.class, "ACTION_SYNCH_INTENT");
        EnrolledDevice.runStartedService(HeartbeatIntentHandler.class, "ACTION_SYNCH_COMPLETE_INTENT");
        EnrolledDevice.runStartedService(ActionIntentHandler.class, "EXECUTE_ACTION");

        // Without a vendor device manager the user is asked: the notification opens the uninstaller.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // Sending the content intent does what a tap would, and Robolectric records the activity
        // it starts.
        shown.get(0).contentIntent.send();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The data is "package:" followed by the package name, here "package:com.example.corpapp".
        assertEquals(Uri.parse("package:" + PACKAGE), uninstall.getData());
    }
}
