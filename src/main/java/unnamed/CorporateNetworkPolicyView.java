package unnamed;

import java.util.List;

/**
 * Only getters are added on top of the PolicyBase reset and applyPolicy contract.
 */
public interface CorporateNetworkPolicyView extends PolicyBase{

	public abstract boolean isEnabled();

	public abstract String getServerAddress();

    public abstract String getUserName();

	public abstract boolean isMutualAuth();

	public abstract List<String> getAllowedHosts();

	public abstract boolean isRoutingEnabled();

	public abstract boolean isStrict();

	public abstract List<PinnedCertificate> getCertificates();


}
