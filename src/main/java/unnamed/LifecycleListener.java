package unnamed;

/**
 * Start and stop hooks on top of the keyed PendingIntent registry.
 */
public interface LifecycleListener extends PendingIntentHandler {
    void onStart();

    void onStop();
}
