package unnamed;

/**
 * Class enum
 * that represents Manufacturer type.
 *
 */
public enum DeviceManufacturer {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    AMAZON,
    STANDARD,
    SAMSUNG,
    LG
}
