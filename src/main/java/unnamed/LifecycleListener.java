package unnamed;

/**
 * Re-evaluates the container items (for example after a new policy arrives), on top of the keyed
 * PendingIntent registry.
 */
public interface LifecycleListener extends PendingIntentHandler {
    void evaluate();

    void evaluateContainerItems();
}
