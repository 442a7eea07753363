/*
 * Policy view: server certificate validation flag and document-type entries.
 */
package unnamed;

import java.util.List;

public interface DiagnosticsView extends PolicyBase {

	public abstract boolean isValidateServerCertificate();

	public abstract List<DualValueEntry> getDocTypes();

}
