/*
 * Assigns a fixed int identifier to each drawable name as public static final fields, with no
 * methods and no mutable state. The values come in three forms: hexadecimal initializers, a block
 * of decimal initializers, and nineteen blank finals that get their values in the static
 * initializer at the end. Every value shares the upper half 0x7f02, so entries differ only in
 * their low 16 bits, and the decimal and hexadecimal values interleave into one numeric sequence.
 * The one run-time ordering concern is class initialization, which must finish before the blank
 * finals hold their values.
 */
package unnamed;

/**
 * Holds only static constants, so nothing needs an instance and code reads the fields through the
 * class name; being final, the class cannot be subclassed to declare fields that would shadow
 * these names.
 */
public final class DrawableResources {
    /**
     * This is the lowest value here, 0x7f020000, which is 2130837504 in decimal. Subtracting it
     * from any value gives that entry's offset, so abc_btn_borderless_material at 0x7f02000a has
     * offset 10. Because the initializer is a constant expression, javac copies the number into
     * every class that reads the field, so a changed value reaches callers only once they are
     * recompiled.
     */
    public static final int ab_bottom_gradient = 0x7f020000;
    public static final int ab_bottom_solid = 0x7f020001;
    public static final int ab_bottom_solid_maas360 = 0x7f020002;
    public static final int ab_gradient = 0x7f020003;
    public static final int ab_solid = 0x7f020004;
    public static final int ab_solid_maas360 = 0x7f020005;
    public static final int ab_stacked_solid_maas360 = 0x7f020006;
    public static final int ab_transparent_maas360 = 0x7f020007;
    /**
     * From ab_bottom_gradient through ac_action_edit_gray_24dp the values rise by exactly one per
     * line, from 0x7f020000 to 0x7f02004d, giving 78 consecutive entries listed in name order.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f020008;
    public static final int abc_action_bar_item_background_material = 0x7f020009;
    public static final int abc_btn_borderless_material = 0x7f02000a;
    public static final int abc_btn_check_material = 0x7f02000b;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f02000c;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f02000d;
    public static final int abc_btn_colored_material = 0x7f02000e;
    public static final int abc_btn_default_mtrl_shape = 0x7f02000f;
    public static final int abc_btn_radio_material = 0x7f020010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f020011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f020012;
    public static final int abc_btn_rating_star_off_mtrl_alpha = 0x7f020013;
    public static final int abc_btn_rating_star_on_mtrl_alpha = 0x7f020014;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f020015;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f020016;
    public static final int abc_cab_background_internal_bg = 0x7f020017;
    public static final int abc_cab_background_top_material = 0x7f020018;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f020019;
    public static final int abc_control_background_material = 0x7f02001a;
    public static final int abc_dialog_material_background_dark = 0x7f02001b;
    public static final int abc_dialog_material_background_light = 0x7f02001c;
    public static final int abc_edit_text_material = 0x7f02001d;
    public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f02001e;
    public static final int abc_ic_clear_mtrl_alpha = 0x7f02001f;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f020020;
    public static final int abc_ic_go_search_api_mtrl_alpha = 0x7f020021;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f020022;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f020023;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f020024;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f020025;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f020026;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f020027;
    public static final int abc_ic_search_api_mtrl_alpha = 0x7f020028;
    public static final int abc_ic_voice_search_api_mtrl_alpha = 0x7f020029;
    public static final int abc_item_background_holo_dark = 0x7f02002a;
    public static final int abc_item_background_holo_light = 0x7f02002b;
    public static final int abc_list_divider_mtrl_alpha = 0x7f02002c;
    public static final int abc_list_focused_holo = 0x7f02002d;
    public static final int abc_list_longpressed_holo = 0x7f02002e;
    public static final int abc_list_pressed_holo_dark = 0x7f02002f;
    public static final int abc_list_pressed_holo_light = 0x7f020030;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f020031;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f020032;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f020033;
    public static final int abc_list_selector_disabled_holo_light = 0x7f020034;
    public static final int abc_list_selector_holo_dark = 0x7f020035;
    public static final int abc_list_selector_holo_light = 0x7f020036;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f020037;
    public static final int abc_popup_background_mtrl_mult = 0x7f020038;
    public static final int abc_ratingbar_full_material = 0x7f020039;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f02003a;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f02003b;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f02003c;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f02003d;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f02003e;
    public static final int abc_seekbar_thumb_material = 0x7f02003f;
    public static final int abc_seekbar_track_material = 0x7f020040;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f020041;
    public static final int abc_spinner_textfield_background_material = 0x7f020042;
    public static final int abc_switch_thumb_material = 0x7f020043;
    public static final int abc_switch_track_mtrl_alpha = 0x7f020044;
    public static final int abc_tab_indicator_material = 0x7f020045;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f020046;
    public static final int abc_text_cursor_material = 0x7f020047;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f020048;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f020049;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f02004a;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f02004b;
    public static final int abc_textfield_search_material = 0x7f02004c;
    public static final int ac_action_edit_gray_24dp = 0x7f02004d;
    /**
     * Declared without an initializer, so this is a blank final rather than a compile-time
     * constant. Its value, 0x7f02004e, is stored once by the static initializer. Reading it forces
     * the class to initialize, callers fetch it at run time instead of inlining it, and it cannot
     * appear as a case label in a switch statement.
     */
    public static final int ac_apps_white_24dp;
    public static final int ac_arrow_back_white_24dp;
    public static final int ac_bundles_white_24dp;
    public static final int ac_close_black_24dp;
    public static final int ac_drawer_bg;
    public static final int ac_featured_white_24dp;
    /**
     * With the static block filling ac_apps_white_24dp through ac_featured_white_24dp as
     * 0x7f02004e to 0x7f020053, ac_menu_white_24dp as 0x7f020056 and ac_my_apps_white_24dp as
     * 0x7f020058, the values stay unbroken from 0x7f020000 up to action_bar at 0x7f02005b.
     */
    public static final int ac_home_white_24dp = 0x7f020054;
    public static final int ac_info_outline_white_24dp = 0x7f020055;
    public static final int ac_menu_white_24dp;
    public static final int ac_more_vert_black_18dp = 0x7f020057;
    public static final int ac_my_apps_white_24dp;
    public static final int ac_search_white_24dp = 0x7f020059;
    public static final int ac_settings_white_24dp = 0x7f02005a;
    public static final int action_bar = 0x7f02005b;
    /**
     * The decimal add_green value, 2130837596, minus 2130837504 gives 92, or 0x5c, so it equals
     * 0x7f02005c. That places it between action_bar at 0x7f02005b and this field at 0x7f02005d,
     * showing that the decimal and hexadecimal groups share one numbering even though they are
     * written in different bases.
     */
    public static final int android_default_button_background = 0x7f02005d;
    /**
     * The decimal fields app_compliance_enforced (2130837598, offset 0x5e) and
     * app_compliance_pending (2130837599, offset 0x5f) take the two slots just below this value,
     * 0x7f020060.
     */
    public static final int app_type_ios_web_clip = 0x7f020060;
    /**
     * Blank final set to 0x7f020061 in the static block; the next slot, 0x7f020062, belongs to the
     * decimal field apply (2130837602).
     */
    public static final int appcard_placeholder;
    public static final int arrow_right_small = 0x7f020063;
    public static final int audio = 0x7f020064;
    public static final int auth_land_info_box = 0x7f020065;
    public static final int auth_land_info_button_background = 0x7f020066;
    public static final int auth_land_info_selector = 0x7f020067;
    public static final int auth_msg_banner = 0x7f020068;
    public static final int auth_pwd_box = 0x7f020069;
    /**
     * Offsets 0x6a and 0x6b, just below badge_circle, are held by the decimal fields back
     * (2130837610) and background (2130837611).
     */
    public static final int badge_circle = 0x7f02006c;
    public static final int badge_ribbon = 0x7f02006d;
    public static final int border = 0x7f02006f;
    public static final int button_background_green = 0x7f020072;
    public static final int button_text_color_change_selector = 0x7f020076;
    public static final int cancel = 0x7f020077;
    public static final int caution = 0x7f020078;
    public static final int checkbox_off = 0x7f02007d;
    public static final int checkbox_on = 0x7f02007e;
    public static final int circular_background_blue = 0x7f02007f;
    public static final int container_badge = 0x7f02009d;
    public static final int custom_drawable_checkbox = 0x7f0200a1;
    public static final int design_fab_background = 0x7f0200a5;
    public static final int design_snackbar_background = 0x7f0200a6;
    public static final int doc = 0x7f0200a9;
    public static final int dot_selected = 0x7f0200aa;
    public static final int dot_unselected = 0x7f0200ab;
    public static final int dynamic_icon_default = 0x7f0200af;
    /**
     * empty_star, full_star and half_star are all blank finals, taking 0x7f0200b2, 0x7f0200bb and
     * 0x7f0200c1 from the static block. Code that branches on them must therefore compare with if
     * statements, since switch case labels need compile-time constants.
     */
    public static final int empty_star;
    public static final int folder = 0x7f0200b5;
    public static final int fragment_container_grid_item_pressed_drawable = 0x7f0200b7;
    public static final int fragment_container_grid_item_selector = 0x7f0200b8;
    public static final int fragment_container_tab_item_selector = 0x7f0200b9;
    public static final int full_star;
    public static final int grid_item_background = 0x7f0200be;
    public static final int grid_layout_background = 0x7f0200bf;
    public static final int grid_parent_layout_background = 0x7f0200c0;
    public static final int half_star;
    public static final int header_maas360_logo = 0x7f0200c3;
    public static final int hide_password = 0x7f0200c4;
    public static final int ic_backspace = 0x7f0200c5;
    public static final int ic_cab_done_holo = 0x7f0200c6;
    public static final int ic_container_fragment_app_catalog = 0x7f0200c7;
    public static final int ic_container_fragment_browser = 0x7f0200c8;
    public static final int ic_container_fragment_calendar = 0x7f0200c9;
    public static final int ic_container_fragment_chat = 0x7f0200ca;
    public static final int ic_container_fragment_contacts = 0x7f0200cb;
    public static final int ic_container_fragment_doc_store = 0x7f0200cc;
    public static final int ic_container_fragment_editor = 0x7f0200cd;
    public static final int ic_container_fragment_email = 0x7f0200ce;
    public static final int ic_container_fragment_message = 0x7f0200cf;
    public static final int ic_container_fragment_mobile_data_usage = 0x7f0200d0;
    public static final int ic_container_fragment_notes = 0x7f0200d1;
    public static final int ic_container_fragment_settings = 0x7f0200d2;
    public static final int ic_container_fragment_support = 0x7f0200d3;
    public static final int ic_container_fragment_tasks = 0x7f0200d4;
    /**
     * Blank final set to 0x7f0200d5, the slot between ic_container_fragment_tasks at 0x7f0200d4
     * and ic_keyboard_return at 0x7f0200d6.
     */
    public static final int ic_history_black_24dp;
    public static final int ic_keyboard_return = 0x7f0200d6;
    public static final int ic_launcher = 0x7f0200d7;
    public static final int ic_locked = 0x7f0200d8;
    public static final int ic_menu_done_holo_dark = 0x7f0200d9;
    public static final int ic_pattern_layer = 0x7f0200da;
    public static final int ic_trophy_blue = 0x7f0200dc;
    public static final int images = 0x7f0200e1;
    public static final int launcher_background = 0x7f0200eb;
    public static final int list_activated_holo = 0x7f0200ed;
    public static final int list_background_holo = 0x7f0200ee;
    public static final int list_focused_maas360 = 0x7f0200ef;
    public static final int list_item_divider_background = 0x7f0200f0;
    public static final int list_selected_holo = 0x7f0200f1;
    public static final int list_white_bg = 0x7f0200f2;
    public static final int local_docs = 0x7f0200f3;
    public static final int maas360_logo_white_background = 0x7f0200f8;
    public static final int maas_list_item_activated_background = 0x7f0200f9;
    public static final int maas_notify = 0x7f0200fa;
    public static final int maas_notify_small = 0x7f0200fb;
    public static final int mark_as_read = 0x7f0200fe;
    public static final int menu_dropdown_panel_maas360 = 0x7f020101;
    /**
     * Blank final set to 0x7f020102, one above the preceding hexadecimal entry at 0x7f020101.
     */
    public static final int navigator_launcher;
    public static final int new_button_background = 0x7f020104;
    public static final int notification_big_app_catalog;
    public static final int notification_list_bg = 0x7f02010a;
    public static final int notification_list_header = 0x7f02010b;
    public static final int notification_small_app_catalog;
    /**
     * Unlike its neighbours, this value, 0x7f020168, does not lie between notification_list_header
     * at 0x7f02010b and notification_small_app_catalog at 0x7f02010c. A field's place in this
     * name-ordered listing therefore does not tell where its value falls.
     */
    public static final int notification_template_icon_bg = 0x7f020168;
    /**
     * others and pause are blank finals set to 0x7f020111 and 0x7f020114. The offsets 0x112 and
     * 0x113 between them belong to the decimal fields out_of_compliance (2130837778) and
     * out_of_compliance_small (2130837779).
     */
    public static final int others;
    public static final int pause;
    public static final int pdf = 0x7f020115;
    public static final int ppt = 0x7f02011a;
    public static final int pressed_background_maas360 = 0x7f02011b;
    public static final int progress_bg_maas360 = 0x7f02011c;
    public static final int progress_horizontal_maas360 = 0x7f02011d;
    public static final int progress_primary_maas360 = 0x7f02011e;
    public static final int progress_secondary_maas360 = 0x7f02011f;
    public static final int refresh_icon = 0x7f020122;
    /**
     * Blank final set to 0x7f020123, filling the slot between refresh_icon at 0x7f020122 and
     * ripple_effect at 0x7f020124.
     */
    public static final int resume;
    public static final int ripple_effect = 0x7f020124;
    public static final int rounded_edge = 0x7f020125;
    public static final int rounded_edge_container_btn_bg = 0x7f020126;
    public static final int samsung_upgrade_now_btn_bg = 0x7f020127;
    public static final int secure_viewer_icon = 0x7f02012b;
    public static final int selectable_background_maas360 = 0x7f02012c;
    public static final int settings_divider_drawable = 0x7f020132;
    public static final int settings_menu_icon = 0x7f020139;
    public static final int show_password = 0x7f02013f;
    public static final int spinner_ab_default_maas360 = 0x7f020140;
    public static final int spinner_ab_disabled_maas360 = 0x7f020141;
    public static final int spinner_ab_focused_maas360 = 0x7f020142;
    public static final int spinner_ab_pressed_maas360 = 0x7f020143;
    public static final int spinner_background_ab_maas360 = 0x7f020144;
    public static final int splash_image = 0x7f020145;
    public static final int swipe = 0x7f020148;
    public static final int tab_indicator_ab_maas360 = 0x7f020149;
    public static final int tab_selected_focused_maas360 = 0x7f02014a;
    public static final int tab_selected_maas360 = 0x7f02014b;
    public static final int tab_selected_pressed_maas360 = 0x7f02014c;
    public static final int tab_unselected_focused_maas360 = 0x7f02014d;
    public static final int tab_unselected_pressed_maas360 = 0x7f02014e;
    public static final int translucent_circle = 0x7f020150;
    public static final int translucent_circle_background = 0x7f020151;
    public static final int translucent_circle_selected = 0x7f020152;
    public static final int transparent_drawable = 0x7f020153;
    public static final int txt = 0x7f020154;
    public static final int utils_button_background_selector = 0x7f020157;
    public static final int utils_button_text_color_change_selector = 0x7f020158;
    public static final int video = 0x7f020159;
    public static final int warning = 0x7f02015c;
    /**
     * Last hexadecimal initializer. Its offset, 0x167 or 359, is one above wifi_icon_large in the
     * decimal group, since 2130837862 − 2130837504 = 358.
     */
    public static final int xls = 0x7f020167;

