package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.Action;

import java.util.Map;

/**
 * Interface methods are implicitly public and abstract, so the mixed modifiers here change nothing
 * for implementers.
 */
public interface PolicyStore extends PendingIntentHandler {
    public abstract void refresh();

    public abstract void clear();

    public abstract void load();

    public abstract void save();

    public abstract String getName();

    public abstract void flush();

    public void close();

    public void commit();

    public abstract void sync();

    public Map<String, Class<?>> getFieldTypes();

    /**
     * Returns void, so an implementation cannot report a result through this method.
     */
    public abstract void containsKey(String key);

    public abstract void updateValue(String keyName, String keyGroup, String keyValue);

    public abstract void putValue(String keyName, String keyGroup, String keyValue);

    public abstract void removeValue(String keyName);

    public abstract void removeEntry(String keyName);

    public abstract void reset();

    public void putAction(String key, Action action);

    public void delete(String key);

    public void remove(String key);

    public void putType(String key, Class value);

    public void putValues(Map<String, String> values);

    public void release();

    default Map<String, Class<?>> getComponentClasses() {
        return getFieldTypes();
    }

    /**
     * The server hid the device (heartbeat error 666) and the agent is not the device's MDM: the
     * device manager's control is removed as on "remove control" (see reset).
     */
    default void hideDevice() {
        reset();
    }

    /** Registers the handler class for a device manager type: putType. */
    default void register(String type, Class handlerClass) {
        putType(type, handlerClass);
    }

    /** Removes the app (silently through a handler, else by prompting the user): putAction. */
    default void scheduleAppRemoval(String packageName, Action action) {
        putAction(packageName, action);
    }

    /** Starts the persistent (foreground) service: what sync() does. */
    default void enablePersistentService() {
        sync();
    }

    /** Stops the persistent (foreground) service: what refresh() does. */
    default void disablePersistentService() {
        refresh();
    }

    /** Schedules the removal of each package (the keys) that left the catalog: see putValues. */
    default void putAll(Map<String, String> packagesToRemove) {
        putValues(packagesToRemove);
    }

    /** The handler classes of the device manager, keyed by action (see getFieldTypes). */
    default Map<String, Class<?>> getIntentMap() {
        return getFieldTypes();
    }

    /** Schedules the removal of the given installed apps: see putValues. */
    default void saveProfileKeys(Map<String, String> appIds) {
        putValues(appIds);
    }

    /* The handler classes by action (see getFieldTypes), under the names their callers use. */
    default Map<String, Class<?>> getActivityMap() {
        return getFieldTypes();
    }

    default Map<String, Class<?>> getValues() {
        return getFieldTypes();
    }

    default Map<String, Class<?>> getActionClassMap() {
        return getFieldTypes();
    }

    /** The device managers in charge and their versions (see getName). */
    default String getEnterpriseSdkInfo() {
        return getName();
    }

    /** Acknowledges an action to the server with its status (see updateValue). */
    default void updateActionStatus(String actionId, String status, String message) {
        updateValue(actionId, status, message);
    }
}
