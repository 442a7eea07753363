package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailConfigurationRetryHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The secure mail app is configured with a command bundle, encrypted with the key it shares with
 * the agent, that carries the policy's account values. The test begins behind the secure email
 * entitlement check (CertManager.configureSecureEmail), where the configuration is handed to the
 * secure email client.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureEmailConfigTest {

    @Test
    public void configurationBundleCarriesPolicyAccount() throws Exception {
        final ControlApplication app = ControlApplication.getInstance();
        // One process runs many tests: this singleton must not keep an earlier test's application.
        setStatic(PolicyManager.class, "instance", null);
        setStatic(PolicyManager.class, "app", app);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
        app.getAccountService().getPreferenceStore().updateString("policy.device.DEVICE_POLICY_XML",
                "<Policies name=\"Corp\" version=\"1\">"
                + "<Policy name=\"Enterprise DLP policy\" priority=\"1\" deviceSettings=\"true\">"
                + "<Param name=\"hostName\">mail.corp.test</Param>"
                + "<Param name=\"useSSL\">true</Param>"
                + "<Param name=\"emailAddress\">user@corp.test</Param>"
                + "<Param name=\"userName\">jdoe</Param>"
                + "<Param name=\"domainName\">CORP</Param>"
                + "</Policy></Policies>");
        PolicyManager.getInstance().loadPolicies(false);

        // The mail app is installed and has exchanged its key with the agent.
        String pim = MaaS360AppUtils.getPimPackage(app.getPackageName());
        RecordStore secrets = app.getAccountService().getRecordStore();
        secrets.insertRecord(pim, 0, "", "");
        secrets.storeSharedKey(pim, "0123456789abcdef");
        ComponentName service = new ComponentName(pim, "com.zalrenex.maas360.email.service.EmailConfigurationService");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pim;
        packages.installPackage(info);
        packages.addServiceIfNotPresent(service);
        final AtomicReference<Bundle> sent = new AtomicReference<>();
        EmailConfigurationServiceStub mailApp = new EmailConfigurationServiceStub() {
            @Override
            public void configureEmail(String command, IEmailConfigurationCallback callback, Bundle values)
                    throws android.os.RemoteException {
                sent.set(new Bundle(values));
                Bundle result = new Bundle();
                result.putInt("result_code", 0);
                callback.onConfigurationEvent(command, result);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        mailApp.attachInterface(mailApp, "com.zalrenex.maas360.android.securemailconfig.IEmailConfigurationService");
        shadowOf(app).setComponentNameAndServiceForBindService(service, mailApp);
        app.getModuleCore().initialize();

        UserCert cert = new UserCert();
        cert.setCertData("Y2xpZW50LWNlcnQ=");
        cert.setCertPassword("certpass");
        // The command waits for the mail app's answer, which arrives on the main thread.
        Thread sender = new Thread(() -> app.getModuleCore().getSecureEmailClient()
                .configure(SecureEmailConfigBundles.buildFullConfigBundle("secret", cert, null, null)));
        sender.start();
        for (int i = 0; i < 200 && sender.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(sender.isAlive());

        Bundle values = sent.get();
        assertFalse("mail.corp.test".equals(values.getString("server"))); // encrypted on the way
        BundleCrypto.decryptBundle(values);
        assertEquals("user@corp.test", values.getString("emailId"));
        assertEquals("jdoe", values.getString("userid"));
        assertEquals("CORP", values.getString("domain"));
        assertEquals("mail.corp.test", values.getString("server"));
        assertEquals("secret", values.getString("password"));
        assertTrue(values.getBoolean("ssl"));
        assertArrayEquals(SecureEmailConfigBundles.buildFullConfigBundle("secret", cert, null, null)
                .getByteArray("ClientCert"), values.getByteArray("ClientCert"));
        // The policy sets no certificate handling: the credentials screens reject untrusted servers.
        assertEquals(ConsentMode.REJECT_ALL, app.getProfileProvider().getEmailPolicy().getConsentMode());
        Intent complete = startedServiceIntent(app, "COMMAND_COMPLETE_INTENT");
        assertEquals("CONFIGURE_SECURE_EMAIL", complete.getStringExtra("Command"));
        assertEquals("user@corp.test", complete.getStringExtra("CorrelationId"));
    }

    @Test
    public void noCommandWaitsOnAnAbsentMailApp() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        app.getModuleCore().initialize();
        Thread sender = new Thread(() -> app.getModuleCore().getSecureEmailClient().configure(new Bundle()));
        sender.start();
        sender.join(5000);
        assertFalse(sender.isAlive());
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

    @Test
    public void emailRetryScheduleAlarmsReachTheRetryHandler() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        // Access denied: the credentials screen stores a retry schedule and broadcasts SCHEDULE.
        EmailRetryConfiguration retry = new EmailRetryConfiguration();
        retry.initialize("secret");
        app.getAccountService().getPreferenceStore().updateString("SecureEmail.RetryConfig", new KeyValueSerializer().serialize(retry));
        app.sendBroadcast(new Intent("com.zalrenex.maas360.android.control.receivers.EmailRetryBroadcastReceiver.SCHEDULE"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < 50 && shadowOf(alarms).getScheduledAlarms().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertTrue(shadowOf(alarm.operation).isServiceIntent());
            assertEquals(EmailConfigurationRetryHandler.class.getName(), app.getPackageManager()
                    .resolveService(shadowOf(alarm.operation).getSavedIntent(), 0).serviceInfo.name);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
