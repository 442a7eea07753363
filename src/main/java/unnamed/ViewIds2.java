/*
 * Declares a flat table of int constants named after views, widgets and layout words; every value
 * begins with 0x7f0f, and the class has no methods or instance state. Each field is a compile-time
 * constant, so javac copies its literal into any class that reads it, and a renumbered value
 * reaches callers only after they are recompiled. The entries run mostly alphabetically up to
 * wrap_content, then in no set order. Values seldom follow declaration order, so each id has to be
 * referred to by its own name rather than computed from a neighbour.
 */
package unnamed;

public final class ViewIds2
{

    /**
     * Spelled acitvity here and in acitvity_auth_panel, while activity_auth_fragment and
     * activity_auth_key_panel use the other spelling; references must match each name exactly.
     */
    public static final int acitvity_auth_frame = 0x7f0f020d;


    /**
     * action0, cancel_action, status_bar_latest_event_content, media_actions and action_divider
     * hold 0x7f0f02db to 0x7f0f02df in that order, but the alphabetical layout scatters them
     * through the file.
     */
    public static final int action0=0x7f0f02db;


    public static final int action_bar=0x7f0f0067;


    /**
     * This is the lowest value in the class; ids of the form 0x7f0f00xx are spread through the
     * alphabetical list rather than grouped together.
     */
    public static final int action_bar_activity_content=0x7f0f0000;


    public static final int action_bar_container=0x7f0f0066;


    public static final int action_bar_root=0x7f0f0062;


    public static final int action_bar_spinner=0x7f0f0001;


    public static final int action_bar_subtitle=0x7f0f0048;


    public static final int action_bar_title=0x7f0f0047;


    public static final int action_context_bar=0x7f0f0068;


    public static final int action_divider=0x7f0f02df;


    public static final int action_menu_divider=0x7f0f0002;


    public static final int action_menu_presenter=0x7f0f0003;


    public static final int action_mode_bar=0x7f0f0064;


    public static final int action_mode_bar_stub=0x7f0f0063;


    public static final int action_mode_close_button=0x7f0f0049;


    public static final int activity_auth_fragment = 0x7f0f00a9;


    public static final int activity_auth_key_panel = 0x7f0f020f;


    public static final int activity_auth_slider_captcha = 0x7f0f0210;


    public static final int activity_chooser_view_content=0x7f0f004a;


    /**
     * The four activity_forgot_pin constants are consecutive, from content_frame at 0x7f0f00b8 to
     * button_enter at 0x7f0f00bb, in a different order from their alphabetical placement here.
     */
    public static final int activity_forgot_pin_bottom_button_panel = 0x7f0f00b9;


    public static final int activity_forgot_pin_button_back = 0x7f0f00ba;


    public static final int activity_forgot_pin_button_enter = 0x7f0f00bb;


    public static final int activity_forgot_pin_content_frame = 0x7f0f00b8;


    public static final int addToHomeGrid = 0x7f0f0167;


    public static final int alertTitle=0x7f0f0056;


    public static final int alertView = 0x7f0f0143;


    public static final int always = 0x7f0f003b;


    public static final int applications_to_be_installed_list=0x7f0f0161;


    public static final int authTitleView = 0x7f0f013d;


    /**
     * one, two and three are 0x7f0f010d, 0x7f0f010e and 0x7f0f010f; they are declared
     * alphabetically, so two appears after three.
     */
    public static final int auth_button_row_button_one = 0x7f0f010d;


    public static final int auth_button_row_button_three = 0x7f0f010f;


    public static final int auth_button_row_button_two = 0x7f0f010e;


    public static final int beginning=0x7f0f0034;


    /**
     * bottom, center, center_horizontal, center_vertical, end, fill_vertical, left, right, start
     * and top fill 0x7f0f0020 to 0x7f0f0029. fill and fill_horizontal sit elsewhere, at 0x7f0f0031
     * and 0x7f0f0032, so related names do not imply adjacent values.
     */
    public static final int bottom = 0x7f0f0020;


    public static final int bottom_area = 0x7f0f015a;


	public static final int btn_holder = 0x7f0f0084;


    public static final int buttonPanel=0x7f0f0051;


