/*
 * When the status handler's policy is disabled, the allowed and blocked lists come back as one
 * shared empty list and the rules come back as null. Otherwise each getter defers to
 * WorkplaceAppsPolicy. The check runs on every call, so a change to the enabled flag takes effect
 * without rebuilding this object. Logging is forwarded to Logger3 at the given level.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Will invalidate all rules if status is false
 */
public class EmptyListingPolicy extends WorkplaceAppsPolicy implements PolicyAccessor {
    /**
     * Shared by both list getters while the policy is disabled; it is unmodifiable, so a caller
     * that tries to add to it gets an UnsupportedOperationException.
     */
    private static final List<String> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<String>());

    @Override
    public void log(int logLevel, String tag, String msg) {
        Logger3.logWithLevel(logLevel, tag, msg);
    }

    @Override
    public List<String> getAllowed() {
        if (!ContainerContext.getInstance().getStatusHandler().getPolicy().isEnabled()) {
            return EMPTY_LIST;
        } else {
            return super.getAllowed();
        }
    }
    @Override
    public List<String> getBlocked() {
        if (!ContainerContext.getInstance().getStatusHandler().getPolicy().isEnabled()) {
            return EMPTY_LIST;
        } else {
            return super.getBlocked();
        }
    }

    @Override
    public List<ResourceEntry> getRules() {
        if (!ContainerContext.getInstance().getStatusHandler().getPolicy().isEnabled()) {
            // Unlike the list getters, a disabled policy yields null here rather than an empty
            // list, so callers must check for null.
            return null;
        } else {
            return super.getRules();
        }
    }
}
