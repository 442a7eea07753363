package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;
import com.zalrenex.maas360.android.control.ui.MaaS360GatewayAuthActivity;

import java.io.ByteArrayInputStream;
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
import org.robolectric.RobolectricTestRunner;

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
    public void afterEulaTheCertificateIsAskedWithTheServersChallengeAndRegistrationStarts() throws Exception {
        ManagementServer server = ManagementServer.start();
        try {
            ControlApplication app = ControlApplication.getInstance();
            PreferenceStore2 prefs = app.getAccountService().getPreferences();
            ServerJobs.signedInDevice(server);
            app.startService(new Intent(app, ControlAgentIntentHandler.class).setAction("CHECK_DEVICE_CERT_AND_REGISTER_INTENT"));
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "CHECK_DEVICE_CERT_AND_REGISTER_INTENT");
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_CERT_CSR_INTENT");
            ServerJobs.awaitForm(server, "GET_CERT_CSR_DETAILS");
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_CERT_CSR_COMPLETE_INTENT");
            ServerJobs.runStartedService(ControlAgentIntentHandler.class, "GET_DEVICE_CERT_INTENT");

            PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getMimeDecoder()
                    .decode(ServerJobs.awaitForm(server, "GET_DEVICE_CERT").param(ServerRequests.RP_CERT_CSR)));
            assertEquals(new X500Name("O=ExampleCorp, OU=30012345, 2.5.4.5=-1, CN=device-csn-1"), request.getSubject());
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
        } finally {
            server.stop();
        }
    }

    @Test
    public void gatewayConnectGetsItsAccessCertificateAndDetailsThenAsksForCredentials() throws Exception {
        ManagementServer server = ManagementServer.start();
        try {
            ControlApplication app = ControlApplication.getInstance();
            EnrolledDevice.enrollAt(server);
            server.addGateway("gw-1", "Intranet", server.getBaseUrl() + "/gateway");
            SecureDbKeyManager.peekInstance().generateSecureDbKey(); // as a completed registration does
            AppInitializer.initializeCore(app); // as the app's start does

            GatewayConnectionManager.getInstance().connect("gw-1", "com.example.browser");

            Intent prompt = null;
            for (int i = 0; i < 100 && prompt == null; i++) {
                Thread.sleep(100);
                prompt = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(MaaS360GatewayAuthActivity.class.getName(), prompt.getComponent().getClassName());
            assertEquals("gw-1", prompt.getStringExtra("GATEWAY_GUID_EXTRA"));
            // The gateway-access certificate the server issued for the device's CSR is kept.
            X509Certificate issued = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getMimeDecoder().decode(app.getDataStore().getKeyValueStore()
                            .getString("MAAS360_GW_ACCESS_DEVICE_X509_CERT"))));
            assertEquals(new X500Principal("CN=" + app.getAccountService().getPreferenceStore().getString("CSN")), issued.getSubjectX500Principal());
        } finally {
            server.stop();
        }
    }
}
