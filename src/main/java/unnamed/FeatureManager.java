package unnamed;

/**
 * The persona policy as the features read it: the policy's identity and the per-area policy
 * stores of DeviceState. AppSettings adds the listener and alarm policy on top.
 */
public interface FeatureManager extends DeviceState {

    /** The workplace apps policy (the section getWipeSettings hands out). */
    default PolicyAccessor getPolicyAccessor() {
        return (PolicyAccessor) getWipeSettings();
    }

    default PolicyAccessor getWorkplaceAppStore() {
        return getPolicyAccessor();
    }

    /** The persona policy's state: available once every section took the policy. */
    default LockableFlag getPersonaPolicyStatus() {
        return getPolicy();
    }

    /** The app passcode section of the persona policy. */
    PinStore getPinStore();
}
