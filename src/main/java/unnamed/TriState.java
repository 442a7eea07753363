package unnamed;

/**
 * A device feature setting from policy: forced on, forced off, or USER, left to the user.
 */
public enum TriState {
    TRUE, FALSE, USER;
}
