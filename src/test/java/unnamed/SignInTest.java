package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.widget.EditText;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.MaaSLauncherActivity;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.services.intenthandlers.AppCatalogSecureDBIntentHandler;
import com.zalrenex.maas360.android.control.lib.dpc.receiver.DPCNativeReceiver;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCAppConfigurationIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCNativeServiceIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersonaPolicyIntentHandler;
import com.zalrenex.maas360.android.control.ui.BulkEnrollmentActivity;
import com.zalrenex.maas360.android.control.ui.DPCConfigureGoogleAccountActivity;
import com.zalrenex.maas360.android.control.ui.DPCGoogleUserCheckActivity;
import com.zalrenex.maas360.android.control.ui.EnrollmentAuthActivity;
import com.zalrenex.maas360.android.control.ui.MaasAuthActivity;
import com.zalrenex.maas360.android.control.ui.SignInActivity;
import com.zalrenex.maas360.android.control.ui.PromptDeviceNameActivity;
import com.zalrenex.maas360.android.control.ui.SplashActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ManagementServer;

/** Enrollment sign-in and authentication against the management server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private ManagementServer server;
    private ControlApplication app;
    private PreferenceStore2 prefs;

    @Before
    public void setUp() throws Exception {
        server = ManagementServer.start();
        app = ControlApplication.getInstance();
        prefs = app.getAccountService().getPreferences();
        app.getStateStore().startListening();
    }

    private void setCentralUrl(String url) {
        app.getSharedPreferences("corporateId", Context.MODE_PRIVATE).edit().putString("MaasCentralUrl", url).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void authTypeRequestReachesServerAndStoresServerUrls() throws Exception {
        BulkEnrollmentHelper.sendAuthTypeRequest("user@example.com", "1234567", server.getBaseUrl());
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_AUTH_TYPE_INTENT");

        ManagementServer.Request authType = ServerJobs.awaitForm(server, "GET_AUTH_TYPE");
        assertEquals("user@example.com", authType.param("RP_EMAIL_ADDRESS"));
        assertEquals("1234567", authType.param("RP_CORP_ID"));
        assertEquals(server.getBaseUrl(), prefs.getString("MAAS_SERVERS"));
        assertEquals(server.getBaseUrl() + "/auth", prefs.getString("AUTH_SERVER"));
        assertEquals(server.getBaseUrl() + "/heartbeat", prefs.getString("HeartbeatServers"));

        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_AUTH_TYPE_COMPLETE_INTENT");
        assertEquals("MAAS_AUTH", prefs.getString("AuthType"));
    }

    @Test
    public void nfcBeamOfBulkConfigAsksForTheDeviceNameAndAuthenticatesWithTheSharedSecret() throws Exception {
        server.addCustomer("1234567", "01");
        server.setSharedSecret("1234567", "s3cret");
        setCentralUrl(server.getBaseUrl());
        String config = "<BulkEnrollment><corpId>1234567</corpId><maasRootId>01</maasRootId><sharedSecret>s3cret"
                + "</sharedSecret><enrollmentMode>bulk</enrollmentMode><promptForDeviceName>yes</promptForDeviceName>"
                + "</BulkEnrollment>";
        // The beam of NFCAdminEnrollmentActivity, as the system dispatches it.
        Intent beam = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("app/maas360")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(new NdefRecord[] {
                        NdefRecord.createMime("app/maas360", config.getBytes())})});
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(beam, 0).activityInfo.name);

        // SplashActivity hands a beam launch on to the bulk enrollment screen.
        ActivityController<BulkEnrollmentActivity> bulk = Robolectric.buildActivity(BulkEnrollmentActivity.class,
                new Intent(app, BulkEnrollmentActivity.class).putExtra("ACTION_BULK_ENROLLMENT_EXTRA", beam)).setup();
        Intent prompt = shadowOf(bulk.get()).getNextStartedActivityForResult().intent;
        assertEquals(PromptDeviceNameActivity.class.getName(), prompt.getComponent().getClassName());
        bulk.pause();
        PromptDeviceNameActivity nameScreen = Robolectric.buildActivity(PromptDeviceNameActivity.class, prompt).setup().get();
        EditText name = nameScreen.findViewById(ViewIds3.txt_prompt_device_name);
        // Typed into the field (Robolectric keeps the activity's focus apart from the window's).
        shadowOf(nameScreen).setCurrentFocus(name);
        name.setText("Front Desk");
        nameScreen.findViewById(ViewIds3.btn_save_device_name).performClick();
        assertEquals("Front Desk", app.getAccountService().getPreferenceStore().getString("bulk.enrollment.customDisplayName"));
        shadowOf(bulk.get()).receiveResult(prompt, Activity.RESULT_OK, null);
        bulk.resume();

        // With the name stored, the control service is told to begin the bulk enrollment: the
        // config's customer is looked up at the set server (MaasCentralUrl) and asked for its auth type.
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "com.zalrenex.maas360.enrollment.BeginBulkEnrollment");
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_AUTH_TYPE_INTENT");
        ServerJobs.awaitRequest(server, r -> r.path.endsWith("/getMaasInstanceForCustomer/1234567/"));
        assertEquals("bulk", ServerJobs.awaitForm(server, "GET_AUTH_TYPE").param("RP_BULK_ENROL_MODE"));
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_AUTH_TYPE_COMPLETE_INTENT");

        // The device's CSN made, it authenticates with the config's shared secret, which the server
        // takes; the licence check of the answer (no licence key) ends the enrollment with an error.
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "MAAS_AUTHENTICATE_INTENT");
        assertEquals("s3cret", ServerJobs.awaitForm(server, "AUTHENTICATE_REQUEST").param("RP_SHARED_SECRET"));
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "MAAS_AUTHENTICATION_COMPLETE_INTENT");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(StringRes.unknown_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void workProfileEnrollmentAsksTheServerAboutTheUsersGoogleAccount() throws Exception {
        EnrolledDevice.enrollAt(server);
        prefs.updateString("EmailAddress", "jane@example.com");
        app.getStatusService().setEnrollmentStatus("16");
        // A standard device with work profiles, under a policy for them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MANAGED_USERS, true);
        EnrolledDevice.loadPolicy("<Policies name=\"Corp\" version=\"1\"><Policy name=\"Android Work Policy\" priority=\"1\">"
                + "</Policy></Policies>");

        // The screen of status 16 (the start's message 27) asks the server about the user's Google account.
        DPCGoogleUserCheckActivity screen = Robolectric.buildActivity(DPCGoogleUserCheckActivity.class).setup().get();
        ServerJobs.runStartedService(DPCNativeServiceIntentHandler.class, "dpc.native.verifyGoogleUser");
        assertEquals("jane@example.com", ServerJobs.awaitRequest(server, r -> r.path.contains("/verifyGoogleUser/1001")).param("emailId"));
        ServerJobs.runStartedService(DPCNativeServiceIntentHandler.class, "dpc.native.isVerifyGoogleUserSuccess");
        shadowOf(Looper.getMainLooper()).idle();

        // None yet: the screen that makes one.
        assertEquals(DPCConfigureGoogleAccountActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownCredentialsAreRefused() throws Exception {
        Message result = authenticate("nobody", "wrong");
        assertEquals(2, result.what);
        assertEquals(2, result.getData().getInt("ErrorCode"));
    }

    @Test
    public void knownAccountWithoutValidLicenceStopsEnrollment() throws Exception {
        server.addAccount("jane", "secret");
        Message result = authenticate("jane", "secret");
        assertEquals(2, result.what);
        assertEquals(1997, result.getData().getInt("ErrorCode"));
        assertEquals(app.getString(StringResources4.invalid_server_response), result.getData().getString("ErrorString"));
        assertEquals("", prefs.getString("BILLING_ID"));
        assertNotEquals("2", app.getStatusService().getEnrollmentStatus());
    }

    @Test
    public void sharedDeviceUserSignsInAsTheServerNamesThem() throws Exception {
        server.addAccount("jane", "secret");
        EnrolledDevice.enrollAt(server);
        List<Message> received = listen(SignInActivity.SignInUIHandler.class.getName());

        // As the sign-in screen goes on once the user's password was taken.
        ((ControlAppController) app.getProfileRepository()).requestSharedUserSignIn("jane");
        assertEquals("jane", ServerJobs.awaitForm(server, "ACTION_SIGN_IN").param("RP_USERNAME"));
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "com.zalrenex.sharedDevice.SIGN_IN_COMPLETE_INTENT");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("jane", prefs.getString("shareDevice.username"));
        assertEquals(33, received.get(0).what);
    }

    @Test
    public void sharedDeviceSignInOnTheScreenIsCheckedByTheServer() throws Exception {
        server.addAccount("jane", "secret");
        EnrolledDevice.enrollAt(server);
        // The user picks a domain from the names the policy allows.
        prefs.updateString("authPrincipal", "USERNAME_DOMAIN");
        prefs.updateString("allowedDomains", Base64.getEncoder().encodeToString(
                "{\"Corporate\":\"corp.example\"}".getBytes()));
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        type(screen, "jane", "wrong");
        for (int i = 0; i < 100 && screen.alertDialog == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The refusal replaces "Authenticating"; the user closes it and tries again.
        assertFalse(screen.progressDialog.isShowing());
        assertTrue(screen.alertDialog.isShowing());
        assertEquals(app.getString(StringResources4.invalid_credentials), shadowOf(screen.alertDialog).getMessage());
        assertEquals(0, server.getRequests().stream().filter(r -> "ACTION_SIGN_IN".equals(r.param("RP_REQUEST_TYPE"))).count());
        screen.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        type(screen, "jane", "secret");
        assertEquals("jane", ServerJobs.awaitForm(server, "ACTION_SIGN_IN").param("RP_USERNAME"));
        assertTrue(server.getRequests().stream().anyMatch(r -> r.path.contains("/auth-apis/")
                && r.body.contains("<domain>corp.example</domain>")));
    }

    @Test
    public void catalogCredentialsDialogIsCheckedByTheServer() throws Exception {
        server.addAccount("jane", "secret");
        EnrolledDevice.enrollAt(server);
        // As the enrollment stored the user's account.
        prefs.updateString("Username", "jane");
        prefs.updateString("Domain", "corp");
        // Opened as the catalog's download asks for credentials (AppDescDialogFragment).
        ActivityController<MaasAuthActivity> auth = Robolectric.buildActivity(MaasAuthActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds3.txt_corporate_password)).setText("wrong");
        dialog.findViewById(ViewIds3.btn_password_ok).performClick();
        for (int i = 0; i < 100 && !auth.get().isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, shadowOf(auth.get()).getResultCode());
        assertTrue(ServerJobs.awaitRequest(server, r -> r.path.contains("/auth-apis/")).body.contains("<userName>jane</userName>"));
    }

    private static void type(SignInActivity screen, String userName, String password) {
        ((EditText) screen.findViewById(ViewIds3.txt_username)).setText(userName);
        ((EditText) screen.findViewById(ViewIds3.txt_password)).setText(password);
        screen.findViewById(ViewIds3.btn_confirm_signout).performClick();
    }

    @Test
    public void enrolledDeviceStartsToItsHomeScreenWithTheSecureDatabaseOpen() throws Exception {
        Intent appStarted = shadowOf(app).getNextStartedService();
        assertEquals("APP_STARTED", appStarted.getAction());
        // The secure database's key manager is kept in a static field: an earlier test's is not this
        // process's.
        ReflectionHelpers.setStaticField(SecureDbKeyManager.class, "instance", null);
        ReflectionHelpers.setField(app, "syncEngine", null);
        app.getSyncEngine();
        // The customer has app management and the new app catalog, with an app in it.
        server.addEntitlement("apps");
        server.addEntitlement("apps.android.catalog");
        server.addApp("com.corp.mail", "Mail", "Business", 20, null);
        server.addAppConfiguration("com.corp.mail", "Mail", "configs/mail.enc", "0a1b2c", "key-1");
        ServerJobs.signedInDevice(server);
        ServerJobs.registerDevice(server);
        // The user enabled the device admin; with no persona policy at the server, enrollment completes.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
        ServerJobs.runStartedService(PersonaPolicyIntentHandler.class, "FORCE_PERSONA_POLICY_DOWNLOAD");
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "PERSONA_POLICY_NOT_AVAILABLE");
        assertEquals("15", app.getStatusService().getEnrollmentStatus());

        // The process ends with what it had started; the next start: the application's start
        // intent, then the launcher.
        while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStartedActivity() != null) {
            // dropped
        }
        app.startService(appStarted);
        // The agent owns the work profile (its app configurations are fetched).
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setProfileOwner(new ComponentName(app, DPCNativeReceiver.class));
        assertEquals(MaaSLauncherActivity.class, EnrolledDevice.startFromLauncher().getClass());
        // What the handlers tied to SECURE_DB_READY wait for.
        assertTrue(app.getProfileRepository().isAppInitialized() && CryptoUtils.isPrimaryPolicyEnabled());
        // The start's heartbeat tells of the new apps and sets the catalog sync's alarm for now; the
        // system delivers it, and the sync passes the secure database's gate to the server.
        // So does it tell of the app configurations.
        EnrolledDevice.awaitAlarms("GET_APPS_BY_WEBSERVICE_ACTION", "GET_DPC_APP_CONFIGURATIONS_BY_WEBSERVICE_ACTION");
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith("_BY_WEBSERVICE_ACTION")) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
        ServerJobs.runStartedService(AppCatalogSecureDBIntentHandler.class, "GET_APPS_BY_WEBSERVICE_ACTION");
        ServerJobs.awaitRequest(server, r -> r.path.startsWith("/apps-apis/app-catalog/") && r.path.endsWith("/sync/"));
        ServerJobs.runStartedService(DPCAppConfigurationIntentHandler.class, "GET_DPC_APP_CONFIGURATIONS_BY_WEBSERVICE_ACTION");
        AppConfigStore configs = app.getAccountService().getAppConfigStore();
        for (int i = 0; i < 100 && !configs.getConfigMap().containsKey("com.corp.mail"); i++) {
            Thread.sleep(100);
        }
        assertEquals("0a1b2c", configs.getConfigMap().get("com.corp.mail").getSha1ChecksumEnc());
    }

    /** The messages the screen's handler of that name gets. */
    private List<Message> listen(String handlerName) {
        List<Message> received = new ArrayList<>();
        app.setUiHandler(new UIHandler(handlerName) {
            @Override
            public void processMessage(Message message) {
                received.add(Message.obtain(message));
            }
        });
        return received;
    }

    /**
     * Signs in as the authentication screen does and returns the message the screen's handler gets.
     */
    private Message authenticate(String userName, String password) throws Exception {
        prefs.putAll(server.serverSettings());
        prefs.updateString("EmailAddress", "user@example.com");
        List<Message> received = listen(EnrollmentAuthActivity.AuthenticationMessageHandler.class.getName());
        Intent intent = new Intent(app, ControlAgentIntentHandler.class)
                .setAction("MAAS_AUTHENTICATE_INTENT")
                .putExtra("AuthType", "MAAS_AUTH")
                .putExtra("Username", userName)
                .putExtra("Password", password)
                .putExtra("Ownership", "");
        app.startService(intent);
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "MAAS_AUTHENTICATE_INTENT");

        ManagementServer.Request request = ServerJobs.awaitForm(server, "AUTHENTICATE_REQUEST");
        assertEquals(userName, request.param("RP_LAST_USER"));
        ServerJobs.runStartedService(ControlAgentIntentHandler.class, "MAAS_AUTHENTICATION_COMPLETE_INTENT");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        return received.get(0);
    }
}
