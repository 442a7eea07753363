/*
 * Defines the integer ids that name views, one public static final int field per id, with no
 * methods and no mutable state. Two kinds of field are mixed. Fields given a literal where they
 * are declared are constant variables, so javac copies their values into every class that uses
 * them. Blank finals get their values in the static initializer at the end. Those are read from
 * ViewIds at run time, and the first such read triggers class initialization. Fields are declared
 * in ASCII order of their names, so uppercase sorts before '_' and '_' before lowercase, while the
 * values follow no order.
 */
package unnamed;

/**
 * View resource ids.
 */
public final class ViewIds {
    /**
     * Because this is a constant variable, a reference such as ViewIds.acitvity_auth_frame
     * compiles straight to 2131689997 in the calling class. Changing the literal here has no
     * effect on already compiled callers until they are rebuilt. Neighbouring values are not
     * ordered either: acitvity_auth_panel, declared next, is 2131689655, which is lower.
     */
    public static final int acitvity_auth_frame = 2131689997;
    public static final int acitvity_auth_panel = 2131689655;
    public static final int action0 = 2131690203;
    public static final int action_bar = 2131689575;
    /**
     * This holds 2131689472, the smallest literal in the class. As a scale check, menu_settings at
     * 2131690288 is still about 15.8 million below Integer.MAX_VALUE (2147483647), so these values
     * fit in int and are positive.
     */
    public static final int action_bar_activity_content = 2131689472;
    public static final int action_bar_container = 2131689574;
    public static final int action_bar_root = 2131689570;
    public static final int action_bar_spinner = 2131689473;
    public static final int action_bar_subtitle = 2131689544;
    public static final int action_bar_title = 2131689543;
    public static final int action_context_bar = 2131689576;
    public static final int action_divider = 2131690207;
    public static final int action_menu_divider = 2131689474;
    public static final int action_menu_presenter = 2131689475;
    public static final int action_mode_bar = 2131689572;
    public static final int action_mode_bar_stub = 2131689571;
    public static final int action_mode_close_button = 2131689545;
    /**
     * The acitvity_ and activity_ prefixes belong to separate fields with distinct values, so
     * callers must use the exact spelling. For example, acitvity_auth_frame is 2131689997 and
     * activity_auth_key_panel is 2131689999.
     */
    public static final int activity_auth_fragment = 2131689641;
    public static final int activity_auth_key_panel = 2131689999;
    public static final int activity_auth_slider_captcha = 2131690000;
    public static final int activity_chooser_view_content = 2131689546;
    /**
     * The four forgot-pin activity ids form a run. activity_forgot_pin_content_frame is
     * 2131689656, and this panel, the back button and the enter button take 2131689657 to
     * 2131689659.
     */
    public static final int activity_forgot_pin_bottom_button_panel = 2131689657;
    public static final int activity_forgot_pin_button_back = 2131689658;
    public static final int activity_forgot_pin_button_enter = 2131689659;
    public static final int activity_forgot_pin_content_frame = 2131689656;
    /**
     * This is the first blank final. It has no initializer and gets 2131689719 in the static
     * block. Since it is not a constant expression, it cannot serve as a switch case label or an
     * annotation element. Any use reads the field at run time, which initializes ViewIds first.
     */
    public static final int ad_rating_summary_count;
    public static final int ad_rating_summary_distribution;
    public static final int ad_rating_summary_section;
    public static final int ad_rating_summary_stars;
    public static final int ad_rating_summary_value;
    public static final int ad_submit_review_stars;
    /**
     * addToHomeGrid (2131689831) and removeGrid (2131689830) are adjacent values but sit far apart
     * in the file, because declaration order follows names rather than values.
     */
    public static final int addToHomeGrid = 2131689831;
    public static final int alertTitle = 2131689558;
    public static final int alertView = 2131689795;
    public static final int all_reviews_text;
    public static final int always = 2131689531;
    public static final int app_bar_layout;
    public static final int app_changelog_parent;
    public static final int app_changelog_text;
    public static final int app_desc_fragment_holder;
    public static final int app_description_text;
    public static final int app_detail_action_button;
    public static final int app_detail_app_download_count;
    public static final int app_detail_app_icon;
    public static final int app_detail_app_name;
    public static final int app_detail_app_type_category;
    public static final int app_detail_description_text;
    /**
     * This field is a constant while the app_detail_ fields around it are blank finals. To switch
     * a field between the two forms, its static-block assignment must be added or removed as well.
     * A blank final that is assigned never, or twice, fails to compile.
     */
    public static final int app_detail_rating_badge = 2131689710;
    public static final int app_detail_rating_stars;
    public static final int app_detail_read_more_text;
    public static final int app_detail_screenshots_pager;
    public static final int app_list_category_text;
    public static final int app_list_view_pager;
    /**
     * The three review slots are assigned 2131689721, 2131689722 and 2131689723 in the static
     * block, so the suffix 1 to 3 matches the value order.
     */
    public static final int app_review_1;
    public static final int app_review_2;
    public static final int app_review_3;
    public static final int app_review_fragment_holder;
    public static final int app_review_rating_bars;
    public static final int app_review_rating_count;
    public static final int app_review_rating_stars;
    public static final int app_review_rating_value;
    public static final int app_submit_review_section;
    public static final int app_summary_app_version;
    public static final int appcatalogTitle;
    public static final int applications_to_be_installed_list = 2131689825;
    public static final int attr_key;
    public static final int attr_value;
    public static final int authTitleView = 2131689789;
    public static final int auth_button_primary_text = 2131689739;
    public static final int auth_button_row_button_one = 2131689741;
    public static final int auth_button_row_button_three = 2131689743;
    public static final int auth_button_row_button_two = 2131689742;
    public static final int auth_button_secondary_text = 2131689740;
    public static final int auth_usage_link = 2131690030;
    public static final int banner_image;
    public static final int banner_text;
    public static final int banner_text_layout;
    public static final int beginning = 2131689524;
    public static final int bottom = 2131689504;
    public static final int bottom_area = 2131689818;
    public static final int btn_holder = 2131689604;
    public static final int bundleIcons;
    public static final int bundleSearchIcons;
    public static final int bundle_app_count;
    public static final int bundle_description_layout = 2131690107;
    public static final int bundle_gradient;
    /**
     * The static block gives bundle_icon_1 to bundle_icon_4 the consecutive values 2131690243 to
     * 2131690246. These are separate from bundleIcons (2131689852) and bundleSearchIcons
     * (2131690242).
     */
    public static final int bundle_icon_1;
    public static final int bundle_icon_2;
    public static final int bundle_icon_3;
    public static final int bundle_icon_4;
    public static final int bundle_image;
    public static final int bundle_name;
    public static final int buttonPanel = 2131689553;
    public static final int cancel_action = 2131690204;
    public static final int card = 2131689754;
    public static final int card_item_category;
    public static final int card_item_icon;
    /**
     * The card_item_icon_1 to _4 fields are assigned 2131689853 to 2131689856. card_item_icon
     * itself is 2131689851, so the numbered icons do not start at card_item_icon + 1.
     */
    public static final int card_item_icon_1;
    public static final int card_item_icon_2;
    public static final int card_item_icon_3;
    public static final int card_item_icon_4;
    public static final int card_item_menu_button;
    public static final int card_item_menu_button_layout;
    public static final int card_item_name;
    public static final int card_item_name_menu_layout = 2131689857;
    public static final int card_item_rating;
    public static final int card_item_status;
    public static final int card_menu_item;
    public static final int card_parent;
    public static final int card_toolbar = 2131690265;
    public static final int center = 2131689505;
    public static final int center_horizontal = 2131689506;
    public static final int center_vertical = 2131689507;
    public static final int checkbox = 2131689567;
    public static final int chronometer = 2131690210;
    public static final int clip_horizontal = 2131689519;
    public static final int clip_vertical = 2131689520;
    public static final int collapseActionView = 2131689532;
    public static final int compact = 2131689536;
    public static final int container_frame_fragment = 2131689812;
    public static final int container_frame_place_holder = 2131689811;
    public static final int container_grid_view = 2131689813;
    public static final int container_layout_header_image = 2131689817;
    public static final int container_pager = 2131689824;
    public static final int contentPanel = 2131689559;
    public static final int content_view;
    public static final int count;
    public static final int current_user_review;
    public static final int current_user_review_layout;
    public static final int custom = 2131689565;
    public static final int customPanel = 2131689564;
    public static final int decor_content_parent = 2131689573;
    public static final int default_activity_button = 2131689549;
    public static final int design_menu_item_action_area = 2131689897;
    public static final int design_menu_item_action_area_stub = 2131689896;
    public static final int design_menu_item_text = 2131689895;
    public static final int design_navigation_view = 2131689894;
    public static final int disableHome = 2131689490;
    public static final int dm_user_info_item_display_name = 2131689908;
    public static final int dm_user_info_item_download_progress_bar = 2131689912;
    public static final int dm_user_info_item_download_size = 2131689909;
    public static final int dm_user_info_item_res_icon = 2131689907;
    public static final int dm_user_info_item_root_view = 2131689906;
    /**
     * Together with download_progress and pause_resume_button, these get 2131689700 to 2131689702
     * in the static block. progress_panel takes 2131689699, just before them.
     */
    public static final int download_cancel_button;
    public static final int download_progress;
    public static final int drawer_layout;
    public static final int edit_query = 2131689577;
    public static final int emptyTextView;
    public static final int empty_view;
    public static final int end = 2131689508;
    public static final int end_padder = 2131690215;
    public static final int enterAlways = 2131689497;
    public static final int enterAlwaysCollapsed = 2131689498;
    public static final int exitUntilCollapsed = 2131689499;
    public static final int expand_activities_button = 2131689547;
    public static final int expanded = 2131689537;
    public static final int expanded_menu = 2131689566;
    /**
     * The banners are spaced by 4, at 2131689662, 2131689666 and 2131689670. Each gap holds one
     * section's heading layout, more button and list. For example, new_updated_heading_layout is
     * 663, new_button_more 664 and new_updated_apps 665, with popular_ at 667 to 669 and
     * workplace_ at 671 to 673.
     */
    public static final int featured_banner_1;
    public static final int featured_banner_2;
    public static final int featured_banner_3;
    public static final int fill = 2131689521;
    public static final int fill_horizontal = 2131689522;
    public static final int fill_vertical = 2131689509;
    public static final int fixed = 2131689540;
    public static final int forgot_password_txt = 2131690052;
    public static final int fragment_auth_domain_edit_box = 2131690008;
    public static final int fragment_auth_footer_layout = 2131690031;
    public static final int fragment_auth_forgot_password = 2131690033;
    public static final int fragment_auth_header_logo = 2131689998;
    public static final int fragment_auth_info_msg = 2131690009;
    public static final int fragment_auth_key_pad_del = 2131690027;
    public static final int fragment_auth_key_pad_enter = 2131690028;
    public static final int fragment_auth_key_pad_inv_item = 2131690025;
    /**
     * This key-pad family is distinct from the keyPad_ fields further down: rows are 2131690022 to
     * 2131690024, then inv_item 025, zero 026, del 027 and enter 028. An id check against one
     * family never matches a view from the other.
     */
    public static final int fragment_auth_key_pad_row_1 = 2131690022;
    public static final int fragment_auth_key_pad_row_2 = 2131690023;
    public static final int fragment_auth_key_pad_row_3 = 2131690024;
    public static final int fragment_auth_key_pad_zero = 2131690026;
    public static final int fragment_auth_pwd_alpha_num_box = 2131690010;
    public static final int fragment_auth_pwd_box = 2131690019;
    /**
     * Password boxes 1 to 4 take 2131690014 to 2131690017. fragment_auth_pwd_box_row (018),
     * fragment_auth_pwd_box (019), fragment_auth_pwx_box_del (020) and white_line (021) continue
     * the run.
     */
    public static final int fragment_auth_pwd_box_1 = 2131690014;
    public static final int fragment_auth_pwd_box_2 = 2131690015;
    public static final int fragment_auth_pwd_box_3 = 2131690016;
    public static final int fragment_auth_pwd_box_4 = 2131690017;
    public static final int fragment_auth_pwd_box_row = 2131690018;
    public static final int fragment_auth_pwd_boxes_row = 2131690013;
    public static final int fragment_auth_pwd_num_panel = 2131690012;
    /**
     * The name is used exactly as declared, pwx rather than pwd, and its value 2131690020 differs
     * from every fragment_auth_pwd_ field.
     */
    public static final int fragment_auth_pwx_box_del = 2131690020;
    public static final int fragment_auth_show_password = 2131690011;
    public static final int fragment_auth_slider = 2131690005;
    public static final int fragment_auth_slider_content = 2131690004;
    public static final int fragment_auth_slider_text1 = 2131690002;
    public static final int fragment_auth_slider_text2 = 2131690003;
    public static final int fragment_auth_slider_title = 2131690001;
    public static final int fragment_auth_title = 2131690006;
    public static final int fragment_auth_unread_email_count = 2131690032;
    public static final int fragment_auth_username_edit_box = 2131690007;
    public static final int fragment_container_badge_view = 2131690037;
    public static final int fragment_container_data_item_clickable_area = 2131690034;
    public static final int fragment_container_data_item_image = 2131690035;
    public static final int fragment_container_data_item_text = 2131690038;
    public static final int fragment_container_header_text = 2131690041;
    public static final int fragment_container_list_row_item = 2131690040;
    public static final int fragment_container_list_row_panel = 2131690039;
    public static final int fragment_container_warning_image = 2131690036;
    public static final int fragment_dm_completed_list_view = 2131690042;
    public static final int fragment_dm_queued_list_view = 2131690043;
    public static final int fragment_forgot_pin_container = 2131690045;
    /**
     * The corporate forgot-pin fields run title 2131690046, info message 047, username 048, domain
     * 049, passcode 050 and show password 051, with forgot_password_txt at 052. The local variants
     * follow from header logo 053 to show password 057.
     */
    public static final int fragment_forgot_pin_corp_enter_creds_domain = 2131690049;
    public static final int fragment_forgot_pin_corp_enter_creds_info_msg = 2131690047;
    public static final int fragment_forgot_pin_corp_enter_creds_passcode = 2131690050;
    public static final int fragment_forgot_pin_corp_enter_creds_title = 2131690046;
    public static final int fragment_forgot_pin_corp_enter_creds_username = 2131690048;
    public static final int fragment_forgot_pin_corp_show_password = 2131690051;
    public static final int fragment_forgot_pin_header_logo = 2131690053;
    public static final int fragment_forgot_pin_local_enter_creds_info_msg = 2131690055;
    public static final int fragment_forgot_pin_local_enter_creds_passcode = 2131690056;
    public static final int fragment_forgot_pin_local_enter_creds_title = 2131690054;
    public static final int fragment_forgot_pin_local_show_password = 2131690057;
    public static final int fragment_holder;
    public static final int fullscreen = 2131689538;
    public static final int go_to_playstore_link = 2131689990;
    public static final int header_area = 2131689816;
    public static final int header_layout = 2131689815;
    public static final int home = 2131689479;
    public static final int homeAsUp = 2131689491;
    public static final int home_chips;
    public static final int horizontal_separator = 2131689605;
    public static final int icon;
    public static final int ifRoom = 2131689533;
    public static final int image;
    public static final int image_fragment_holder = 2131689637;
    public static final int info = 2131690214;
    public static final int install_all_btn;
    public static final int itemAction1 = 2131689910;
    public static final int itemAction2 = 2131689911;
    public static final int item_list;
    public static final int item_touch_helper_previous_elevation = 2131689480;
    /**
     * The keyPad_ digits are not at fixed offsets. keyPad_1 to _3 are 2131689797 to 799, but
     * tableRow2 (800) sits before keyPad_4, and tableRow3 (804) sits before keyPad_7. So keyPad_4
     * is keyPad_1 + 4, not + 3, and each digit should be referenced by its own field.
     */
    public static final int keyPad_0 = 2131689809;
    public static final int keyPad_1 = 2131689797;
    public static final int keyPad_2 = 2131689798;
    public static final int keyPad_3 = 2131689799;
    public static final int keyPad_4 = 2131689801;
    public static final int keyPad_5 = 2131689802;
    public static final int keyPad_6 = 2131689803;
    public static final int keyPad_7 = 2131689805;
    public static final int keyPad_8 = 2131689806;
    public static final int keyPad_9 = 2131689807;
    public static final int keyPad_del = 2131689808;
    public static final int keyPad_ok = 2131689810;
    public static final int left = 2131689510;
    public static final int line1 = 2131690208;
    public static final int line3 = 2131690212;
    public static final int listMode = 2131689487;
    public static final int list_item = 2131689550;
    public static final int loading_progress_dialog;
    public static final int loading_text;
    public static final int loading_view;
    public static final int long_custom_attr_parent;
    public static final int lyt_auth_usage_link = 2131690029;
    public static final int maas_launcher_image;
    public static final int margin = 2131689539;
    public static final int media_actions = 2131690206;
    public static final int menu_button;
    public static final int menu_button_frame = 2131690266;
    /**
     * This is a view ID and is separate from StringIds.menu_settings, which has the same name but
     * a different value.
     */
    public static final int menu_settings = 2131690288;
    /**
     * authTitleView (2131689789), tableRow1 (790), pin1 to pin4 (791 to 794), alertView (795) and
     * this field (796) lead straight into the keyPad_ and tableRow values. Those end with
     * keyPad_del 808, keyPad_0 809 and keyPad_ok 810, one unbroken range.
     */
    public static final int messageView = 2131689796;
    public static final int middle = 2131689525;
    public static final int mini = 2131689523;
    public static final int multiply = 2131689514;
    public static final int name;
    public static final int nav_drawer_image;
    /**
     * The drawer item values are not consecutive by menu position. home is 2131690185, featured
     * 186, apps 187, bundles 188, my_apps 189 and whats_new 190. notify_circle_announcement takes
     * 191, so settings lands on 192.
     */
    public static final int nav_drawer_item_apps;
    public static final int nav_drawer_item_bundles;
    public static final int nav_drawer_item_featured;
    public static final int nav_drawer_item_home;
    public static final int nav_drawer_item_my_apps;
    public static final int nav_drawer_item_settings;
    public static final int nav_drawer_item_whats_new;
    public static final int nav_drawer_user_email;
    public static final int nav_view;
    public static final int navigation_header_container = 2131689893;
    public static final int never = 2131689534;
    public static final int new_button_more = 2131689664;
    public static final int new_updated_apps;
    public static final int new_updated_heading_layout;
    public static final int nfc_admin_btn = 2131689821;
    public static final int none = 2131689492;
    public static final int normal = 2131689488;
    public static final int notificationIcon = 2131689826;
    public static final int notificationText = 2131689827;
    public static final int notify_circle;
    public static final int notify_circle_announcement;
    public static final int page_dots = 2131689819;
    public static final int parallax = 2131689502;
    public static final int parentPanel = 2131689555;
    public static final int pause_resume_button;
    /**
     * pin (2131689503) is unrelated to pin1 to pin4 (2131689791 to 794). It is not the base of
     * that series.
     */
    public static final int pin = 2131689503;
    public static final int pin1 = 2131689791;
    public static final int pin2 = 2131689792;
    public static final int pin3 = 2131689793;
    public static final int pin4 = 2131689794;
    public static final int popular_apps;
    public static final int popular_apps_heading_layout;
    public static final int popular_button_more = 2131689668;
    public static final int progress_bar = 2131689638;
    public static final int progress_circular = 2131689481;
    public static final int progress_horizontal = 2131689482;
    public static final int progress_panel;
    public static final int prompt_after_days_spinner = 2131689989;
    public static final int radio = 2131689569;
    public static final int rate_this_app_text = 2131689711;
    /**
     * For each rating level, the star, bar and count fields take three consecutive values, and the
     * levels run downward. Level 5 is star 2131689869, bar 870 and count 871, and level 4 is 872
     * to 874. Level 1 ends with bar 2131689882 and count 883, so rating_bar_n + 1 is
     * rating_count_n but rating_bar_(n+1) is not rating_bar_n + 1.
     */
    public static final int rating_bar_1;
    public static final int rating_bar_2;
    public static final int rating_bar_3;
    public static final int rating_bar_4;
    public static final int rating_bar_5;
    public static final int rating_count_1;
    public static final int rating_count_2;
    public static final int rating_count_3;
    public static final int rating_count_4;
    public static final int rating_count_5;
    public static final int rating_star_1;
    public static final int rating_star_2;
    public static final int rating_star_3;
    public static final int rating_star_4;
    public static final int rating_star_5;
    public static final int rating_stars;
    public static final int rating_text;
    public static final int removeGrid = 2131689830;
    public static final int review_date;
    public static final int review_edit_text;
    public static final int review_stars;
    public static final int review_text;
    public static final int right = 2131689511;
    public static final int samsung_migration = 2131689822;
    public static final int screen = 2131689515;
    public static final int screenshotsProgressbar;
    public static final int screenshotsViewPager;
    public static final int scroll = 2131689500;
    public static final int scrollIndicatorDown = 2131689563;
    public static final int scrollIndicatorUp = 2131689560;
    /**
     * scrollView (2131689561) and scroll_view (2131689703) are two fields whose names differ only
     * by case and underscore. They hold different ids, so swapping one for the other compiles but
     * targets another view.
     */
    public static final int scrollView = 2131689561;
    public static final int scroll_view = 2131689703;
    public static final int scrollable = 2131689541;
    public static final int searchBar;
    public static final int searchResultDropdownImg;
    public static final int searchResultDropdownImgApp;
    public static final int searchResultLayout = 2131690240;
    public static final int searchResultText;
    public static final int searchResultTextApp;
    public static final int search_badge = 2131689579;
    /**
     * search_bar is a constant, 2131689578, while searchBar is a blank final assigned 2131690272
     * in the static block. They are separate ids, not aliases.
     */
    public static final int search_bar = 2131689578;
    public static final int search_button = 2131689580;
    public static final int search_close_btn = 2131689585;
    public static final int search_edit_frame = 2131689581;
    public static final int search_go_btn = 2131689587;
    public static final int search_img_button;
    public static final int search_mag_icon = 2131689582;
    public static final int search_plate = 2131689583;
    public static final int search_src_text = 2131689584;
    public static final int search_voice_btn = 2131689588;
    public static final int select_dialog_listview = 2131689589;
    public static final int selected_view = 2131689483;
    public static final int settings_content_holder;
    public static final int settings_img_button;
    public static final int short_custom_attrs_parent;
    public static final int shortcut = 2131689568;
    public static final int showCustom = 2131689493;
    public static final int showHome = 2131689494;
    public static final int showTitle = 2131689495;
    public static final int sign_in_btn = 2131689820;
    public static final int slidingmenumain = 2131690254;
    public static final int snackbar_action = 2131689892;
    public static final int snackbar_text = 2131689891;
    public static final int snap = 2131689501;
    public static final int spacer = 2131689554;
    public static final int split_action_bar = 2131689484;
    public static final int src_atop = 2131689516;
    public static final int src_in = 2131689517;
    public static final int src_over = 2131689518;
    public static final int start = 2131689512;
    public static final int status_bar_latest_event_content = 2131690205;
    public static final int stub;
    public static final int stub_content = 2131689644;
    public static final int submit_area = 2131689586;
    public static final int summary_section = 2131689704;
    public static final int swipe_refresh_layout;
    public static final int tabMode = 2131689489;
    public static final int tableRow1 = 2131689790;
    public static final int tableRow2 = 2131689800;
    public static final int tableRow3 = 2131689804;
    public static final int text = 2131690213;
    public static final int text2 = 2131690211;
    public static final int textSpacerNoButtons = 2131689562;
    public static final int time = 2131690209;
    /**
     * title receives 2131689552 in the static block. It is distinct from title_template
     * (2131689557) and alertTitle (2131689558), which are constants declared with literals.
     */
    public static final int title;
    public static final int title_template = 2131689557;
    public static final int toolbar;
    public static final int toolbar_tabs;
    public static final int top = 2131689513;
    public static final int topPanel = 2131689556;
    public static final int up = 2131689485;
    public static final int upgrade_msg = 2131690178;
    public static final int upgrade_msg_webview = 2131689988;
    public static final int useLogo = 2131689496;
    public static final int user_name;
    public static final int user_review_edit;
    public static final int version_code_view = 2131689823;
    public static final int view_offset_helper = 2131689486;
    public static final int web_view_usage_policy = 2131690277;
    /**
     * white_line is 2131690021. It falls inside the fragment_auth_ password run rather than next
     * to any field with a similar name.
     */
    public static final int white_line = 2131690021;
    public static final int withText = 2131689535;
    public static final int workplace_apps;
    public static final int workplace_apps_heading_layout;
    public static final int workplace_button_more = 2131689672;
    public static final int wrap_content = 2131689542;

