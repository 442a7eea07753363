/*
 * Declares storage of AppReview lists per app: insert them, read them back, read by a type value
 * in a given column, delete one category, or clear all.
 */
package unnamed;

import java.util.List;

/**
 * Adds app categories to the database
 */
public interface CategoryDao {

    public long insertCategories(List<AppReview> categories, String appId);

    public List<AppReview> getCategories(String appId);

    public void clearCategories();

    public List<AppReview> getCategoriesByType(String type, int typeColumnNumber);

    public void deleteCategory(String category);
}
