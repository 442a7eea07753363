package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A server whose host has pinned certificates is trusted only with one of them. The pins come
 * from a source registered with the pinning helper, as the MaaS, gateway and proxy sources are.
 */
@RunWith(RobolectricTestRunner.class)
public class PinningTrustManagerTest {

    private static final String HOST = "maas.example.test";

    private X509Certificate pinned;
    private final List<String> failedHosts = new ArrayList<>();

    @Before
    public void pinServerCertificate() throws Exception {
        resetHelper();
        pinned = TestCerts.selfSigned(TestCerts.rsaKeyPair(), "CN=" + HOST);
        CertPinningHelper.getInstance().addCallback(new CertPinningCallback() {
            @Override
            public List<CertificateResult> getCertGroups() {
                return Collections.singletonList(new CertificateResult(CertSourceType.MAAS_SERVERS,
                        Collections.singletonMap(HOST, Collections.singletonList(pinned))));
            }

            @Override
            public void onHostChanged(String host) {
                failedHosts.add(host);
            }
        });
        CertPinningHelper.getInstance().refresh();
    }

    /** One process per test: the helper singleton must not keep this test's source. */
    @After
    public void resetHelper() throws Exception {
        java.lang.reflect.Field instance = CertPinningHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** What the TLS handshake of a connection opened through SslHelper does. */
    private static void handshake(X509Certificate... chain) throws Exception {
        RemoteHostHolder.setRemoteHost(new URL("https://" + HOST + "/"));
        new PinningTrustManager(null, false).checkServerTrusted(chain, "RSA");
    }

    @Test
    public void pinnedCertificateIsAccepted() throws Exception {
        handshake(pinned);
        assertTrue(failedHosts.isEmpty());
    }

    @Test
    public void certificateWithOtherKeyIsRejected() throws Exception {
        try {
            handshake(TestCerts.selfSigned(TestCerts.rsaKeyPair(), "CN=" + HOST));
            fail("a certificate that is not pinned was trusted");
        } catch (CertificateException expected) {
            assertEquals(Collections.singletonList(HOST), failedHosts);
        }
    }

    /** A chain that ends in the SSL proxy certificate passes only when the proxy signed it. */
    @Test
    public void chainNotSignedByProxyCertificateIsRejected() throws Exception {
        final X509Certificate proxy = TestCerts.selfSigned(TestCerts.rsaKeyPair(), "CN=proxy.example.test");
        CertPinningHelper.getInstance().addCallback(new CertPinningCallback() {
            @Override
            public List<CertificateResult> getCertGroups() {
                return Collections.singletonList(new CertificateResult(CertSourceType.SSL_PROXY,
                        Collections.singletonList(proxy)));
            }

            @Override
            public void onHostChanged(String host) {
            }
        });
        CertPinningHelper.getInstance().refresh();
        try {
            handshake(TestCerts.selfSigned(TestCerts.rsaKeyPair(), "CN=" + HOST), proxy);
            fail("a chain the proxy certificate did not sign was trusted");
        } catch (CertificateException expected) {
            assertEquals(Collections.singletonList(HOST), failedHosts);
        }
    }
}
