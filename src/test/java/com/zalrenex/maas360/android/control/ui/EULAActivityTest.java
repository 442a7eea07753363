/*
 * Tests two EULA flows. In the accept flow, starting from status "2" on page 1, checking the box
 * and clicking accept must move the status to "3". It must also ask the control agent for EULA
 * info and device-cert registration, open the activation-pending screen and finish. In the reject
 * flow, starting from status "10", back plus the dialog's confirm must finish the screen and send
 * a usage-policy rejection, whose handling must lead to a deregistration retry. Each test first
 * drains the services the screen starts on its own, so later reads see only what the action
 * caused.
 */
package com.zalrenex.maas360.android.control.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import unnamed.ViewIds3;

@RunWith(RobolectricTestRunner.class)
public class EULAActivityTest {

    /**
     * Empties the whole started-service queue, keeping the actions of intents aimed at the given
     * service class and dropping the rest. Intents without a component never match. After a call
     * the queue is empty, so a second call sees only newer starts.
     */
    private static List<String> startedActions(ShadowApplication host, Class<?> service) {
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = host.getNextStartedService()) != null) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    @Test
    public void acceptingTheLicenceAgreementMovesEnrollmentOn() {
        ControlApplication app = ControlApplication.getInstance();
        app.getStatusService().setEnrollmentStatus("2");
        ShadowApplication host = shadowOf(app);
        // CURRENT_PAGE 1 selects the page that holds the accept checkbox and button used below.
        Intent start = new Intent(app, EULAActivity.class).putExtra("CURRENT_PAGE", 1);
        EULAActivity activity = Robolectric.buildActivity(EULAActivity.class, start).setup().get();
        while (host.getNextStartedService() != null) {
            // services the start itself asked for
        }

        Button accept = activity.findViewById(ViewIds3.btn_accept_eula_terms);
        ((CheckBox) activity.findViewById(ViewIds3.chckbx_accept_eula_terms)).setChecked(true);
        assertTrue(accept.isEnabled());
        accept.performClick();
        // Runs the work the click posted to the main thread before the status and the queues are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The status passes from the "2" set above to "3" once the terms are accepted.
        assertEquals("3", app.getStatusService().getEnrollmentStatus());
        List<String> actions = startedActions(host, ControlAgentIntentHandler.class);
        assertTrue(actions.toString(), actions.contains("SET_EULA_INFO_INTENT"));
        assertTrue(actions.toString(), actions.contains("CHECK_DEVICE_CERT_AND_REGISTER_INTENT"));
        Intent next = host.getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DeviceActivationPendingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectingTheUsagePolicyEndsEnrollment() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        // From status "10", with no page extra, a back press brings up a confirmation dialog, and
        // its positive button confirms the rejection.
        app.getStatusService().setEnrollmentStatus("10");
        ShadowApplication host = shadowOf(app);
        EULAActivity activity = Robolectric.buildActivity(EULAActivity.class,
                new Intent(app, EULAActivity.class)).setup().get();
        while (host.getNextStartedService() != null) {
            // services the start itself asked for
        }

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Empties the queue while keeping the last rejection intent found; the other intents are
        // dropped.
        Intent rejected = null;
        Intent intent;
        while ((intent = host.getNextStartedService()) != null) {
            if ("SPS_USAGES_POLICY_REJECTED_INTENT".equals(intent.getAction())) {
                rejected = intent;
            }
        }
        assertNotNull(rejected);
        assertEquals(ControlAgentIntentHandler.class.getName(), rejected.getComponent().getClassName());

        // The control agent handles it: the agent shuts down and deregisters the device.
        Robolectric.buildService(ControlAgentIntentHandler.class, rejected).create().get()
                .onStartCommand(rejected, 0, 1);
        // The queue is polled every 50 ms, up to 100 times (about 5 seconds), so work that
        // finishes after onStartCommand returns is still seen. Every action found is kept for the
        // failure message.
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < 100 && !actions.contains("DEREGISTRATION_RETRY_INTENT"); i++) {
            Thread.sleep(50);
            while ((intent = host.getNextStartedService()) != null) {
                actions.add(intent.getAction());
            }
        }
        assertTrue(actions.toString(), actions.contains("DEREGISTRATION_RETRY_INTENT"));
    }
}
