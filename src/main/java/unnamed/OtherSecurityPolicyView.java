/*
 * Policy view of diagnostics log collection, certificate validation, SSL inspection and a list of
 * pinned-certificate rules.
 */
package unnamed;

import java.util.List;

public interface OtherSecurityPolicyView extends PolicyBase{

	public abstract boolean isAllowDiagnosticsLogCollection();

	public abstract boolean isValidateMaasCertificate();

	public abstract boolean isUseSslInspection();

	public abstract List<PinnedCertificate> getRootedRules();

}
