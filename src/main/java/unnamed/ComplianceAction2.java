/*
 * Declares the three outcomes a compliance check can report: in compliance, passcode enforcement,
 * or an out-of-compliance action.
 */
package unnamed;

public enum ComplianceAction2 {
    IN_COMPLIANCE,
    ENFORCE_PASSCODE,
    ENFORCE_OOC_ACTION;
}
