package unnamed;

/**
 * Exposes an enabled flag, a per-address check and a message text.
 */
public interface PolicyChecker {

	boolean isEnabled();

	boolean isAllowed(String address);

	String getMessage();
}
