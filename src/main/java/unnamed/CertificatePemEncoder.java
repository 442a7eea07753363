/*
 * Concatenates the certificates, in argument order, as PEM blocks in one byte array; calling it
 * with no certificates gives an empty array.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * Writes certificates in PEM form: the Base64 of each DER encoding between BEGIN and END
 * CERTIFICATE lines.
 */
public final class CertificatePemEncoder {

    private CertificatePemEncoder() {
    }

    public static byte[] encodePem(Certificate... certificates) throws CertificateException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Certificate certificate : certificates) {
            out.write("-----BEGIN CERTIFICATE-----\n".getBytes(StandardCharsets.US_ASCII));
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, which puts the
            // END line on a line of its own; an encoding failure throws, and no bytes are
            // returned.
            out.write(Base64.encode(certificate.getEncoded(), Base64.DEFAULT));
            out.write("-----END CERTIFICATE-----\n".getBytes(StandardCharsets.US_ASCII));
        }
        return out.toByteArray();
    }
}
