package unnamed;

import java.util.List;

/**
 * removeItem takes a package name, while addItem takes a whole DataRecord.
 */
public interface ItemStore {
    List<DataRecord> getItems();
    void removeItem(String packageName);
    void addItem(DataRecord record);
    void clear();
}
