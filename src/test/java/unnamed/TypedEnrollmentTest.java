package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.ui.EnrollmentAuthActivity;
import com.zalrenex.maas360.android.control.ui.EnrollmentInstructionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ManagementServer;

/** Enrollment typed on the screen the launcher's start shows (a new device: its own JVM, as each class). */
@RunWith(RobolectricTestRunner.class)
public class TypedEnrollmentTest {

    @Test
    public void typedEnrollmentLooksTheCustomerUpAtTheSetServerAndGoesOnToSignIn() throws Exception {
        ManagementServer server = ManagementServer.start();
        ControlApplication app = ControlApplication.getInstance();
        server.addCustomer("1234567", "01");
        // The setting is made before the launch, as the start makes it, and lasts through the start's clean-up.
        app.getSharedPreferences("corporateId", Context.MODE_PRIVATE).edit()
                .putString("MaasCentralUrl", server.getBaseUrl()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EnrollmentInstructionActivity screen = (EnrollmentInstructionActivity) EnrolledDevice.startFromLauncher();

        ((EditText) screen.findViewById(ViewIds3.txt_corporate_email_address)).setText("user@example.com");
        screen.findViewById(ViewIds3.btn_continue_to_enrollment).performClick();
        assertNull(shadowOf(app).getNextStartedService());

        ((EditText) screen.findViewById(ViewIds3.txt_corporate_id)).setText("1234567");
        screen.findViewById(ViewIds3.btn_continue_to_enrollment).performClick();
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_AUTH_TYPE_INTENT");
        ServerJobs.awaitRequest(server, r -> r.path.endsWith("/getMaasInstanceForCustomer/1234567/"));
        assertEquals("1234567", ServerJobs.awaitForm(server, "GET_AUTH_TYPE").param("RP_CORP_ID"));
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_AUTH_TYPE_COMPLETE_INTENT");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(EnrollmentAuthActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        server.stop();
    }
}
