/*
 * Maps eight menu names to int ids 2131755008 through 2131755015, consecutive and rising in
 * declaration order. Only activity_main is a compile-time constant; the other seven are set once
 * by the static block when MenuIds is initialized.
 */
package unnamed;

public final class MenuIds {
    /**
     * activity_main shares its name with a LayoutIds field but holds 2131755008 against 2130903084
     * there, so the two classes' ids are not interchangeable.
     */
    public static final int activity_main = 2131755008;
    public static final int activity_settings;
    public static final int fragment_settings_container_pin_enforced;
    public static final int fragment_settings_container_pin_not_enforced_pin_not_set;
    public static final int fragment_settings_container_pin_not_enforced_pin_set;
    public static final int fragment_settings_launcher_contextual_menu_launcher_item;
    public static final int refresh_menu;
    public static final int uninstall_apps_activity_menu;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        activity_settings = 2131755009;
        fragment_settings_container_pin_enforced = 2131755010;
        fragment_settings_container_pin_not_enforced_pin_not_set = 2131755011;
        fragment_settings_container_pin_not_enforced_pin_set = 2131755012;
        fragment_settings_launcher_contextual_menu_launcher_item = 2131755013;
        refresh_menu = 2131755014;
        uninstall_apps_activity_menu = 2131755015;
    }
}
