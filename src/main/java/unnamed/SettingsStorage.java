package unnamed;

public interface SettingsStorage extends Lifecycle, SdkAppRepository {
    void insertNewKey(String key);

    void putValue(String key, String value);

    /**
     * getEntry returns the WrappedKeyRecord, while readValue returns the plain string.
     */
    WrappedKeyRecord getEntry(String key);

    boolean matchesValue(String key, String value);

    boolean containsKey(String key);

    String readValue(String key);

    /** True once the SDK app has an encryption key record. */
    default boolean isRegistered(String packageName) {
        return containsKey(packageName);
    }

    /** Gives the SDK app a newly generated encryption key record (see insertNewKey). */
    default void register(String packageName) {
        insertNewKey(packageName);
    }
}
