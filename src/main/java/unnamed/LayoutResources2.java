/*
 * Assigns an int identifier to each layout name, every value sharing the upper half 0x7f03, with
 * no methods and no mutable state. Most fields have constant initializers, which javac inlines
 * into callers. The 28 others are blank finals that the static initializer assigns once when the
 * class initializes, and they cannot serve as switch case labels. Fields appear in name order and
 * their values rise strictly with it, so no two fields share a value and the static assignments
 * fill gaps between the hexadecimal ones.
 */
package unnamed;

/**
 * Holds only static constants, read through the class name; being final, the class cannot be
 * subclassed to shadow them.
 */
public final class LayoutResources2 {
    /**
     * The 25 abc_ entries run without a gap from 0x7f030000 to 0x7f030018. No field holds
     * 0x7f030019 through 0x7f03001b, so actionbar_layout follows at 0x7f03001c.
     */
    public static final int abc_action_bar_title_item = 0x7f030000;
    public static final int abc_action_bar_up_container = 0x7f030001;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
    public static final int abc_action_menu_item_layout = 0x7f030003;
    public static final int abc_action_menu_layout = 0x7f030004;
    public static final int abc_action_mode_bar = 0x7f030005;
    public static final int abc_action_mode_close_item_material = 0x7f030006;
    public static final int abc_activity_chooser_view = 0x7f030007;
    public static final int abc_activity_chooser_view_list_item = 0x7f030008;
    public static final int abc_alert_dialog_button_bar_material = 0x7f030009;
    public static final int abc_alert_dialog_material = 0x7f03000a;
    public static final int abc_dialog_title_material = 0x7f03000b;
    public static final int abc_expanded_menu_layout = 0x7f03000c;
    public static final int abc_list_menu_item_checkbox = 0x7f03000d;
    public static final int abc_list_menu_item_icon = 0x7f03000e;
    public static final int abc_list_menu_item_layout = 0x7f03000f;
    public static final int abc_list_menu_item_radio = 0x7f030010;
    public static final int abc_popup_menu_item_layout = 0x7f030011;
    public static final int abc_screen_content_include = 0x7f030012;
    public static final int abc_screen_simple = 0x7f030013;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f030014;
    public static final int abc_screen_toolbar = 0x7f030015;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f030016;
    public static final int abc_search_view = 0x7f030017;
    public static final int abc_select_dialog_material = 0x7f030018;
    public static final int actionbar_layout = 0x7f03001c;
    /**
     * In the activity_ group, blank finals take 0x7f030022 to 0x7f030026, activity_auth_new holds
     * 0x7f030027, activity_base 0x7f030028 comes from the static block, no field holds 0x7f030029,
     * and then come activity_forgot_pin at 0x7f03002a, activity_home at 0x7f03002b (static) and
     * activity_main at 0x7f03002c.
     */
    public static final int activity_app_catalog_settings;
    public static final int activity_app_detail;
    public static final int activity_app_link;
    public static final int activity_app_list;
    public static final int activity_app_tab_list;
    public static final int activity_auth_new = 0x7f030027;
    public static final int activity_base;
    public static final int activity_forgot_pin = 0x7f03002a;
    public static final int activity_home;
    public static final int activity_main = 0x7f03002c;
    public static final int activity_screenshots;
    public static final int app_detail_app_summary_section = 0x7f030034;
    public static final int app_detail_layout = 0x7f030035;
    /**
     * Blank final set to 0x7f030037, after app_detail_layout at 0x7f030035 and before
     * app_search_dropdown_item at 0x7f030038; no field holds 0x7f030036.
     */
    public static final int app_review_view;
    public static final int app_search_dropdown_item = 0x7f030038;
    public static final int auth_button = 0x7f03003d;
    public static final int auth_button_row = 0x7f03003e;
    public static final int card_grid_item;
    public static final int card_list_item;
    public static final int container_auth_prompt = 0x7f030050;
    public static final int container_frame = 0x7f030051;
    public static final int container_grid = 0x7f030052;
    public static final int container_layout = 0x7f030054;
    public static final int container_notification_dialog = 0x7f030055;
    public static final int container_notification_item = 0x7f030056;
    public static final int container_setting_header = 0x7f030058;
    public static final int custom_app_bar = 0x7f03005c;
    /**
     * After custom_app_bar at 0x7f03005c, the blank finals custom_app_review_view (0x7f03005d) and
     * custom_banner_view through custom_ratings_bar (0x7f03005f to 0x7f030065) follow, with no
     * field holding 0x7f03005e.
     */
    public static final int custom_app_review_view;
    public static final int custom_banner_view;
    public static final int custom_card_grid_item;
    public static final int custom_card_list_item;
    public static final int custom_chip_view;
    public static final int custom_custom_attribute_view;
    public static final int custom_dialog_rate_app;
    public static final int custom_ratings_bar;
    /**
     * The eleven design_ entries take the unbroken run 0x7f030069 to 0x7f030073.
     */
    public static final int design_layout_snackbar = 0x7f030069;
    public static final int design_layout_snackbar_include = 0x7f03006a;
    public static final int design_layout_tab_icon = 0x7f03006b;
    public static final int design_layout_tab_text = 0x7f03006c;
    public static final int design_menu_item_action_area = 0x7f03006d;
    public static final int design_navigation_item = 0x7f03006e;
    public static final int design_navigation_item_header = 0x7f03006f;
    public static final int design_navigation_item_separator = 0x7f030070;
    public static final int design_navigation_item_subheader = 0x7f030071;
    public static final int design_navigation_menu = 0x7f030072;
    public static final int design_navigation_menu_item = 0x7f030073;
    public static final int dm_user_info_item = 0x7f03007a;
    public static final int empty_view = 0x7f030086;
    public static final int force_upgrade_activity_layout = 0x7f03008d;
    /**
     * Blank final set to 0x7f03008e, joining force_upgrade_activity_layout at 0x7f03008d and
     * fragment_auth through fragment_dm_queued into one unbroken run up to 0x7f030095.
     */
    public static final int fragment_app_description;
    public static final int fragment_auth = 0x7f03008f;
    public static final int fragment_categories = 0x7f030090;
    public static final int fragment_container_data_item = 0x7f030091;
    public static final int fragment_container_list_row = 0x7f030092;
    public static final int fragment_container_section_header = 0x7f030093;
    public static final int fragment_dm_completed = 0x7f030094;
    public static final int fragment_dm_queued = 0x7f030095;
    public static final int fragment_forgot_pin_corp_account = 0x7f030098;
    public static final int fragment_forgot_pin_local_account = 0x7f030099;
    public static final int fragment_image;
    public static final int fragment_refreshable_list;
    public static final int header_app_review_list;
    public static final int header_bundle;
    public static final int list_item_catergory;
    public static final int list_section_header;
    public static final int loading_view = 0x7f0300b2;
    public static final int nav_drawer_content = 0x7f0300c6;
    /**
     * The eight notification_ entries take the unbroken run 0x7f0300cb to 0x7f0300d2.
     */
    public static final int notification_media_action = 0x7f0300cb;
    public static final int notification_media_cancel_action = 0x7f0300cc;
    public static final int notification_template_big_media = 0x7f0300cd;
    public static final int notification_template_big_media_narrow = 0x7f0300ce;
    public static final int notification_template_lines = 0x7f0300cf;
    public static final int notification_template_media = 0x7f0300d0;
    public static final int notification_template_part_chronometer = 0x7f0300d1;
    public static final int notification_template_part_time = 0x7f0300d2;
    public static final int refreshable_recyclerview = 0x7f0300da;
    /**
     * Blank finals set to 0x7f0300df and 0x7f0300e0, which together with the three select_dialog_
     * entries form an unbroken run up to 0x7f0300e3.
     */
    public static final int search_result_dropdown_layout;
    public static final int search_result_dropdown_layout_app;
    public static final int select_dialog_item_material = 0x7f0300e1;
    public static final int select_dialog_multichoice_material = 0x7f0300e2;
    public static final int select_dialog_singlechoice_material = 0x7f0300e3;
    public static final int slidingmenumain = 0x7f0300e6;
    public static final int support_simple_spinner_dropdown_item = 0x7f0300ec;
    public static final int toolbar_search = 0x7f0300ef;
    public static final int toolbar_search_with_tabs = 0x7f0300f0;
    public static final int usage_policy_layout = 0x7f0300f3;
    public static final int utils_spinner_layout = 0x7f0300f4;

