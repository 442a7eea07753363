package unnamed;

/**
 * Severity of an entry in the VPN engine's log.
 */
public enum LogSeverity {
    Error,
    Warning,
    Info,
    Debug
}
