/*
 * Checks two kiosk-mode behaviours under Robolectric. The first test sets up the vendor as
 * manufacturer, the agent as active device admin, the kiosk package as installed and a stored
 * policy with kiosk mode on. It then loads policies, drains the services that loading started and
 * activates the kiosk. It asserts that the platform kiosk stays off, no service in the kiosk
 * package is started and the forced status upload records nothing. The second test checks that two
 * screens are exported and that the password screen finishes with a result when there is no kiosk
 * policy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.enterprise.kioskmode.KioskMode;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.ui.KioskAdminPasswordActivity;
import com.zalrenex.maas360.android.control.ui.KioskModeCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class KioskModeEnforcerTest {

    /**
     * The policy that the first test stores as device policy XML; loadPolicies reads it back, and
     * the later check that the kiosk policy is enabled depends on its kioskModeEnabled value of
     * true.
     */
    private static final String POLICY = "<Policies name=\"Kiosk\" version=\"1\" publishTime=\"2024-01-01\">"
            + "<Policy name=\"Kiosk Mode Policy\" priority=\"1\" deviceSettings=\"true\">"
            + "<Param name=\"kioskModeEnabled\">true</Param>"
            + "<Param name=\"kioskModeType\">single</Param>"
            + "<Param name=\"kioskApkUrl\">http://127.0.0.1/kiosk.apk</Param>"
            + "<Param name=\"kioskApkCrc\">1234abcd</Param>"
            + "</Policy></Policies>";

    @Test
    public void withoutTheVendorLicenceKioskModeIsRefused() throws Exception {
        // A device of the vendor, with its SDK, whose enterprise licence is not activated.
        ShadowBuild.setManufacturer("samsung");
        ControlApplication app = ControlApplication.getInstance();
        // Each test is a new process: the policy manager starts anew with this application.
        setStatic(PolicyManager.class, "instance", null);
        setStatic(PolicyManager.class, "app", app);
        // Called after the manufacturer was changed, so the platform service is rebuilt for the
        // vendor's device.
        app.resetPlatformService();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Makes the agent's receiver the active device admin before any policy is loaded.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
        PackageInfo kioskApp = new PackageInfo();
        kioskApp.packageName = KnownPackageIds.kioskPackageName;
        // Only the package name is set, which is enough for the package manager to report the
        // kiosk app as installed.
        shadowOf(app.getPackageManager()).installPackage(kioskApp);
        app.getAccountService().getPreferenceStore().updateString("policy.device.DEVICE_POLICY_XML", POLICY);
        PolicyManager.getInstance().loadPolicies(false);
        ShadowApplication host = shadowOf(app);
        // Drains every service started so far, so the check after activation only sees intents
        // started from getContainerPolicy onward.
        while (host.getNextStartedService() != null) {
            // what loading the policy started
        }

        KioskHomeManager kiosk = app.getContainerPolicy();
        assertTrue(kiosk instanceof KioskModeEnforcer);
        assertTrue(kiosk.getKioskPolicy().enabled);
        kiosk.onKioskActivated();

        // The platform's kiosk state and the manager's own report must both be false, because the
        // licence was never activated.
        assertFalse(KioskMode.getInstance(app).isKioskModeEnabled());
        assertFalse(kiosk.isKioskEnabled());
        // Nothing tells the kiosk launcher to take over, and kiosk mode is not reported as on.
        Intent intent;
        while ((intent = host.getNextStartedService()) != null) {
            // The intent's text is the failure message, so a failing run shows which service was
            // started; intents with no component pass.
            assertFalse(intent.toString(), intent.getComponent() != null
                    && KnownPackageIds.kioskPackageName.equals(intent.getComponent().getPackageName()));
        }
        kiosk.forceUploadEnabledStatus(true);
        // Asking for a forced upload must not set the preference that marks the enabled status as
        // uploaded.
        assertFalse(DeviceUtils.getBooleanPreference("kiosk.forceUploadKioskUploadedEnabledStatus"));
    }

    @Test
    public void kioskAppCanOpenTheAdminPasswordScreen() {
        ControlApplication app = ControlApplication.getInstance();
        // The kiosk app, another package, starts these screens by name for a result.
        for (Class<?> screen : new Class<?>[] {KioskAdminPasswordActivity.class, KioskModeCheck.class}) {
            Intent intent = new Intent().setClassName(app.getPackageName(), screen.getName());
            // resolveActivity with flags 0 finds the declared activity; exported must be true
            // because the caller is another package.
            assertTrue(screen.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
        }
        KioskAdminPasswordActivity screen = Robolectric.buildActivity(KioskAdminPasswordActivity.class,
                new Intent().setClassName(app.getPackageName(), KioskAdminPasswordActivity.class.getName())).setup().get();
        // Not enrolled, no kiosk policy: the kiosk app is told to wait.
        assertEquals(8, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /**
     * Writes a static field by reflection, private ones included; getDeclaredField looks only at
     * fields declared on type itself and throws NoSuchFieldException if the name is not found.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
