package unnamed;

/**
 * What PolicyManager.applyMasterPolicy did with a master policy: APPLY for the first policy,
 * REPLACE for a new one over an existing policy, ALREADY_EXIST when its hash matches the stored
 * one, and INVALID when it is missing or does not parse.
 */
public enum PolicyApplyResult {
    APPLY,
    REPLACE,
    ALREADY_EXIST,
    INVALID
}
