package unnamed;

/**
 * A catalog screen that ProgressRouter tells when app data changed. List screens reload on
 * onDataChanged; the detail screen reloads on onAppUpdated when the id is its own.
 */
public interface AppListListener {

    /**
     * appId is the changed app, or null when any app may have changed.
     */
    default void onAppChanged(String appId) {
        onDataChanged(appId);
        onAppUpdated(appId);
    }

    default void onDataChanged(String message) {
    }

    default void onAppUpdated(String appId) {
    }
}
