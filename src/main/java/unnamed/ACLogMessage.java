package unnamed;

/**
 * One message of the VPN engine's log as the native API returns it.
 */
public class ACLogMessage extends ACLogEntry {
}
