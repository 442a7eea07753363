/*
 * Declares the stored brandable elements. The implementation supplies the abstract CRUD and
 * per-name lookups, and each default method only forwards to one of them under another name, so
 * overriding a base method changes all of its aliases at once. The string constants are element
 * names for the container's shortcut branding: one name key and one icon key for each of five
 * shortcuts.
 */
package unnamed;

import java.util.List;

/**
 * The stored brandable elements; BrandableElementDao keeps them in the database.
 */
public interface BrandableElementStore {
    /** Names of the branding elements that rename or re-icon the container's own shortcuts. */
    String SETTINGS_SHORTCUT_NAME_KEY = "brandedAndroidSettingsShortcutName";
    String LOCATION_SHORTCUT_NAME_KEY = "brandedAndroidLocationShortcutName";
    String DEVICE_USAGE_SHORTCUT_NAME_KEY = "brandedAndroidDeviceUsageShortcutName";
    String MESSAGES_SHORTCUT_NAME_KEY = "brandedAndroidMessagesShortcutName";
    String BROWSER_SHORTCUT_NAME_KEY = "brandedAndroidBrowserShortcutName";
    /**
     * The icon keys pair with the name keys above, one for each shortcut.
     */
    String SETTINGS_SHORTCUT_ICON_KEY = "brandedAndroidSettingsShortcutIcon";
    String LOCATION_SHORTCUT_ICON_KEY = "brandedAndroidLocationShortcutIcon";
    String DEVICE_USAGE_SHORTCUT_ICON_KEY = "brandedAndroidDeviceUsageShortcutIcon";
    String MESSAGES_SHORTCUT_ICON_KEY = "brandedAndroidMessagesShortcutIcon";
    String BROWSER_SHORTCUT_ICON_KEY = "brandedAndroidBrowserShortcutIcon";

    /**
     * The two insert overloads differ: this one takes a copied property and returns the
     * implementation's int result, while the BrandableElement overload returns nothing.
     */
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

    /**
     * clearElements and clear both empty the whole store through deleteAll; deleteByName removes a
     * single element.
     */
    default void clearElements() {
        deleteAll();
    }

    /**
     * The getBrandable and getItem forms of the time and file-path lookups go to the same two
     * methods, keyed by element name.
     */
    default String getBrandableLastUpdatedTime(String elementName) {
        return getLastUpdatedTime2(elementName);
    }

    default String getBrandableFilePath(String elementName) {
        return getFilePath(elementName);
    }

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

    default String getItemFilePath(String elementName) {
        return getFilePath(elementName);
    }

    default String getItemLastUpdatedTime(String elementName) {
        return getLastUpdatedTime2(elementName);
    }
}
