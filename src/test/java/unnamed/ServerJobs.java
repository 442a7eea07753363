package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;

import java.util.function.Predicate;

import org.robolectric.Robolectric;

import stubs.server.ManagementServer;

/** What the tests of the server jobs share: the host's part of running started services, and waiting. */
final class ServerJobs {
    private ServerJobs() {
    }

    /**
     * A device past sign-in and EULA (enrollment status 3) of billing id 30012345, pointed at the
     * server, on a connected network.
     */
    static void signedInDevice(ManagementServer server) {
        ControlApplication app = ControlApplication.getInstance();
        PreferenceStore2 prefs = app.getAccountService().getPreferences();
        prefs.putAll(server.serverSettings());
        prefs.updateString("MaasRootId", "01");
        prefs.updateString("BILLING_ID", "30012345");
        // The device's own CSN, as the agent makes it (generateDeviceCsn) before sign-in.
        prefs.updateString("CSN", DeviceUtils.getCsn() != null ? DeviceUtils.getCsn() : DeviceUtils.getDeviceIdentifier());
        app.getStatusService().setEnrollmentStatus("3");
        app.getStateStore().startListening();
        // The client is built once per process; the tests' applications and servers are new.
        ContainerContext.getInstance().getReportHandler().reset();
    }

    /** Registers the device as the registration handler does when it starts. */
    static void registerDevice(ManagementServer server) throws InterruptedException {
        ControlApplication app = ControlApplication.getInstance();
        app.startService(new Intent(app, RegistrationIntentHandler.class).setAction("ON_INITIALIZE"));
        runStartedService(RegistrationIntentHandler.class, "ON_INITIALIZE");
        awaitForm(server, "PERSONA.REGISTRATION_REQUEST");
        runStartedService(RegistrationIntentHandler.class, "MAAS_REGISTER_COMPLETE_INTENT");
    }

    /**
     * Waits up to 10 s for the program to start that service with that action, and runs the intent
     * the way the system would. Other started services are dropped.
     */
    static <T extends IntentService> void runStartedService(Class<T> type, String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent;
            while ((intent = shadowOf(ControlApplication.getInstance()).getNextStartedService()) != null) {
                if (action.equals(intent.getAction()) && intent.getComponent() != null
                        && type.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildIntentService(type, intent).create().handleIntent();
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " was not started with " + action);
    }

    /** Waits up to 10 s for a request the device sent. */
    static ManagementServer.Request awaitRequest(ManagementServer server, Predicate<ManagementServer.Request> match)
            throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ManagementServer.Request r : server.getRequests()) {
                if (match.test(r)) {
                    return r;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not sent; requests: " + server.getRequests());
    }

    /** Waits for a form request of that RP_REQUEST_TYPE. */
    static ManagementServer.Request awaitForm(ManagementServer server, String type) throws InterruptedException {
        return awaitRequest(server, r -> type.equals(r.param("RP_REQUEST_TYPE")));
    }
}
