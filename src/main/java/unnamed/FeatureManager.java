package unnamed;

/**
 * The persona policy as the features read it: the policy's identity and the per-area policy
 * stores of DeviceState. AppSettings adds the listener and alarm policy on top.
 */
public interface FeatureManager extends DeviceState {
}
