package unnamed;

public interface SettingsStorage extends Lifecycle {
    void removeKey(String key);

    void putValue(String key, String value);

    /**
     * getEntry returns the WrappedKeyRecord, while readValue returns the plain string.
     */
    WrappedKeyRecord getEntry(String key);

    boolean matchesValue(String key, String value);

    boolean containsKey(String key);

    String readValue(String key);
}
