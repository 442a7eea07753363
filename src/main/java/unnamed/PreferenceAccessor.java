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
}
