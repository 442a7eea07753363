package unnamed;

/**
 * The persona policy's corporate network store: the settings read from the payload and cleared by
 * reset().
 */
public interface CorporatePolicyStore extends CorporateNetworkPolicyView {

    /** The gateway's server certificate is pinned (validateGatewayServerCertificate). */
    default boolean isGatewayPinningEnabled() {
        return isValidateGatewayCertificate();
    }

    /** The gateway's identity certificate (idCertGateway). */
    default String getGatewayCert() {
        return getGatewayIdCert();
    }

    default String getGatewayCertAlias() {
        return getGatewayIdCert();
    }

    /** The client certificate for direct gateway connections (idCertClientDirectGateway). */
    default String getGatewayClientCert() {
        return getIdCertClient();
    }

    default String getClientCertAlias() {
        return getIdCertClient();
    }

    default String getCertAlias() {
        return getIdCertClient();
    }

    /** Corporate credentials may be cached for the gateway (cacheCorporateCreds). */
    default boolean isGatewayEnabled() {
        return isCacheCorporateCredentials();
    }
}
