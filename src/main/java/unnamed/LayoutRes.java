/*
 * Exposes seventeen layout ids from R.layout under their own names, covering kiosk admin passcode,
 * email setup, splash, map, app removal and workplace app list screens among others.
 */
package unnamed;

/**
 * Layout resource ids, taken from the generated R class.
 */
public final class LayoutRes {
    /**
     * Each field holds the very id of the same-named R.layout field, so either can be passed to
     * inflation or setContentView.
     */
    public static final int about_maas360_footer = R.layout.about_maas360_footer;
    public static final int admin_passcode_authentication = R.layout.admin_passcode_authentication;
    public static final int compliance = R.layout.compliance;
    /**
     * Layouts.configure_email_creds_layout_new exposes this same id, so both names refer to one
     * layout.
     */
    public static final int configure_email_creds_layout_new = R.layout.configure_email_creds_layout_new;
    public static final int configure_email_password_layout_new = R.layout.configure_email_password_layout_new;
    public static final int e_app_description = R.layout.e_app_description;
    public static final int enrollment_instructions_layout = R.layout.enrollment_instructions_layout;
    public static final int file_download_progress_layout = R.layout.file_download_progress_layout;
    public static final int fragment_dpc_in_progress = R.layout.fragment_dpc_in_progress;
    public static final int fragment_dpc_information = R.layout.fragment_dpc_information;
    public static final int map_activity_layout = R.layout.map_activity_layout;
    public static final int remove_app_item = R.layout.remove_app_item;
    public static final int splash_activity_layout = R.layout.splash_activity_layout;
    public static final int support_information_activity_layout = R.layout.support_information_activity_layout;
    public static final int uninstall_apps_activity_layout = R.layout.uninstall_apps_activity_layout;
    public static final int workplace_apps_list = R.layout.workplace_apps_list;
    public static final int workplace_apps_list_row = R.layout.workplace_apps_list_row;
}
