/*
 * Turns a gateway's Base64-encoded certificate text into an X509Certificate. It returns null and
 * logs when the decoded bytes cannot be parsed as a certificate.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertificateDecoder
{
    private static final String TAG = CertificateDecoder.class.getSimpleName();

    /**
     * Decodes with Base64.DEFAULT and parses through the X.509 CertificateFactory. A
     * CertificateException yields null, so callers must check the result. Malformed Base64 makes
     * the decoder throw IllegalArgumentException before the try block, so that case is not caught
     * here.
     */
    static X509Certificate decodeGatewayCert(GatewayInfo gw)
    {
        byte[] certBytes = Base64.decode(gw.getCertificate(), Base64.DEFAULT);
        InputStream is = new ByteArrayInputStream(certBytes);
        X509Certificate cert;

        try
        {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
             cert = (X509Certificate)
                    certificateFactory.generateCertificate(is);
        }
        catch (CertificateException e)
        {
            cert = null;
            Logger3.error(TAG, e, "Exception in generating X509 gateway cert");
        }

        return cert;
    }
}
