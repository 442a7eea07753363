package unnamed;

/**
 * The numeric getters carry no units here, so check the implementation before comparing ages or
 * timeouts.
 */
public interface AuthPolicyView extends PolicyBase {

	public abstract boolean isEnabled();
	public abstract int getMinLength();
	public abstract int getMaxLength();
	public abstract boolean isAllowSimple();
	public abstract int getHistoryCount();
	public abstract int getMaxAge();
	public abstract int getMinComplex();
	public abstract int getMaxFailures();
	public abstract boolean isAllowRepeat();
	public abstract int getLockTimeout();
	public abstract boolean isRequireAlpha();
	public abstract boolean isRequireNumeric();

	public abstract int getGracePeriod();

}
