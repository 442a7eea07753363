/*
 * Policy view of allowed and blocked lists, resource rules, catalog apps and whether a payload was
 * found.
 */
package unnamed;

import java.util.List;

public interface LockView extends PolicyBase {

	public abstract List<String> getAllowed();

	public abstract List<String> getBlocked();

	public abstract List<ResourceEntry> getRules();

	public abstract boolean isAllowAppsInCatalog();

	public abstract boolean isPayloadFound();

}
