/*
 * Named steps of a provisioning and ActiveSync work-account flow; the constants carry no data.
 */
package unnamed;

public enum WorkflowStep {
    IS_PROVISIONED,
    START_CONFIGURATION,
    APPLY_POLICIES,
    WIPE_AVENGER,
    LOCK_AVENGER,
    WORK_ACCOUNT_CONFIGURED,
    CONFIGURE_ACTIVESYNC,
    WIPE_OLD_ACTIVESYNC,
    EVALUATE_ACTIVESYNC,
    CLEAR_ACTIVESYNC;
}
