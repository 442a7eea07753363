package unnamed;

import java.util.List;

/**
 * The persona policy's device restriction store: which devices and Android versions the policy
 * applies to, read from the payload and cleared by reset().
 */
public interface WorkplaceAccountStore extends VersionPolicy {
    /** The time bomb day count of the policy. */
    default int getDays() {
        return getMode();
    }

    /** The day count shown to the user once the time bomb has applied its wipe. */
    default int getRemainingDays() {
        return getDays();
    }

    /** Rooted devices are restricted (apps.restrictOnRootedDevice), so the root check runs. */
    boolean isDrCheckRequired();

    /** The device types the apps are restricted on (apps.restrictDeviceTypes). */
    List<DeviceType> getUnsupportedDeviceTypes();

    /** The Android versions the apps require (apps.enforeceAndroidVersion). */
    List<AndroidVersion> getSupportedVersions();

    /** Compliance is enforced (apps.enforceCompliane). */
    boolean isEnforced();

    /** The time bomb's day count, which the scheduler is started with at launch (see getDays). */
    default int getTimeoutSeconds() {
        return getDays();
    }

    /**
     * Whether a policy turns the workplace account on for the apps (WorkplaceAccountManager's
     * isLoggedIn), as a FeatureState name.
     */
    default String getAccountState() {
        return (ContainerContext.getInstance().getAppHandler().isLoggedIn() ? FeatureState.ENABLED
                : FeatureState.DISABLED).name();
    }
}