    public static final int cancel_action=0x7f0f02dc;


    public static final int center = 0x7f0f0021;


    public static final int center_horizontal = 0x7f0f0022;


    public static final int center_vertical = 0x7f0f0023;


    public static final int checkbox=0x7f0f005f;


    public static final int chronometer=0x7f0f02e2;


    public static final int clip_horizontal=0x7f0f002f;


    public static final int clip_vertical=0x7f0f0030;


    public static final int collapseActionView=0x7f0f003c;


    public static final int container_pager = 0x7f0f0160;


    public static final int contentPanel=0x7f0f0057;


    public static final int custom=0x7f0f005d;


    public static final int customPanel=0x7f0f005c;


    public static final int decor_content_parent=0x7f0f0065;


    public static final int default_activity_button=0x7f0f004d;


    public static final int design_menu_item_action_area = 0x7f0f01a9;


    public static final int design_menu_item_action_area_stub = 0x7f0f01a8;


    public static final int design_menu_item_text = 0x7f0f01a7;


    public static final int design_navigation_view = 0x7f0f01a6;


    public static final int disableHome=0x7f0f0012;


    /**
     * The dm_user_info_item constants, together with itemAction1 and itemAction2, cover 0x7f0f01b2
     * to 0x7f0f01b8. The two itemAction ids carry no dm_user_info_item prefix, although their
     * values fall inside that run.
     */
    public static final int dm_user_info_item_display_name = 0x7f0f01b4;


    public static final int dm_user_info_item_download_progress_bar = 0x7f0f01b8;


    public static final int dm_user_info_item_download_size = 0x7f0f01b5;


    public static final int dm_user_info_item_res_icon = 0x7f0f01b3;


    public static final int dm_user_info_item_root_view = 0x7f0f01b2;


    public static final int edit_query=0x7f0f0069;


    public static final int end = 0x7f0f0024;


    public static final int end_padder=0x7f0f02e7;


    public static final int enterAlways=0x7f0f0019;


    public static final int enterAlwaysCollapsed=0x7f0f001a;


    public static final int exitUntilCollapsed=0x7f0f001b;


    public static final int expand_activities_button=0x7f0f004b;


    public static final int expanded_menu=0x7f0f005e;


    public static final int fill = 0x7f0f0031;


    public static final int fill_horizontal = 0x7f0f0032;


    public static final int fill_vertical = 0x7f0f0025;


    public static final int fixed=0x7f0f0044;


    public static final int fragment_auth_domain_edit_box = 0x7f0f0218;


    public static final int fragment_auth_footer_layout = 0x7f0f022f;


    public static final int fragment_auth_forgot_password = 0x7f0f0231;


    public static final int fragment_auth_header_logo = 0x7f0f020e;


    public static final int fragment_auth_info_msg = 0x7f0f0219;


    public static final int fragment_auth_key_pad_del = 0x7f0f022b;


    public static final int fragment_auth_key_pad_enter = 0x7f0f022c;


    public static final int fragment_auth_key_pad_inv_item = 0x7f0f0229;


    /**
     * row_1 to row_3 are 0x7f0f0226 to 0x7f0f0228, followed by inv_item, zero, del and enter up to
     * 0x7f0f022c. These are separate from the keyPad_ constants further down, which lie between
     * 0x7f0f0145 and 0x7f0f0152.
     */
    public static final int fragment_auth_key_pad_row_1 = 0x7f0f0226;


    public static final int fragment_auth_key_pad_row_2 = 0x7f0f0227;


    public static final int fragment_auth_key_pad_row_3 = 0x7f0f0228;


    public static final int fragment_auth_key_pad_zero = 0x7f0f022a;


    public static final int fragment_auth_pwd_alpha_num_box = 0x7f0f021a;


    public static final int fragment_auth_pwd_box = 0x7f0f0223;


    /**
     * fragment_auth_pwd_box_1 to _4 are consecutive, 0x7f0f021e to 0x7f0f0221.
     * fragment_auth_pwd_box itself is 0x7f0f0223, after fragment_auth_pwd_box_row at 0x7f0f0222,
     * so the numbered boxes cannot be reached from it by an offset.
     */
    public static final int fragment_auth_pwd_box_1 = 0x7f0f021e;


