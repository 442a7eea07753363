package unnamed;

/**
 * Why the engine sent a window hint.
 */
public enum WmHintReason {
    NO_REASON,
    CONNECTED,
    DISCONNECTED,
    SERVICE_UNAVAILABLE
}
