package unnamed;

/**
 * INVALID marks a missing, unknown or unread passcodeQuality value.
 */
public enum PasscodeQuality {
    NUMERIC,
    ALPHANUMERIC,
    COMPLEX,
    INVALID;
}
