package unnamed;

import java.util.List;

/**
 * The VPN engine's log: its entries, until the logger is released.
 */
public interface ACLogger {
    List<ACLogEntry> getEntries() throws Exception;

    void release();
}
