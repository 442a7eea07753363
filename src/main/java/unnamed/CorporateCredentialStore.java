package unnamed;

/**
 * The corporate credential policy store; adds no members, so any BoundedSettings implementation
 * satisfies it.
 */
public interface CorporateCredentialStore extends BoundedSettings {

    /** The app timers' data collection frequency in seconds, -1 when not set (see getMinValue). */
    default int getDataOverride() {
        return getMinValue();
    }

    /** The app timers' heartbeat frequency in seconds, -1 when not set (see getMaxValue). */
    default int getHeartbeatOverride() {
        return getMaxValue();
    }
}
