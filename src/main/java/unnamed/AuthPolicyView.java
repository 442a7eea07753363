/*
 * Read-only view of a passcode policy's settings: enforcement, length bounds, simple and
 * alphanumeric rules, history, age, complexity, failure limit, lock timeout and grace period.
 */
package unnamed;

public interface AuthPolicyView extends PolicyBase {

	public abstract boolean isEnforcePassword();
	public abstract int getMinLength();
	public abstract int getMaxLength();
	public abstract boolean isAllowSimple();
	public abstract int getHistoryCount();
	public abstract int getMaxAge();
	public abstract int getMinComplex();
	public abstract int getMaxFailures();
	public abstract boolean isDisablePinSetting();
	public abstract int getLockTimeout();
	public abstract boolean isRequireAlphanumeric();
	public abstract boolean isUsePasscodeForEncryption();
	public abstract boolean isUseAdPasscodeAuth();

	public abstract int getGracePeriod();

}
