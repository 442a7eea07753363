/*
 * Certificate policy task for proxy pinning certificates, which passes the post data and trace id
 * to BaseCertPolicy along with the current certificate settings profile.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

public class ProxyPinningCertTask extends BaseCertPolicy {

    public ProxyPinningCertTask(String postData, String traceId) {
        super(postData, traceId, DocumentSource.PROXY_PINNING_CERT, ControlApplication.getInstance()
                .getProfileProvider().getCertificateSettings().getProfile());
    }
}