    /**
     * Entries below come from the second listing of this class, whose fields are declared in name
     * order with decimal values, one higher per position. No field holds 2130837776;
     * notification_template_icon_bg holds the highest value, 2130837864, one above xls.
     */
    public static final int add_green = 2130837596;
    /**
     * Worked conversion for the decimal group: 2130837598 − 2130837504 = 94 = 0x5e, so this field
     * equals 0x7f02005e. Any decimal value here can be placed among the hexadecimal ones the same
     * way.
     */
    public static final int app_compliance_enforced = 2130837598;
    public static final int app_compliance_pending = 2130837599;
    public static final int apply = 2130837602;
    public static final int back = 2130837610;
    public static final int background = 2130837611;
    public static final int balloon_rounded_bg = 2130837614;
    public static final int button_background = 2130837616;
    public static final int button_background_disabled = 2130837617;
    public static final int button_background_selector = 2130837619;
    public static final int button_cancel = 2130837620;
    public static final int button_pressed_background = 2130837621;
    public static final int cert = 2130837625;
    public static final int change_passcode = 2130837626;
    public static final int change_passcode_pending = 2130837627;
    public static final int check = 2130837628;
    public static final int clickable_text_selector = 2130837632;
    public static final int close_red = 2130837633;
    public static final int common_full_open_on_phone = 2130837634;
    public static final int common_ic_googleplayservices = 2130837635;
    /**
     * The 24 fields from common_signin_btn_icon_dark to common_signin_btn_text_pressed_light take
     * the unbroken run 2130837636 to 2130837659, that is 0x7f020084 to 0x7f02009b, in name order.
     */
    public static final int common_signin_btn_icon_dark = 2130837636;
    public static final int common_signin_btn_icon_disabled_dark = 2130837637;
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837638;
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837639;
    public static final int common_signin_btn_icon_disabled_light = 2130837640;
    public static final int common_signin_btn_icon_focus_dark = 2130837641;
    public static final int common_signin_btn_icon_focus_light = 2130837642;
    public static final int common_signin_btn_icon_light = 2130837643;
    public static final int common_signin_btn_icon_normal_dark = 2130837644;
    public static final int common_signin_btn_icon_normal_light = 2130837645;
    public static final int common_signin_btn_icon_pressed_dark = 2130837646;
    public static final int common_signin_btn_icon_pressed_light = 2130837647;
    public static final int common_signin_btn_text_dark = 2130837648;
    public static final int common_signin_btn_text_disabled_dark = 2130837649;
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837650;
    public static final int common_signin_btn_text_disabled_focus_light = 2130837651;
    public static final int common_signin_btn_text_disabled_light = 2130837652;
    public static final int common_signin_btn_text_focus_dark = 2130837653;
    public static final int common_signin_btn_text_focus_light = 2130837654;
    public static final int common_signin_btn_text_light = 2130837655;
    public static final int common_signin_btn_text_normal_dark = 2130837656;
    public static final int common_signin_btn_text_normal_light = 2130837657;
    public static final int common_signin_btn_text_pressed_dark = 2130837658;
    public static final int common_signin_btn_text_pressed_light = 2130837659;
    /**
     * 2130837660 − 2130837504 = 156 = 0x9c, so this value falls directly below container_badge at
     * 0x7f02009d in the hexadecimal group.
     */
    public static final int compliance_status_outofcompliance = 2130837660;
    public static final int container_lock = 2130837662;
    public static final int container_unlock = 2130837663;
    public static final int corporate_settings = 2130837664;
    public static final int default_type_small = 2130837666;
    public static final int defaultshadow = 2130837667;
    public static final int delete = 2130837668;
    public static final int device_details = 2130837671;
    public static final int dismiss = 2130837672;
    public static final int down_pointer = 2130837676;
    public static final int dpc = 2130837677;
    public static final int drop_down_selection_icon = 2130837678;
    public static final int email = 2130837680;
    public static final int email_blue = 2130837681;
    public static final int ent_app = 2130837683;
    public static final int favorites = 2130837684;
    public static final int forward_arrow = 2130837686;
    public static final int front_arrow = 2130837690;
    public static final int gps_icon = 2130837692;
    public static final int gps_icon_large = 2130837693;
    public static final int header_background = 2130837698;
    /**
     * 2130837723 converts to 0x7f0200db, the slot between ic_pattern_layer at 0x7f0200da and
     * ic_trophy_blue at 0x7f0200dc.
     */
    public static final int ic_settings = 2130837723;
    /**
     * icon, icon_large, icon_small and id take 2130837725 to 2130837728, that is 0x7f0200dd to
     * 0x7f0200e0, ending one below images at 0x7f0200e1.
     */
    public static final int icon = 2130837725;
    public static final int icon_large = 2130837726;
    public static final int icon_small = 2130837727;
    public static final int id = 2130837728;
    public static final int img_ratings_star_blue = 2130837730;
    public static final int img_ratings_star_grey = 2130837731;
    public static final int img_star_favorite_grey = 2130837732;
    public static final int install_app = 2130837733;
    public static final int kiosk_accessibility_service = 2130837734;
    public static final int kiosk_default_launcher = 2130837735;
    public static final int kiosk_icon = 2130837736;
    public static final int kiosk_unknown_sources = 2130837737;
    public static final int knox = 2130837738;
    public static final int launcher_settings_grid_selector = 2130837740;
    public static final int location_map_pin_large = 2130837748;
    public static final int location_pin = 2130837749;
    public static final int location_pin_failure = 2130837750;
    public static final int m_d_usages_shape = 2130837751;
    public static final int malware = 2130837756;
    public static final int malware_small = 2130837757;
    public static final int marker = 2130837759;
    public static final int market = 2130837760;
    public static final int new_app = 2130837763;
    public static final int new_item = 2130837765;
    public static final int new_policy = 2130837766;
    /**
     * 2130837768 and 2130837769 convert to 0x7f020108 and 0x7f020109. The notification_big_
     * entries thus run from notification_big_app_catalog at 0x7f020107, set in the static block,
     * through these two to notification_list_bg at 0x7f02010a.
     */
    public static final int notification_big_corporate_settings = 2130837768;
    public static final int notification_big_messages = 2130837769;
    /**
     * Likewise 2130837773, 2130837774 and offline's 2130837775 convert to 0x7f02010d, 0x7f02010e
     * and 0x7f02010f, directly after notification_small_app_catalog at 0x7f02010c.
     */
    public static final int notification_small_corporate_settings = 2130837773;
    public static final int notification_small_messages = 2130837774;
    public static final int offline = 2130837775;
    public static final int out_of_compliance = 2130837778;
    public static final int out_of_compliance_small = 2130837779;
    public static final int permission_launcher_background = 2130837782;
    public static final int pin_green_one = 2130837783;
    public static final int pin_red_one = 2130837784;
    public static final int plus_icon = 2130837785;
    public static final int rc_icon = 2130837792;
    public static final int rc_icon_small = 2130837793;
    public static final int screen_recording_stop_button = 2130837800;
    public static final int secure_email_password_background = 2130837801;
    public static final int secure_email_username_background = 2130837802;
    public static final int settings_calendar = 2130837805;
    public static final int settings_chat = 2130837806;
    public static final int settings_compliance = 2130837807;
    public static final int settings_contact = 2130837808;
    public static final int settings_corporate = 2130837809;
    public static final int settings_docs = 2130837811;
    public static final int settings_downloads = 2130837812;
    public static final int settings_email = 2130837813;
    public static final int settings_gateway = 2130837814;
    public static final int settings_launcher = 2130837815;
    public static final int settings_location = 2130837816;
    public static final int settings_my_device = 2130837818;
    public static final int settings_ooc = 2130837819;
    public static final int settings_pin = 2130837820;
    public static final int settings_pin_custom_menu_button_selector = 2130837821;
    public static final int settings_restrictions = 2130837822;
    public static final int star_gold = 2130837830;
    public static final int star_plain = 2130837831;
    public static final int text_color_selector = 2130837839;
    public static final int uninstall = 2130837845;
    public static final int upgrade_notification = 2130837846;
    public static final int view_message = 2130837850;
    public static final int vpn = 2130837851;
    /**
     * From warning at 0x7f02015c the values run without a gap through the six whatsnew_ fields
     * (2130837853 to 2130837858, offsets 0x15d to 0x162) and the four wifi_icon fields (offsets
     * 0x163 to 0x166) to xls at 0x7f020167.
     */
    public static final int whatsnew_background = 2130837853;
    public static final int whatsnew_button_background = 2130837854;
    public static final int whatsnew_button_background_selector = 2130837855;
    public static final int whatsnew_button_pressed_background = 2130837856;
    public static final int whatsnew_dot_selected = 2130837857;
    public static final int whatsnew_dot_unselected = 2130837858;
    public static final int wifi_icon = 2130837859;
    public static final int wifi_icon_full_screen = 2130837860;
    public static final int wifi_icon_full_screen_disabled = 2130837861;
    public static final int wifi_icon_large = 2130837862;

    static {
        // Runs once, during class initialization, which the first read of any blank final here
        // triggers; reads of the constant-initialized fields are compiled into callers and do not
        // trigger it. Java requires each of the 19 blank finals to be assigned exactly once here,
        // so dropping or repeating an assignment stops compilation, and any new field declared
        // without an initializer needs its own line added.
        ac_apps_white_24dp = 0x7f02004e;
        ac_arrow_back_white_24dp = 0x7f02004f;
        ac_bundles_white_24dp = 0x7f020050;
        ac_close_black_24dp = 0x7f020051;
        ac_drawer_bg = 0x7f020052;
        ac_featured_white_24dp = 0x7f020053;
        ac_menu_white_24dp = 0x7f020056;
        ac_my_apps_white_24dp = 0x7f020058;
        appcard_placeholder = 0x7f020061;
        empty_star = 0x7f0200b2;
        full_star = 0x7f0200bb;
        half_star = 0x7f0200c1;
        ic_history_black_24dp = 0x7f0200d5;
        navigator_launcher = 0x7f020102;
        notification_big_app_catalog = 0x7f020107;
        notification_small_app_catalog = 0x7f02010c;
        others = 0x7f020111;
        pause = 0x7f020114;
        resume = 0x7f020123;
    }
}
