/*
 * Runs two licence activations against a refused key in Robolectric and checks what each one
 * leaves behind. setUp fakes the device manufacturer, resets the application's platform service
 * and stores a preference flag before each test. Each test then feeds its intent handler a request
 * action followed by the matching result action. The ELM test then asserts on the app's ELM state,
 * a toast and the finishing screen; the container test asserts on three stored preferences.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.services.intenthandlers.ElmIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;
import com.zalrenex.maas360.android.control.ui.SamsungELMActivationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Vendor licence activation on a device whose licence server refuses every key. */
@RunWith(RobolectricTestRunner.class)
public class VendorLicenceActivationTest {
    /**
     * The process-wide application instance; both tests read the handlers' outcome from it.
     */
    private ControlApplication app;

    @Before
    public void setUp() {
        // Set before the platform reset below, so whatever that reset reads from Build already
        // sees this manufacturer.
        ShadowBuild.setManufacturer("samsung");
        app = ControlApplication.getInstance();
        app.resetPlatformService();
        app.getAccountService().getPreferenceStore().updateString("MANAGE_SAM_SAFE_DEV", "yes");
    }

    @Test
    public void elmActivationIsRefusedAndRecordedAsFailed() throws Exception {
        // The licence screen, opened with the key the server issued, asks the licence manager.
        SamsungELMActivationActivity screen = Robolectric.buildActivity(SamsungELMActivationActivity.class,
                new Intent(app, SamsungELMActivationActivity.class).setAction("elmActivation.PROMPT_ELM_LICENSE")
                        .putExtra("elmActivation.ELM_LICENSE_KEY", "ELM-KEY-FROM-SERVER")).setup().get();
        // The prompt action is handled before its result action, and the result step comes last
        // because the asserted outcome follows it.
        EnrolledDevice.runStartedService(ElmIntentHandler.class, "elmActivation.PROMPT_ELM_LICENSE");
        EnrolledDevice.runStartedService(ElmIntentHandler.class, "ELM_ACTIVATION_RESULT");
        // Runs work posted to the main thread, such as the toast and the activity finish, before
        // the assertions look for them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ElmKeyState.ELM_FAILED, app.getElmState());
        assertTrue(ShadowToast.showedToast(app.getString(StringResources4.elm_activation_failure_invalid_license_key)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void knoxLicenceValidationIsRefusedAndRecordedAsError() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The agent's admin receiver is made an active device admin before the policy is loaded
        // and the container handler runs.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
        EnrolledDevice.loadPolicy("<Policies name=\"Corp\" version=\"1\"><Policy name=\"KNOX Setup Policy\" priority=\"1\">"
                + "<Param name=\"configureKnox\">true</Param><Param name=\"license\">KLM-KEY-FROM-SERVER</Param>"
                + "</Policy></Policies>");

        app.getStatusService().setEnrollmentStatus("12");
        app.startService(new Intent(app, KnoxContainerIntentHandler.class).setAction("VALIDATE_KNOX_LICENSE_KEY"));
        // Validation is handled before its result action, in the same request-then-result order as
        // the ELM test.
        EnrolledDevice.runStartedService(KnoxContainerIntentHandler.class, "VALIDATE_KNOX_LICENSE_KEY");
        EnrolledDevice.runStartedService(KnoxContainerIntentHandler.class, "KNOX_LICENSE_KEY_VALIDATION_RESULT");

        // The status is stored as an enum ordinal, so this check depends on the declaration order
        // of that status enum.
        assertEquals(KnoxContainerStatus.KNOX_LICENSE_VALIDATION_ERROR.ordinal(),
                DeviceUtils.getIntPreference("knox.container.CONTAINER_CREATION_STATUS"));
        assertEquals(app.getString(StringResources4.klm_activation_failure_invalid_license_key),
                DeviceUtils.getStringPreference("knox.container.CONTAINER_CREATION_STATUS_TEXT"));
        // An empty string means no key was marked as validated, which is what a refused key must
        // leave behind.
        assertTrue(DeviceUtils.getStringPreference("knox.license.KNOX_LICENSE_KEY_VALIDATED").isEmpty());
    }
}
