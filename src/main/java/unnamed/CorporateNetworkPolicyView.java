/*
 * Read-only view of corporate network settings: credential caching, gateway and client identity
 * certificates, network detection, corporate servers, single sign-on and gateway certificate
 * pinning.
 */
package unnamed;

import java.util.List;

public interface CorporateNetworkPolicyView extends PolicyBase{

	public abstract boolean isCacheCorporateCredentials();

	public abstract String getGatewayIdCert();

    public abstract String getIdCertClient();

	public abstract boolean isDetectCorporateNetwork();

	public abstract List<String> getCorporateServers();

	public abstract boolean isSsoEnabled();

	public abstract boolean isValidateGatewayCertificate();

	public abstract List<PinnedCertificate> getGatewayPinnedCertificates();


}
