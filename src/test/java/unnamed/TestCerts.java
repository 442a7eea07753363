/*
 * Creates throwaway RSA key pairs and self-signed X.509 certificates for the certificate tests,
 * using Bouncy Castle. selfSigned signs with the private half of the pair it is given and uses the
 * same name as issuer and subject, so the certificate verifies against its own public key.
 */
package unnamed;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys and self-signed certificates that the certificate tests hand to the program. */
final class TestCerts {

    private TestCerts() {
    }

    /**
     * Each call generates a fresh 2048-bit pair, so callers that need matching keys must keep and
     * reuse the pair they got.
     */
    static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    static X509Certificate selfSigned(KeyPair keys, String subject) throws Exception {
        X500Name name = new X500Name(subject);
        // The current time in milliseconds is used as the serial number, so two certificates built
        // in the same millisecond share a serial.
        long now = System.currentTimeMillis();
        // The validity window starts 60000 ms (one minute) before now, so the certificate is
        // already valid when checked right after creation, and it ends 86400000 ms (24 hours)
        // after now.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 60000L), new Date(now + 86400000L), name, keys.getPublic());
        // SHA256withRSA needs an RSA private key, so a pair from another algorithm fails in build.
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }
}
