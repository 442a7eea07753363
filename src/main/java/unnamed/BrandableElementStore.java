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
}
