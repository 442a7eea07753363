/*
 * Declares a store of UploadMessage entries read by status, all or pending; enqueue simply calls
 * add.
 */
package unnamed;

import java.util.List;

public interface ListStore {

    List<UploadMessage> getByStatus(String status);

    List<UploadMessage> getAll();

    void clear();

    void add(UploadMessage message);

    List<UploadMessage> getPending();

    default void enqueue(UploadMessage message) {
        add(message);
    }
}
