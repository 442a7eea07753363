package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.widget.EditText;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.ipc.service.MaaS360RemoteService;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.GenericSecureDBIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersonaPolicyIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;
import com.zalrenex.maas360.android.control.ui.MaaS360GatewayAuthActivity;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;
import com.zalrenex.maas360.android.ipc.model.v1.ModelStreams;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowBuild;

import stubs.server.ManagementServer;

/** The device certificate is asked for with a PKCS#10 request made from the enrollment values. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCertificateRequestTest {

    @Test
    public void requestIsSignedPkcs10WithSubjectAndChallenge() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        PreferenceStore2 prefs = app.getAccountService().getPreferences();
        prefs.updateString("BILLING_ID", "42");
        prefs.updateString("EnrollmentID", "7");
        prefs.updateString("CertDeviceIdentifier", "r1");
        prefs.updateString("CertChallenge", "challenge-1");

        shadowOf(app).clearStartedServices();
        ((ControlAppController) app.getProfileRepository()).requestDeviceCertificate();

        PKCS10CertificationRequest request = new PKCS10CertificationRequest(
                Base64.getMimeDecoder().decode(prefs.getString("certCSR")));
        assertEquals(new X500Name("O=ExampleCorp, OU=42, 2.5.4.5=7, CN=r1"), request.getSubject());
        Attribute[] challenge = request.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_challengePassword);
        assertEquals("challenge-1", ((ASN1String) challenge[0].getAttrValues().getObjectAt(0)).getString());
        assertTrue(request.isSignatureValid(
                new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));
        assertArrayEquals(app.getCertificateManager().getPublicKey().getEncoded(),
                request.getSubjectPublicKeyInfo().getEncoded());
        assertEquals("GET_DEVICE_CERT_INTENT", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void afterEulaTheCertificateIsAskedWithTheServersChallengeAndThePersonaPolicysIdentityCertificateIsStored() throws Exception {
        ManagementServer server = ManagementServer.start();
        try {
            ControlApplication app = ControlApplication.getInstance();
            PreferenceStore2 prefs = app.getAccountService().getPreferences();
            // The persona policy names an identity certificate template for the gateway.
            server.addPersonaPolicy("P-1", "Workplace", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                    + "<key>PolicyData</key><array><dict><key>PayloadIdentifier</key><string>CorporateNetworkSettings</string>"
                    + "<key>idCertGateway</key><string>tmpl-gw</string></dict></array></dict></plist>");
            ServerJobs.signedInDevice(server);
            app.startService(new Intent(app, ControlAgentIntentHandler.class).setAction("CHECK_DEVICE_CERT_AND_REGISTER_INTENT"));
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "CHECK_DEVICE_CERT_AND_REGISTER_INTENT");
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_CERT_CSR_INTENT");
            ServerJobs.awaitForm(server, "GET_CERT_CSR_DETAILS");
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_CERT_CSR_COMPLETE_INTENT");
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_DEVICE_CERT_INTENT");

            PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getMimeDecoder()
                    .decode(ServerJobs.awaitForm(server, "GET_DEVICE_CERT").param(ServerRequests.RP_CERT_CSR)));
            assertEquals(new X500Name("O=ExampleCorp, OU=30012345, 2.5.4.5=-1, CN=" + prefs.getString("CSN")), request.getSubject());
            Attribute[] challenge = request.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_challengePassword);
            assertEquals(prefs.getString("CertChallenge"),
                    ((ASN1String) challenge[0].getAttrValues().getObjectAt(0)).getString());
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_DEVICE_CERT_COMPLETE_INTENT");
            // The certificate the server issued for that request is the device's.
            X509Certificate issued = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getDecoder().decode(prefs.getString("DevicePublicCert"))));
            assertEquals(request.getSubject(), X500Name.getInstance(issued.getSubjectX500Principal().getEncoded()));
            ServerJobs.runStartedService(RegistrationIntentHandler.class, "ON_INITIALIZE");
            ServerJobs.awaitForm(server, "PERSONA.REGISTRATION_REQUEST");

            // Registered, with the device admin enabled: the persona policy is downloaded and applied;
            // then the user sets the PIN.
            ServerJobs.runStartedService(RegistrationIntentHandler.class, "MAAS_REGISTER_COMPLETE_INTENT");
            shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                    .setActiveAdmin(new ComponentName(app, Maas360DeviceAdminReceiver.class));
            ServerJobs.runStartedService(PersonaPolicyIntentHandler.class, "FORCE_PERSONA_POLICY_DOWNLOAD");
            ServerJobs.runStartedService(PersonaPolicyIntentHandler.class, "PERSONA_POLICY_DOWNLOAD_COMPLETE");
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "PERSONA_POLICY_AVAILABLE");
            app.startService(new Intent(app, ControlAgentIntentHandler.class).setAction("INITIALIZE_APP_AFTER_PIN_SET"));
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "INITIALIZE_APP_AFTER_PIN_SET");
            // The heartbeat sets the identity certificates' download alarm; the request's id, got from
            // the server, sets the fetch's alarm; the system delivers both.
            app.startService(new Intent(app, HeartbeatIntentHandler.class).setAction("com.zalrenex.maas360.REFRESH_DATA_INTENT"));
            ServerJobs.runStartedService(HeartbeatIntentHandler.class, "com.zalrenex.maas360.REFRESH_DATA_INTENT");
            ServerJobs.awaitForm(server, "MANIFEST_SYNCH_REQUEST");
            ServerJobs.runStartedService(HeartbeatIntentHandler.class, "HEARTBEAT_COMPLETE_INTENT");
            EnrolledDevice.fireAlarm("PERSONA_IDCERTS_DOWNLOAD_INTENT");
            ServerJobs.runStartedService(GenericSecureDBIntentHandler.class, "PERSONA_IDCERTS_DOWNLOAD_INTENT");
            EnrolledDevice.fireAlarm("CERT_ID_RECEIVED_ACTION_INTENT");
            ServerJobs.runStartedService(GenericSecureDBIntentHandler.class, "CERT_ID_RECEIVED_ACTION_INTENT");
            // The certificate is stored under its template id, and the gateway is told of it.
            ServerJobs.runStartedService(GenericSecureDBIntentHandler.class, "CERT_CHANGE_INTENT");
            ServerJobs.runStartedService(ActionIntentHandler.class, "SHOW_CERT_BASED_GATEWAY_NOTIFICATION_INTENT");
            UserCert stored = app.getDataStore().getUserCertStore().getCertByAlias("tmpl-gw");
            KeyStore identity = CryptoUtils2.loadTempKeyStore(new ByteArrayInputStream(
                    Base64.getMimeDecoder().decode(stored.getData())), stored.getCorporateId(), "tmpl-gw");
            assertEquals(new X500Principal("CN=tmpl-gw"), ((X509Certificate) identity.getCertificate("tmpl-gw")).getSubjectX500Principal());
            assertEquals(issued.getIssuerX500Principal(), ((X509Certificate) identity.getCertificate("tmpl-gw")).getIssuerX500Principal());
        } finally {
            server.stop();
        }
    }

    /** On the vendor's device, where the agent serves SDK apps (a standard device's isActivated is false). */
    @Test
    public void siblingAppsGatewayConnectSignsInAtTheGatewayWithTheAccountAndRefusesAWrongPassword() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ManagementServer server = ManagementServer.start();
        try {
            ControlApplication app = ControlApplication.getInstance();
            EnrolledDevice.enrollAt(server);
            // The user's password ends in a space.
            server.addAccount("user", "password ");
            server.addGateway("gw-1", "Intranet", server.getBaseUrl() + "/gateway");
            SecureDbKeyManager.peekInstance().generateSecureDbKey(); // as a completed registration does
            AppInitializer.initializeCore(app); // as the app's start does
            EnrolledDevice.loadPolicy("<Policies name=\"Corp\" version=\"1\"><Policy name=\"Device Feature Policy\" priority=\"1\">"
                    + "<Param name=\"allowUnknownSources\">false</Param></Policy></Policies>");
            app.startService(new Intent(app, ControlAgentIntentHandler.class).setAction("INITIALIZE_APP_AFTER_PIN_SET"));
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "INITIALIZE_APP_AFTER_PIN_SET");

            // The secure browser binds to the agent, authenticates, exchanges its key and asks to connect.
            IBinder binder = Robolectric.buildService(MaaS360RemoteService.class).create().get()
                    .onBind(new Intent(app, MaaS360RemoteService.class));
            shadowOf(app.getPackageManager()).setNameForUid(10123, "com.zalrenex.maas360.android.securebrowser");
            ShadowBinder.setCallingUid(10123);
            byte[] ipcKey = KeyRegistry.ipcAuthKey.getKeyBytes();
            Parcel auth = transact(binder, IpcStub.TRANSACTION_getAuthResponse, p -> {
                p.writeString(EventIntentFactory.encrypt(ipcKey, "com.zalrenex.maas360.android.securebrowser".getBytes()));
                p.writeString(EventIntentFactory.encrypt(ipcKey, "app-key".getBytes()));
                p.writeInt(535);
            });
            assertEquals(String.valueOf(AuthResult.AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED.ordinal()),
                    new String(EventIntentFactory.decrypt(ipcKey, auth.createStringArray()[0])));
            String salt = new String(Base64.getMimeDecoder().decode(transact(binder, IpcStub.TRANSACTION_exchangeKey,
                    p -> p.writeByteArray(Base64.getEncoder().encode("client-part".getBytes()))).createByteArray()));
            byte[] sharedKey = (new String(ipcKey) + salt + "client-part").getBytes(StandardCharsets.UTF_8);
            String[] connect = {EventIntentFactory.encrypt(sharedKey, ModelStreams.write("gw-1", false)),
                    MaaS360GatewayGuid.class.getName()};

            // A wrong password is refused at the gateway; the right one connects with the gateway's token.
            transact(binder, IpcStub.TRANSACTION_connectGateway, p -> p.writeStringArray(connect));
            signInOnPrompt("user", "wrong");
            ServerJobs.awaitRequest(server, r -> r.path.equals("/gateway"));
            GatewayInfo gateway = awaitGatewayState(MaaS360GatewayConnectionInfo.GatewayState.FAILED_AUTH);
            assertEquals("", gateway.getGatewayAuthToken());

            transact(binder, IpcStub.TRANSACTION_connectGateway, p -> p.writeStringArray(connect));
            signInOnPrompt("user", "password ");
            gateway = awaitGatewayState(MaaS360GatewayConnectionInfo.GatewayState.CONNECTED);
            assertEquals("user", server.gatewayTokenUser(gateway.getGatewayAuthToken()));
            // The gateway-access certificate the server issued for the device's CSR is kept.
            X509Certificate issued = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getMimeDecoder().decode(app.getDataStore().getKeyValueStore()
                            .getString("MAAS360_GW_ACCESS_DEVICE_X509_CERT"))));
            assertEquals(new X500Principal("CN=" + app.getAccountService().getPreferenceStore().getString("CSN")), issued.getSubjectX500Principal());
        } finally {
            server.stop();
        }
    }

    private static Parcel transact(IBinder binder, int code, java.util.function.Consumer<Parcel> args) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(IpcStub.DESCRIPTOR);
        args.accept(data);
        Parcel reply = Parcel.obtain();
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    /** Waits for the agent's credential prompt and signs in on it as the user would. */
    private static void signInOnPrompt(String user, String password) throws Exception {
        Intent prompt = null;
        for (int i = 0; i < 100 && (prompt == null || !prompt.getComponent().getClassName()
                .equals(MaaS360GatewayAuthActivity.class.getName())); i++) {
            Thread.sleep(100);
            prompt = shadowOf(ControlApplication.getInstance()).getNextStartedActivity();
        }
        assertEquals(MaaS360GatewayAuthActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("gw-1", prompt.getStringExtra("GATEWAY_GUID_EXTRA"));
        MaaS360GatewayAuthActivity screen = Robolectric.buildActivity(MaaS360GatewayAuthActivity.class, prompt).setup().get();
        ((EditText) screen.findViewById(ViewIds3.abstract_auth_username)).setText(user);
        ((EditText) screen.findViewById(ViewIds3.abstract_auth_password)).setText(password);
        screen.findViewById(ViewIds3.abstract_auth_btn_ok).performClick();
    }

    private static GatewayInfo awaitGatewayState(MaaS360GatewayConnectionInfo.GatewayState state) throws Exception {
        GatewayInfo gateway = null;
        for (int i = 0; i < 100 && (gateway == null || gateway.getState() != state); i++) {
            Thread.sleep(100);
            gateway = GatewayConnectionManager.getInstance().getGatewayDao().getEntryByKey("gw-1");
        }
        assertEquals(state, gateway.getState());
        return gateway;
    }
}
