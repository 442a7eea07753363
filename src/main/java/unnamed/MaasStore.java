package unnamed;

/**
 * Adds no members, so any LockableFlag implementation fits here.
 */
public interface MaasStore extends LockableFlag {


    /** The licence counts as held while its data can be read. */
    default boolean isLicensed() {
        return isReadable();
    }

    /** The licence is active: held (see isLicensed). */
    default boolean isActive() {
        return isLicensed();
    }

    /** Sets or clears the applied flag (see setLocked). */
    default void setEnabled(boolean enabled) {
        setLocked(enabled);
    }

    /** Clears the applied flag at the start of a session (see unlock2). */
    default void clear() {
        unlock2();
    }

    /** The client data (licence) has been received (see isLicensed). */
    default boolean hasClientData() {
        return isLicensed();
    }
}