    public static final int fragment_auth_pwd_box_2 = 0x7f0f021f;


    public static final int fragment_auth_pwd_box_3 = 0x7f0f0220;


    public static final int fragment_auth_pwd_box_4 = 0x7f0f0221;


    public static final int fragment_auth_pwd_box_row = 0x7f0f0222;


    public static final int fragment_auth_pwd_boxes_row = 0x7f0f021d;


    public static final int fragment_auth_pwd_num_panel = 0x7f0f021c;


    /**
     * Spelled pwx, unlike its neighbours; its value, 0x7f0f0224, comes directly after
     * fragment_auth_pwd_box.
     */
    public static final int fragment_auth_pwx_box_del = 0x7f0f0224;


    public static final int fragment_auth_show_password = 0x7f0f021b;


    public static final int fragment_auth_slider = 0x7f0f0215;


    public static final int fragment_auth_slider_content = 0x7f0f0214;


    public static final int fragment_auth_slider_text1 = 0x7f0f0212;


    public static final int fragment_auth_slider_text2 = 0x7f0f0213;


    public static final int fragment_auth_slider_title = 0x7f0f0211;


    public static final int fragment_auth_title = 0x7f0f0216;


    public static final int fragment_auth_unread_email_count = 0x7f0f0230;


    public static final int fragment_auth_username_edit_box = 0x7f0f0217;


    public static final int fragment_container_badge_view = 0x7f0f0235;


    public static final int fragment_container_data_item_clickable_area = 0x7f0f0232;


    public static final int fragment_container_data_item_image = 0x7f0f0233;


    public static final int fragment_container_data_item_text = 0x7f0f0236;


    public static final int fragment_container_header_text = 0x7f0f0239;


    public static final int fragment_container_list_row_item = 0x7f0f0238;


    public static final int fragment_container_list_row_panel = 0x7f0f0237;


    public static final int fragment_container_warning_image = 0x7f0f0234;


    public static final int fragment_dm_completed_list_view = 0x7f0f023a;


    public static final int fragment_dm_queued_list_view = 0x7f0f023b;


    public static final int fragment_forgot_pin_container = 0x7f0f023d;


    /**
     * Sorted by name, the corp enter_creds ids read domain, info_msg, passcode, title, username.
     * By value they run title 0x7f0f023e, info_msg, username, domain, passcode 0x7f0f0242, then
     * show_password 0x7f0f0243.
     */
    public static final int fragment_forgot_pin_corp_enter_creds_domain = 0x7f0f0241;


    public static final int fragment_forgot_pin_corp_enter_creds_info_msg = 0x7f0f023f;


    public static final int fragment_forgot_pin_corp_enter_creds_passcode = 0x7f0f0242;


    public static final int fragment_forgot_pin_corp_enter_creds_title = 0x7f0f023e;


    public static final int fragment_forgot_pin_corp_enter_creds_username = 0x7f0f0240;


    public static final int fragment_forgot_pin_corp_show_password = 0x7f0f0243;


    public static final int fragment_forgot_pin_header_logo = 0x7f0f0245;


    public static final int fragment_forgot_pin_local_enter_creds_info_msg = 0x7f0f0247;


    public static final int fragment_forgot_pin_local_enter_creds_passcode = 0x7f0f0248;


    public static final int fragment_forgot_pin_local_enter_creds_title = 0x7f0f0246;


    public static final int fragment_forgot_pin_local_show_password = 0x7f0f0249;


    public static final int fullscreen=0x7f0f0042;


    public static final int go_to_playstore_link = 0x7f0f0206;


    public static final int header_area = 0x7f0f0158;


    public static final int header_layout = 0x7f0f0157;


    public static final int home=0x7f0f0007;


    public static final int homeAsUp=0x7f0f0013;


    public static final int horizontal_separator=0x7f0f0085;


    public static final int icon=0x7f0f004f;


    public static final int ifRoom=0x7f0f003d;


    public static final int image=0x7f0f004c;


	public static final int info = 0x7f0f02e6;


    public static final int itemAction1 = 0x7f0f01b6;


