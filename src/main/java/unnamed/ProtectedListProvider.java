/*
 * Returns the inherited DeviceSecurityPolicy answers for the enabled state, the device types and
 * the version ranges. Log calls go to Logger3.logWithLevel with priority, tag and message passed
 * through unchanged. It serves as a workplace account store.
 */
package unnamed;

import java.util.List;

public class ProtectedListProvider extends DeviceSecurityPolicy implements WorkplaceAccountStore {
    @Override
    public void log(int priority, String tag, String message) {
        Logger3.logWithLevel(priority, tag, message);
    }

    @Override
    public boolean isEnabled() {
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) {
        }
        return super.isEnabled();
    }

    @Override
    public List<DeviceType> getDeviceTypes() {
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) {
        }
        return super.getDeviceTypes();
    }

    @Override
    public List<AndroidVersion> getVersionRanges() {
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) {
        }
        return super.getVersionRanges();
    }
}
