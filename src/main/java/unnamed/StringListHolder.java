package unnamed;

import java.util.List;

/**
 * A mutable string list with a count, flags and an emptiness check.
 */
public interface StringListHolder {
    void clear();

    void setCount(int count);

    void add(String item);

    void setAll(List<String> items);

    void setEnabled(boolean enabled);

    void removeAt(int index);

    void setFlag(boolean flag);

    void reset();

    List<String> getAll();

    boolean hasItems();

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
}
