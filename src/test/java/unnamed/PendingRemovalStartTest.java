package unnamed;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ManagementServer;

/** The start of an enrolled agent (its own JVM: the start leaves the secure database open). */
@RunWith(RobolectricTestRunner.class)
public class PendingRemovalStartTest {

    @Test
    public void enrolledDeviceWhoseRemovalIsPendingStartsAsDeactivated() throws Exception {
        ManagementServer server = ManagementServer.start();
        try {
            ControlApplication app = ControlApplication.getInstance();
            EnrolledDevice.enrollAt(server);
            // The vendor's licence activation failed, so the removal of the agent's control is pending.
            app.startService(new Intent(app, ControlAgentIntentHandler.class).setAction("elmActivation.elmActivated"));
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "elmActivation.elmActivated");
            SecureDbKeyManager.peekInstance().generateSecureDbKey(); // as a completed registration does
            app.startService(new Intent(app, ControlAgentIntentHandler.class).setAction("INITIALIZE_APP_AFTER_PIN_SET"));
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "INITIALIZE_APP_AFTER_PIN_SET");
            assertTrue(app.getStatusService().isDeactivated());
        } finally {
            server.stop();
        }
    }
}
