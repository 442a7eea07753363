package unnamed;

/**
 * Holds one int constant per drawable name, declared in name order. Every field is static final
 * with a constant initializer, so Java copies each value into any class that reads it at compile
 * time. Changing a value here leaves already compiled callers with the old number until they are
 * rebuilt too. The values are all distinct and lie between 2130837504 and 2130837864: 360 fields
 * over a span of 361 numbers, with exactly one number, 2130837776, unused. As compile-time
 * constants they can also serve as switch case labels, and two equal values used in the same
 * switch would fail to compile.
 */
public final class DrawableResources {

    /**
     * This is the lowest value in the class. Up to notification_small_messages, each field in
     * declaration order is one higher than the one before, so its value is 2130837504 plus its
     * position counted from zero. For example, abc_ab_share_pack_mtrl_alpha at position 8 is
     * 2130837512, and notification_small_messages at position 270 is 2130837774.
     */
    public static final int ab_bottom_gradient = 2130837504;
    public static final int ab_bottom_solid = 2130837505;
    public static final int ab_bottom_solid_maas360 = 2130837506;
    public static final int ab_gradient = 2130837507;
    public static final int ab_solid = 2130837508;
    public static final int ab_solid_maas360 = 2130837509;
    public static final int ab_stacked_solid_maas360 = 2130837510;
    public static final int ab_transparent_maas360 = 2130837511;
    public static final int abc_ab_share_pack_mtrl_alpha = 2130837512;
    public static final int abc_action_bar_item_background_material = 2130837513;
    public static final int abc_btn_borderless_material = 2130837514;
    public static final int abc_btn_check_material = 2130837515;
    public static final int abc_btn_check_to_on_mtrl_000 = 2130837516;
    public static final int abc_btn_check_to_on_mtrl_015 = 2130837517;
    public static final int abc_btn_colored_material = 2130837518;
    public static final int abc_btn_default_mtrl_shape = 2130837519;
    public static final int abc_btn_radio_material = 2130837520;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2130837521;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2130837522;
    public static final int abc_btn_rating_star_off_mtrl_alpha = 2130837523;
    public static final int abc_btn_rating_star_on_mtrl_alpha = 2130837524;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837525;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837526;
    public static final int abc_cab_background_internal_bg = 2130837527;
    public static final int abc_cab_background_top_material = 2130837528;
    public static final int abc_cab_background_top_mtrl_alpha = 2130837529;
    public static final int abc_control_background_material = 2130837530;
    public static final int abc_dialog_material_background_dark = 2130837531;
    public static final int abc_dialog_material_background_light = 2130837532;
    public static final int abc_edit_text_material = 2130837533;
    public static final int abc_ic_ab_back_mtrl_am_alpha = 2130837534;
    public static final int abc_ic_clear_mtrl_alpha = 2130837535;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837536;
    public static final int abc_ic_go_search_api_mtrl_alpha = 2130837537;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837538;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2130837539;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 2130837540;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837541;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837542;
    public static final int abc_ic_menu_share_mtrl_alpha = 2130837543;
    public static final int abc_ic_search_api_mtrl_alpha = 2130837544;
    public static final int abc_ic_voice_search_api_mtrl_alpha = 2130837545;
    public static final int abc_item_background_holo_dark = 2130837546;
    public static final int abc_item_background_holo_light = 2130837547;
    public static final int abc_list_divider_mtrl_alpha = 2130837548;
    public static final int abc_list_focused_holo = 2130837549;
    public static final int abc_list_longpressed_holo = 2130837550;
    public static final int abc_list_pressed_holo_dark = 2130837551;
    public static final int abc_list_pressed_holo_light = 2130837552;
    public static final int abc_list_selector_background_transition_holo_dark = 2130837553;
    public static final int abc_list_selector_background_transition_holo_light = 2130837554;
    public static final int abc_list_selector_disabled_holo_dark = 2130837555;
    public static final int abc_list_selector_disabled_holo_light = 2130837556;
    public static final int abc_list_selector_holo_dark = 2130837557;
    public static final int abc_list_selector_holo_light = 2130837558;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837559;
    public static final int abc_popup_background_mtrl_mult = 2130837560;
    public static final int abc_ratingbar_full_material = 2130837561;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2130837562;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2130837563;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2130837564;
    public static final int abc_scrubber_primary_mtrl_alpha = 2130837565;
    public static final int abc_scrubber_track_mtrl_alpha = 2130837566;
    public static final int abc_seekbar_thumb_material = 2130837567;
    public static final int abc_seekbar_track_material = 2130837568;
    public static final int abc_spinner_mtrl_am_alpha = 2130837569;
    public static final int abc_spinner_textfield_background_material = 2130837570;
    public static final int abc_switch_thumb_material = 2130837571;
    public static final int abc_switch_track_mtrl_alpha = 2130837572;
    public static final int abc_tab_indicator_material = 2130837573;
    public static final int abc_tab_indicator_mtrl_alpha = 2130837574;
    public static final int abc_text_cursor_material = 2130837575;
    public static final int abc_textfield_activated_mtrl_alpha = 2130837576;
    public static final int abc_textfield_default_mtrl_alpha = 2130837577;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2130837578;
    public static final int abc_textfield_search_default_mtrl_alpha = 2130837579;
    public static final int abc_textfield_search_material = 2130837580;
    public static final int ac_action_edit_gray_24dp = 2130837581;
    public static final int ac_apps_white_24dp = 2130837582;
    public static final int ac_arrow_back_white_24dp = 2130837583;
    public static final int ac_bundles_white_24dp = 2130837584;
    public static final int ac_close_black_24dp = 2130837585;
    public static final int ac_drawer_bg = 2130837586;
    public static final int ac_featured_white_24dp = 2130837587;
    public static final int ac_home_white_24dp = 2130837588;
    public static final int ac_info_outline_white_24dp = 2130837589;
    public static final int ac_menu_white_24dp = 2130837590;
    public static final int ac_more_vert_black_18dp = 2130837591;
    public static final int ac_my_apps_white_24dp = 2130837592;
    public static final int ac_search_white_24dp = 2130837593;
    public static final int ac_settings_white_24dp = 2130837594;
    public static final int action_bar = 2130837595;
    public static final int add_green = 2130837596;
    public static final int android_default_button_background = 2130837597;
    public static final int app_compliance_enforced = 2130837598;
    public static final int app_compliance_pending = 2130837599;
    public static final int app_type_ios_web_clip = 2130837600;
    public static final int appcard_placeholder = 2130837601;
    public static final int apply = 2130837602;
    public static final int arrow_right_small = 2130837603;
    public static final int audio = 2130837604;
    public static final int auth_land_info_box = 2130837605;
    public static final int auth_land_info_button_background = 2130837606;
    public static final int auth_land_info_selector = 2130837607;
    public static final int auth_msg_banner = 2130837608;
    public static final int auth_pwd_box = 2130837609;
    public static final int back = 2130837610;
    public static final int background = 2130837611;
    public static final int badge_circle = 2130837612;
    public static final int badge_ribbon = 2130837613;
    public static final int balloon_rounded_bg = 2130837614;
    public static final int border = 2130837615;
    public static final int button_background = 2130837616;
    public static final int button_background_disabled = 2130837617;
    public static final int button_background_green = 2130837618;
    public static final int button_background_selector = 2130837619;
    public static final int button_cancel = 2130837620;
    public static final int button_pressed_background = 2130837621;
    public static final int button_text_color_change_selector = 2130837622;
    public static final int cancel = 2130837623;
    public static final int caution = 2130837624;
    public static final int cert = 2130837625;
    public static final int change_passcode = 2130837626;
    public static final int change_passcode_pending = 2130837627;
    public static final int check = 2130837628;
    public static final int checkbox_off = 2130837629;
    public static final int checkbox_on = 2130837630;
    public static final int circular_background_blue = 2130837631;
    public static final int clickable_text_selector = 2130837632;
    public static final int close_red = 2130837633;
    public static final int common_full_open_on_phone = 2130837634;
    public static final int common_ic_googleplayservices = 2130837635;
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
    public static final int compliance_status_outofcompliance = 2130837660;
    public static final int container_badge = 2130837661;
    public static final int container_lock = 2130837662;
    public static final int container_unlock = 2130837663;
    public static final int corporate_settings = 2130837664;
    public static final int custom_drawable_checkbox = 2130837665;
    public static final int default_type_small = 2130837666;
    public static final int defaultshadow = 2130837667;
    public static final int delete = 2130837668;
    public static final int design_fab_background = 2130837669;
    public static final int design_snackbar_background = 2130837670;
    public static final int device_details = 2130837671;
    public static final int dismiss = 2130837672;
    public static final int doc = 2130837673;
    public static final int dot_selected = 2130837674;
    public static final int dot_unselected = 2130837675;
    public static final int down_pointer = 2130837676;
    public static final int dpc = 2130837677;
    public static final int drop_down_selection_icon = 2130837678;
    public static final int dynamic_icon_default = 2130837679;
    public static final int email = 2130837680;
    public static final int email_blue = 2130837681;
    public static final int empty_star = 2130837682;
    public static final int ent_app = 2130837683;
    public static final int favorites = 2130837684;
    public static final int folder = 2130837685;
    public static final int forward_arrow = 2130837686;
    public static final int fragment_container_grid_item_pressed_drawable = 2130837687;
    public static final int fragment_container_grid_item_selector = 2130837688;
    public static final int fragment_container_tab_item_selector = 2130837689;
    public static final int front_arrow = 2130837690;
    public static final int full_star = 2130837691;
    public static final int gps_icon = 2130837692;
    public static final int gps_icon_large = 2130837693;
    public static final int grid_item_background = 2130837694;
    public static final int grid_layout_background = 2130837695;
    public static final int grid_parent_layout_background = 2130837696;
    public static final int half_star = 2130837697;
    public static final int header_background = 2130837698;
    public static final int header_maas360_logo = 2130837699;
    public static final int hide_password = 2130837700;
    public static final int ic_backspace = 2130837701;
    public static final int ic_cab_done_holo = 2130837702;
    public static final int ic_container_fragment_app_catalog = 2130837703;
    public static final int ic_container_fragment_browser = 2130837704;
    public static final int ic_container_fragment_calendar = 2130837705;
    public static final int ic_container_fragment_chat = 2130837706;
    public static final int ic_container_fragment_contacts = 2130837707;
    public static final int ic_container_fragment_doc_store = 2130837708;
    public static final int ic_container_fragment_editor = 2130837709;
    public static final int ic_container_fragment_email = 2130837710;
    public static final int ic_container_fragment_message = 2130837711;
    public static final int ic_container_fragment_mobile_data_usage = 2130837712;
    public static final int ic_container_fragment_notes = 2130837713;
    public static final int ic_container_fragment_settings = 2130837714;
    public static final int ic_container_fragment_support = 2130837715;
    public static final int ic_container_fragment_tasks = 2130837716;
    public static final int ic_history_black_24dp = 2130837717;
    public static final int ic_keyboard_return = 2130837718;
    public static final int ic_launcher = 2130837719;
    public static final int ic_locked = 2130837720;
    public static final int ic_menu_done_holo_dark = 2130837721;
    public static final int ic_pattern_layer = 2130837722;
    public static final int ic_settings = 2130837723;
    public static final int ic_trophy_blue = 2130837724;
    public static final int icon = 2130837725;
    public static final int icon_large = 2130837726;
    public static final int icon_small = 2130837727;
    public static final int id = 2130837728;
    public static final int images = 2130837729;
    public static final int img_ratings_star_blue = 2130837730;
    public static final int img_ratings_star_grey = 2130837731;
    public static final int img_star_favorite_grey = 2130837732;
    public static final int install_app = 2130837733;
    public static final int kiosk_accessibility_service = 2130837734;
    public static final int kiosk_default_launcher = 2130837735;
    public static final int kiosk_icon = 2130837736;
    public static final int kiosk_unknown_sources = 2130837737;
    public static final int knox = 2130837738;
    public static final int launcher_background = 2130837739;
    public static final int launcher_settings_grid_selector = 2130837740;
    public static final int list_activated_holo = 2130837741;
    public static final int list_background_holo = 2130837742;
    public static final int list_focused_maas360 = 2130837743;
    public static final int list_item_divider_background = 2130837744;
    public static final int list_selected_holo = 2130837745;
    public static final int list_white_bg = 2130837746;
    public static final int local_docs = 2130837747;
    public static final int location_map_pin_large = 2130837748;
    public static final int location_pin = 2130837749;
    public static final int location_pin_failure = 2130837750;
    public static final int m_d_usages_shape = 2130837751;
    public static final int maas360_logo_white_background = 2130837752;
    public static final int maas_list_item_activated_background = 2130837753;
    public static final int maas_notify = 2130837754;
    public static final int maas_notify_small = 2130837755;
    public static final int malware = 2130837756;
    public static final int malware_small = 2130837757;
    public static final int mark_as_read = 2130837758;
    public static final int marker = 2130837759;
    public static final int market = 2130837760;
    public static final int menu_dropdown_panel_maas360 = 2130837761;
    public static final int navigator_launcher = 2130837762;
    public static final int new_app = 2130837763;
    public static final int new_button_background = 2130837764;
    public static final int new_item = 2130837765;
    public static final int new_policy = 2130837766;
    public static final int notification_big_app_catalog = 2130837767;
    public static final int notification_big_corporate_settings = 2130837768;
    public static final int notification_big_messages = 2130837769;
    public static final int notification_list_bg = 2130837770;
    public static final int notification_list_header = 2130837771;
    public static final int notification_small_app_catalog = 2130837772;
    public static final int notification_small_corporate_settings = 2130837773;
    public static final int notification_small_messages = 2130837774;
    /**
     * This field breaks the ascending run. Its value, 2130837864, is one above xls, the highest of
     * all the others, while its neighbours notification_small_messages and offline hold 2130837774
     * and 2130837775. Code that expects values to rise with declaration order, or the last
     * declared field to hold the maximum, gets this field wrong.
     */
    public static final int notification_template_icon_bg = 2130837864;
    /**
     * Because the field above stepped out of the run, this one is one below 2130837504 plus its
     * position: position 272 would give 2130837776, but the value is 2130837775.
     */
    public static final int offline = 2130837775;
    /**
     * No field holds 2130837776, the number between offline (2130837775) and this field
     * (2130837777). The skipped number and the out-of-run field above cancel out, so from here to
     * the end a field's value is again 2130837504 plus its position. For example, this field sits
     * at position 273 and xls at position 359 holds 2130837863.
     */
    public static final int others = 2130837777;
    public static final int out_of_compliance = 2130837778;
    public static final int out_of_compliance_small = 2130837779;
    public static final int pause = 2130837780;
    public static final int pdf = 2130837781;
    public static final int permission_launcher_background = 2130837782;
    public static final int pin_green_one = 2130837783;
    public static final int pin_red_one = 2130837784;
    public static final int plus_icon = 2130837785;
    public static final int ppt = 2130837786;
    public static final int pressed_background_maas360 = 2130837787;
    public static final int progress_bg_maas360 = 2130837788;
    public static final int progress_horizontal_maas360 = 2130837789;
    public static final int progress_primary_maas360 = 2130837790;
    public static final int progress_secondary_maas360 = 2130837791;
    public static final int rc_icon = 2130837792;
    public static final int rc_icon_small = 2130837793;
    public static final int refresh_icon = 2130837794;
    public static final int resume = 2130837795;
    public static final int ripple_effect = 2130837796;
    public static final int rounded_edge = 2130837797;
    public static final int rounded_edge_container_btn_bg = 2130837798;
    public static final int samsung_upgrade_now_btn_bg = 2130837799;
    public static final int screen_recording_stop_button = 2130837800;
    public static final int secure_email_password_background = 2130837801;
    public static final int secure_email_username_background = 2130837802;
    public static final int secure_viewer_icon = 2130837803;
    public static final int selectable_background_maas360 = 2130837804;
    public static final int settings_calendar = 2130837805;
    public static final int settings_chat = 2130837806;
    public static final int settings_compliance = 2130837807;
    public static final int settings_contact = 2130837808;
    public static final int settings_corporate = 2130837809;
    public static final int settings_divider_drawable = 2130837810;
    public static final int settings_docs = 2130837811;
    public static final int settings_downloads = 2130837812;
    public static final int settings_email = 2130837813;
    public static final int settings_gateway = 2130837814;
    public static final int settings_launcher = 2130837815;
    public static final int settings_location = 2130837816;
    public static final int settings_menu_icon = 2130837817;
    public static final int settings_my_device = 2130837818;
    public static final int settings_ooc = 2130837819;
    public static final int settings_pin = 2130837820;
    public static final int settings_pin_custom_menu_button_selector = 2130837821;
    public static final int settings_restrictions = 2130837822;
    public static final int show_password = 2130837823;
    public static final int spinner_ab_default_maas360 = 2130837824;
    public static final int spinner_ab_disabled_maas360 = 2130837825;
    public static final int spinner_ab_focused_maas360 = 2130837826;
    public static final int spinner_ab_pressed_maas360 = 2130837827;
    public static final int spinner_background_ab_maas360 = 2130837828;
    public static final int splash_image = 2130837829;
    public static final int star_gold = 2130837830;
    public static final int star_plain = 2130837831;
    public static final int swipe = 2130837832;
    public static final int tab_indicator_ab_maas360 = 2130837833;
    public static final int tab_selected_focused_maas360 = 2130837834;
    public static final int tab_selected_maas360 = 2130837835;
    public static final int tab_selected_pressed_maas360 = 2130837836;
    public static final int tab_unselected_focused_maas360 = 2130837837;
    public static final int tab_unselected_pressed_maas360 = 2130837838;
    public static final int text_color_selector = 2130837839;
    public static final int translucent_circle = 2130837840;
    public static final int translucent_circle_background = 2130837841;
    public static final int translucent_circle_selected = 2130837842;
    public static final int transparent_drawable = 2130837843;
    public static final int txt = 2130837844;
    public static final int uninstall = 2130837845;
    public static final int upgrade_notification = 2130837846;
    public static final int utils_button_background_selector = 2130837847;
    public static final int utils_button_text_color_change_selector = 2130837848;
    public static final int video = 2130837849;
    public static final int view_message = 2130837850;
    public static final int vpn = 2130837851;
    public static final int warning = 2130837852;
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
    /**
     * This is the highest value in the consecutive run, but not the highest in the class, because
     * 2130837864 belongs to notification_template_icon_bg. A new field taking the next number must
     * start at 2130837865. Inside the current range, 2130837776 is the only value no field holds.
     */
    public static final int xls = 2130837863;
}
