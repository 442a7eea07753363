/*
 * Distinguishes app rows from bundle rows in CatalogItem's cursor loading.
 */
package unnamed;

public enum ItemType {
    APP,
    BUNDLE
}
