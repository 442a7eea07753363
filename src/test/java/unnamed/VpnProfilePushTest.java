package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.f5.edge.client.service.IMDMControl$Stub;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class VpnProfilePushTest {

    static {
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    static final String POLICY = "<Policies name=\"Corp\" version=\"1\">"
            + "<Policy name=\"VPN Profiles\" priority=\"1\" deviceSettings=\"true\">"
            + "<Param name=\"vpnConnectionName\" key=\"1\">Office</Param>"
            + "<Param name=\"vpnConnectionType\" key=\"1\">F5_Edge_Client</Param>"
            + "<Param name=\"hostnameVPNServer\" key=\"1\">vpn.corp.test</Param>"
            + "<Param name=\"logonMode\" key=\"1\">weblogon</Param>"
            + "<Param name=\"allowedApps\" key=\"1\">com.corp.mail</Param>"
            + "</Policy></Policies>";

    @Test
    public void explore() {
        ControlApplication app = ControlApplication.getInstance();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
        app.getAccountService().getPreferenceStore().updateString("policy.device.DEVICE_POLICY_XML", POLICY);
        PolicyManager.getInstance().loadPolicies(false);
        VpnPolicy2 vpn = app.getDeviceRegistry().getPrimaryState().getVpnPolicy();
        System.out.println("XX vpn " + vpn + " " + (vpn == null ? null : vpn.profiles.keySet()));

        final List<String> received = new ArrayList<>();
        ComponentName client = new ComponentName("com.f5.edge.client_ics", "com.f5.edge.client.MdmControlService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = client.getPackageName();
        pm.installPackage(info);
        pm.addServiceIfNotPresent(client);
        pm.addIntentFilterForService(client, new IntentFilter("com.f5.edge.client.MDM_CONTROL"));
        shadowOf(app).setComponentNameAndServiceForBindService(client, new IMDMControl$Stub() {
            @Override
            public String doCommand(String command) {
                received.add(command);
                return "<mdm><result name=\"code\">Successful</result></mdm>";
            }
        });
        app.getModuleCore().onPackageChanged();
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("XX started " + started);
        SecurityInitializer.getInstance().vpnClientAvailable();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("XX received " + received);
    }
}
