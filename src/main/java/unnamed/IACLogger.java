package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The native API's log handle; the service reads it as an ACLogger.
 */
public interface IACLogger extends ACLogger {
    List<ACLogMessage> getAllMessages() throws Exception;

    void invalidate();

    @Override
    default List<ACLogEntry> getEntries() throws Exception {
        return new ArrayList<ACLogEntry>(getAllMessages());
    }

    @Override
    default void release() {
        invalidate();
    }
}
