package unnamed;

/**
 * The agent's enrollment status, a numeric code kept as a string in the "EnrollmentStatus"
 * preference (for example "7" while control is being removed, "15" once deactivated). It can be
 * set, read, cleared and queried for what the current code allows.
 */
public interface PreferenceAccessor {
    void setEnrollmentStatus(String enrollmentStatus);

    /** True when the status counts as registered (enrollment complete and active). */
    boolean isStatusRegistered();

    /** True when the status lets the user log in to the agent. */
    boolean isStatusAllowed();

    /** Like isStatusRegistered, and moves a status of "7" on to "15" when it is registered. */
    boolean checkRegistrationStatus();

    boolean isDeactivated();

    String getEnrollmentStatus();

    void clearEnrollmentStatus();

    /** True once the agent is enrolled and registered. */
    default boolean isReady() {
        return isStatusRegistered();
    }

    default boolean isRegistered() {
        return isStatusRegistered();
    }

    /** True once enrollment has completed: the status counts as registered. */
    default boolean isEnrollmentCompleted() {
        return isStatusRegistered();
    }

    /** True once the agent is enrolled, so that its stores are in use. */
    default boolean isEnabled() {
        return isStatusRegistered();
    }

    default String getStatus() {
        return getEnrollmentStatus();
    }

    default String getRegStatus() {
        return getEnrollmentStatus();
    }

    /** True while the agent is enrolled and active: isStatusRegistered. */
    default boolean isServiceActive() {
        return isStatusRegistered();
    }

    default void setServiceStatus(String enrollmentStatus) {
        setEnrollmentStatus(enrollmentStatus);
    }

    default void setStatus(String enrollmentStatus) {
        setEnrollmentStatus(enrollmentStatus);
    }

    default void setEnrollmentState(String enrollmentStatus) {
        setEnrollmentStatus(enrollmentStatus);
    }

    default String getStatusCode() {
        return getEnrollmentStatus();
    }

    default void updateState(String enrollmentStatus) {
        setEnrollmentStatus(enrollmentStatus);
    }

    /** Activated once the enrollment status counts as registered. */
    default boolean isActivated() {
        return isStatusRegistered();
    }

    /** The activation state: this enrollment status (see isActivated). */
    default PreferenceAccessor getActivationState() {
        return this;
    }

    /** True once enrollment has started or completed: the status allows logging in (isStatusAllowed). */
    default boolean isActive() {
        return isStatusAllowed();
    }

    /** True once enrollment has completed: the status counts as registered. */
    default boolean isProvisioned() {
        return isStatusRegistered();
    }

    default String getRegistrationStatus() {
        return getEnrollmentStatus();
    }

    /** The enrolled agent offers to set up secure email. */
    default boolean hasLogCredFile() {
        return isStatusRegistered();
    }
}
