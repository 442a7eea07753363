package unnamed;

public class ManagedAppEntry extends ComplianceItem {

    private AppInfo app;

    /**
     * Construct a new item with the app's name as title and its package name as summary.
     * @param app The app that this entry contains.
     * @note The index of this entry will be set to 0
     */
    public ManagedAppEntry(AppInfo app) {
        // The summary carries the package name used by the uninstall button. The index is always
        // 0.
        super(0, app.getName(), app.getPackageName2());
        this.app = app;
    }

    public AppInfo getApp() {
        return this.app;
    }
}
