package unnamed;

/**
 * One entry of the VPN engine's own log, as the service hands it to log viewers.
 */
public class ACLogEntry extends LogEntry {
}
