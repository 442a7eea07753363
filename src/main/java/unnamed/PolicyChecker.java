package unnamed;

/**
 * Stores, clears and reads back the global domain list.
 */
public interface PolicyChecker {

	boolean deleteDomainLists();

	boolean insertDomainList(String address);

	String getMessage();

    /** Deletes the stored lists: what deleteDomainLists does. */
    default void clear() {
        deleteDomainLists();
    }

    /** Drops the stored domain list (deleteDomainLists clears it). */
    default void clearMessage() {
        deleteDomainLists();
    }

    /** Stores the domain list (insertDomainList writes it). */
    default void setMessage(String domains) {
        insertDomainList(domains);
    }

    /** The stored globally allowed domains (see getMessage). */
    default String getAllowedApps() {
        return getMessage();
    }
}
