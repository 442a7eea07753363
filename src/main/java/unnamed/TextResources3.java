/*
 * Mirrors the R.string ids with the same names as int constants, so renaming or deleting one of
 * these resources breaks compilation of this class rather than a lookup at run time.
 */
package unnamed;

/**
 * String resource ids of the app catalog notifications, taken from the generated R class.
 */
public final class TextResources3 {
    /**
     * The fields are sorted by name like the other resource mirrors; each value is a build-time
     * resource id to pass to getString, not a text to show or store.
     */
    public static final int app = R.string.app;
    public static final int apps_updates_available = R.string.apps_updates_available;
    public static final int apps_updates_available_text = R.string.apps_updates_available_text;
    public static final int distributed = R.string.distributed;
    public static final int install = R.string.install;
    public static final int mark_as_read = R.string.mark_as_read;
    public static final int market_application = R.string.market_application;
    public static final int new_apps_distributed = R.string.new_apps_distributed;
    public static final int new_apps_distributed_text = R.string.new_apps_distributed_text;
    public static final int private_apps = R.string.private_apps;
    public static final int update = R.string.update;
    public static final int update_available = R.string.update_available;
    public static final int web_application = R.string.web_application;
}
