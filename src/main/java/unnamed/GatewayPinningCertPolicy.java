package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * @category MDM Policy for downloading gateway pinning certificates
 */
public class GatewayPinningCertPolicy extends BaseCertPolicy {

    /**
     * Creates a GatewayPinningCertPolicy object for downloading a gateway pinning certificate
     * @param certName
     * @param certUrl
     */
    public GatewayPinningCertPolicy(String certName, String certUrl) {
        super(certName, certUrl, DocumentSource.GATEWAY_PINNING_CERT, ControlApplication
                .getInstance().getProfileProvider().getCorporatePolicy().getGatewayPinnedCertificates());
    }
}
