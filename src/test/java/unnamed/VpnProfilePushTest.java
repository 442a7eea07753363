/*
 * Checks that a VPN profile from a loaded policy becomes a command for an installed VPN client,
 * and that a missing client leads to an install prompt. setUp clears cached singletons by
 * reflection, makes the agent an active device admin and loads a one-profile policy from its
 * stored preference copy. The first test registers a fake client package, service and binder, then
 * drives the chain by hand: package change, client-available call, command capture, and finally
 * the command-complete intent passed to the control service. Both helpers pop Robolectric's queue
 * of started services, so later lookups only see services started after that point.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.zalrenex.maas360.android.control.services.intenthandlers.VPNClientsIntentHandler;
import com.zalrenex.maas360.android.control.ui.DialogContextActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * VPN profiles of the policy go to the installed VPN client (here the F5 Edge Client) over its
 * MDM control binder; without the client the agent asks the user to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnProfilePushTest {

    /**
     * Used both for the fake installed package and as the url the install prompt must carry.
     */
    static final String F5_PACKAGE = "com.f5.edge.client_ics";

    private ControlApplication app;

    @Before
    public void policyWithF5Profile() throws Exception {
        app = ControlApplication.getInstance();
        // One process runs many tests: these singletons must not keep an earlier test's application.
        setStatic(PolicyManager.class, "instance", null);
        setStatic(PolicyManager.class, "app", app);
        setStatic(SecurityInitializer.class, "instance", null);
        setStatic(VpnClientManager.class, "instance", null);
        setStatic(PolicyCompliance.class, "controlApp", app);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
        // One profile: every Param shares key 1, which groups them into the same connection.
        String policy = "<Policies name=\"Corp\" version=\"1\">"
                + "<Policy name=\"VPN Profiles\" priority=\"1\" deviceSettings=\"true\">"
                + "<Param name=\"vpnConnectionName\" key=\"1\">Office</Param>"
                + "<Param name=\"vpnConnectionType\" key=\"1\">F5_Edge_Client</Param>"
                + "<Param name=\"hostnameVPNServer\" key=\"1\">vpn.corp.test</Param>"
                + "<Param name=\"logonMode\" key=\"1\">weblogon</Param>"
                + "<Param name=\"allowedApps\" key=\"1\">com.corp.mail</Param>"
                + "<Param name=\"promptToInstall\" key=\"1\">true</Param>"
                + "</Policy></Policies>";
        // The policy is read back from its stored copy, as when the policy file is missing.
        app.getAccountService().getPreferenceStore().updateString("policy.device.DEVICE_POLICY_XML", policy);
        // Must follow the preference write above, since the policy is read from that stored copy.
        PolicyManager.getInstance().loadPolicies(false);
    }

    @Test
    public void profileReachesInstalledClient() {
        // Every command the fake client is sent, in arrival order; the test expects exactly one.
        final List<String> received = new ArrayList<>();
        ComponentName client = new ComponentName(F5_PACKAGE, "com.f5.edge.client.MdmControlService");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = F5_PACKAGE;
        packages.installPackage(info);
        // The service entry and its intent filter let the client's service be resolved by
        // component and by the MDM_CONTROL action.
        packages.addServiceIfNotPresent(client);
        packages.addIntentFilterForService(client, new IntentFilter("com.f5.edge.client.MDM_CONTROL"));
        // Robolectric hands this binder to any bindService for the client component; it records
        // each command and replies with a Successful result code.
        shadowOf(app).setComponentNameAndServiceForBindService(client, new IMDMControl$Stub() {
            @Override
            public String doCommand(String command) {
                received.add(command);
                return "<mdm><result name=\"code\">Successful</result></mdm>";
            }
        });

        // What the package receiver does when a package is added: the client's arrival starts the
        // VPN handler, which then configures the clients.
        app.getModuleCore().onPackageChanged();
        // This drains the whole started-service queue, so the command-complete intent found later
        // must come from the calls below.
        assertTrue(startedServiceActions().contains("VPN_CLIENT_AVAILABLE_INTENT"));
        // Called directly, as the VPN handler would on the action checked above.
        SecurityInitializer.getInstance().vpnClientAvailable();
        // Service connections and other posted work run here, before the recorded commands are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        String command = received.get(0);
        // Passing the command as the message prints the whole command when a check fails.
        assertTrue(command, command.contains("<command name=\"AddConfiguration\">"));
        assertTrue(command, command.contains("<arg name=\"name\">Office</arg>"));
        assertTrue(command, command.contains("<arg name=\"server\">vpn.corp.test</arg>"));
        assertTrue(command, command.contains("<arg name=\"logonMode\">weblogon</arg>"));
        assertTrue(command, command.contains("<arg name=\"allowedApps\">com.corp.mail</arg>"));

        // The client's answer comes back as a command completion, which ActionIntentHandler hands
        // to the control service: the profile is then recorded as installed.
        Intent complete = startedServiceIntent("COMMAND_COMPLETE_INTENT");
        app.getControlService().onCommandComplete(complete);
        // The profile is looked up by its connection name, Office, from the policy loaded in
        // setUp.
        assertTrue(app.getDeviceRegistry().getPrimaryState().getVpnPolicy().isProfileInstalled("Office"));
    }

    @Test
    public void missingClientIsPromptedForInstall() {
        // ENFORCE_VPN_SETTINGS, as VPNClientsIntentHandler hands it on.
        SecurityInitializer.getInstance().enforceVpnSettings();

        // No client package is installed in this test, so the first activity started is expected
        // to be the install prompt.
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogContextActivity.class.getName(), prompt.getComponent().getClassName());
        assertTrue(prompt.getBooleanExtra("market", false));
        assertEquals(F5_PACKAGE, prompt.getStringExtra("url"));
    }

    /**
     * Pops every started service and keeps only the actions of intents aimed at
     * VPNClientsIntentHandler; the queue is empty afterwards, and the list is empty if none
     * matched.
     */
    private List<String> startedServiceActions() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (VPNClientsIntentHandler.class.getName().equals(intent.getComponent().getClassName())) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    /**
     * Pops started services until one has the given action; non-matching ones before it are
     * discarded, and an exhausted queue fails the test with an AssertionError.
     */
    private Intent startedServiceIntent(String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no " + action + " started");
    }

    /**
     * Writes a static field by reflection, private ones included through setAccessible; null works
     * as the target only because the field is static, and a wrong name throws
     * NoSuchFieldException, which fails setup.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
