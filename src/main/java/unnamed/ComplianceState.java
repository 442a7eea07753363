package unnamed;

/**
 * Whether the device meets a compliance rule, as reported to the SDK apps.
 */
public enum ComplianceState {
    COMPLIANT, NOT_COMPLIANT, NOT_APPLICABLE
}
