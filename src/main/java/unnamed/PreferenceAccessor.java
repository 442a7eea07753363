package unnamed;

/**
 * A single-value preference view: it can be written, read, cleared and queried for state.
 */
public interface PreferenceAccessor {
    void putString(String value);

    boolean isEnabled();

    boolean isSet();

    boolean isLocked();

    boolean isEmpty();

    String getValue();

    void clear();
}
