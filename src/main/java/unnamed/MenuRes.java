package unnamed;

/**
 * Menu resource ids, taken from the generated R class.
 */
public final class MenuRes {
    public static final int refresh_menu = R.menu.refresh_menu;
    public static final int uninstall_apps_activity_menu = R.menu.uninstall_apps_activity_menu;
}
