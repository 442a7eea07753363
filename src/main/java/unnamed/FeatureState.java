package unnamed;

/**
 * Whether a device feature such as encryption or data protection is on, as reported to the SDK
 * apps.
 */
public enum FeatureState {
    ENABLED, DISABLED, NOT_APPLICABLE
}
