package unnamed;

/**
 * An enumeration of possible status values for the client configuration status.
 */
public enum ConfigStatus2 {
    SUCCESS,
    FAILURE,
    NOT_RELEVANT,
    IN_PROGRESS,
    /**
     * Counted as in progress by isEmailConfigInProgress but not by isEmailConfigRelevant.
     */
    DOWNLOADING
}
