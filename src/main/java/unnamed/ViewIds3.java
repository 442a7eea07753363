/*
 * Defines a flat table of named int constants and nothing else: there are no methods, no instance
 * fields and no logic. Each entry is a public static final int set from a literal, which makes it
 * a constant variable in Java terms. javac copies the number into every class that names it, so a
 * changed value reaches only callers that are recompiled. Declarations are sorted by name in
 * character-code order, while the numbers follow a different order. Neighbouring lines therefore
 * seldom hold neighbouring values, and a constant should be looked up by name rather than computed
 * from another.
 */
package unnamed;

/**
 * Holds only static members, so no instance is needed; the implicit public constructor still
 * exists, but an object of this class carries no state. Every field is a constant variable, so
 * reading ViewIds3.x from other code compiles to a literal and does not trigger initialization of
 * this class.
 */
public final class ViewIds3 {
    /**
     * The values 2131689606 and 2131689607 close a consecutive block that starts at
     * abstract_auth_scroll_view (2131689591). Inside it, unprefixed names are interleaved, such as
     * text_view_show_password (…599), btn_holder (…604) and horizontal_separator (…605), so the
     * block can't be scanned by prefix alone.
     */
    public static final int abstract_auth_btn_cancel = 2131689606;
    public static final int abstract_auth_btn_ok = 2131689607;
    public static final int abstract_auth_cache_credentials_holder = 2131689600;
    public static final int abstract_auth_chk_box_cache_credentials_change = 2131689601;
    public static final int abstract_auth_chk_box_show_password_change = 2131689598;
    public static final int abstract_auth_chk_box_show_password_holder = 2131689597;
    public static final int abstract_auth_domain = 2131689595;
    public static final int abstract_auth_email = 2131689593;
    public static final int abstract_auth_note = 2131689603;
    public static final int abstract_auth_password = 2131689596;
    /**
     * 2131689591 is the lowest value among the abstract_auth_ names. Read by number rather than by
     * name, the group goes scroll_view, txt_enter_cred, email, username, domain, password, the
     * show-password pair, the cache-credentials pair, note, then the two buttons.
     */
    public static final int abstract_auth_scroll_view = 2131689591;
    public static final int abstract_auth_txt_enter_cred = 2131689592;
    public static final int abstract_auth_username = 2131689594;
    public static final int accept = 2131689929;
    public static final int accept_eula_terms = 2131689980;
    public static final int acitvity_auth_frame = 2131689997;
    public static final int acitvity_auth_panel = 2131689655;
    public static final int action0 = 2131690203;
    public static final int action_bar = 2131689575;
    /**
     * 2131689472 starts a long unbroken run spread across unrelated names: action_bar_spinner is
     * 473, action_menu_divider 474, action_menu_presenter 475, balloon_close 476, card_menu_item
     * 478, home 479 and up 485. A lookup by value has to search the whole table, not just the
     * names that share a prefix.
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
     * The field is a compile-time constant, so action_refresh (2131690304) can serve as a case
     * label in a switch over an int. The same holds for each field here, and a switch listing two
     * fields with equal values fails to compile rather than picking one.
     */
    public static final int action_refresh = 2131690304;
    /**
     * At 2131690305 this value leaves 15793342 below Integer.MAX_VALUE (2147483647), so int
     * arithmetic that adds a larger offset wraps to a negative number; equality lookups are
     * unaffected. remove_mdm_contol, further down, holds a different value, 2131690289.
     */
    public static final int action_remove_mdm_control = 2131690305;
    /**
     * Differs from activity_device_ownership_group (2131689650) only in the case of one letter,
     * yet holds 2131689651. The numbers 649 to 654 alternate dividers and controls: firstDivider,
     * the group, radiobutton1, secondDivider, radiobutton2, thirdDivider. The uppercase letter
     * also sorts this line ahead of the activity_auth_ names.
     */
    public static final int activity_Device_ownership_radiobutton1 = 2131689651;
    public static final int activity_Device_ownership_radiobutton2 = 2131689653;
    /**
     * activity_auth_fragment (…641) sits between app_list_view_pager (…640) and drawer_layout
     * (…642). It is far from acitvity_auth_frame (…997) and acitvity_auth_panel (…655). Names
     * spelled acitvity and activity are separate constants and must be written exactly as
     * declared.
     */
    public static final int activity_auth_fragment = 2131689641;
    public static final int activity_auth_key_panel = 2131689999;
    public static final int activity_auth_slider_captcha = 2131690000;
    public static final int activity_chooser_view_content = 2131689546;
    public static final int activity_device_ownership_group = 2131689650;
    public static final int activity_forgot_pin_bottom_button_panel = 2131689657;
    public static final int activity_forgot_pin_button_back = 2131689658;
    public static final int activity_forgot_pin_button_enter = 2131689659;
    public static final int activity_forgot_pin_content_frame = 2131689656;
    public static final int activity_settings_comprehensive_list_fragment = 2131689684;
    public static final int activity_settings_details_fragment = 2131689685;
    public static final int activity_settings_details_fragment_default_text = 2131689686;
    /**
     * The five ad_rating_summary_ values run from 716 to 720 in the order section, value, stars,
     * count, distribution, which is not their declaration order. app_review_1 to app_review_3
     * continue the same sequence at 721 to 723.
     */
    public static final int ad_rating_summary_count = 2131689719;
    public static final int ad_rating_summary_distribution = 2131689720;
    public static final int ad_rating_summary_section = 2131689716;
    public static final int ad_rating_summary_stars = 2131689718;
    public static final int ad_rating_summary_value = 2131689717;
    /**
     * ad_submit_review_stars (…712) belongs to a run from 709 to 715. That run is
     * app_submit_review_section, app_detail_rating_badge (710), rate_this_app_text (711), this
     * field, current_user_review_layout (713), current_user_review (714) and user_review_edit
     * (715).
     */
    public static final int ad_submit_review_stars = 2131689712;
    public static final int addToHomeGrid = 2131689831;
    public static final int adjust_height = 2131689526;
    public static final int adjust_width = 2131689527;
    public static final int adminLocations = 2131689688;
    public static final int adminPasscode = 2131689690;
    public static final int admin_configured_location_label = 2131690161;
    public static final int admin_locations_frag = 2131689687;
    public static final int advance_settings_layout = 2131689783;
    public static final int alertTitle = 2131689558;
    public static final int alertView = 2131689795;
    public static final int all_reviews_text = 2131689724;
    public static final int always = 2131689531;
    public static final int appCat = 2131689953;
    public static final int appDes = 2131689947;
    public static final int appGrid = 2131689730;
    public static final int appIcon = 2131689731;
    public static final int appLayout = 2131689933;
    /**
     * appName (2131689756), appname (2131689732) and app_name (2131690284) differ only in case or
     * underscore, yet hold three unrelated values. The same split appears for appIcon (…731) and
     * app_icon (…690282), so a slip in the name still compiles and yields another valid int.
     */
    public static final int appName = 2131689756;
    public static final int appSize = 2131689937;
    public static final int appStatusSpinner = 2131689757;
    public static final int appType = 2131689952;
    public static final int app_bar_layout = 2131689838;
    public static final int app_changelog_parent = 2131689994;
    public static final int app_changelog_text = 2131689995;
    public static final int app_desc_fragment_holder = 2131689635;
    public static final int app_description_text = 2131689993;
    /**
     * The app_detail_ values climb from icon (…692) through name, type_category and
     * download_count, then app_summary_app_version (696), rating_stars (697) and this button
     * (698). progress_panel, download_progress, pause_resume_button and download_cancel_button
     * follow at 699 to 702.
     */
    public static final int app_detail_action_button = 2131689698;
    public static final int app_detail_app_download_count = 2131689695;
    public static final int app_detail_app_icon = 2131689692;
    public static final int app_detail_app_name = 2131689693;
    public static final int app_detail_app_type_category = 2131689694;
    public static final int app_detail_description_text = 2131689707;
    public static final int app_detail_rating_badge = 2131689710;
    public static final int app_detail_rating_stars = 2131689697;
    public static final int app_detail_read_more_text = 2131689708;
    /**
     * app_detail_screenshots_pager (…705) comes after scroll_view (…703) and summary_section
     * (…704) and before screenshotsProgressbar (…706). screenshotsViewPager is 2131689683, so the
     * two pager names are separate constants.
     */
    public static final int app_detail_screenshots_pager = 2131689705;
    public static final int app_icon = 2131690282;
    public static final int app_list_category_text = 2131690134;
    public static final int app_list_view_pager = 2131689640;
    public static final int app_name = 2131690284;
    public static final int app_review_1 = 2131689721;
    public static final int app_review_2 = 2131689722;
    public static final int app_review_3 = 2131689723;
    public static final int app_review_fragment_holder = 2131689636;
    /**
     * app_review_rating_value, _stars, _count and _bars take 2131690100 to 2131690103 in that
     * order. The ad_rating_summary_ group uses the same sequence at 717 to 720, but the two groups
     * share no value.
     */
    public static final int app_review_rating_bars = 2131690103;
    public static final int app_review_rating_count = 2131690102;
    public static final int app_review_rating_stars = 2131690101;
    public static final int app_review_rating_value = 2131690100;
    public static final int app_separation_image_layout = 2131690092;
    /**
     * app_snap1 to app_snap4 are consecutive, 2131689942 to 2131689945, so app_snap1 + 2 equals
     * app_snap3 here. Nothing in the declarations enforces that spacing, and horizontalLine3
     * (…941) and horizontalLine2 (…946) sit just outside the run.
     */
    public static final int app_snap1 = 2131689942;
    public static final int app_snap2 = 2131689943;
    public static final int app_snap3 = 2131689944;
    public static final int app_snap4 = 2131689945;
    public static final int app_submit_review_section = 2131689709;
    public static final int app_summary_app_version = 2131689696;
    /**
     * app_tab_1 to app_tab_4 hold 2131689726 to 2131689729 with no gap. short_custom_attrs_parent
     * (…725) comes directly before them and appGrid (…730) directly after.
     */
    public static final int app_tab_1 = 2131689726;
    public static final int app_tab_2 = 2131689727;
    public static final int app_tab_3 = 2131689728;
    public static final int app_tab_4 = 2131689729;
    public static final int app_version = 2131690285;
    public static final int appcatalogTitle = 2131690269;
    public static final int applications_to_be_installed_list = 2131689825;
    public static final int appname = 2131689732;
    public static final int appsFragment = 2131689691;
    public static final int arrow_right_small = 2131689747;
    public static final int attachVideoCheckBox = 2131690146;
    public static final int attr_key = 2131689864;
    public static final int attr_value = 2131689865;
    public static final int authTitleView = 2131689789;
    public static final int auth_button_primary_text = 2131689739;
    /**
     * Name sorting puts these in the order one, three, two, but the values read one 741, two 742,
     * three 743. auth_button_primary_text (739) and auth_button_secondary_text (740) come just
     * ahead.
     */
    public static final int auth_button_row_button_one = 2131689741;
    public static final int auth_button_row_button_three = 2131689743;
    public static final int auth_button_row_button_two = 2131689742;
    public static final int auth_button_secondary_text = 2131689740;
    public static final int auth_usage_link = 2131690030;
    public static final int authentication_holder_layout = 2131689616;
    /**
     * balloon_close (2131689476) and balloon_inner_layout (2131689477) lie in the low run near
     * home and up. balloon_main_layout, balloon_icon, balloon_item_title, arrow_right_small and
     * balloon_item_snippet occupy 744 to 748, so the balloon_ names span two separate ranges.
     */
    public static final int balloon_close = 2131689476;
    public static final int balloon_icon = 2131689745;
    public static final int balloon_inner_layout = 2131689477;
    public static final int balloon_item_snippet = 2131689748;
    public static final int balloon_item_title = 2131689746;
    public static final int balloon_main_layout = 2131689744;
    public static final int banner_image = 2131689847;
    public static final int banner_text = 2131689849;
    public static final int banner_text_layout = 2131689848;
    public static final int beginning = 2131689524;
    public static final int bottom = 2131689504;
    public static final int bottom_area = 2131689818;
    public static final int branding_description = 2131689971;
    public static final int btn_accept_eula_terms = 2131689981;
    /**
     * btn_cancel (2131689682) is distinct from abstract_auth_btn_cancel (…606),
     * btn_password_cancel (…735), download_cancel_button (…702) and
     * kiosk_admin_password_cancel_button (…690122). Each cancel-named field holds its own value.
     */
    public static final int btn_cancel = 2131689682;
    public static final int btn_close = 2131690200;
    public static final int btn_confirm = 2131690275;
    public static final int btn_confirm_signout = 2131690251;
    public static final int btn_continue = 2131689628;
    public static final int btn_continue_to_enrollment = 2131689975;
    public static final int btn_finish_enrollment = 2131689966;
    public static final int btn_help = 2131690239;
    public static final int btn_holder = 2131689604;
    public static final int btn_holder_horiz = 2131690232;
    public static final int btn_ok = 2131689901;
    public static final int btn_passcode_no = 2131690216;
    public static final int btn_passcode_yes = 2131690217;
    public static final int btn_password_cancel = 2131689735;
    public static final int btn_password_ok = 2131689736;
    public static final int btn_reset_authentication = 2131689627;
    public static final int btn_retry_now = 2131689890;
    public static final int btn_save_config = 2131689779;
    public static final int btn_save_device_name = 2131690223;
    public static final int btn_save_password = 2131689764;
    public static final int btn_start = 2131689902;
    public static final int btn_uninstall = 2131689738;
    public static final int bundleIcons = 2131689852;
    public static final int bundleSearchIcons = 2131690242;
    public static final int bundle_app_count = 2131690109;
    public static final int bundle_description_layout = 2131690107;
    public static final int bundle_gradient = 2131690106;
    /**
     * bundle_icon_1 to bundle_icon_4 are consecutive at 2131690243 to 2131690246.
     * bundleSearchIcons (…242) comes just before and searchResultText (…247) just after, so other
     * names bound the icon run on both sides.
     */
    public static final int bundle_icon_1 = 2131690243;
    public static final int bundle_icon_2 = 2131690244;
    public static final int bundle_icon_3 = 2131690245;
    public static final int bundle_icon_4 = 2131690246;
    public static final int bundle_image = 2131690104;
    public static final int bundle_name = 2131690108;
    public static final int button1 = 2131689753;
    public static final int buttonHolder = 2131690195;
    public static final int buttonPanel = 2131689553;
    public static final int can_proceed_data = 2131689925;
    public static final int cancel = 2131689928;
    public static final int cancelSandboxNavigation = 2131690196;
    public static final int cancel_action = 2131690204;
    public static final int cancel_session_button = 2131690233;
    public static final int card = 2131689754;
    public static final int card_item_category = 2131689862;
    public static final int card_item_icon = 2131689851;
    /**
     * card_item_icon_1 to _4 take 853 to 856, right after card_item_icon (851) and bundleIcons
     * (852). The rest of the card_item_ names follow at 857 to 863 in the order name_menu_layout,
     * menu_button_layout, name, menu_button, rating, category, status.
     */
    public static final int card_item_icon_1 = 2131689853;
    public static final int card_item_icon_2 = 2131689854;
    public static final int card_item_icon_3 = 2131689855;
    public static final int card_item_icon_4 = 2131689856;
    public static final int card_item_menu_button = 2131689860;
    public static final int card_item_menu_button_layout = 2131689858;
    public static final int card_item_name = 2131689859;
    public static final int card_item_name_menu_layout = 2131689857;
    public static final int card_item_rating = 2131689861;
    public static final int card_item_status = 2131689863;
    public static final int card_menu_item = 2131689478;
    public static final int card_parent = 2131689850;
    public static final int card_toolbar = 2131690265;
    /**
     * center, center_horizontal and center_vertical take 505, 506 and 507 in the low run, between
     * bottom (504) and end (508). fill_vertical is 509, and left, right, start and top follow at
     * 510 to 513.
     */
    public static final int center = 2131689505;
    public static final int center_horizontal = 2131689506;
    public static final int center_vertical = 2131689507;
    /**
     * The eula-related fields run from 976 to 981: lyt_eula, checkbox_layout, web_view_eula, this
     * field, accept_eula_terms and btn_accept_eula_terms. The last three share a suffix but are
     * three separate constants.
     */
    public static final int chckbx_accept_eula_terms = 2131689979;
    public static final int checkbox = 2131689567;
    public static final int checkbox_layout = 2131689977;
    public static final int checkin_location = 2131690160;
    public static final int chk_box_lay = 2131689617;
    public static final int chk_box_lay_two_factor = 2131689631;
    /**
     * Several show-password names hold unrelated values. chk_box_show_password is …788 and
     * chk_box_show_password_holder …781. chk_box_show_password_change is …618, with its two_factor
     * variant at …632. abstract_auth_chk_box_show_password_change is …598, txt_view_show_password
     * …963 and fragment_auth_show_password …690011.
     */
    public static final int chk_box_show_password = 2131689788;
    public static final int chk_box_show_password_change = 2131689618;
    public static final int chk_box_show_password_change_two_factor = 2131689632;
    public static final int chk_box_show_password_holder = 2131689781;
    public static final int chronometer = 2131690210;
    public static final int clip_horizontal = 2131689519;
    public static final int clip_vertical = 2131689520;
    public static final int colInLay1 = 2131689949;
    public static final int colLayout = 2131689948;
    public static final int collapseActionView = 2131689532;
    public static final int compColInLay1 = 2131689767;
    public static final int compColLayout = 2131689766;
    public static final int compGrid = 2131689778;
    public static final int compIcon = 2131689768;
    public static final int compName = 2131689769;
    public static final int compProgress = 2131689832;
    public static final int compSummary = 2131689770;
    /**
     * comp_tab_1 and comp_tab_2 are 2131689771 and 2131689772. Before them, compColLayout (766),
     * compColInLay1, compIcon, compName and compSummary (770) count upward, while compGrid (778)
     * and compProgress (832) lie apart.
     */
    public static final int comp_tab_1 = 2131689771;
    public static final int comp_tab_2 = 2131689772;
    public static final int compact = 2131689536;
    public static final int configure_account_header = 2131689916;
    public static final int configure_account_note = 2131689920;
    public static final int connected_gateways_list_view = 2131690082;
    public static final int container = 2131689913;
    public static final int containerFragment = 2131690129;
    public static final int container_above_layout = 2131689814;
    public static final int container_frame_fragment = 2131689812;
    public static final int container_frame_place_holder = 2131689811;
    public static final int container_grid_view = 2131689813;
    public static final int container_layout_header_image = 2131689817;
    public static final int container_pager = 2131689824;
    public static final int contentPanel = 2131689559;
    public static final int content_view = 2131689992;
    public static final int continue_session_button = 2131690235;
    public static final int continuebutton = 2131689905;
    public static final int corp_dialog_email_title = 2131689834;
    public static final int corp_dialog_email_value = 2131689835;
    public static final int corp_dialog_header = 2131689833;
    public static final int corp_dialog_phone_title = 2131689836;
    public static final int corp_dialog_phone_value = 2131689837;
    /**
     * The ownership fields run from 619 to 626: ownership_text, ownership_prompt,
     * ownership_notification, ownershipRadioGroup, then corporateOwnershipRadioButton (623),
     * personalOwnershipRadioButton (624), corporateThirdPartyOwnershipRadioButtion (625) and
     * corporateSharedOwnershipRadioButtion (626). By value, the personal button falls between two
     * corporate ones, though by name it sorts far away.
     */
    public static final int corporateOwnershipRadioButton = 2131689623;
    public static final int corporateSharedOwnershipRadioButtion = 2131689626;
    public static final int corporateThirdPartyOwnershipRadioButtion = 2131689625;
    public static final int corporate_support = 2131690294;
    public static final int count = 2131690136;
    public static final int current_user_review = 2131689714;
    public static final int current_user_review_layout = 2131689713;
    public static final int custom = 2131689565;
    public static final int customPanel = 2131689564;
    public static final int customText = 2131689844;
    public static final int custom_no_button = 2131690227;
    public static final int custom_view_spinner = 2131690256;
    public static final int custom_yes_button = 2131690226;
    public static final int decor_content_parent = 2131689573;
    public static final int default_activity_button = 2131689549;
    public static final int description_view = 2131690230;
    public static final int design_menu_item_action_area = 2131689897;
    public static final int design_menu_item_action_area_stub = 2131689896;
    public static final int design_menu_item_text = 2131689895;
    public static final int design_navigation_view = 2131689894;
    public static final int details = 2131690059;
    public static final int devInfoGrid = 2131690181;
    public static final int disableHome = 2131689490;
    /**
     * The dm_user_info_item_ names occupy 906 to 912, with itemAction1 (910) and itemAction2 (911)
     * interleaved. The full order is root_view, res_icon, display_name, download_size, the two
     * item actions, then download_progress_bar.
     */
    public static final int dm_user_info_item_display_name = 2131689908;
    public static final int dm_user_info_item_download_progress_bar = 2131689912;
    public static final int dm_user_info_item_download_size = 2131689909;
    public static final int dm_user_info_item_res_icon = 2131689907;
    public static final int dm_user_info_item_root_view = 2131689906;
    public static final int docs_icon = 2131690098;
    public static final int down_pointer = 2131689749;
    public static final int download_cancel_button = 2131689702;
    public static final int download_progress = 2131689700;
    public static final int drawer_layout = 2131689642;
    public static final int dueDate = 2131690155;
    public static final int dummyview = 2131690259;
    public static final int eAppBack = 2131689930;
    public static final int eAppBut = 2131689957;
    public static final int eAppIcon = 2131689950;
    public static final int eAppName = 2131689954;
    public static final int eTitleAppName = 2131689931;
    public static final int edit_query = 2131689577;
    public static final int element_list_item_name_textview = 2131689960;
    public static final int element_list_item_value_textview = 2131689961;
    public static final int email_address_layout = 2131689758;
    public static final int email_icon = 2131689759;
    public static final int email_logs = 2131689752;
    public static final int emptyListMessage = 2131690274;
    public static final int emptyTextView = 2131689962;
    public static final int empty_view = 2131690060;
    public static final int end = 2131689508;
    public static final int end_padder = 2131690215;
    public static final int enrollmentStepsList = 2131689973;
    public static final int enrollment_maas_logo_image = 2131689887;
    public static final int enrollment_maas_logo_image_view = 2131689914;
    /**
     * enrollment_steps (…972) lies in a run from reg_code_holder_layout (964) to
     * btn_continue_to_enrollment (975). That run also holds txt_enrollment_finish_instructions,
     * btn_finish_enrollment, permission_request_layout, txt_activation_url, txt_corporate_id,
     * txt_corporate_email_address, branding_description, enrollmentStepsList (973) and
     * permission_request_text (974).
     */
    public static final int enrollment_steps = 2131689972;
    public static final int enterAlways = 2131689497;
    public static final int enterAlwaysCollapsed = 2131689498;
    public static final int errorMessage = 2131689689;
    public static final int exitUntilCollapsed = 2131689499;
    public static final int expand_activities_button = 2131689547;
    public static final int expanded = 2131689537;
    public static final int expanded_menu = 2131689566;
    /**
     * export_contacts_to_native (2131689784) is one below this field (2131689785), the reverse of
     * their declaration order. advance_settings_layout (…783) precedes both and txt_email_desc
     * (…786) follows.
     */
    public static final int export_contacts_to_google = 2131689785;
    public static final int export_contacts_to_native = 2131689784;
    public static final int fav_doc = 2131689938;
    /**
     * featured_banner_1, _2 and _3 are 662, 666 and 670, four apart, because each banner is
     * followed by a heading layout, a more button and an apps list. Those triples are new_updated
     * at 663 to 665, popular at 667 to 669 and workplace at 671 to 673, and home_chips (661) opens
     * the run.
     */
    public static final int featured_banner_1 = 2131689662;
    public static final int featured_banner_2 = 2131689666;
    public static final int featured_banner_3 = 2131689670;
    /**
     * The file_download_progress_layout_ names take 984 to 987 in the order pause_resume_switch,
     * pause, resume, waiting. progress_file_download (983) and txt_download_progress (982) sit
     * just below.
     */
    public static final int file_download_progress_layout_pause = 2131689985;
    public static final int file_download_progress_layout_pause_resume_switch = 2131689984;
    public static final int file_download_progress_layout_resume = 2131689986;
    public static final int file_download_progress_layout_waiting = 2131689987;
    public static final int fill = 2131689521;
    public static final int fill_horizontal = 2131689522;
    public static final int fill_vertical = 2131689509;
    public static final int firstDivider = 2131689649;
    public static final int fixed = 2131689540;
    public static final int forgot_password_txt = 2131690052;
    public static final int forward_arrow = 2131690094;
    /**
     * The fragment_auth_ values run from header_logo (2131689998) to forgot_password (2131690033).
     * Other names break the run: activity_auth_key_panel (…999), activity_auth_slider_captcha
     * (…690000), white_line (…021), lyt_auth_usage_link (…029) and auth_usage_link (…030). This
     * domain box is 008, after the title (006) and the username box (007).
     */
    public static final int fragment_auth_domain_edit_box = 2131690008;
    public static final int fragment_auth_footer_layout = 2131690031;
    public static final int fragment_auth_forgot_password = 2131690033;
    public static final int fragment_auth_header_logo = 2131689998;
    public static final int fragment_auth_info_msg = 2131690009;
    /**
     * The key pad values read row_1, row_2 and row_3 at 022 to 024, then inv_item 025, zero 026,
     * del 027 and enter 028. The declaration order (del, enter, inv_item, rows, zero) says nothing
     * about the value order.
     */
    public static final int fragment_auth_key_pad_del = 2131690027;
    public static final int fragment_auth_key_pad_enter = 2131690028;
    public static final int fragment_auth_key_pad_inv_item = 2131690025;
    public static final int fragment_auth_key_pad_row_1 = 2131690022;
    public static final int fragment_auth_key_pad_row_2 = 2131690023;
    public static final int fragment_auth_key_pad_row_3 = 2131690024;
    public static final int fragment_auth_key_pad_zero = 2131690026;
    public static final int fragment_auth_pwd_alpha_num_box = 2131690010;
    public static final int fragment_auth_pwd_box = 2131690019;
    /**
     * fragment_auth_pwd_box_1 to _4 are 2131690014 to 2131690017, framed by
     * fragment_auth_pwd_boxes_row (…013) and fragment_auth_pwd_box_row (…018).
     * fragment_auth_pwd_box without a digit is a fifth, separate value at …019.
     */
    public static final int fragment_auth_pwd_box_1 = 2131690014;
    public static final int fragment_auth_pwd_box_2 = 2131690015;
    public static final int fragment_auth_pwd_box_3 = 2131690016;
    public static final int fragment_auth_pwd_box_4 = 2131690017;
    public static final int fragment_auth_pwd_box_row = 2131690018;
    public static final int fragment_auth_pwd_boxes_row = 2131690013;
    public static final int fragment_auth_pwd_num_panel = 2131690012;
    /**
     * fragment_auth_pwx_box_del (…020) is spelled with pwx, and no fragment_auth_pwd_box_del
     * exists beside it. It lies right after fragment_auth_pwd_box (…019) and before white_line
     * (…021).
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
     * The forgot-pin fields form one run from 046 to 057. First comes the corp_enter_creds_ set
     * (title, info_msg, username, domain, passcode, show_password), then forgot_password_txt (052)
     * and fragment_forgot_pin_header_logo (053), then the local_enter_creds_ set (title, info_msg,
     * passcode, show_password). The local set has no username or domain entry.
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
    public static final int fragment_holder = 2131689639;
    public static final int fragment_settings_compliance_info = 2131690065;
    public static final int fragment_settings_compliance_layout = 2131690061;
    public static final int fragment_settings_compliance_view_switcher = 2131690062;
    public static final int fragment_settings_comprehensive_list_item_description = 2131690069;
    public static final int fragment_settings_comprehensive_list_item_header = 2131690068;
    public static final int fragment_settings_comprehensive_list_item_image = 2131690067;
    public static final int fragment_settings_comprehensive_list_view = 2131690066;
    public static final int fragment_settings_container_pin_enable_msg = 2131690070;
    public static final int fragment_settings_container_pin_expiry_msg = 2131690071;
    public static final int fragment_settings_container_pin_lock_switcher = 2131690072;
    public static final int fragment_settings_container_pin_locked = 2131690073;
    /**
     * The pin menu buttons and dividers alternate by value: button_1 076, divider_1 077, button_2
     * 078, divider_2 079, button_3 080, with the menu panel at 075. A loop stepping by one from
     * button_1 would land on a divider every second step.
     */
    public static final int fragment_settings_container_pin_menu_button_1 = 2131690076;
    public static final int fragment_settings_container_pin_menu_button_2 = 2131690078;
    public static final int fragment_settings_container_pin_menu_button_3 = 2131690080;
    public static final int fragment_settings_container_pin_menu_divider_1 = 2131690077;
    public static final int fragment_settings_container_pin_menu_divider_2 = 2131690079;
    public static final int fragment_settings_container_pin_menu_panel = 2131690075;
    public static final int fragment_settings_container_pin_unlocked = 2131690074;
    /**
     * fragment_settings_launcher_add_to_home (…302) and _set_as_default (…303) sit among the
     * highest values, next to menu_disable_pin (301) and action_refresh (304). The launcher
     * selection names (gridview, item_image, item_textview, item_set_as_default) hold 086 to 089.
     */
    public static final int fragment_settings_launcher_add_to_home = 2131690302;
    public static final int fragment_settings_launcher_selection_gridview = 2131690086;
    public static final int fragment_settings_launcher_selection_item_image = 2131690087;
    public static final int fragment_settings_launcher_selection_item_set_as_default = 2131690089;
    public static final int fragment_settings_launcher_selection_item_textview = 2131690088;
    public static final int fragment_settings_launcher_set_as_default = 2131690303;
    public static final int fullscreen = 2131689538;
    /**
     * gateway_name_text_view (…083) and gateway_status (…084) follow no_gateways_text_view (…081)
     * and connected_gateways_list_view (…082). smallLine (…085) comes right after them.
     */
    public static final int gateway_name_text_view = 2131690083;
    public static final int gateway_status = 2131690084;
    public static final int geoIcon = 2131690138;
    public static final int go_to_playstore_link = 2131689990;
    public static final int header = 2131689765;
    public static final int header_area = 2131689816;
    public static final int header_bar_text = 2131689923;
    public static final int header_instruction = 2131689787;
    public static final int header_layout = 2131689815;
    public static final int header_view = 2131689647;
    public static final int help = 2131689924;
    public static final int home = 2131689479;
    public static final int homeAsUp = 2131689491;
    public static final int home_chips = 2131689661;
    public static final int horizontalLine = 2131689828;
    public static final int horizontalLine2 = 2131689946;
    public static final int horizontalLine3 = 2131689941;
    public static final int horizontal_separator = 2131689605;
    public static final int hybrid = 2131689528;
    public static final int icon = 2131689551;
    public static final int ifRoom = 2131689533;
    public static final int image = 2131689548;
    public static final int image_fragment_holder = 2131689637;
    public static final int imgLayout = 2131689940;
    public static final int img_policy_enforcement_state = 2131689774;
    public static final int img_toggle_Password = 2131689763;
    public static final int individual_status = 2131690115;
    public static final int info = 2131690214;
    public static final int install_all_btn = 2131690110;
    public static final int install_app_view = 2131690231;
    public static final int invalid_password = 2131689917;
    public static final int issueDesciptionMessage = 2131690145;
    public static final int itemAction1 = 2131689910;
    public static final int itemAction2 = 2131689911;
    public static final int item_image = 2131689884;
    public static final int item_list = 2131690228;
    public static final int item_name = 2131689885;
    public static final int item_summary = 2131689886;
    public static final int item_touch_helper_previous_elevation = 2131689480;
    /**
     * keyPad_0 is 809, after keyPad_9 (807) and keyPad_del (808), and tableRow2 (800) and
     * tableRow3 (804) split the digit rows. For example, keyPad_1 + 3 gives 2131689800, which is
     * tableRow2, not keyPad_4 (2131689801), so each key must be referenced by name.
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
    /**
     * The kiosk_ fields count up from kiosk_admin_password_error_text (…119) through
     * password_text, passowrd, cancel_button and submit_button (…123). The kiosk_dialog_ set
     * follows: msg (124), image (125), msg_at_end (126), back_button (127) and continue_button
     * (128).
     */
    public static final int kiosk_admin_password_cancel_button = 2131690122;
    public static final int kiosk_admin_password_error_text = 2131690119;
    /**
     * kiosk_admin_password_passowrd (…121) and kiosk_admin_password_password_text (…120) are
     * adjacent but separate constants. Callers must use the spelling exactly as declared, or the
     * reference will not compile.
     */
    public static final int kiosk_admin_password_passowrd = 2131690121;
    public static final int kiosk_admin_password_password_text = 2131690120;
    public static final int kiosk_admin_password_submit_button = 2131690123;
    public static final int kiosk_dialog_back_button = 2131690127;
    public static final int kiosk_dialog_continue_button = 2131690128;
    public static final int kiosk_dialog_image = 2131690125;
    public static final int kiosk_dialog_msg = 2131690124;
    public static final int kiosk_dialog_msg_at_end = 2131690126;
    public static final int labelText = 2131689898;
    public static final int labelValue = 2131689899;
    public static final int labelmaas360_datamigration = 2131690258;
    public static final int labelmaas360_deregistration = 2131689888;
    public static final int last_calc_usages = 2131690150;
    public static final int layGrid = 2131690063;
    public static final int left = 2131689510;
    public static final int legal_notices = 2131690296;
    public static final int legal_notices_lay = 2131690130;
    public static final int legal_notices_ok = 2131690131;
    public static final int line1 = 2131690208;
    public static final int line3 = 2131690212;
    public static final int linearLayout1 = 2131689648;
    public static final int linear_layout_view = 2131689845;
    public static final int listMode = 2131689487;
    public static final int list_item = 2131689550;
    public static final int list_item_library_textview = 2131690132;
    public static final int list_item_version_textview = 2131690133;
    public static final int list_text = 2131689608;
    public static final int loading_progress_dialog = 2131690105;
    public static final int loading_text = 2131690137;
    public static final int loading_view = 2131689991;
    public static final int location_checkedTime = 2131690118;
    public static final int location_current_status = 2131690141;
    public static final int location_distance = 2131690142;
    public static final int location_info = 2131690117;
    public static final int location_item_name = 2131690140;
    public static final int location_status = 2131690116;
    public static final int location_time = 2131690157;
    /**
     * logCategorySpinner (2131690144) and log_category_spinner (2131690143) are two constants one
     * apart. The compiler accepts both names, and whichever one a caller writes decides which int
     * it gets.
     */
    public static final int logCategorySpinner = 2131690144;
    public static final int log_category_spinner = 2131690143;
    public static final int long_custom_attr_parent = 2131689996;
    public static final int lyt_auth_usage_link = 2131690029;
    public static final int lyt_btn_holder = 2131689615;
    public static final int lyt_details = 2131689932;
    public static final int lyt_deviceOwnership = 2131689646;
    public static final int lyt_eula = 2131689976;
    public static final int lyt_progressbar_holder = 2131689939;
    public static final int lyt_retry_now_button_holder = 2131689889;
    public static final int lyt_support_information = 2131690260;
    public static final int maas360_account = 2131690291;
    public static final int maas360_logo_image = 2131690257;
    public static final int maas_holder_frame = 2131690156;
    public static final int maas_launcher_image = 2131690183;
    public static final int mainLayout = 2131689755;
    public static final int mapview = 2131690111;
    public static final int margin = 2131689539;
    public static final int media_actions = 2131690206;
    public static final int menu_button = 2131690267;
    public static final int menu_button_frame = 2131690266;
    public static final int menu_change_pin = 2131690298;
    public static final int menu_disable_pin = 2131690301;
    public static final int menu_enable_pin = 2131690300;
    public static final int menu_logout = 2131690299;
    public static final int menu_settings = 2131690288;
    public static final int messageView = 2131689796;
    public static final int messages_tab_1 = 2131690167;
    public static final int meta_data = 2131689934;
    public static final int middle = 2131689525;
    public static final int mini = 2131689523;
    public static final int mobile_data_tab_1 = 2131690179;
    public static final int more_button = 2131690158;
    public static final int msgDeleteBut = 2131690165;
    public static final int msgDetail = 2131690166;
    public static final int msgListView = 2131690168;
    public static final int msgTSLay = 2131690163;
    public static final int msgTStamp = 2131690164;
    public static final int msgTitle = 2131690162;
    public static final int multiply = 2131689514;
    public static final int my_devices_tab_1 = 2131690180;
    public static final int myselector = 2131690287;
    /**
     * nMData and nMData_percent (151, 152), and rMData and rMData_percent (153, 154), each pair a
     * name with its _percent twin one value higher. last_calc_usages (150) precedes them and
     * dueDate (155) follows.
     */
    public static final int nMData = 2131690151;
    public static final int nMData_percent = 2131690152;
    public static final int name = 2131690135;
    public static final int nav_drawer_image = 2131690182;
    /**
     * The nav_drawer_ values run from 182 to 192 with two outsiders. The order is nav_drawer_image
     * 182, an unrelated image field at 183, user_email 184, then home, featured, apps, bundles,
     * my_apps and whats_new (185 to 190), notify_circle_announcement 191 and settings 192.
     */
    public static final int nav_drawer_item_apps = 2131690187;
    public static final int nav_drawer_item_bundles = 2131690188;
    public static final int nav_drawer_item_featured = 2131690186;
    public static final int nav_drawer_item_home = 2131690185;
    public static final int nav_drawer_item_my_apps = 2131690189;
    public static final int nav_drawer_item_settings = 2131690192;
    public static final int nav_drawer_item_whats_new = 2131690190;
    public static final int nav_drawer_user_email = 2131690184;
    public static final int nav_view = 2131689645;
    /**
     * navigateSandboxIcon (193) and navigateSandboxName (194) are followed by buttonHolder (195),
     * cancelSandboxNavigation (196) and pathView (197). The run continues directly into the nfc_
     * buttons at 198 and 199.
     */
    public static final int navigateSandboxIcon = 2131690193;
    public static final int navigateSandboxName = 2131690194;
    public static final int navigation_header_container = 2131689893;
    public static final int never = 2131689534;
    public static final int new_button_more = 2131689664;
    public static final int new_indicator = 2131689951;
    public static final int new_updated_apps = 2131689665;
    public static final int new_updated_heading_layout = 2131689663;
    public static final int nfc_admin_btn = 2131689821;
    /**
     * nfc_download_button (…198) and nfc_enrollment_button (…199) sit far from nfc_admin_btn
     * (…689821). btn_close (200), non_compliance_list (201) and non_compliance_text_message (202)
     * come right after.
     */
    public static final int nfc_download_button = 2131690198;
    public static final int nfc_enrollment_button = 2131690199;
    public static final int no_gateways_text_view = 2131690081;
    public static final int non_compliance_list = 2131690201;
    public static final int non_compliance_text_message = 2131690202;
    public static final int none = 2131689492;
    public static final int normal = 2131689488;
    public static final int not_compliant_text = 2131689900;
    public static final int not_supported_text_desc = 2131689737;
    public static final int notificationIcon = 2131689826;
    public static final int notificationText = 2131689827;
    public static final int notify_circle = 2131690268;
    public static final int notify_circle_announcement = 2131690191;
    /**
     * oocHeader (2131690064) and ooc_header (2131689773) differ only in case and underscore but
     * are far apart in value. oocHeader sits next to layGrid (…063) and
     * fragment_settings_compliance_info (…065); ooc_header sits next to comp_tab_2 (…772) and
     * img_policy_enforcement_state (…774).
     */
    public static final int oocHeader = 2131690064;
    public static final int ooc_header = 2131689773;
    public static final int ownershipRadioGroup = 2131689622;
    public static final int ownership_notification = 2131689621;
    public static final int ownership_prompt = 2131689620;
    public static final int ownership_text = 2131689619;
    public static final int page_dots = 2131689819;
    public static final int parallax = 2131689502;
    public static final int parentPanel = 2131689555;
    public static final int parent_layout = 2131689903;
    public static final int pathView = 2131690197;
    public static final int pause_resume_button = 2131689701;
    public static final int permission_denied_text = 2131690219;
    public static final int permission_request_layout = 2131689967;
    public static final int permission_request_text = 2131689974;
    public static final int personalOwnershipRadioButton = 2131689624;
    public static final int pin = 2131689503;
    /**
     * pin1 to pin4 run from 791 to 794, after tableRow1 (790) and before alertView (795) and
     * messageView (796). pin with no digit is a separate constant, 2131689503, in the low run.
     */
    public static final int pin1 = 2131689791;
    public static final int pin2 = 2131689792;
    public static final int pin3 = 2131689793;
    public static final int pin4 = 2131689794;
    public static final int plus_icon_docs = 2131690097;
    public static final int plus_icon_email = 2131690096;
    public static final int popular_apps = 2131689669;
    public static final int popular_apps_heading_layout = 2131689667;
    public static final int popular_button_more = 2131689668;
    /**
     * progressBar (…690220), progress_bar (…689638) and progressbar (…689750) are three separate
     * constants. progressBar is followed by progress_message (…690221), and progress_bar sits
     * between image_fragment_holder (637) and fragment_holder (639).
     */
    public static final int progressBar = 2131690220;
    public static final int progress_bar = 2131689638;
    public static final int progress_circular = 2131689481;
    public static final int progress_file_download = 2131689983;
    public static final int progress_horizontal = 2131689482;
    public static final int progress_message = 2131690221;
    public static final int progress_panel = 2131689699;
    public static final int progressbar = 2131689750;
    public static final int prompt_after_days_spinner = 2131689989;
    public static final int pubLay = 2131689935;
    public static final int rMData = 2131690153;
    public static final int rMData_percent = 2131690154;
    public static final int radio = 2131689569;
    public static final int radio_button_text_view = 2131690224;
    public static final int rate_this_app_text = 2131689711;
    /**
     * rating_star_k, rating_bar_k and rating_count_k form triples counting down from 5: star_5
     * 869, bar_5 870, count_5 871, star_4 872, and so on up to count_1 883. So rating_bar_k =
     * 2131689870 + 3 × (5 − k); for k = 2 that gives 2131689879, which matches rating_bar_2.
     */
    public static final int rating_bar_1 = 2131689882;
    public static final int rating_bar_2 = 2131689879;
    public static final int rating_bar_3 = 2131689876;
    public static final int rating_bar_4 = 2131689873;
    public static final int rating_bar_5 = 2131689870;
    public static final int rating_count_1 = 2131689883;
    public static final int rating_count_2 = 2131689880;
    public static final int rating_count_3 = 2131689877;
    public static final int rating_count_4 = 2131689874;
    public static final int rating_count_5 = 2131689871;
    public static final int rating_layout = 2131689958;
    public static final int rating_star_1 = 2131689881;
    public static final int rating_star_2 = 2131689878;
    public static final int rating_star_3 = 2131689875;
    public static final int rating_star_4 = 2131689872;
    public static final int rating_star_5 = 2131689869;
    public static final int rating_stars = 2131689866;
    public static final int rating_text = 2131689867;
    public static final int recordInfoText = 2131690147;
    public static final int reg_code_holder_layout = 2131689964;
    public static final int relDate = 2131689956;
    public static final int relDateText = 2131689955;
    public static final int removeGrid = 2131689830;
    public static final int remove_app_btn = 2131690238;
    public static final int remove_app_icon = 2131690236;
    public static final int remove_app_message = 2131690252;
    public static final int remove_app_name = 2131690237;
    /**
     * remove_mdm_contol (…289) and action_remove_mdm_control (…305) share most of a name but
     * neither the spelling nor the value. This field's neighbours are menu_settings (288) and
     * unlink_device (290), so a caller must pick the exact name.
     */
    public static final int remove_mdm_contol = 2131690289;
    public static final int removeapplist = 2131690253;
    public static final int reset_edit_text = 2131689677;
    public static final int reset_settings = 2131690292;
    public static final int restrictionsGrid = 2131689829;
    public static final int review_date = 2131689841;
    public static final int review_edit_text = 2131689868;
    public static final int review_stars = 2131689840;
    public static final int review_text = 2131689842;
    public static final int right = 2131689511;
    public static final int root_layout_id = 2131690218;
    public static final int root_linear_layout = 2131689614;
    public static final int samsung_migration = 2131689822;
    public static final int satellite = 2131689529;
    public static final int screen = 2131689515;
    public static final int screenshotsProgressbar = 2131689706;
    public static final int screenshotsViewPager = 2131689683;
    public static final int scroll = 2131689500;
    public static final int scrollIndicatorDown = 2131689563;
    public static final int scrollIndicatorUp = 2131689560;
    /**
     * scrollView (2131689561), scroll_view (2131689703) and abstract_auth_scroll_view (2131689591)
     * are three separate values; scroll (…500), scrollable (…541) and scroll_custom_View (…843)
     * add more. scrollView lies between scrollIndicatorUp (560) and textSpacerNoButtons (562).
     */
    public static final int scrollView = 2131689561;
    public static final int scroll_custom_View = 2131689843;
    public static final int scroll_view = 2131689703;
    public static final int scrollable = 2131689541;
    public static final int sdk_version = 2131690286;
    /**
     * searchBar (2131690272) and search_bar (2131689578) are 694 apart. search_bar heads a run up
     * to 588 made of search_badge, search_button, search_edit_frame, search_mag_icon,
     * search_plate, search_src_text, search_close_btn, submit_area, search_go_btn and
     * search_voice_btn.
     */
    public static final int searchBar = 2131690272;
    public static final int searchResultDropdownImg = 2131690241;
    public static final int searchResultDropdownImgApp = 2131690248;
    public static final int searchResultLayout = 2131690240;
    public static final int searchResultText = 2131690247;
    public static final int searchResultTextApp = 2131690249;
    public static final int search_badge = 2131689579;
    public static final int search_bar = 2131689578;
    public static final int search_button = 2131689580;
    public static final int search_close_btn = 2131689585;
    public static final int search_edit_frame = 2131689581;
    public static final int search_go_btn = 2131689587;
    public static final int search_img_button = 2131690270;
    public static final int search_mag_icon = 2131689582;
    public static final int search_plate = 2131689583;
    public static final int search_src_text = 2131689584;
    public static final int search_voice_btn = 2131689588;
    public static final int secondDivider = 2131689652;
    public static final int select_dialog_listview = 2131689589;
    public static final int selected_view = 2131689483;
    public static final int selection = 2131689926;
    public static final int send_logs = 2131689846;
    public static final int settings_content_holder = 2131689634;
    public static final int settings_img_button = 2131690271;
    public static final int short_custom_attrs_parent = 2131689725;
    public static final int shortcut = 2131689568;
    /**
     * showCustom, showHome, showTitle and useLogo take 493 to 496, directly after disableHome
     * (490), homeAsUp (491) and none (492). listMode, normal and tabMode hold 487 to 489 just
     * before those.
     */
    public static final int showCustom = 2131689493;
    public static final int showHome = 2131689494;
    public static final int showText = 2131689959;
    public static final int showTitle = 2131689495;
    public static final int sign_in_btn = 2131689820;
    public static final int signout = 2131690297;
    public static final int slidingmenumain = 2131690254;
    public static final int smallLine = 2131690085;
    public static final int snackbar_action = 2131689892;
    public static final int snackbar_text = 2131689891;
    public static final int snap = 2131689501;
    public static final int spacer = 2131689554;
    public static final int spinner_text_view = 2131690255;
    public static final int split_action_bar = 2131689484;
    public static final int src_atop = 2131689516;
    public static final int src_in = 2131689517;
    public static final int src_over = 2131689518;
    public static final int start = 2131689512;
    public static final int status = 2131690159;
    public static final int status_bar_latest_event_content = 2131690205;
    public static final int statustext = 2131689751;
    public static final int stub = 2131689643;
    public static final int stub_content = 2131689644;
    public static final int submit_area = 2131689586;
    public static final int submit_data = 2131690293;
    public static final int summary_section = 2131689704;
    public static final int swipe_refresh_layout = 2131689660;
    public static final int tab11 = 2131690263;
    public static final int tabMode = 2131689489;
    public static final int tabText = 2131690264;
    public static final int tablayout = 2131690262;
    /**
     * tableRow1 (790), tableRow2 (800) and tableRow3 (804) are spaced 10 and 4 apart. The pin
     * fields, alertView, messageView and the key pad entries fill the gaps between them.
     */
    public static final int tableRow1 = 2131689790;
    public static final int tableRow2 = 2131689800;
    public static final int tableRow3 = 2131689804;
    public static final int terrain = 2131689530;
    public static final int text = 2131690213;
    public static final int text2 = 2131690211;
    public static final int textSpacerNoButtons = 2131689562;
    public static final int text_data = 2131689927;
    public static final int text_layout = 2131690283;
    public static final int text_title = 2131690044;
    public static final int text_view_cache_credentials = 2131689602;
    public static final int text_view_show_password = 2131689599;
    public static final int thirdDivider = 2131689654;
    public static final int time = 2131690209;
    public static final int title = 2131689552;
    public static final int title_template = 2131689557;
    public static final int title_view = 2131690229;
    public static final int titlesFrame = 2131690058;
    public static final int toolbar = 2131689633;
    public static final int toolbar_tabs = 2131690273;
    public static final int top = 2131689513;
    public static final int topPanel = 2131689556;
    /**
     * The passcode text fields run from 674 to 681: txtView_set_passcode, the two ensure_passcode
     * lines, reset_edit_text (677), then length, length_number, quality and quality_number.
     * btn_cancel (682) follows at once.
     */
    public static final int txtView_ensure_passcode_otherapps = 2131689675;
    public static final int txtView_ensure_passcode_recent = 2131689676;
    public static final int txtView_passcode_length = 2131689678;
    public static final int txtView_passcode_length_number = 2131689679;
    public static final int txtView_passcode_quality = 2131689680;
    public static final int txtView_passcode_quality_number = 2131689681;
    public static final int txtView_set_passcode = 2131689674;
    public static final int txt_activation_url = 2131689968;
    public static final int txt_allowedDomains = 2131689612;
    public static final int txt_brandable_header = 2131689760;
    public static final int txt_cert_note_field = 2131689782;
    public static final int txt_chage_password_field = 2131689762;
    public static final int txt_configure = 2131689904;
    public static final int txt_contact_it_admin = 2131689922;
    public static final int txt_corporate_email_address = 2131689970;
    public static final int txt_corporate_id = 2131689969;
    public static final int txt_corporate_password = 2131689734;
    public static final int txt_directions = 2131689590;
    public static final int txt_domain = 2131689611;
    public static final int txt_download_progress = 2131689982;
    public static final int txt_email = 2131689780;
    public static final int txt_email_desc = 2131689786;
    public static final int txt_email_id = 2131689610;
    public static final int txt_enrollment_finish_instructions = 2131689965;
    public static final int txt_enter_ad_auth_password_msg = 2131689733;
    public static final int txt_error_msg = 2131689921;
    public static final int txt_first_name = 2131689918;
    public static final int txt_header = 2131689915;
    public static final int txt_last_name = 2131689919;
    public static final int txt_local_password = 2131689629;
    public static final int txt_password = 2131689613;
    public static final int txt_policy_enforcement_header = 2131689775;
    public static final int txt_policy_enforcement_time_out = 2131689777;
    public static final int txt_policy_enforcment_info = 2131689776;
    public static final int txt_prompt_device_name = 2131690222;
    public static final int txt_reg_code = 2131689630;
    public static final int txt_sub_header = 2131689761;
    public static final int txt_support_information = 2131690261;
    public static final int txt_user_name = 2131689609;
    public static final int txt_username = 2131690250;
    public static final int txt_view_show_password = 2131689963;
    public static final int unlink_device = 2131690290;
    public static final int up = 2131689485;
    public static final int update_text = 2131690276;
    public static final int upgrade_msg = 2131690178;
    public static final int upgrade_msg_webview = 2131689988;
    public static final int useLogo = 2131689496;
    public static final int user_name = 2131689839;
    public static final int user_review_edit = 2131689715;
    public static final int vNo = 2131689936;
    public static final int version_code_view = 2131689823;
    public static final int vertical_separator = 2131690234;
    public static final int view_offset_helper = 2131689486;
    public static final int web_view_eula = 2131689978;
    public static final int web_view_usage_policy = 2131690277;
    public static final int whats_new = 2131690295;
    /**
     * whatsnew_title (…090) and whatsnew_description (…091) begin a run that ends at
     * whatsnew_image (…099). Between them sit app_separation_image_layout, two whatsnew_image_
     * variants, forward_arrow, plus_icon_email, plus_icon_docs and docs_icon.
     */
    public static final int whatsnew_description = 2131690091;
    public static final int whatsnew_image = 2131690099;
    public static final int whatsnew_image_maas_app = 2131690093;
    public static final int whatsnew_image_maas_app_2 = 2131690095;
    /**
     * whatsnew_title_logo, whatsnew_pager, whatsnew_position_dots and whatsnew_skip_button take
     * 278 to 281, directly before app_icon (282). The whatsnew_ names therefore split into two
     * runs about 190 apart.
     */
    public static final int whatsnew_pager = 2131690279;
    public static final int whatsnew_position_dots = 2131690280;
    public static final int whatsnew_skip_button = 2131690281;
    public static final int whatsnew_title = 2131690090;
    public static final int whatsnew_title_logo = 2131690278;
    public static final int white_line = 2131690021;
    /**
     * wifiIcon (…139) lies between geoIcon (…138) and location_item_name (…140). wifiIconLarge
     * (…113) and wifiIconLargeDisabled (…114) follow wifi_title (…112) and lead into
     * individual_status and the location_ fields at 115 to 118.
     */
    public static final int wifiIcon = 2131690139;
    public static final int wifiIconLarge = 2131690113;
    public static final int wifiIconLargeDisabled = 2131690114;
    public static final int wifi_title = 2131690112;
    public static final int withText = 2131689535;
    public static final int workplace_apps = 2131689673;
    public static final int workplace_apps_heading_layout = 2131689671;
    public static final int workplace_button_more = 2131689672;
    public static final int wrap_content = 2131689542;
    /**
     * txt_prompt_device_name (222) and btn_save_device_name (223) are followed by
     * radio_button_text_view (224), this field (225), custom_yes_button (226), custom_no_button
     * (227) and item_list (228). This last declaration in name order does not hold the highest
     * value.
     */
    public static final int yes_or_no_button = 2131690225;
}