    public static final int itemAction2 = 0x7f0f01b7;


    public static final int item_touch_helper_previous_elevation=0x7f0f0008;


    /**
     * keyPad_0 is 0x7f0f0151, not one below keyPad_1 at 0x7f0f0145, and the digits are not
     * contiguous either. keyPad_1 + 3 gives 0x7f0f0148, which is tableRow2, while keyPad_4 is
     * 0x7f0f0149, because tableRow2 and tableRow3 are interleaved with the digits. A digit must be
     * mapped to its id through these names, never by arithmetic.
     */
    public static final int keyPad_0 = 0x7f0f0151;


    public static final int keyPad_1 = 0x7f0f0145;


    public static final int keyPad_2 = 0x7f0f0146;


    public static final int keyPad_3 = 0x7f0f0147;


    public static final int keyPad_4 = 0x7f0f0149;


    public static final int keyPad_5 = 0x7f0f014a;


    public static final int keyPad_6 = 0x7f0f014b;


    public static final int keyPad_7 = 0x7f0f014d;


    public static final int keyPad_8 = 0x7f0f014e;


    public static final int keyPad_9 = 0x7f0f014f;


    public static final int keyPad_del = 0x7f0f0150;


    public static final int keyPad_ok = 0x7f0f0152;


    public static final int left = 0x7f0f0026;


    /**
     * line1, time, chronometer, text2, line3, text, info and end_padder run from 0x7f0f02e0 to
     * 0x7f0f02e7 in that order, unlike their scattered alphabetical positions.
     */
    public static final int line1=0x7f0f02e0;


    public static final int line3=0x7f0f02e4;


    public static final int listMode=0x7f0f000f;


    public static final int list_item=0x7f0f004e;


    public static final int margin=0x7f0f0043;


    public static final int media_actions=0x7f0f02de;


    /**
     * At 0x7f0f0330, this is the highest value in this class.
     */
    public static final int menu_settings = 0x7f0f0330;


    public static final int messageView = 0x7f0f0144;


    public static final int middle=0x7f0f0035;


    public static final int mini=0x7f0f0033;


    public static final int multiply=0x7f0f002a;


    public static final int navigation_header_container = 0x7f0f01a5;


    public static final int never=0x7f0f003e;


    public static final int none=0x7f0f0014;


    public static final int normal=0x7f0f0010;


    public static final int notificationIcon=0x7f0f0162;


    public static final int notificationText=0x7f0f0163;


    public static final int parallax=0x7f0f001e;


    public static final int parentPanel=0x7f0f0053;


    public static final int pin=0x7f0f001f;


    /**
     * pin1 to pin4 are 0x7f0f013f to 0x7f0f0142, directly after tableRow1 at 0x7f0f013e. They are
     * separate from pin, which has no digit and holds 0x7f0f001f.
     */
    public static final int pin1 = 0x7f0f013f;


    public static final int pin2 = 0x7f0f0140;


    public static final int pin3 = 0x7f0f0141;


    public static final int pin4 = 0x7f0f0142;


    public static final int progress_circular=0x7f0f0009;


    public static final int progress_horizontal=0x7f0f000a;


    public static final int radio=0x7f0f0061;


    public static final int removeGrid = 0x7f0f0166;


    public static final int right = 0x7f0f0027;


    public static final int screen=0x7f0f002b;


    public static final int scroll=0x7f0f001c;


    public static final int scrollIndicatorDown=0x7f0f005b;


    public static final int scrollIndicatorUp=0x7f0f0058;


    public static final int scrollView=0x7f0f0059;


    public static final int scrollable=0x7f0f0045;


    public static final int search_badge=0x7f0f006b;


    public static final int search_bar=0x7f0f006a;


    public static final int search_button=0x7f0f006c;


    public static final int search_close_btn=0x7f0f0071;


    public static final int search_edit_frame=0x7f0f006d;


    public static final int search_go_btn=0x7f0f0073;


    public static final int search_mag_icon=0x7f0f006e;


    public static final int search_plate=0x7f0f006f;


    public static final int search_src_text=0x7f0f0070;


    public static final int search_voice_btn=0x7f0f0074;