    static {
        // Each statement here assigns a literal to one blank final, exactly once, in ASCII order
        // of names. No statement reads another field or touches another class, so the order of the
        // statements does not change any result. Running this block cannot trigger any other
        // class's initialization.
        ad_rating_summary_count = 2131689719;
        ad_rating_summary_distribution = 2131689720;
        ad_rating_summary_section = 2131689716;
        ad_rating_summary_stars = 2131689718;
        ad_rating_summary_value = 2131689717;
        ad_submit_review_stars = 2131689712;
        all_reviews_text = 2131689724;
        app_bar_layout = 2131689838;
        app_changelog_parent = 2131689994;
        app_changelog_text = 2131689995;
        app_desc_fragment_holder = 2131689635;
        app_description_text = 2131689993;
        app_detail_action_button = 2131689698;
        app_detail_app_download_count = 2131689695;
        app_detail_app_icon = 2131689692;
        app_detail_app_name = 2131689693;
        app_detail_app_type_category = 2131689694;
        app_detail_description_text = 2131689707;
        app_detail_rating_stars = 2131689697;
        app_detail_read_more_text = 2131689708;
        app_detail_screenshots_pager = 2131689705;
        app_list_category_text = 2131690134;
        app_list_view_pager = 2131689640;
        app_review_1 = 2131689721;
        app_review_2 = 2131689722;
        app_review_3 = 2131689723;
        app_review_fragment_holder = 2131689636;
        app_review_rating_bars = 2131690103;
        app_review_rating_count = 2131690102;
        app_review_rating_stars = 2131690101;
        app_review_rating_value = 2131690100;
        app_submit_review_section = 2131689709;
        app_summary_app_version = 2131689696;
        appcatalogTitle = 2131690269;
        attr_key = 2131689864;
        attr_value = 2131689865;
        banner_image = 2131689847;
        banner_text = 2131689849;
        banner_text_layout = 2131689848;
        // The blank finals get their final values only when this block runs. Until then, code
        // running inside ViewIds's own initialization would see 0, but nothing in this class reads
        // a field before assigning it.
        bundleIcons = 2131689852;
        bundleSearchIcons = 2131690242;
        bundle_app_count = 2131690109;
        bundle_gradient = 2131690106;
        bundle_icon_1 = 2131690243;
        bundle_icon_2 = 2131690244;
        bundle_icon_3 = 2131690245;
        bundle_icon_4 = 2131690246;
        bundle_image = 2131690104;
        bundle_name = 2131690108;
        card_item_category = 2131689862;
        card_item_icon = 2131689851;
        card_item_icon_1 = 2131689853;
        card_item_icon_2 = 2131689854;
        card_item_icon_3 = 2131689855;
        card_item_icon_4 = 2131689856;
        card_item_menu_button = 2131689860;
        card_item_menu_button_layout = 2131689858;
        card_item_name = 2131689859;
        card_item_rating = 2131689861;
        card_item_status = 2131689863;
        card_menu_item = 2131689478;
        card_parent = 2131689850;
        content_view = 2131689992;
        count = 2131690136;
        current_user_review = 2131689714;
        current_user_review_layout = 2131689713;
        download_cancel_button = 2131689702;
        download_progress = 2131689700;
        drawer_layout = 2131689642;
        emptyTextView = 2131689962;
        empty_view = 2131690060;
        featured_banner_1 = 2131689662;
        featured_banner_2 = 2131689666;
        featured_banner_3 = 2131689670;
        fragment_holder = 2131689639;
        home_chips = 2131689661;
        icon = 2131689551;
        image = 2131689548;
        install_all_btn = 2131690110;
        item_list = 2131690228;
        loading_progress_dialog = 2131690105;
        loading_text = 2131690137;
        loading_view = 2131689991;
        long_custom_attr_parent = 2131689996;
        maas_launcher_image = 2131690183;
        menu_button = 2131690267;
        name = 2131690135;
        nav_drawer_image = 2131690182;
        nav_drawer_item_apps = 2131690187;
        nav_drawer_item_bundles = 2131690188;
        nav_drawer_item_featured = 2131690186;
        nav_drawer_item_home = 2131690185;
        nav_drawer_item_my_apps = 2131690189;
        nav_drawer_item_settings = 2131690192;
        nav_drawer_item_whats_new = 2131690190;
        nav_drawer_user_email = 2131690184;
        nav_view = 2131689645;
        new_updated_apps = 2131689665;
        new_updated_heading_layout = 2131689663;
        notify_circle = 2131690268;
        notify_circle_announcement = 2131690191;
        pause_resume_button = 2131689701;
        popular_apps = 2131689669;
        popular_apps_heading_layout = 2131689667;
        progress_panel = 2131689699;
        // Here the rating values are written level by level, and the earlier descending pattern
        // can be checked: rating_bar_1 through rating_bar_5 step down by 3 each, from 2131689882
        // to 2131689870.
        rating_bar_1 = 2131689882;
        rating_bar_2 = 2131689879;
        rating_bar_3 = 2131689876;
        rating_bar_4 = 2131689873;
        rating_bar_5 = 2131689870;
        rating_count_1 = 2131689883;
        rating_count_2 = 2131689880;
        rating_count_3 = 2131689877;
        rating_count_4 = 2131689874;
        rating_count_5 = 2131689871;
        rating_star_1 = 2131689881;
        rating_star_2 = 2131689878;
        rating_star_3 = 2131689875;
        rating_star_4 = 2131689872;
        rating_star_5 = 2131689869;
        rating_stars = 2131689866;
        rating_text = 2131689867;
        review_date = 2131689841;
        review_edit_text = 2131689868;
        review_stars = 2131689840;
        review_text = 2131689842;
        screenshotsProgressbar = 2131689706;
        screenshotsViewPager = 2131689683;
        // This is the runtime-assigned counterpart of the constant search_bar. A caller that uses
        // searchBar reads 2131690272 from this class at run time, rather than having a value
        // copied in at compile time.
        searchBar = 2131690272;
        searchResultDropdownImg = 2131690241;
        searchResultDropdownImgApp = 2131690248;
        searchResultText = 2131690247;
        searchResultTextApp = 2131690249;
        search_img_button = 2131690270;
        settings_content_holder = 2131689634;
        settings_img_button = 2131690271;
        short_custom_attrs_parent = 2131689725;
        stub = 2131689643;
        swipe_refresh_layout = 2131689660;
        title = 2131689552;
        toolbar = 2131689633;
        toolbar_tabs = 2131690273;
        user_name = 2131689839;
        user_review_edit = 2131689715;
        workplace_apps = 2131689673;
        // This is the last assignment in the block. Once the static initializer finishes, every
        // blank final declared above holds its literal, and later reads return these values
        // unchanged.
        workplace_apps_heading_layout = 2131689671;
    }
}
