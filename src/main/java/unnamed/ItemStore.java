package unnamed;

import java.util.List;

/**
 * removeItem takes a package name, while addItem takes a whole UploadMessage.
 */
public interface ItemStore {
    List<UploadMessage> getItems();
    void removeItem(String packageName);
    void addItem(UploadMessage record);
    void clear();
}
