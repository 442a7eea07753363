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

    /** Drops the stored domain list (isEnabled clears it). */
    default void clearMessage() {
        isEnabled();
    }

    /** Stores the domain list (isAllowed writes it). */
    default void setMessage(String domains) {
        isAllowed(domains);
    }

    /** The stored globally allowed domains (see getMessage). */
    default String getAllowedApps() {
        return getMessage();
    }
}
