package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.garravel.android.aidl.IMDMAgentService;
import com.garravel.android.aidl.IMDMClientService;
import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.email.touchdown.NitroDeskClientService;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * With the TouchDown email app installed (and registered with the agent), the Exchange account of
 * the policy is configured by a command sent to the app's MDM service that carries the account.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchdownConfigTest {

    @Test
    public void configureCommandCarriesAccount() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        // One process runs many tests: these singletons must not keep an earlier test's application.
        setStatic(PolicyManager.class, "instance", null);
        setStatic(PolicyManager.class, "app", app);
        setStatic(PolicyCompliance.class, "controlApp", app);
        setStatic(CertManager.class, "instance", null);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
        PreferenceStore2 prefs = app.getAccountService().getPreferenceStore();
        // As enrollment and registration left them.
        prefs.updateString("EmailAddress", "user@corp.test");
        prefs.updateString("Username", "jdoe");
        prefs.updateString("Domain", "CORP");
        prefs.updateString("CSN", "A1B2C3");
        prefs.updateString("email_password", "s&cret");
        prefs.putInt("TouchDownRegistration", 1);
        prefs.updateString("policy.device.DEVICE_POLICY_XML", "<Policies name=\"Corp\" version=\"1\">"
                + "<Policy name=\"Exchange Active Sync\" priority=\"1\" deviceSettings=\"true\">"
                + "<Param name=\"hostNameExchangeServer\">mail.corp.test</Param>"
                + "<Param name=\"promptUserInstallEmailClient\">false</Param>"
                + "<Param name=\"useSSL\">true</Param>"
                + "</Policy></Policies>");
        PolicyManager.getInstance().loadPolicies(false);

        final List<String> commands = new ArrayList<>();
        ComponentName agent = new ComponentName("com.nitrodesk.droid20.nitroid", "com.garravel.android.aidl.MDMAgentService");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = agent.getPackageName();
        packages.installPackage(info);
        packages.addServiceIfNotPresent(agent);
        shadowOf(app).setComponentNameAndServiceForBindService(agent, new IMDMAgentService.Stub() {
            @Override
            public ServiceResponse doRegister(RegisterRequest request) {
                return new ServiceResponse(0, "registered");
            }

            @Override
            public ServiceResponse doCommand(String command) {
                commands.add(command);
                return new ServiceResponse(0, "done");
            }
        });
        app.getModuleCore().initialize();
        assertTrue(app.getModuleCore().getEmailClient() instanceof TouchdownClient);

        // EMAIL_CREDS_CONFIGURED from the credentials screen, as EmailClientsIntentHandler hands it on.
        CertManager.getInstance().handleWorkflow(
                new Intent("EMAIL_CREDS_CONFIGURED").putExtra("EXTRA_MAIL_CONFIG_WORKFLOW", "EXCHANGE"));
        shadowOf(Looper.getMainLooper()).idle();

        String configure = null;
        for (String command : commands) {
            if (command.contains("<Command type=\"configure\">")) {
                configure = command;
            }
        }
        assertTrue(String.valueOf(commands), configure != null);
        for (String attribute : new String[] {"server=\"mail.corp.test\"", "email=\"user@corp.test\"",
                "userid=\"jdoe\"", "domain=\"CORP\"", "password=\"s&amp;cret\"", "correlationid=\"user@corp.test\""}) {
            assertTrue(configure, configure.contains(attribute));
        }
        assertEquals(3, prefs.getInt("user@corp.test")); // in progress until the app reports back
    }

    @Test
    public void registrationIsAcceptedOnlyFromTheAgent() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        String[] callers = {"com.nitrodesk.droid20.nitroid", "org.example.mail"};
        for (int i = 0; i < callers.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = callers[i];
            packages.installPackage(info);
            packages.setNameForUid(10100 + i, callers[i]);
        }
        IMDMClientService service = (IMDMClientService) Robolectric
                .buildService(NitroDeskClientService.class).create().get().onBind(new Intent());
        // The TouchDown app answers the agent's registration request; another mail app calls too.
        int[] expected = {ServiceResponse.SUCCESS, ServiceResponse.FAILURE_AUTH};
        for (int i = 0; i < callers.length; i++) {
            RegisterRequest answer = new RegisterRequest();
            answer.agentPackageName = callers[i];
            answer.isResponse = 1;
            ShadowBinder.setCallingUid(10100 + i);
            assertEquals(callers[i], expected[i], service.doRegister(answer).getResponseCode());
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
