/*
 * These tests cover how CertsServiceImpl stores and requests identity certificates. Before each
 * test the service singleton is cleared, a secure database key is generated, and the device key
 * pair is saved in the session as Base64 encodings. The corporate id "corp-secret" is also set.
 * certDocumentFor wraps a PKCS#12 store in the XML document and envelopes it for a given public
 * key. saveCertActionData returns "COMPLETE" and stores the certificate when the envelope was made
 * for the device key, and "ERROR" with nothing stored otherwise. The last test has the service ask
 * a stub server for a certificate id and expects a retry alarm.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.services.intenthandlers.GenericSecureDBIntentHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.server.ManagementServer;

/**
 * Identity certificates come from the server as PKCS#12 stores inside an XML document that is
 * enveloped (CMS) for the device's key; they are stored under their template id.
 */
@RunWith(RobolectricTestRunner.class)
public class CertsServiceImplTest {

    static {
        // The program's own switch for a host without its native utilsHelper library.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    /**
     * Each test reads the application instance from here.
     */
    private ControlApplication app;
    /**
     * The saved key pair that the service is expected to open envelopes with.
     */
    private KeyPair deviceKeys;
    /**
     * Key pair of the user certificate carried inside the PKCS#12 store.
     */
    private KeyPair userKeys;
    private X509Certificate userCert;

    @Before
    public void deviceHasKeyPair() throws Exception {
        app = ControlApplication.getInstance();
        // One process per test: the service singleton must not keep an earlier test's application.
        java.lang.reflect.Field instance = CertsServiceImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static "instance" field to null makes the next getInstance call build a
        // service for the current application.
        instance.set(null, null);
        SecureDbKeyManager.peekInstance().generateSecureDbKey(); // as a completed registration does
        deviceKeys = TestCerts.rsaKeyPair();
        PreferenceStore2 session = app.getAccountService().getSession();
        // getEncoded gives the X.509 SubjectPublicKeyInfo form for the public key and PKCS#8 for
        // the private key, each Base64 encoded.
        session.updateString("PublicKey", Base64.getEncoder().encodeToString(deviceKeys.getPublic().getEncoded()));
        session.updateString("PrivateKey", Base64.getEncoder().encodeToString(deviceKeys.getPrivate().getEncoded()));
        // The stored certificate is later opened with this value as its key password, as the first
        // test asserts.
        app.getAccountService().getPreferenceStore().updateString("CorporateId", "corp-secret");
        userKeys = TestCerts.rsaKeyPair();
        userCert = TestCerts.selfSigned(userKeys, "CN=user@example.com");
    }

    /**
     * The PKCS#12 store is protected with "p12-pass", and the XML sends the same password in
     * CertificatePassword. The content is encrypted with AES-128-CBC for the recipient and
     * returned as Base64.
     */
    private String certDocumentFor(PublicKey recipient) throws Exception {
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        // The entry is stored under alias "user". The first test finds it under "tmpl-7", so the
        // service re-stores it under the template id.
        p12.setKeyEntry("user", userKeys.getPrivate(), "p12-pass".toCharArray(), new Certificate[] {userCert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p12.store(out, "p12-pass".toCharArray());
        String xml = "<Certs><AppCert><Template_Id>tmpl-7</Template_Id><CertTemplateName>Wi-Fi</CertTemplateName>"
                + "<Certificate>" + Base64.getEncoder().encodeToString(out.toByteArray()) + "</Certificate>"
                + "<CertificateName>User</CertificateName><CertificatePassword>p12-pass</CertificatePassword>"
                + "</AppCert></Certs>";
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        // The recipient is identified by the subject key identifier given here, not by a
        // certificate.
        generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(new byte[] {1, 2, 3}, recipient));
        byte[] enveloped = generator.generate(new CMSProcessableByteArray(xml.getBytes(StandardCharsets.UTF_8)),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
        return Base64.getEncoder().encodeToString(enveloped);
    }

    @Test
    public void certEnvelopedForDeviceIsStoredUnderTemplateId() throws Exception {
        String result = CertsServiceImpl.getInstance().saveCertActionData(certDocumentFor(deviceKeys.getPublic()), "manifest");

        assertEquals("COMPLETE", result);
        UserCert stored = app.getDataStore().getUserCertStore().getCertByAlias("tmpl-7");
        assertEquals("corp-secret", stored.getCorporateId());
        // The stored data is MIME Base64 decoded and opened with the corporate id.
        KeyStore store = CryptoUtils2.loadTempKeyStore(
                new ByteArrayInputStream(Base64.getMimeDecoder().decode(stored.getData())), "corp-secret", "tmpl-7");
        assertNotNull(store);
        assertEquals(userCert, store.getCertificate("tmpl-7"));
        assertEquals(userKeys.getPrivate(), store.getKey("tmpl-7", "corp-secret".toCharArray()));
        Intent changed;
        // Started services are drained in order until the certificate-change intent appears, and
        // any earlier ones are skipped.
        do {
            changed = shadowOf(app).getNextStartedService();
        } while (!"CERT_CHANGE_INTENT".equals(changed.getAction()));
        assertEquals("tmpl-7", changed.getStringExtra("USER_CERT_ID_EXTRA"));
    }

    @Test
    public void certEnvelopedForAnotherKeyIsRefused() throws Exception {
        // A fresh key pair whose private key the device never holds.
        String result = CertsServiceImpl.getInstance().saveCertActionData(
                certDocumentFor(TestCerts.rsaKeyPair().getPublic()), "manifest");

        assertEquals("ERROR", result);
        // A refused document leaves nothing under the template id.
        assertNull(app.getDataStore().getUserCertStore().getCertByAlias("tmpl-7"));
    }

    @Test
    public void certIdRequestWithoutIdIsRetriedByItsHandler() throws Exception {
        // Only this test needs the server, so it is started here and stopped in the finally block.
        ManagementServer server = ManagementServer.start();
        try {
            EnrolledDevice.enrollAt(server);
            CertsServiceImpl.getInstance().enqueueCertRequest();

            // The server answers without a certificate request id: the request is scheduled again.
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            Intent retry = null;
            // Polls up to 100 times at 100 ms and rescans every scheduled alarm on each pass.
            for (int i = 0; i < 100 && retry == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                    // Alarms without a pending intent have no intent to inspect and are skipped.
                    Intent scheduled = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
                    if (scheduled != null && "GET_ID_CERT_WS_INTENT".equals(scheduled.getAction())) {
                        retry = scheduled;
                    }
                }
                Thread.sleep(100);
            }
            // The recorded server requests serve as the failure message.
            assertNotNull(server.getRequests().toString(), retry);
            assertEquals(GenericSecureDBIntentHandler.class.getName(), retry.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
