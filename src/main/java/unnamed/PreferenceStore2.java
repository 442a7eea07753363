package unnamed;

import java.util.Map;

/**
 * Typed key-value preferences; getSecureString is a separate read path from getString.
 */
public interface PreferenceStore2 {
    /**
     * Computed by CharCodeDecoder.decode once, when the interface is first initialized, so every
     * implementer sees the same value.
     */
    public static final String ENCODED_1 = CharCodeDecoder.decode(new Integer[]{99, 111, 109, 112, 108, 105, 97, 110,
            99, 101, 46, 80, 101, 114, 115, 111, 110, 97, 46, 82, 111, 111, 116, 101, 100});
    public static final String ENCODED_2 = CharCodeDecoder.decode(new Integer[]{116, 114, 117, 115, 116, 101, 101,
            114, 46, 114, 111, 111, 116, 46, 115, 116, 97, 116, 117, 115});
    /** Key of the stored device status result (see RootDetector). */
    String STATUS_KEY = ENCODED_1;
    /** Key of the stored Talratia check result. */
    String TALRATIA_KEY = ENCODED_2;
    /** Where the Talratia first check keeps its result: the Talratia key. */
    String firstCheckKey = TALRATIA_KEY;
    /** Marks a package change that waits for its package to be added. */
    String PACKAGE_CHANGE_KEY = "pendingPackageChange";

    /** The preferences of the agent's database (see ManagerProvider.getKeyValueStore). */
    static PreferenceStore2 getInstance(com.zalrenex.maas360.android.control.ControlApplication application) {
        return application.getAccountService().getKeyValueStore();
    }

    boolean contains(String key);

    /**
     * The stored value read as a boolean, or defValue when the key holds no value.
     */
    boolean getBoolean(String key, boolean defValue);

    double getDouble(String key);

    int getInt(String key);

    long getLong(String key);

    int getIntValue(String key);

    String getSecureString(String key);

    String getString(String key);

    /** The string stored under the key, as getString gives it. */
    default String getValue(String key) {
        return getString(key);
    }

    Map<String, String> getAll();

    Map<String, Integer> getInts(String... keys);

    Map<String, String> getStrings(String... keys);

    void addToInt(String key, int val);

    void updateBoolean(String key, boolean val);

    void updateInt(String key, int val);

    void updateString(String key, String val);

    void putDouble(String key, double value);

    void putInt(String key, int val);

    void putLong(String key, long value);

    void putString(String key, String val);

    /**
     * Unlike the single-value puts, this reports an outcome as a boolean.
     */
    boolean putAll(Map<String, ? extends Object> values);

    boolean readBoolean(String key, boolean val);

    void resetToZero(String[] keys);

    void removeKey(String key);

    default void remove(String key) {
        removeKey(key);
    }

    void clear();

    default String getStringProperty(String key) {
        return getString(key);
    }

    /** Stores every value of the map (see putAll). */
    default boolean saveValues(Map<String, Object> values) {
        return putAll(values);
    }

    default String getSetting(String key) {
        return getString(key);
    }

    default void setSetting(String key, String value) {
        updateString(key, value);
    }

    /**
     * The values that the server's action requests carry under this type (WiFi locations, for
     * example): the action request store keeps them.
     */
    default java.util.List<String> getStringList(String type) {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getAccountService()
                .getEntryStore().getNames(type);
    }
}
