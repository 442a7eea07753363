package unnamed;

/**
 * A RetryListener that ignores the events; subclasses override the ones they need.
 */
public class RetryListenerAdapter implements RetryListener {
    @Override
    public void onRetriesExhausted() {
    }
}
