package unnamed;

import java.util.Map;
import java.util.Set;

/**
 * Per-key counts, timestamps and statuses; saveState takes separate string and long maps.
 */
public interface SyncState {

    void resetState();

    long getCount(String key);

    void saveState(Map<String, String> stringValues, Map<String, Long> longValues);

    void checkState();

    void restoreState();

    long getTimestamp(String key);

    Set<String> getKeys();

    void setKeys(Set<String> keys);

    void removeKeys(Set<String> keys);

    int getStatus(String key);

    /** Deletes every stored upload state: what resetState does. */
    default void clear() {
        resetState();
    }

    /** Lets the given message types be uploaded again (see setKeys). */
    default void uploadAttributes(Set<String> messageTypes) {
        setKeys(messageTypes);
    }
}
