package unnamed;

/**
 * The persona policy's device restriction store: which devices and Android versions the policy
 * applies to, read from the payload and cleared by reset().
 */
public interface WorkplaceAccountStore extends VersionPolicy {
    /** The time bomb day count of the policy. */
    default int getDays() {
        return getMode();
    }

    /** The day count shown to the user once the time bomb has applied its wipe. */
    default int getRemainingDays() {
        return getDays();
    }
}
