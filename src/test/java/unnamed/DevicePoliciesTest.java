package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicePoliciesTest {

    static final String POLICY = "<Policies name=\"Corp\" version=\"3\" publishTime=\"2024-01-01\">"
            + "<Policy name=\"Security Policy\" priority=\"1\" deviceSettings=\"true\">"
            + "<Param name=\"minPasswordLength\" displayText=\"6\">6</Param>"
            + "<Param name=\"passwordQuality\" displayText=\"Numeric\">Numeric</Param>"
            + "<Param name=\"maxTimeToLock\">300</Param>"
            + "<Param name=\"maxFailedAttemptsForWipe\">10</Param>"
            + "<Param name=\"enforcePassCodePolicy\">true</Param>"
            + "</Policy></Policies>";

    @Test
    public void explore() {
        ControlApplication app = ControlApplication.getInstance();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
        app.getBroadcaster().addAdmin(app.getBroadcaster().getAdmin());
        System.out.println("XX registry " + app.getDeviceRegistry().getClass() + " control " + app.getControlService().getClass());
        app.getAccountService().getPreferenceStore().updateString("policy.device.DEVICE_POLICY_XML", POLICY);
        PolicyManager.getInstance().loadPolicies(false);
        DevicePolicies set = app.getDeviceRegistry().getPrimaryState();
        DevicePasscodePolicy p = set.getSecurityPolicy();
        System.out.println("XX " + set.getName() + " " + set.getVersion() + " " + p);
        System.out.println("XX " + p.minPasswordLength + " " + p.passwordQuality + " " + p.maxTimeToLock + " " + p.enforcePasscodePolicy);
        shadowOf(dpm).setActivePasswordSufficient(false);
        app.getControlService().evaluatePolicies(null);
        System.out.println("XX ooc " + app.getControlService().isOutOfCompliance() + " " + app.getControlService().getOocReasons());
        shadowOf(dpm).setActivePasswordSufficient(true);
        app.getControlService().evaluatePolicies(null);
        System.out.println("XX ooc " + app.getControlService().isOutOfCompliance() + " " + app.getControlService().getOocReasons());
    }
}
