package unnamed;

import java.util.List;

/**
 * Only getters are added on top of the PolicyBase reset and applyPolicy contract.
 */
public interface OtherSecurityPolicyView extends PolicyBase{

	public abstract boolean isEnabled();

	public abstract boolean isAllowed();

	public abstract boolean isStrict();

	public abstract List<PinnedCertificate> getPinnedCertificates();

}
