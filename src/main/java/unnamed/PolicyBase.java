/*
 * Lifecycle for the policies here: reset sets defaults, then applyPolicy reads a policy.
 */
package unnamed;

public interface PolicyBase extends Logger2 {

	public abstract void reset();
	public abstract boolean applyPolicy(ConfigValue policy);

}
