package unnamed;

import java.util.List;

/**
 * A mutable string list with a count, flags and an emptiness check.
 */
public interface StringListHolder {
    /* The list-holder forms of the app block service's members: each hands on to one below. */

    default void clear() {
        stop();
    }

    default void setCount(int count) {
        applyBlockFlags(count);
    }

    default void add(String item) {
        addExcuses(java.util.Collections.singletonList(item));
    }

    default void setAll(List<String> items) {
        addExcuses(items);
    }

    default void setEnabled(boolean enabled) {
        setSettingsBlocked(enabled);
    }

    default void removeAt(int index) {
        reloadBlockLists(index);
    }

    default void setFlag(boolean flag) {
        setLock(flag);
    }

    default void reset() {
        refreshLockScreen();
    }

    default List<String> getAll() {
        return getExcuseList();
    }

    default boolean hasItems() {
        List<String> items = getExcuseList();
        return items != null && !items.isEmpty();
    }

    /* The app block service's own members (AppBlockService). */
    void setLock(boolean value);

    void applyBlockFlags(int flags);

    void setSettingsBlocked(boolean settingsBlocked);

    void stop();

    void reloadBlockLists(int flags);

    void addExcuses(List<String> excuseList);

    void removeExcuses(String appID);

    List<String> getExcuseList();

    void refreshLockScreen();

    boolean isServiceRunning();

    /* The names the lock service intent handler uses for them. */
    default void startLockService(int lockType) {
        applyBlockFlags(lockType);
    }

    default void stopLockService() {
        stop();
    }

    default void updateAppList(int lockType) {
        reloadBlockLists(lockType);
    }

    default void setBlockSettings(boolean block) {
        setSettingsBlocked(block);
    }

    default void removeExcuseApp(String appId) {
        removeExcuses(appId);
    }

    /* The policy engine's members, as PolicyManager calls them on the same accessor: the device
       registry applies the policy sets, and placeholders are resolved with the user's attributes. */

    /** The user's custom attributes, which PolicyEncryptor.signPolicy puts into the policy text. */
    default java.util.Map<String, com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserCustomAttribute> getSigningKey() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getDataStore()
                .getUserAttributeStore().getAttributes();
    }

    /** Applies the loaded policy sets: the new one replaces the old one and is enforced. */
    default void applyPolicies(DevicePolicies oldPolicies, DevicePolicies newPolicies) {
        com.zalrenex.maas360.android.control.ControlApplication.getInstance().getDeviceRegistry()
                .swapStates(oldPolicies, newPolicies);
    }

    /** Enforces the device policies in force again. */
    default void reapply() {
        com.zalrenex.maas360.android.control.ControlApplication.getInstance().getControlService()
                .reapplyDevicePolicies();
    }

    default List<String> getExcusedApps() {
        return getExcuseList();
    }

    default void addExcusedApps(List<String> apps) {
        addExcuses(apps);
    }
}
