package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = ManagementServer.start();
        ControlApplication.getInstance().getStateStore().startListening();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void authTypeRequestReachesServerAndStoresServerUrls() throws Exception {
        BulkEnrollmentHelper.sendAuthTypeRequest("user@example.com", "1234567", server.getBaseUrl());
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_AUTH_TYPE_INTENT");
        ManagementServer.Request authType = ServerJobs.awaitForm(server, "GET_AUTH_TYPE");
        assertEquals("user@example.com", authType.param("RP_EMAIL_ADDRESS"));
        PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService().getPreferences();
        assertEquals(server.getBaseUrl(), prefs.getString("MAAS_SERVERS"));
        assertEquals(server.getBaseUrl() + "/auth", prefs.getString("AUTH_SERVER"));
    }
}
