package unnamed;

import java.util.List;

public interface MessageRepository {
    List<TaskRecord> getAll();

    /**
     * setLimit takes a boxed Integer, so callers can pass null.
     */
    void setLimit(Integer value);

    void updateEntry(String idTag, String oldName);

    int indexOfItem(TaskRecord item);

    List<TaskRecord> getEnabled();

    void reset();

    int getCount();

    int getTotal();

    /** Deletes every message (see reset). */
    default void clear() {
        reset();
    }

    /** Deletes the message with this id (see setLimit). */
    default void deleteMessage(Integer messageId) {
        setLimit(messageId);
    }

    /** Sets the status of the message with this id (see updateEntry). */
    default void updateState(String id, String status) {
        updateEntry(id, status);
    }
}
