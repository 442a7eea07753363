package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.fragment.ui.ResetDevicePasswordActivity;
import com.zalrenex.maas360.android.control.services.intenthandlers.LockServiceIntentHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The control service evaluates the device policy in force and keeps the device's compliance
 * state and the reasons it is out of compliance.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplianceEvaluationTest {

    private ControlApplication app;
    private DevicePolicyManager dpm;

    @Before
    public void managedDevice() throws Exception {
        app = ControlApplication.getInstance();
        // One process runs many tests: the policy manager must not keep an earlier test's application.
        setStatic(PolicyManager.class, "instance", null);
        setStatic(PolicyManager.class, "app", app);
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        DevicePoliciesTest.activateDeviceAdmin(app);
    }

    /** The policy is read back from its stored copy, as when the policy file is missing. */
    private void policyInForce(String policiesXml) {
        app.getAccountService().getPreferenceStore().updateString("policy.device.DEVICE_POLICY_XML", policiesXml);
        PolicyManager.getInstance().loadPolicies(false);
    }

    @Test
    public void weakPasscodeIsOutOfComplianceAndSufficientOneIsNot() {
        policyInForce(DevicePoliciesTest.policies(DevicePoliciesTest.PASSCODE));
        ComplianceActionListener control = app.getControlService();

        shadowOf(dpm).setActivePasswordSufficient(false);
        control.evaluatePolicies(null);
        assertTrue(control.isOutOfCompliance());
        List<UIPolicyParam> reasons = control.getOocReasons();
        assertEquals(1, reasons.size());
        assertEquals(ComplianceAction.SET_NEW_PASSWORD, reasons.get(0).intentKey);
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(app.getBroadcaster().getAdmin()));
        assertEquals(6, dpm.getPasswordMinimumLength(app.getBroadcaster().getAdmin()));

        shadowOf(dpm).setActivePasswordSufficient(true);
        control.evaluatePolicies(null);
        assertFalse(control.isOutOfCompliance());
        assertTrue(control.getOocReasons().isEmpty());
    }

    @Test
    public void complexPasscodeViolationOpensTheResetScreenWhichKeepsThePolicyLength() {
        policyInForce(DevicePoliciesTest.policies(DevicePoliciesTest.PASSCODE.replace(">Numeric<", ">Complex<")));
        shadowOf(dpm).setActivePasswordSufficient(false);
        app.getControlService().evaluatePolicies(null);

        // The compliance list opens a row's screen through the policy that made the row.
        UIPolicyParam reason = app.getControlService().getOocReasons().get(0);
        Intent intent = UIPolicyParam.resolveHandler(reason.intentKey).createIntent(reason);
        assertEquals(ResetDevicePasswordActivity.class.getName(), intent.getComponent().getClassName());

        ResetDevicePasswordActivity screen = Robolectric.buildActivity(ResetDevicePasswordActivity.class, intent)
                .setup().get();
        ResetDevicePasswordActivity.getPasscodeInput(screen).setText("a1!");
        ResetDevicePasswordActivity.getContinueButton(screen).performClick();
        assertEquals(1, ResetDevicePasswordActivity.getPhaseState(screen));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        ResetDevicePasswordActivity.getPasscodeInput(screen).setText("abc12!");
        ResetDevicePasswordActivity.getContinueButton(screen).performClick();
        assertEquals(2, ResetDevicePasswordActivity.getPhaseState(screen));
    }

    @Test
    public void appPolicyThatBlocksTwoAppsStartsTheLockServiceWithBoth() {
        policyInForce("<Policies name=\"Corp\" version=\"5\"><Policy name=\"App Policy\" priority=\"2\">"
                + "<Param name=\"blockedAppName\" key=\"1\">Game</Param><Param name=\"blockedAppIds\" key=\"1\">com.example.game</Param>"
                + "<Param name=\"blockedAppName\" key=\"2\">Chat</Param><Param name=\"blockedAppIds\" key=\"2\">com.example.chat</Param>"
                + "</Policy></Policies>");

        app.getControlService().evaluatePolicies(null);

        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !"START_LOCK_SERVICE".equals(start.getAction())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals(LockServiceIntentHandler.class.getName(), start.getComponent().getClassName());
        // Bit 1 has the service block the policy's native apps, which it reads from the policy in force.
        assertEquals(1, start.getIntExtra("LOCK_TYPE", 0) & 1);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("com.example.game", "com.example.chat")),
                app.getDeviceRegistry().getPrimaryState().getAppBlockPolicy().getBlockedNativeApps().keySet());
    }

    @Test
    public void deviceFeaturePolicyDisablesTheCamera() {
        policyInForce("<Policies name=\"Corp\" version=\"6\"><Policy name=\"Device Feature Policy\" priority=\"3\">"
                + "<Param name=\"allowCamera\">false</Param><Param name=\"enableTethering\">false</Param></Policy></Policies>");

        app.getControlService().evaluatePolicies(null);

        assertTrue(dpm.getCameraDisabled(app.getBroadcaster().getAdmin()));
        assertFalse(app.getControlService().isOutOfCompliance());
    }

    @Test
    public void passcodeIsNotCheckedWhenThePolicyDoesNotEnforceIt() {
        policyInForce(DevicePoliciesTest.policies(DevicePoliciesTest.PASSCODE.replace(
                "<Param name=\"enforcePassCodePolicy\">true</Param>", "<Param name=\"enforcePassCodePolicy\">false</Param>")));
        shadowOf(dpm).setActivePasswordSufficient(false);

        app.getControlService().evaluatePolicies(null);

        assertFalse(app.getControlService().isOutOfCompliance());
    }

    @Test
    public void policySetWithoutSecuritySectionAsksForNoPasscode() {
        policyInForce("<Policies name=\"Corp\" version=\"4\"><Policy name=\"Browser Policy\" priority=\"2\"/></Policies>");
        shadowOf(dpm).setActivePasswordSufficient(false);

        app.getControlService().evaluatePolicies(null);

        assertNull(app.getDeviceRegistry().getPrimaryState().getSecurityPolicy());
        assertFalse(app.getControlService().isOutOfCompliance());
    }

    /** The shown texts under the view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Picks the entry of the settings screen and gives the labels of the tabs it shows. */
    private static List<String> tabsOf(String entry) {
        Activity settings = Robolectric.buildActivity(DelegatorActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(ViewIds3.fragment_settings_comprehensive_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(entry)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return texts(settings.findViewById(android.R.id.tabs));
    }

    @Test
    public void settingsTabsOpen() {
        policyInForce(DevicePoliciesTest.policies(DevicePoliciesTest.PASSCODE));
        assertEquals(Arrays.asList("Out of compliance", "Enforced policies"), tabsOf("Compliance status"));
        assertEquals(Arrays.asList("Device settings"), tabsOf("Corporate settings"));
        assertEquals(Arrays.asList("Device information"), tabsOf("Device details"));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
