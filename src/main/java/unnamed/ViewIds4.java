package unnamed;

/**
 * These values must match the IDs in the layouts that are inflated. A mismatch makes findViewById
 * return null, and the code that uses the view then fails.
 */
public final class ViewIds4 {
    public static final int btn_holder = 2131689604;
    public static final int dm_user_info_item_display_name = 2131689908;
    public static final int dm_user_info_item_download_progress_bar = 2131689912;
    public static final int dm_user_info_item_download_size = 2131689909;
    public static final int dm_user_info_item_res_icon = 2131689907;
    public static final int dm_user_info_item_root_view = 2131689906;
    public static final int fragment_dm_completed_list_view = 2131690042;
    public static final int fragment_dm_queued_list_view = 2131690043;
    public static final int go_to_playstore_link = 2131689990;
    public static final int horizontal_separator = 2131689605;
    public static final int itemAction1 = 2131689910;
    public static final int itemAction2 = 2131689911;
    /**
     * This is a view ID and is separate from StringIds.menu_settings, which has the same name but
     * a different value.
     */
    public static final int menu_settings = 2131690288;
    public static final int prompt_after_days_spinner = 2131689989;
    public static final int upgrade_msg = 2131690178;
    public static final int upgrade_msg_webview = 2131689988;
}