    public static final int select_dialog_listview=0x7f0f0075;


    public static final int selected_view = 0x7f0f000b;


    public static final int shortcut=0x7f0f0060;


    public static final int showCustom=0x7f0f0015;


    public static final int showHome=0x7f0f0016;


    public static final int showTitle=0x7f0f0017;


    public static final int snackbar_action = 0x7f0f01a4;


    public static final int snackbar_text = 0x7f0f01a3;


    public static final int snap=0x7f0f001d;


    public static final int spacer=0x7f0f0052;


    public static final int split_action_bar=0x7f0f000c;


    /**
     * src_atop, src_in and src_over are 0x7f0f002c to 0x7f0f002e, next to multiply at 0x7f0f002a
     * and screen at 0x7f0f002b.
     */
    public static final int src_atop = 0x7f0f002c;


    public static final int src_in = 0x7f0f002d;


    public static final int src_over = 0x7f0f002e;


    public static final int start = 0x7f0f0028;


    public static final int status_bar_latest_event_content=0x7f0f02dd;


    public static final int submit_area=0x7f0f0072;


    public static final int tabMode=0x7f0f0011;


    public static final int tableRow1 = 0x7f0f013e;


    public static final int tableRow2 = 0x7f0f0148;


    public static final int tableRow3 = 0x7f0f014c;


    public static final int text=0x7f0f02e5;


    public static final int text2=0x7f0f02e3;


    public static final int textSpacerNoButtons=0x7f0f005a;


    public static final int time=0x7f0f02e1;


    public static final int title=0x7f0f0050;


    public static final int title_template=0x7f0f0055;


    public static final int top = 0x7f0f0029;


    public static final int topPanel=0x7f0f0054;


    public static final int up=0x7f0f000d;


    public static final int upgrade_msg = 0x7f0f02c2;


    public static final int upgrade_msg_webview = 0x7f0f0204;


    public static final int useLogo=0x7f0f0018;


    public static final int view_offset_helper=0x7f0f000e;


    public static final int white_line = 0x7f0f0225;


    public static final int withText=0x7f0f003f;


    public static final int wrap_content=0x7f0f0046;


    /**
     * From here to the end the declarations are not alphabetical, and their values jump back and
     * forth, such as 0x7f0f0205 here and 0x7f0f0159 next. A new constant can go anywhere by name,
     * since position does not reflect value.
     */
    public static final int prompt_after_days_spinner = 0x7f0f0205;


    public static final int container_layout_header_image = 0x7f0f0159;


    /**
     * LayoutResources3 has a field of the same name holding 0x7f0300e6. A static import of both
     * classes would make a bare slidingmenumain ambiguous, so qualify it with the class name.
     */
    public static final int slidingmenumain = 0x7f0f030e;


    public static final int acitvity_auth_panel = 0x7f0f00b7;


    public static final int version_code_view = 0x7f0f015f;


    public static final int nfc_admin_btn = 0x7f0f015d;


    /**
     * container_frame_place_holder, container_frame_fragment and container_grid_view are
     * 0x7f0f0153 to 0x7f0f0155, continuing directly after keyPad_ok at 0x7f0f0152.
     */
    public static final int container_grid_view = 0x7f0f0155;


    public static final int container_frame_fragment = 0x7f0f0154;


    public static final int auth_button_primary_text = 0x7f0f010b;


    public static final int container_frame_place_holder = 0x7f0f0153;


    public static final int auth_button_secondary_text = 0x7f0f010c;


    public static final int sign_in_btn = 0x7f0f015c;


    public static final int samsung_migration = 0x7f0f015e;


    public static final int page_dots = 0x7f0f015b;


    public static final int web_view_usage_policy = 0x7f0f0325;


    public static final int forgot_password_txt = 0x7f0f0244;


    /**
     * lyt_auth_usage_link and auth_usage_link are 0x7f0f022d and 0x7f0f022e. They sit right after
     * fragment_auth_key_pad_enter at 0x7f0f022c and before fragment_auth_footer_layout at
     * 0x7f0f022f.
     */
    public static final int auth_usage_link = 0x7f0f022e;


    public static final int lyt_auth_usage_link = 0x7f0f022d;

}
