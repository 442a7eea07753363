package android.app.enterprise;

import java.security.cert.Certificate;

/**
 * Stand-in for the vendor enterprise SDK's CertificateInfo (an installed certificate) (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 */
public class CertificateInfo {
    private final Certificate certificate;

    public CertificateInfo(Certificate certificate) {
        this.certificate = certificate;
    }

    public Certificate getCertificate() {
        return certificate;
    }
}
