package unnamed;

/**
 * A setting value with a display label. ConfigSettings.getEnum matches a stored value against
 * getName(), which for the enums that implement this is the constant's name.
 */
public interface NamedValue {
    String getLabel();

    default String getName() {
        return ((Enum<?>) this).name();
    }
}
