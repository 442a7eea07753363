package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

/** Device policy on a vendor device whose enterprise SDK has no activated licence. */
@RunWith(RobolectricTestRunner.class)
public class SamsungPolicyHandlerTest {

    private static final String POLICY = "<Policies name=\"Corp\" version=\"1\">"
            + "<Policy name=\"Device Feature Policy\" priority=\"1\" deviceSettings=\"true\">"
            + "<Param name=\"allowUnknownSources\">false</Param>"
            + "</Policy></Policies>";

    @Test
    public void refusedRestrictionIsReportedNotEnforced() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ControlApplication app = ControlApplication.getInstance();
        app.resetPlatformService();
        assertTrue(app.getDeviceRegistry() instanceof SamsungPolicyHandler);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
        // The user allowed apps from unknown sources; the policy forbids them.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        app.getStatusService().setEnrollmentStatus("12");
        EnrolledDevice.loadPolicy(POLICY);

        app.startService(new Intent(app, ActionIntentHandler.class).setAction("TIMER_EVALUATION_INTENT"));
        EnrolledDevice.runStartedService(ActionIntentHandler.class, "TIMER_EVALUATION_INTENT");

        // The SDK refused the change (no licence), so the device is out of compliance for it.
        assertEquals(0, app.getAccountService().getPreferenceStore().getInt("ComplianceStatus"));
        String notEnforced = app.getString(R.string.disabled_unknown_sources);
        assertTrue(app.getControlService().getOocReasons().stream().anyMatch(p -> notEnforced.equals(p.displayText)));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS));
    }

    @Test
    public void unencryptedDeviceWithoutExternalStorageReportsNoEncryption() {
        ShadowBuild.setManufacturer("samsung");
        ControlApplication app = ControlApplication.getInstance();
        app.resetPlatformService();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("No Encryption", app.getDeviceRegistry().getEncryptionStatus(null));
    }
}
