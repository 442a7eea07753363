package unnamed;

/**
 * Argument checks for the error dialog fragments.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * Returns the reference unchanged, or throws a NullPointerException with the given message.
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