    static {
        // Each of the 28 blank finals must be assigned exactly once in this block, or compilation
        // fails. A layout field added without an initializer therefore needs its line here, and
        // its value must keep the rise in value along name order.
        activity_app_catalog_settings = 0x7f030022;
        activity_app_detail = 0x7f030023;
        activity_app_link = 0x7f030024;
        activity_app_list = 0x7f030025;
        activity_app_tab_list = 0x7f030026;
        activity_base = 0x7f030028;
        activity_home = 0x7f03002b;
        activity_screenshots = 0x7f03002e;
        app_review_view = 0x7f030037;
        card_grid_item = 0x7f030043;
        card_list_item = 0x7f030044;
        custom_app_review_view = 0x7f03005d;
        custom_banner_view = 0x7f03005f;
        custom_card_grid_item = 0x7f030060;
        custom_card_list_item = 0x7f030061;
        custom_chip_view = 0x7f030062;
        custom_custom_attribute_view = 0x7f030063;
        custom_dialog_rate_app = 0x7f030064;
        custom_ratings_bar = 0x7f030065;
        fragment_app_description = 0x7f03008e;
        fragment_image = 0x7f03009a;
        fragment_refreshable_list = 0x7f03009c;
        header_app_review_list = 0x7f0300a8;
        header_bundle = 0x7f0300a9;
        list_item_catergory = 0x7f0300b0;
        list_section_header = 0x7f0300b1;
        search_result_dropdown_layout = 0x7f0300df;
        search_result_dropdown_layout_app = 0x7f0300e0;
    }
}
