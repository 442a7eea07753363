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

import java.util.Arrays;

/** The device policy document from the server and the policy models built from it. */
@RunWith(RobolectricTestRunner.class)
public class DevicePoliciesTest {

    /** A policies document whose Security Policy has these params. */
    static String policies(String securityParams) {
        return "<Policies name=\"Corp\" version=\"3\" publishTime=\"2024-01-01\">"
                + "<Policy name=\"Security Policy\" priority=\"1\" deviceSettings=\"true\">" + securityParams
                + "</Policy></Policies>";
    }

    /** A passcode policy: numeric, at least 6 characters, enforced. */
    static final String PASSCODE = "<Param name=\"minPasswordLength\" displayText=\"6\">6</Param>"
            + "<Param name=\"passwordQuality\" displayText=\"Numeric\">Numeric</Param>"
            + "<Param name=\"maxTimeToLock\">300</Param>"
            + "<Param name=\"maxFailedAttemptsForWipe\">10</Param>"
            + "<Param name=\"enforcePassCodePolicy\">true</Param>";

    /** The user made the agent a device administrator, and the agent took it as its admin. */
    static void activateDeviceAdmin(ControlApplication app) {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
        app.getBroadcaster().addAdmin(app.getBroadcaster().getAdmin());
    }

    @Test
    public void passcodePolicyComesOutOfTheDocument() {
        activateDeviceAdmin(ControlApplication.getInstance());

        DevicePolicies set = DevicePolicies.parseXml(policies(PASSCODE));
        set.loadPolicies();

        assertEquals("Corp", set.getName());
        assertEquals("3", set.getVersion());
        DevicePasscodePolicy passcode = set.getSecurityPolicy();
        assertEquals(6, passcode.minPasswordLength);
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, passcode.passwordQuality);
        assertEquals(300, passcode.maxTimeToLock);
        assertEquals(10, passcode.maxFailedAttemptsForWipe);
        assertTrue(passcode.enforcePasscodePolicy);
    }

    @Test
    public void brokenDocumentsGiveNoPolicies() {
        assertNull(DevicePolicies.parseXml(policies(PASSCODE).replace("</Policies>", "")));
        assertNull(DevicePolicies.parseXml(policies(PASSCODE).replace("priority=\"1\"", "priority=\"high\"")));
    }

    @Test
    public void withoutDeviceAdminThePasscodePolicyIsNotLoaded() {
        DevicePolicies set = DevicePolicies.parseXml(policies(PASSCODE));
        set.loadPolicies();

        assertNotNull(set.getPolicyByName("Security Policy"));
        assertNull(set.getSecurityPolicy());
    }

    @Test
    public void passcodePolicyWithoutItsLengthEnforcesNothing() {
        activateDeviceAdmin(ControlApplication.getInstance());

        DevicePolicies set = DevicePolicies.parseXml(
                policies(PASSCODE.replace("<Param name=\"minPasswordLength\" displayText=\"6\">6</Param>", "")));
        set.loadPolicies();

        DevicePasscodePolicy passcode = set.getSecurityPolicy();
        assertEquals("Security Policy", passcode.policyName);
        assertFalse(passcode.enforcePasscodePolicy);
    }

    @Test
    public void exchangeThatPromptsTheEmailAppLoadsTheLaterPoliciesWithoutAnAppPolicy() {
        activateDeviceAdmin(ControlApplication.getInstance());

        DevicePolicies set = DevicePolicies.parseXml("<Policies name=\"Corp\" version=\"3\">"
                + "<Policy name=\"Exchange Active Sync\" priority=\"1\" deviceSettings=\"true\">"
                + "<Param name=\"hostNameExchangeServer\">mail.corp.test</Param>"
                + "<Param name=\"promptUserInstallEmailClient\">true</Param>"
                + "<Param name=\"useSSL\">true</Param></Policy></Policies>");
        set.loadPolicies();

        assertTrue(set.getExchangeActiveSyncPolicy().promptUserInstall);
        assertNotNull(set.getExchangeMailPolicy());
    }

    @Test
    public void knoxForbiddenStringsTakeTheUserValuesAsTheyAre() {
        ControlApplication app = ControlApplication.getInstance();
        activateDeviceAdmin(app);
        app.getAccountService().getPreferenceStore().updateString("Username", "corp\\jdoe");
        app.getAccountService().getPreferenceStore().updateString("EmailAddress", "j$doe@corp.test");

        DevicePolicies set = DevicePolicies.parseXml("<Policies name=\"Corp\" version=\"3\">"
                + "<Policy name=\"KNOX Security Policy\" priority=\"1\" deviceSettings=\"true\">"
                + "<Param name=\"forbiddenStrings\">%username%,%email%</Param>"
                + "<Param name=\"failedAttempts\">5</Param></Policy></Policies>");
        set.loadPolicies();

        assertEquals(Arrays.asList("corp\\jdoe", "j$doe@corp.test"), set.getKnoxSecurityPolicy().forbiddenStrings);
        assertEquals(5, set.getKnoxSecurityPolicy().failedAttempts);
    }

    @Test
    public void firewallBlockRuleWithoutPortLocationBlocksAllLocations() {
        activateDeviceAdmin(ControlApplication.getInstance());

        DevicePolicies set = DevicePolicies.parseXml("<Policies name=\"Corp\" version=\"3\">"
                + "<Policy name=\"Firewall Policy\" priority=\"1\" deviceSettings=\"true\">"
                + "<Param name=\"configureFirewallBlockRules\">true</Param>"
                + "<Param name=\"configureFirewallBlockRulesHostName\" key=\"1\">ads.test</Param>"
                + "<Param name=\"configureFirewallBlockRulesPort\" key=\"1\">80</Param>"
                + "<Param name=\"configureFirewallBlockRulesPackageName\" key=\"1\"></Param>"
                + "<Param name=\"configureFirewallBlockRulesPortLocation\" key=\"2\">REMOTE_PORT</Param>"
                + "<Param name=\"configureFirewallBlockRulesNetworkInterface\" key=\"1\"></Param></Policy></Policies>");
        set.loadPolicies();

        assertEquals(PortLocation.ALL, set.getFirewallPolicy().getBlockRules().get(0).getPortLocation());
    }
}
