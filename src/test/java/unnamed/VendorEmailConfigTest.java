package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.services.intenthandlers.SamsungIntentHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * On a device with the vendor SDK, the policy's email account is configured through the SDK's
 * email account manager. Without an activated vendor licence the SDK refuses it, and the status
 * check that follows records the configuration as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorEmailConfigTest {

    @Test
    public void unlicensedConfigurationIsRecordedAsFailed() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        // One process runs many tests: these singletons must not keep an earlier test's application.
        setStatic(PolicyManager.class, "instance", null);
        setStatic(PolicyManager.class, "app", app);
        setStatic(PolicyCompliance.class, "controlApp", app);
        ShadowBuild.setManufacturer("samsung");
        app.resetPlatformService();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
        PreferenceStore2 prefs = app.getAccountService().getPreferenceStore();
        prefs.updateString("EmailAddress", "user@corp.test");
        prefs.updateString("email_username", "user");
        prefs.updateString("email_password", "secret");
        prefs.updateString("policy.device.DEVICE_POLICY_XML", "<Policies name=\"Corp\" version=\"1\">"
                + "<Policy name=\"Generic Email Policy\" priority=\"1\" deviceSettings=\"true\">"
                + "<Param name=\"inComingProtocol\">IMAP</Param>"
                + "<Param name=\"inComingServerAddress\">imap.corp.test</Param>"
                + "<Param name=\"inComingServerPort\">993</Param>"
                + "<Param name=\"outGoingServerAddress\">smtp.corp.test</Param>"
                + "<Param name=\"outGoingServerPort\">465</Param>"
                + "<Param name=\"accountDisplayName\">Corp Mail</Param>"
                + "</Policy></Policies>");
        PolicyManager.getInstance().loadPolicies(false);
        app.getModuleCore().initialize();

        app.getDeviceRegistry().configureGenericEmail(false);
        GenericEmailPolicy policy = app.getDeviceRegistry().getPrimaryState().getGenericEmailPolicy();
        assertEquals(3, prefs.getInt("user@corp.test")); // in progress
        assertEquals(-1, app.getModuleCore().getConfigHandler().getConfigStatus(policy)); // no account

        // The status check (SamsungIntentHandler) reports the command as failed; ActionIntentHandler
        // hands the completion to the control service.
        Intent evaluate = new Intent(app, SamsungIntentHandler.class).setAction("EVALUATE_GENERIC_EMAIL_CONFIG_STATUS_INTENT");
        Robolectric.buildService(SamsungIntentHandler.class, evaluate).create().startCommand(0, 1);
        waitForBackgroundLoopers();
        Intent complete = startedServiceIntent(app, "COMMAND_COMPLETE_INTENT");
        assertEquals("CONFIGURE_GENERIC_EMAIL", complete.getStringExtra("Command"));
        app.getControlService().onCommandComplete(complete);

        assertEquals(2, prefs.getInt("user@corp.test")); // failed

        // The credentials screen's callback (EMAIL_CREDS_CONFIGURED, GENERIC) configures the account anew.
        CertManager.getInstance().handleWorkflow(
                new Intent("EMAIL_CREDS_CONFIGURED").putExtra("EXTRA_MAIL_CONFIG_WORKFLOW", "GENERIC"));
        assertEquals(3, prefs.getInt("user@corp.test")); // in progress again
    }

    private static Intent startedServiceIntent(ControlApplication app, String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no " + action + " started");
    }

    /** Waits (up to 10 s) until the service threads' loopers have handled what was posted to them. */
    private static void waitForBackgroundLoopers() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            boolean busy = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                busy |= looper != Looper.getMainLooper() && !shadowOf(looper).isIdle();
            }
            if (!busy) {
                return;
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
