/*
 * Maps names to fixed int values through public static final fields, so other code can write a
 * field name wherever one of these numbers is needed. The class has no methods and no mutable
 * state. Nearly all fields are compile-time constants, and javac copies their values into every
 * class that reads them. Three fields are blank finals set in the static initializer at the end,
 * so their values are read from this class at run time, once it has been initialized.
 */
package unnamed;

/**
 * Declared final, so it cannot be subclassed. With no constructor written, Java supplies an
 * implicit public no-argument one. Every member is static, so callers write forms such as
 * Dimens.default_spacing and never need an instance.
 */
public final class Dimens {
    /**
     * Fields run in alphabetical order of name, not of value: this one holds 2131427369 while the
     * next holds 2131427329, so a field's position says nothing about its number. This field, like
     * every field given an initializer on its own line, is a constant variable, so a class
     * compiled against it keeps the copied number. Changing a value here reaches other classes
     * only once they are recompiled as well.
     */
    public static final int abc_action_bar_content_inset_material = 2131427369;
    public static final int abc_action_bar_default_height_material = 2131427329;
    public static final int abc_action_bar_default_padding_end_material = 2131427370;
    public static final int abc_action_bar_default_padding_start_material = 2131427371;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131427438;
    public static final int abc_action_bar_overflow_padding_end_material = 2131427439;
    public static final int abc_action_bar_overflow_padding_start_material = 2131427440;
    public static final int abc_action_bar_progress_bar_size = 2131427330;
    public static final int abc_action_bar_stacked_max_height = 2131427441;
    public static final int abc_action_bar_stacked_tab_max_width = 2131427442;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131427443;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131427444;
    public static final int abc_action_button_min_height_material = 2131427445;
    public static final int abc_action_button_min_width_material = 2131427446;
    public static final int abc_action_button_min_width_overflow_material = 2131427447;
    /**
     * 2131427328 is the smallest value in the class, and 2131427598, on widget_lock_icon_size at
     * the end, is the largest. Both are below Integer.MAX_VALUE of 2147483647, so every value here
     * fits a positive int without overflow.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131427328;
    public static final int abc_button_inset_horizontal_material = 2131427448;
    public static final int abc_button_inset_vertical_material = 2131427449;
    public static final int abc_button_padding_horizontal_material = 2131427450;
    public static final int abc_button_padding_vertical_material = 2131427451;
    /**
     * This is the one mixed-case name among the underscore names. The compiler matches field names
     * exactly, so callers must spell it with this same case.
     */
    public static final int abc_config_prefDialogWidth = 2131427353;
    public static final int abc_control_corner_material = 2131427452;
    public static final int abc_control_inset_material = 2131427453;
    public static final int abc_control_padding_material = 2131427454;
    public static final int abc_dialog_fixed_height_major = 2131427354;
    public static final int abc_dialog_fixed_height_minor = 2131427355;
    public static final int abc_dialog_fixed_width_major = 2131427356;
    public static final int abc_dialog_fixed_width_minor = 2131427357;
    public static final int abc_dialog_list_padding_vertical_material = 2131427455;
    public static final int abc_dialog_min_width_major = 2131427358;
    public static final int abc_dialog_min_width_minor = 2131427359;
    public static final int abc_dialog_padding_material = 2131427456;
    public static final int abc_dialog_padding_top_material = 2131427457;
    /**
     * This field is separate from disabled_alpha_material_dark further down, which holds
     * 2131427523 against 2131427458 here. A shared ending in two names does not mean a shared
     * value, so reading one never yields the other's number.
     */
    public static final int abc_disabled_alpha_material_dark = 2131427458;
    public static final int abc_disabled_alpha_material_light = 2131427459;
    public static final int abc_dropdownitem_icon_width = 2131427460;
    public static final int abc_dropdownitem_text_padding_left = 2131427461;
    public static final int abc_dropdownitem_text_padding_right = 2131427462;
    public static final int abc_edit_text_inset_bottom_material = 2131427463;
    public static final int abc_edit_text_inset_horizontal_material = 2131427464;
    public static final int abc_edit_text_inset_top_material = 2131427465;
    public static final int abc_floating_window_z = 2131427466;
    public static final int abc_list_item_padding_horizontal_material = 2131427467;
    public static final int abc_panel_menu_list_width = 2131427468;
    public static final int abc_search_view_preferred_width = 2131427469;
    public static final int abc_search_view_text_min_width = 2131427360;
    public static final int abc_seekbar_track_background_height_material = 2131427470;
    public static final int abc_seekbar_track_progress_height_material = 2131427471;
    public static final int abc_select_dialog_padding_start_material = 2131427472;
    public static final int abc_switch_padding = 2131427427;
    public static final int abc_text_size_body_1_material = 2131427473;
    public static final int abc_text_size_body_2_material = 2131427474;
    public static final int abc_text_size_button_material = 2131427475;
    public static final int abc_text_size_caption_material = 2131427476;
    public static final int abc_text_size_display_1_material = 2131427477;
    public static final int abc_text_size_display_2_material = 2131427478;
    public static final int abc_text_size_display_3_material = 2131427479;
    public static final int abc_text_size_display_4_material = 2131427480;
    public static final int abc_text_size_headline_material = 2131427481;
    public static final int abc_text_size_large_material = 2131427482;
    public static final int abc_text_size_medium_material = 2131427483;
    public static final int abc_text_size_menu_material = 2131427484;
    public static final int abc_text_size_small_material = 2131427485;
    public static final int abc_text_size_subhead_material = 2131427486;
    public static final int abc_text_size_subtitle_material_toolbar = 2131427331;
    public static final int abc_text_size_title_material = 2131427487;
    public static final int abc_text_size_title_material_toolbar = 2131427332;
    public static final int actionbar_home_width = 2131427488;
    public static final int activity_app_detail_content_padding = 2131427333;
    public static final int activity_app_detail_horizontal_spacing = 2131427334;
    public static final int activity_app_detail_vertical_spacing = 2131427335;
    public static final int activity_horizontal_margin = 2131427417;
    public static final int auth_banner_height = 2131427336;
    public static final int auth_banner_width = 2131427337;
    public static final int auth_button_height = 2131427338;
    public static final int auth_button_primary_padding = 2131427372;
    public static final int auth_button_primary_text_size = 2131427339;
    public static final int auth_button_row_width = 2131427340;
    public static final int auth_button_secondary_text_size = 2131427341;
    public static final int auth_button_width = 2131427342;
    public static final int auth_key_panel_height = 2131427343;
    public static final int auth_key_panel_msg_height = 2131427344;
    public static final int auth_key_panel_title_height = 2131427345;
    public static final int auth_panel_divider_space = 2131427373;
    public static final int auth_panel_divider_space_min = 2131427374;
    public static final int auth_panel_height = 2131427375;
    public static final int auth_panel_mess_height = 2131427376;
    public static final int auth_panel_row_height = 2131427377;
    public static final int auth_panel_width = 2131427378;
    public static final int auth_pwd_box_txt_size = 2131427346;
    public static final int auth_pwd_text_width = 2131427379;
    public static final int banner_view_image_height = 2131427380;
    public static final int bundle_header_image_height = 2131427381;
    public static final int bundle_images_padding = 2131427490;
    public static final int bundle_overlay_height_max = 2131427491;
    /**
     * A blank final: it has no initializer here, so it is not a constant variable and its value is
     * not copied into callers. Callers read it from this class at run time, and it cannot serve as
     * a switch case label or an annotation element value. Java requires exactly one assignment to
     * it in the static initializer, which gives it 2131427492.
     */
    public static final int bundle_overlay_height_min;
    public static final int button_app_menu_size = 2131427493;
    public static final int cardview_compat_inset_shadow = 2131427494;
    public static final int cardview_default_elevation = 2131427495;
    public static final int cardview_default_radius = 2131427496;
    /**
     * Another blank final, like bundle_overlay_height_min, which the static initializer sets to
     * 2131427497. Code that reads it triggers initialization of this class if that has not
     * happened yet.
     */
    public static final int chip_padding;
    public static final int container_fragment_padding = 2131427498;
    public static final int container_layout_header_icon_size = 2131427499;
    public static final int container_layout_header_size = 2131427500;
    public static final int container_layout_slider_height = 2131427501;
    public static final int container_layout_slider_width = 2131427502;
    public static final int corporare_new_icon_text_size = 2131427418;
    public static final int corporate_new_icon_bottom_margin = 2131427419;
    /**
     * default_spacing, default_spacing_half and default_spacing_quarter each hold their own
     * number: 2131427383, 2131427384 and 2131427385. Nothing here derives one from another, so the
     * numbers carry no half or quarter relation: 2131427384 is not half of 2131427383.
     */
    public static final int default_nav_spacing = 2131427382;
    public static final int default_spacing = 2131427383;
    public static final int default_spacing_half = 2131427384;
    public static final int default_spacing_quarter = 2131427385;
    public static final int design_appbar_elevation = 2131427503;
    public static final int design_fab_border_width = 2131427504;
    public static final int design_fab_content_size = 2131427505;
    public static final int design_fab_elevation = 2131427506;
    public static final int design_fab_size_mini = 2131427507;
    public static final int design_fab_size_normal = 2131427508;
    public static final int design_fab_translation_z_pressed = 2131427509;
    public static final int design_navigation_elevation = 2131427510;
    public static final int design_navigation_icon_padding = 2131427511;
    public static final int design_navigation_icon_size = 2131427512;
    public static final int design_navigation_max_width = 2131427513;
    public static final int design_navigation_padding_bottom = 2131427514;
    public static final int design_navigation_padding_top_default = 2131427428;
    public static final int design_navigation_separator_vertical_padding = 2131427515;
    public static final int design_snackbar_action_inline_max_width = 2131427386;
    public static final int design_snackbar_background_corner_radius = 2131427387;
    public static final int design_snackbar_elevation = 2131427516;
    public static final int design_snackbar_extra_spacing_horizontal = 2131427388;
    public static final int design_snackbar_max_width = 2131427389;
    public static final int design_snackbar_min_width = 2131427390;
    public static final int design_snackbar_padding_horizontal = 2131427517;
    public static final int design_snackbar_padding_vertical = 2131427518;
    public static final int design_snackbar_padding_vertical_2lines = 2131427391;
    public static final int design_snackbar_text_size = 2131427519;
    public static final int design_tab_max_width = 2131427520;
    public static final int design_tab_scrollable_min_width = 2131427392;
    public static final int design_tab_text_size = 2131427521;
    public static final int design_tab_text_size_2line = 2131427522;
    public static final int disabled_alpha_material_dark = 2131427523;
    public static final int disabled_alpha_material_light = 2131427524;
    public static final int floating_search_bar_dropdown_height = 2131427525;
    public static final int floating_search_bar_left_inset = 2131427526;
    public static final int force_upgrade_margin = 2131427437;
    public static final int fragment_container_grid_item_bottom_line_size = 2131427527;
    public static final int fragment_container_grid_item_full_size = 2131427365;
    public static final int fragment_container_grid_item_height = 2131427366;
    public static final int fragment_container_grid_item_icon_size = 2131427393;
    public static final int fragment_container_grid_item_spacing = 2131427528;
    public static final int fragment_container_grid_item_text_view_size = 2131427367;
    public static final int fragment_container_grid_item_width = 2131427368;
    public static final int fragment_container_grid_padding = 2131427529;
    public static final int fragment_settings_comprehensive_list_image_size = 2131427530;
    public static final int fragment_settings_comprehensive_list_item_height = 2131427531;
    public static final int grid_apps_horizontal_spacing = 2131427544;
    public static final int grid_apps_vertical_spacing = 2131427545;
    public static final int grid_card_spacing = 2131427546;
    public static final int grid_item_image_size = 2131427421;
    public static final int grid_item_min_height = 2131427422;
    public static final int highlight_alpha_material_colored = 2131427547;
    public static final int highlight_alpha_material_dark = 2131427548;
    public static final int highlight_alpha_material_light = 2131427549;
    public static final int home_activity_horizontal_margin = 2131427347;
    public static final int home_activity_vertical_margin = 2131427348;
    public static final int icon_spacing = 2131427429;
    public static final int install_all_button_height = 2131427550;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427551;
    public static final int level_1_text_size = 2131427552;
    public static final int level_2_text_size = 2131427553;
    public static final int level_3_text_size = 2131427554;
    public static final int list_item_card_height = 2131427555;
    public static final int list_item_image_size = 2131427423;
    public static final int list_padding = 2131427556;
    public static final int maas_tabs_height = 2131427424;
    public static final int maas_tabs_text_min_width = 2131427425;
    public static final int menu_header_line = 2131427561;
    public static final int menu_header_padding_top = 2131427562;
    public static final int menu_icon_side = 2131427563;
    public static final int menu_item_padding = 2131427564;
    public static final int more_button_height = 2131427565;
    public static final int more_button_list_area = 2131427566;
    public static final int more_button_width = 2131427567;
    public static final int nav_drawer_item_height = 2131427568;
    public static final int nav_drawer_item_icon_left_margin = 2131427569;
    public static final int nav_drawer_item_icon_size = 2131427570;
    public static final int nav_drawer_item_maas_launcher_size = 2131427571;
    public static final int nav_drawer_item_text_left_margin = 2131427572;
    /**
     * The nav_drawer_item_ fields above hold a run from 2131427568 through 2131427572, but this
     * one holds 2131427364. Sharing a name prefix does not place fields in one numeric run, so no
     * field's number can be inferred from its neighbours.
     */
    public static final int nav_drawer_width = 2131427364;
    public static final int navigation_dialog_image_size = 2131427573;
    public static final int notification_large_icon_height = 2131427575;
    public static final int notification_large_icon_width = 2131427576;
    public static final int notification_popup_width = 2131427578;
    public static final int notification_subtext_size = 2131427579;
    /**
     * padding_large, padding_medium and padding_small hold the consecutive numbers 2131427361,
     * 2131427362 and 2131427363. That order simply follows the alphabetical listing, so comparing
     * these numbers says nothing about which padding is larger; they are only distinct
     * identifiers.
     */
    public static final int padding_large = 2131427361;
    public static final int padding_lock_icon = 2131427580;
    public static final int padding_medium = 2131427362;
    public static final int padding_small = 2131427363;
    public static final int progress_bar_dimen = 2131427582;
    public static final int rating_bars_height = 2131427583;
    public static final int rating_bars_vertical_spacing = 2131427584;
    public static final int rating_bars_width = 2131427585;
    public static final int reset_pin_panel_height = 2131427395;
    /**
     * The third blank final, set to 2131427396 in the static initializer. Like the other two, it
     * must be assigned there exactly once, since both a second assignment and no assignment at all
     * are compile errors.
     */
    public static final int screenshots_pager_height;
    public static final int section_header_height = 2131427586;
    public static final int section_header_text_size = 2131427587;
    public static final int shadow_width = 2131427588;
    public static final int slider_captcha_height = 2131427349;
    public static final int slider_captcha_left_margin = 2131427350;
    public static final int slider_captcha_width = 2131427351;
    public static final int sliding_menu_behind_offset = 2131427397;
    public static final int sliding_menu_margin_threshold = 2131427352;
    public static final int spinner_padding = 2131427589;
    public static final int textsize_app_detail_app_action_button = 2131427398;
    public static final int textsize_app_detail_app_category = 2131427399;
    public static final int textsize_app_detail_app_download_count = 2131427400;
    public static final int textsize_app_detail_app_rating_descriptor = 2131427401;
    public static final int textsize_app_detail_app_rating_star = 2131427402;
    public static final int textsize_app_detail_app_title = 2131427403;
    public static final int textsize_app_detail_wishlist_button = 2131427404;
    public static final int textsize_app_details_rating_section_stars = 2131427590;
    public static final int textsize_app_rating_stars = 2131427405;
    public static final int textsize_card_catergory = 2131427406;
    public static final int textsize_card_install_status = 2131427407;
    public static final int textsize_card_rating_stars_regular = 2131427408;
    public static final int textsize_card_rating_stars_small = 2131427409;
    public static final int textsize_card_title = 2131427410;
    public static final int textsize_dialog_rate_app_stars = 2131427591;
    public static final int textsize_list_item_category = 2131427411;
    public static final int textsize_nav_drawer_item_icon = 2131427592;
    public static final int textsize_nav_drawer_item_text = 2131427593;
    public static final int textsize_primary = 2131427412;
    public static final int textsize_secondary = 2131427413;
    public static final int textsize_subtitle = 2131427414;
    public static final int textsize_tertiary = 2131427415;
    public static final int textsize_title = 2131427416;
    /**
     * widget_lock_font_size and widget_lock_icon_size close the list with 2131427597 and
     * 2131427598. A name added after them keeps the alphabetical order only if it sorts after
     * widget_lock_icon_size.
     */
    public static final int widget_lock_font_size = 2131427597;
    public static final int widget_lock_icon_size = 2131427598;

    static {
        // This block runs once, when the JVM initializes the class, and before any other class can
        // read these three fields. Reading a constant field such as list_padding does not start
        // this initialization, because its number was copied in at compile time, but reading
        // chip_padding does. 2131427492 falls between bundle_overlay_height_max (2131427491) and
        // button_app_menu_size (2131427493), matching the fields listed around it.
        bundle_overlay_height_min = 2131427492;
        // 2131427497 sits between cardview_default_radius at 2131427496 and
        // container_fragment_padding at 2131427498, the fields on either side of chip_padding in
        // the list.
        chip_padding = 2131427497;
        // 2131427396 is one above reset_pin_panel_height (2131427395), the field just before it in
        // the list. It is one below sliding_menu_behind_offset (2131427397), not near
        // section_header_height (2131427586), which follows it by name.
        screenshots_pager_height = 2131427396;
    }
}
