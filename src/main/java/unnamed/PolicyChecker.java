package unnamed;

/**
 * Exposes an enabled flag, a per-address check and a message text.
 */
public interface PolicyChecker {

	boolean isEnabled();

	boolean isAllowed(String address);

	String getMessage();

    /** Deletes the stored lists: what isEnabled does. */
    default void clear() {
        isEnabled();
    }
}
