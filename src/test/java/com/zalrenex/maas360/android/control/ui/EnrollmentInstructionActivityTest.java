/*
 * Tests the enrollment instruction screen's continue button under both states of the phone
 * permission. fillIn starts the screen, drops the services it starts on creation, and types an
 * address and a corporate id. With the permission granted, continue must send GET_AUTH_TYPE_INTENT
 * to the control agent and show a progress dialog. Without it, the permission layout is shown, and
 * continue must open the permission screen and send nothing.
 */
package com.zalrenex.maas360.android.control.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.permission.support.AppPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import unnamed.ViewIds3;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentInstructionActivityTest {

    /**
     * Call after granting or denying the permission: the screen reads that state while being set
     * up, and the denied test checks the permission layout right after this returns.
     */
    private static EnrollmentInstructionActivity fillIn(ShadowApplication host) {
        EnrollmentInstructionActivity activity = Robolectric.buildActivity(EnrollmentInstructionActivity.class).setup().get();
        while (host.getNextStartedService() != null) {
            // the device admin clean-up the screen starts on creation
        }
        ((EditText) activity.findViewById(ViewIds3.txt_corporate_email_address)).setText("User@Example.com");
        ((EditText) activity.findViewById(ViewIds3.txt_corporate_id)).setText("1234567");
        return activity;
    }

    @Test
    public void continueSendsTheAuthTypeRequest() {
        ControlApplication app = ControlApplication.getInstance();
        ShadowApplication host = shadowOf(app);
        // Granted before the screen is built, so the permission layout starts hidden.
        host.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EnrollmentInstructionActivity activity = fillIn(host);

        // Every control of the normal form must be visible when the permission is already held.
        for (int id : new int[] {ViewIds3.enrollment_maas_logo_image_view, ViewIds3.txt_corporate_email_address,
                ViewIds3.txt_corporate_id, ViewIds3.btn_continue_to_enrollment, ViewIds3.send_logs}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(ViewIds3.permission_request_layout).getVisibility());

        activity.findViewById(ViewIds3.btn_continue_to_enrollment).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The queue was emptied in fillIn, so the first started service is the one the click
        // caused.
        Intent request = host.getNextStartedService();
        assertNotNull(request);
        assertEquals(ControlAgentIntentHandler.class.getName(), request.getComponent().getClassName());
        assertEquals("GET_AUTH_TYPE_INTENT", request.getAction());
        assertEquals("1234567", request.getStringExtra("CorporateId"));
        // The address was typed with capitals and arrives lower-cased, while the id passes through
        // unchanged.
        assertEquals("user@example.com", request.getStringExtra("EmailAddress"));
        // progressDialog is read directly as a field of the activity, which this test can reach
        // only because it shares the activity's package.
        assertTrue(activity.progressDialog.isShowing());
    }

    @Test
    public void withoutThePhonePermissionContinueAsksForIt() {
        ControlApplication app = ControlApplication.getInstance();
        ShadowApplication host = shadowOf(app);
        host.denyPermissions(Manifest.permission.READ_PHONE_STATE);
        EnrollmentInstructionActivity activity = fillIn(host);
        // With the permission denied, the permission request layout is visible as soon as the
        // screen is set up.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds3.permission_request_layout).getVisibility());

        activity.findViewById(ViewIds3.btn_continue_to_enrollment).performClick();

        // The permission screen is started for a result, so it is read from the activity's queue;
        // its extra names the permission to request.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppPermissionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Manifest.permission.READ_PHONE_STATE, next.getStringExtra("permission"));
        // No service was started: the auth-type request is held back until the permission is
        // granted.
        assertTrue(host.getNextStartedService() == null);
    }
}
