package unnamed;

/**
 * Told by RetryAction.start when the configured attempts are used up.
 */
public interface RetryListener {
    void onRetriesExhausted();
}
