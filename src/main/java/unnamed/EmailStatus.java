package unnamed;

/**
 * Statuses are stored by ordinal(), which equals code only while this declaration order is kept.
 */
public enum EmailStatus {
    SUCCESS(0),
    FAILURE(1),
    NOT_RELEVANT(2),
    CONFIGURING_IN_PROGRESS(3), // Account is being configured
    DELETE_IN_PROGRESS(4);// Account is being deleted
    int code;

    EmailStatus(int code) {
        this.code = code;
    }
}
