/*
 * Declares int constants named after screen, dialog and list-item layouts; every value begins with
 * 0x7f03 and no two are equal. Each field is static final and set from a literal, so it is a
 * compile-time constant: javac copies the number into the class file of any caller. A changed
 * value therefore reaches a caller only after that caller is recompiled. The class has no methods
 * and no state beyond these fields, so nothing has to be called in any order.
 */
package unnamed;

/**
 * Final, so it cannot be subclassed; callers read the constants statically through the class name.
 */
public final class LayoutResources3
{

    /**
     * The first 25 constants, down to abc_select_dialog_material, run without gaps from 0x7f030000
     * to 0x7f030018 in declaration order. The next one, actionbar_layout, jumps to 0x7f03001c, so
     * a value must always be taken by name and never worked out by counting from a neighbour.
     */
    public static final int abc_action_bar_title_item=0x7f030000;


    public static final int abc_action_bar_up_container=0x7f030001;


    public static final int abc_action_bar_view_list_nav_layout=0x7f030002;


    public static final int abc_action_menu_item_layout=0x7f030003;


    public static final int abc_action_menu_layout=0x7f030004;


    public static final int abc_action_mode_bar=0x7f030005;


    public static final int abc_action_mode_close_item_material=0x7f030006;


    public static final int abc_activity_chooser_view=0x7f030007;


    public static final int abc_activity_chooser_view_list_item=0x7f030008;


    public static final int abc_alert_dialog_button_bar_material=0x7f030009;


    public static final int abc_alert_dialog_material=0x7f03000a;


    public static final int abc_dialog_title_material=0x7f03000b;


    public static final int abc_expanded_menu_layout=0x7f03000c;


    public static final int abc_list_menu_item_checkbox=0x7f03000d;


    public static final int abc_list_menu_item_icon=0x7f03000e;


    public static final int abc_list_menu_item_layout=0x7f03000f;


    public static final int abc_list_menu_item_radio=0x7f030010;


    public static final int abc_popup_menu_item_layout=0x7f030011;


    public static final int abc_screen_content_include=0x7f030012;


    public static final int abc_screen_simple=0x7f030013;


    public static final int abc_screen_simple_overlay_action_mode=0x7f030014;


    public static final int abc_screen_toolbar=0x7f030015;


    public static final int abc_search_dropdown_item_icons_2line=0x7f030016;


    public static final int abc_search_view=0x7f030017;


    public static final int abc_select_dialog_material=0x7f030018;


    public static final int actionbar_layout=0x7f03001c;


    public static final int activity_main=0x7f03002c;


    public static final int auth_button=0x7f03003d;


    public static final int auth_button_row=0x7f03003e;


    public static final int container_auth_prompt=0x7f030050;


    public static final int container_notification_dialog=0x7f030055;


    public static final int container_notification_item=0x7f030056;


    public static final int container_setting_header=0x7f030058;


    public static final int design_layout_snackbar=0x7f030069;


    public static final int design_layout_snackbar_include=0x7f03006a;


    public static final int design_layout_tab_icon=0x7f03006b;


    public static final int design_layout_tab_text=0x7f03006c;


    public static final int design_menu_item_action_area=0x7f03006d;


    public static final int design_navigation_item=0x7f03006e;


    public static final int design_navigation_item_header=0x7f03006f;


    public static final int design_navigation_item_separator=0x7f030070;


    public static final int design_navigation_item_subheader=0x7f030071;


    public static final int design_navigation_menu=0x7f030072;


    public static final int design_navigation_menu_item=0x7f030073;


    public static final int dm_user_info_item=0x7f03007a;


    public static final int force_upgrade_activity_layout=0x7f03008d;


    public static final int fragment_auth=0x7f03008f;


    public static final int fragment_container_list_row=0x7f030092;


    public static final int fragment_container_section_header=0x7f030093;


    public static final int fragment_dm_completed=0x7f030094;


    public static final int fragment_dm_queued=0x7f030095;


    public static final int fragment_forgot_pin_corp_account=0x7f030098;


    /**
     * notification_media_action through notification_template_part_time form a gapless run,
     * 0x7f0300cb to 0x7f0300d2, in declaration order.
     */
    public static final int notification_media_action=0x7f0300cb;


    public static final int notification_media_cancel_action=0x7f0300cc;


    public static final int notification_template_big_media=0x7f0300cd;


    public static final int notification_template_big_media_narrow=0x7f0300ce;


    public static final int notification_template_lines=0x7f0300cf;


    public static final int notification_template_media=0x7f0300d0;


    public static final int notification_template_part_chronometer=0x7f0300d1;


    public static final int notification_template_part_time=0x7f0300d2;


    public static final int select_dialog_item_material=0x7f0300e1;


    public static final int select_dialog_multichoice_material=0x7f0300e2;


    public static final int select_dialog_singlechoice_material=0x7f0300e3;


    /**
     * ViewIds2 declares a field with the same name holding 0x7f0f030e; the two are separate
     * constants, so the class named in a reference decides which value a caller gets.
     */
    public static final int slidingmenumain=0x7f0300e6;


    public static final int support_simple_spinner_dropdown_item=0x7f0300ec;


    public static final int utils_spinner_layout=0x7f0300f4;


    /**
     * From here to the end the entries break the alphabetical order used above, and their values
     * are unordered too: container_grid, 0x7f030052, comes before container_frame, 0x7f030051.
     * Where a constant sits in the file says nothing about its value.
     */
    public static final int activity_auth_new = 0x7f030027;


    public static final int container_grid = 0x7f030052;


    public static final int container_frame = 0x7f030051;


    public static final int activity_forgot_pin = 0x7f03002a;


    public static final int fragment_container_data_item = 0x7f030091;


	public static final int container_layout = 0x7f030054;


    public static final int fragment_forgot_pin_local_account = 0x7f030099;


    /**
     * 0x7f0300f3 is one below utils_spinner_layout's 0x7f0300f4, although the two are declared far
     * apart.
     */
    public static final int usage_policy_layout = 0x7f0300f3;

}
