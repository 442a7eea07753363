package unnamed;

import java.util.List;

/**
 * The stored brandable elements; BrandableElementDao keeps them in the database.
 */
public interface BrandableElementStore {
    int insert(CopiedBrandableProperty element);

    int update(CopiedBrandableProperty data);

    List<CopiedBrandableProperty> getAll();

    int deleteByName(String name);

    void deleteAll();

    void insertAll(List<BrandableElement> elements);

    void insert(BrandableElement element);

    CopiedBrandableProperty getByName(String name);

    String getLastUpdatedTime2(String elementName);

    String getText2(String elementName);

    String getFilePath(String elementName);

    default List<CopiedBrandableProperty> getAllElements() {
        return getAll();
    }

    default List<CopiedBrandableProperty> getCopiedProperties() {
        return getAll();
    }

    default int insertElement(CopiedBrandableProperty element) {
        return insert(element);
    }

    default int updateElement(CopiedBrandableProperty element) {
        return update(element);
    }

    default void saveElements(List<BrandableElement> elements) {
        insertAll(elements);
    }

    default void clear() {
        deleteAll();
    }

    /** The text value of the named element. */
    default String getValue(String elementName) {
        return getText2(elementName);
    }

    default String lookupElementValue(String elementName) {
        return getText2(elementName);
    }
}
