package unnamed;

/**
 * One entry of the VPN engine's log: who wrote it, how severe it is, when (seconds and
 * milliseconds since the epoch) and the text.
 */
public class LogEntry {
    public String tag;
    public LogSeverity severity;
    public long time;
    public long timeMs;
    public String message;
}
