/*
 * Gathers int identifiers under fixed names for other code to read. The class has no methods and
 * no state beyond these static finals. A field with a literal initializer is a compile-time
 * constant, and javac copies its value into any class that reads it. A blank final gets its value
 * in the static block at the end and is read from this class at runtime; reading one from another
 * class is what triggers that block, which runs once. Entries are listed by name, not by value.
 */
package unnamed;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * default one, and an instance would carry no fields of its own because every member is static.
 */
public final class StringIds {
  /**
   * Blank final: it has no initializer here, so the static block must assign it exactly once or
   * the class fails to compile.
   */
  public static final int Submitting;

  /**
   * A literal initializer makes this a constant variable. Code elsewhere that reads it gets
   * 2131165184 copied in at compile time, so changing the number here has no effect on those
   * classes until they are recompiled too.
   */
  public static final int abc_action_bar_home_description = 2131165184;

  public static final int abc_action_bar_home_description_format = 2131165185;

  public static final int abc_action_bar_home_subtitle_description_format = 2131165186;

  public static final int abc_action_bar_up_description = 2131165187;

  public static final int abc_action_menu_overflow_description = 2131165188;

  public static final int abc_action_mode_done = 2131165189;

  public static final int abc_activity_chooser_view_see_all = 2131165190;

  public static final int abc_activitychooserview_choose_application = 2131165191;

  public static final int abc_capital_off = 2131165192;

  public static final int abc_capital_on = 2131165193;

  public static final int abc_search_hint = 2131165194;

  public static final int abc_searchview_description_clear = 2131165195;

  public static final int abc_searchview_description_query = 2131165196;

  public static final int abc_searchview_description_search = 2131165197;

  public static final int abc_searchview_description_submit = 2131165198;

  public static final int abc_searchview_description_voice = 2131165199;

  public static final int abc_shareactionprovider_share_with = 2131165200;

  public static final int abc_shareactionprovider_share_with_application = 2131165201;

  public static final int abc_toolbar_collapse_description = 2131165202;

  /**
   * Values are not contiguous across the list. This one is 2131165271 while the field above holds
   * 2131165202, a gap of 69, so one id cannot be computed from another by a fixed offset.
   */
  public static final int activity_auth_alpha_numeric_req = 2131165271;

  public static final int activity_auth_confirm = 2131165272;

  public static final int activity_auth_confirm_passcode = 2131165273;

  public static final int activity_auth_enter_local_account_password = 2131165274;

  public static final int activity_auth_enter_password = 2131165275;

  public static final int activity_auth_min_length_req = 2131165276;

  public static final int activity_auth_passcode_expired = 2131165277;

  public static final int activity_auth_passcode_expired_current_passcode = 2131165278;

  public static final int activity_auth_passcode_policy_changed = 2131165279;

  public static final int activity_auth_passcode_policy_changed_enter_passcode = 2131165280;

  public static final int activity_auth_passcode_policy_changed_enter_password = 2131165281;

  public static final int activity_auth_passcode_policy_changed_enter_pin = 2131165282;

  public static final int activity_auth_passcode_policy_removed = 2131165283;

  public static final int activity_auth_pin_expired = 2131165284;

  public static final int activity_auth_pin_expired_current_pin = 2131165285;

  public static final int activity_auth_register = 2131165286;

  public static final int activity_auth_register_alpha_numeric = 2131165287;

  public static final int activity_auth_register_any_length_digit = 2131165288;

  public static final int activity_auth_register_new = 2131165289;

  public static final int activity_auth_show_password_checkbox = 2131165290;

  public static final int activity_auth_show_pin_checkbox = 2131165291;

  public static final int add_to_home = 2131165292;

  public static final int all_reviews = 2131165332;

  public static final int already_open = 2131165335;

  /**
   * Its value, 2131165338, is set in the static block. Because it is not a constant expression it
   * cannot appear as a case label in a switch statement, while a literal field such as app_name
   * can.
   */
  public static final int and_string;

  public static final int app_distribution_stopped;

  public static final int app_download_failed;

  /**
   * Sits among blank finals but keeps a literal initializer. Moving it into the static block would
   * turn every read of it in other classes from an inlined constant into a runtime field read.
   */
  public static final int app_download_post_processing_failed = 2131165344;

  public static final int app_download_resume_not_supported;

  public static final int app_download_retrying;

  public static final int app_download_storage_access_error;

  public static final int app_name = 2131165354;

  public static final int app_status_free = 2131165359;

  public static final int app_status_installed;

  public static final int app_status_installing;

  public static final int app_status_paused;

  public static final int app_status_update_pending;

  /**
   * Listed here by name, but its value, 2131166769, is far above those of its neighbours
   * app_status_update_pending (2131165363) and apps (2131165376). Position in this class says
   * nothing about value.
   */
  public static final int appbar_scrolling_view_behavior = 2131166769;

  public static final int appnameforupload = 2131166770;

  public static final int apps = 2131165376;

  /**
   * Distinct from apps: 2131165378 against 2131165376, and only this one is a blank final.
   */
  public static final int apps_string;

  public static final int attachment_email_error = 2131165387;

  public static final int auth_button_eight_prim_text = 2131165388;

  public static final int auth_button_eight_sec_text = 2131165389;

  public static final int auth_button_five_prim_text = 2131165390;

  public static final int auth_button_five_sec_text = 2131165391;

  public static final int auth_button_four_prim_text = 2131165392;

  public static final int auth_button_four_sec_text = 2131165393;

  public static final int auth_button_nine_prim_text = 2131165394;

  public static final int auth_button_nine_sec_text = 2131165395;

  public static final int auth_button_one_prim_text = 2131165396;

  public static final int auth_button_seven_prim_text = 2131165397;

  public static final int auth_button_seven_sec_text = 2131165398;

  public static final int auth_button_six_prim_text = 2131165399;

  public static final int auth_button_six_sec_text = 2131165400;

  public static final int auth_button_three_prim_text = 2131165401;

  public static final int auth_button_three_sec_text = 2131165402;

  public static final int auth_button_two_prim_text = 2131165403;

  public static final int auth_button_two_sec_text = 2131165404;

  public static final int auth_button_zero_prim_text = 2131165405;

  public static final int auth_failed = 2131165406;

  public static final int authenticate_to_continue = 2131165409;

  public static final int authenticating = 2131165410;

  /**
   * Gets 2131165412 in the static block. A read from another class first initializes StringIds, so
   * such a reader never sees the field before it is assigned.
   */
  public static final int auto_update_apps;

  public static final int back = 2131165415;

  public static final int block_app_to_upgrade = 2131165422;

  public static final int bundle_installation_text;

  public static final int can_not_use_previous_pin = 2131165444;

  /**
   * cancel (2131165445) and dialog_button_cancel (2131165627) are separate fields with different
   * values; both are blank finals.
   */
  public static final int cancel;

  public static final int category_heading = 2131165446;

  public static final int changePin = 2131165451;

  /**
   * Holds 2131166774, close to appbar_scrolling_view_behavior (2131166769) and appnameforupload
   * (2131166770) rather than to the fields around it here.
   */
  public static final int character_counter_pattern = 2131166774;

  public static final int collecting_logs = 2131165471;

  public static final int connection_not_available;

  public static final int contacts_export_account_type = 2131165515;

  public static final int contacts_export_not_enabled = 2131165516;

  public static final int contacts_export_not_enabled_message = 2131165517;

  public static final int container_locked_seconds = 2131165521;

  public static final int container_locked_wait = 2131165522;

  /**
   * The only blank final among the container_title_ fields. It gets 2131165527, while the rest
   * carry literal values from 2131165528 to 2131165544.
   */
  public static final int container_title_application_catalog;

  public static final int container_title_browser = 2131165528;

  public static final int container_title_calendar = 2131165529;

  public static final int container_title_chat = 2131165530;

  public static final int container_title_contacts = 2131165531;

  public static final int container_title_data_usages = 2131165532;

  public static final int container_title_docs = 2131165533;

  public static final int container_title_editor = 2131165534;

  public static final int container_title_email = 2131165535;

  public static final int container_title_location_status = 2131165536;

  public static final int container_title_messages = 2131165537;

  public static final int container_title_nfc_admin = 2131165538;

  public static final int container_title_notes = 2131165539;

  public static final int container_title_settings = 2131165540;

  public static final int container_title_signin = 2131165541;

  public static final int container_title_signout = 2131165542;

  public static final int container_title_support = 2131165543;

  public static final int container_title_tasks = 2131165544;

  /**
   * continue_text (2131165545) and dialog_button_continue (2131166775) differ, so using one in
   * place of the other changes the id a caller passes.
   */
  public static final int continue_text;

  public static final int corp_account_password_label = 2131165546;

  public static final int corp_account_password_title = 2131165547;

  public static final int corporate_contacts = 2131165549;

  public static final int corporate_password_set_as_pin = 2131165550;

  public static final int corporate_rating = 2131165554;

  public static final int current_username = 2131165581;

  public static final int default_clipboard_blocked = 2131165591;

  /**
   * All four dialog_button_ fields are blank finals. Their values are 2131165627, 2131166775,
   * 2131165628 and 2131165629, so continue is the one outside the run.
   */
  public static final int dialog_button_cancel;

  public static final int dialog_button_continue;

  public static final int dialog_button_dismiss;

  public static final int dialog_button_submit;

  public static final int dialog_rate_app_title;

  public static final int domain = 2131165745;

  public static final int download_cancel = 2131165749;

  public static final int download_from_cdn_link = 2131165754;

  public static final int download_pause = 2131165755;

  public static final int download_post_processing = 2131165756;

  public static final int download_resume = 2131165759;

  public static final int download_waiting = 2131165763;

  public static final int downloading_apps = 2131165769;

  /**
   * A blank final, while its neighbours downloads_empty and downloads_no_internet are literal
   * constants. Code that switches on these ids can use only those two as case labels.
   */
  public static final int downloads;

  public static final int downloads_empty = 2131165774;

  public static final int downloads_no_internet = 2131165775;

  public static final int edit_review = 2131165791;

  public static final int email_blocked_by_policy = 2131165805;

  public static final int email_sent = 2131165817;

  public static final int empty_password = 2131165821;

  public static final int empty_searched_view;

  public static final int empty_text = 2131165823;

  public static final int enable_contact_sync = 2131165828;

  public static final int enable_contact_sync_message = 2131165829;

  public static final int enter_any_length_pin = 2131165944;

  public static final int enter_four_pin = 2131165952;

  public static final int enter_passcode_alphanumeric = 2131165956;

  public static final int enter_the_passcode_to_remove_mdm_control = 2131165958;

  public static final int enter_the_passcode_to_unlink_device = 2131165959;

  public static final int enter_the_pin_to_remove_mdm_control = 2131165960;

  public static final int enter_the_pin_to_unlink_device = 2131165961;

  public static final int enter_your_current_pin = 2131165973;

  public static final int enter_your_passcode = 2131165974;

  public static final int enter_your_pin = 2131165975;

  public static final int error = 2131165981;

  public static final int error_simple_passcode = 2131165985;

  public static final int favorite = 2131166005;

  public static final int floating_search_toolbar_hint = 2131166017;

  public static final int force_upgrade_heading = 2131166021;

  public static final int forgot_passcode = 2131166022;

  public static final int forgot_passcode_attempts = 2131166023;

  public static final int forgot_passcode_one_attempt = 2131166024;

  public static final int forgot_password_confirm = 2131166026;

  public static final int forgot_password_confirm_message = 2131166027;

  public static final int forgot_password_failure_msg = 2131166028;

  public static final int forgot_password_ui_message = 2131166029;

  public static final int forgot_pin = 2131166030;

  public static final int forgot_pwd_attempts = 2131166031;

  public static final int forgot_pwd_one_attempt = 2131166032;

  public static final int grant_permission_to_continue = 2131166043;

  public static final int hello_world = 2131166776;

  public static final int higher_version_installed;

  public static final int hint_review = 2131166063;

  public static final int hundred = 2131166067;

  public static final int image_load_failed;

  /**
   * Set to 2131166080 in the static block, unlike install_all and the other install_ fields after
   * it, which have literal values.
   */
  public static final int install;

  public static final int install_all = 2131166082;

  public static final int install_browser = 2131166085;

  public static final int install_chat = 2131166086;

  public static final int install_docs = 2131166088;

  public static final int install_pim = 2131166106;

  public static final int installed_corporate_apps = 2131166118;

  public static final int invalid_application_installed = 2131166125;

  /**
   * All six knox_container fields are blank finals, given the consecutive values 2131166160 to
   * 2131166165 in the static block.
   */
  public static final int knox_container;

  public static final int knox_container_inactive;

  public static final int knox_container_inactive_install_app;

  public static final int knox_container_locked;

  public static final int knox_container_not_active;

  public static final int knox_container_unable_to_open_app;

  public static final int launch_intent_error;

  public static final int link_parsing_failure;

  public static final int loading = 2131166185;

  public static final int loading_text;

  public static final int lock_container = 2131166192;

  public static final int menu_forgot_pin = 2131166243;

  /**
   * Holds 2131166777, well above the values of the fields listed around it.
   */
  public static final int menu_settings = 2131166777;

  public static final int million = 2131166253;

  public static final int more = 2131166259;

  public static final int need_internet_connectivity = 2131166270;

  public static final int network_not_available;

  public static final int new_text = 2131166286;

  public static final int no_email_accounts_configured = 2131166300;

  public static final int no_network_connectivity = 2131166305;

  public static final int not_enough_ratings;

  public static final int not_now = 2131166312;

  public static final int notif_new_apps_content_multiple_apps;

  public static final int notif_new_apps_content_single_app;

  public static final int notif_new_apps_title;

  public static final int notif_new_updates_apps_content_multiple_apps;

  public static final int notif_new_updates_apps_content_single_app;

  public static final int notif_new_updates_title;

  public static final int notification_message_on_certpinning_error = 2131166322;

  public static final int notification_msg_on_gateway_certpinning_error = 2131166323;

  public static final int notification_title_for_permission = 2131166324;

  public static final int notification_title_on_certpinning_error = 2131166325;

  public static final int notification_title_on_gateway_certpinning_error = 2131166326;

  public static final int notification_title_on_pin_cache_expiry = 2131166327;

  /**
   * A blank final set to 2131166333, one below the literal 2131166334 of online_ad_auth_failed.
   */
  public static final int ok;

  public static final int online_ad_auth_failed = 2131166334;

  public static final int online_ad_auth_old_password = 2131166335;

  public static final int only_on_wifi = 2131166336;

  public static final int open;

  public static final int open_google_play_link = 2131166339;

  public static final int pasccode_set_successfully = 2131166350;

  public static final int passcode_cannot_be_empty = 2131166353;

  public static final int passcode_changed_successfully = 2131166354;

  public static final int passcode_does_not_match = 2131166358;

  public static final int password_reset_failed = 2131166368;

  public static final int password_reset_succesful = 2131166369;

  public static final int permission_denied_header = 2131166379;

  public static final int permission_denied_text = 2131166380;

  public static final int pin_cannot_be_empty = 2131166390;

  public static final int pin_changed_successfully = 2131166391;

  public static final int pin_did_not_match = 2131166392;

  /**
   * Holds 2131166778, out of step with the 21311663xx values beside it.
   */
  public static final int pin_not_recoverable = 2131166778;

  public static final int pin_restriction = 2131166396;

  public static final int pin_set_successfully = 2131166397;

  public static final int play_rating;

  public static final int playstore_not_available = 2131166401;

  public static final int playstore_redirection_message;

  public static final int please_wait = 2131166402;

  public static final int post_webservice_failure;

  public static final int processing = 2131166412;

  public static final int rate_this_app = 2131166423;

  /**
   * This field and the five rating_ fields after it are blank finals. The static block gives them
   * 2131166424 through 2131166429 in declaration order.
   */
  public static final int rating_count_string;

  public static final int rating_disliked_it;

  public static final int rating_hated_it;

  public static final int rating_its_ok;

  public static final int rating_liked_it;

  public static final int rating_loved_it;

  public static final int read_details;

  public static final int read_more = 2131166437;

  public static final int reconfigure_widget = 2131166443;

  public static final int remove = 2131166454;

  public static final int report_issue = 2131166461;

  public static final int reset_passcode = 2131166466;

  public static final int reset_pin = 2131166467;

  public static final int restric_share_plus_no_secure_viewer = 2131166468;

  public static final int resume;

  public static final int revoked_selective_wipe = 2131166482;

  public static final int search_apps;

  public static final int search_results;

  public static final int secure_email_config_message = 2131166504;

  public static final int secure_email_not_configured = 2131166507;

  public static final int secure_email_not_enabled = 2131166508;

  public static final int selective_wipe_applied = 2131166528;

  public static final int send_email = 2131166535;

  public static final int send_logs = 2131166536;

  /**
   * Gets 2131166579 in the static block; slider_captcha_content just below it is a literal
   * 2131166583.
   */
  public static final int size;

  public static final int slider_captcha_content = 2131166583;

  public static final int slider_captcha_text1 = 2131166584;

  public static final int slider_captcha_text2 = 2131166585;

  public static final int slider_captcha_warning = 2131166586;

  /**
   * This field and sm_download_and_upgrade hold 2131166780 and 2131166781, while sm_upgrade_now
   * holds 2131166591.
   */
  public static final int sm_confimration_message = 2131166780;

  public static final int sm_download_and_upgrade = 2131166781;

  public static final int sm_upgrade_now = 2131166591;

  /**
   * Its 2131165235 lies just below the 2131165237 of Submitting, although the two fields sit at
   * opposite ends of the list.
   */
  public static final int status_bar_notification_info_overflow = 2131165235;

  public static final int swipe_down_to_refresh = 2131166616;

  public static final int sync_webservice_failure;

  public static final int thousand = 2131166625;

  /**
   * title_announcements, title_home, title_installed, title_notifications, title_rating and
   * title_whats_new keep literal values. The other fifteen title_ fields are blank finals, so only
   * these six can serve as case labels.
   */
  public static final int title_announcements = 2131166629;

  /**
   * Between title_apps (2131166630) and title_workplace (2131166650), values are set partly by
   * literal and partly in the static block. For example, title_featured gets 2131166633 there,
   * while title_home is a literal 2131166635.
   */
  public static final int title_apps;

  public static final int title_bundles;

  public static final int title_categories;

  public static final int title_featured;

  public static final int title_home = 2131166635;

  public static final int title_installed = 2131166636;

  public static final int title_my_apps;

  public static final int title_new_updated;

  public static final int title_notifications = 2131166639;

  public static final int title_play;

  public static final int title_popular;

  public static final int title_private;

  public static final int title_rating = 2131166643;

  public static final int title_recently_updated;

  public static final int title_settings;

  public static final int title_up_to_date;

  public static final int title_updates;

  public static final int title_web_apps;

  public static final int title_whats_new = 2131166649;

  public static final int title_workplace;

  public static final int type_heading = 2131166654;

  /**
   * uninstall, unknown, update, updated and version are blank finals scattered among literal
   * neighbours such as unknown_total_size and update_browser.
   */
  public static final int uninstall;

  public static final int unknown;

  public static final int unknown_total_size = 2131166669;

  public static final int unread_mail_count_one = 2131166673;

  public static final int unread_mail_count_plural = 2131166674;

  public static final int unread_mail_none = 2131166675;

  public static final int update;

  public static final int update_browser = 2131166678;

  public static final int update_docs = 2131166682;

  public static final int updated;

  public static final int upgrade = 2131166691;

  public static final int upgrade_app_text = 2131166692;

  public static final int usage_policy = 2131166696;

  public static final int use_forgot_pin = 2131166698;

  public static final int username = 2131166700;

  public static final int version;

  public static final int version_code = 2131166705;

  public static final int wait_msg;

  public static final int web_shortcuts = 2131166720;

  public static final int widgets_blocked = 2131166749;

  public static final int workplace_locked = 2131166765;

  /**
   * Last literal constant in the list; wait_msg, declared just before web_shortcuts, is the last
   * field the static block assigns.
   */
  public static final int wrong_pin = 2131166766;

  static {
    // Runs once, when StringIds is first initialized, for example on the first read of a blank
    // final from another class. Reading a literal constant such as app_name does not trigger it,
    // because that value was already copied into the reader. Each statement assigns a literal and
    // depends on no other field, so their order changes no result; they follow the declaration
    // order.
    Submitting = 2131165237;
    and_string = 2131165338;
    app_distribution_stopped = 2131165341;
    app_download_failed = 2131165342;
    app_download_resume_not_supported = 2131165345;
    app_download_retrying = 2131165346;
    app_download_storage_access_error = 2131165348;
    app_status_installed = 2131165360;
    app_status_installing = 2131165361;
    app_status_paused = 2131165362;
    app_status_update_pending = 2131165363;
    apps_string = 2131165378;
    auto_update_apps = 2131165412;
    // Receives 2131166773, out of line with the 21311654xx values assigned around it.
    bundle_installation_text = 2131166773;
    cancel = 2131165445;
    connection_not_available = 2131165512;
    container_title_application_catalog = 2131165527;
    continue_text = 2131165545;
    dialog_button_cancel = 2131165627;
    dialog_button_continue = 2131166775;
    dialog_button_dismiss = 2131165628;
    dialog_button_submit = 2131165629;
    dialog_rate_app_title = 2131165630;
    downloads = 2131165773;
    empty_searched_view = 2131165822;
    higher_version_installed = 2131166055;
    image_load_failed = 2131166072;
    install = 2131166080;
    knox_container = 2131166160;
    knox_container_inactive = 2131166161;
    knox_container_inactive_install_app = 2131166162;
    knox_container_locked = 2131166163;
    knox_container_not_active = 2131166164;
    knox_container_unable_to_open_app = 2131166165;
    launch_intent_error = 2131166177;
    link_parsing_failure = 2131166182;
    loading_text = 2131166186;
    network_not_available = 2131166273;
    not_enough_ratings = 2131166311;
    notif_new_apps_content_multiple_apps = 2131166315;
    notif_new_apps_content_single_app = 2131166316;
    notif_new_apps_title = 2131166317;
    notif_new_updates_apps_content_multiple_apps = 2131166318;
    notif_new_updates_apps_content_single_app = 2131166319;
    notif_new_updates_title = 2131166320;
    ok = 2131166333;
    open = 2131166338;
    play_rating = 2131166400;
    // Receives 2131166779, set apart from the 2131166409 that post_webservice_failure gets on the
    // next line.
    playstore_redirection_message = 2131166779;
    post_webservice_failure = 2131166409;
    rating_count_string = 2131166424;
    rating_disliked_it = 2131166425;
    rating_hated_it = 2131166426;
    rating_its_ok = 2131166427;
    rating_liked_it = 2131166428;
    rating_loved_it = 2131166429;
    read_details = 2131166436;
    resume = 2131166479;
    search_apps = 2131166492;
    search_results = 2131166494;
    size = 2131166579;
    sync_webservice_failure = 2131166617;
    title_apps = 2131166630;
    title_bundles = 2131166631;
    title_categories = 2131166632;
    title_featured = 2131166633;
    title_my_apps = 2131166637;
    title_new_updated = 2131166638;
    title_play = 2131166640;
    title_popular = 2131166641;
    title_private = 2131166642;
    title_recently_updated = 2131166644;
    title_settings = 2131166645;
    title_up_to_date = 2131166646;
    title_updates = 2131166647;
    title_web_apps = 2131166648;
    title_workplace = 2131166650;
    uninstall = 2131166659;
    unknown = 2131166664;
    update = 2131166676;
    updated = 2131166688;
    version = 2131166704;
    // Last assignment. A blank final added above needs its own line in this block, and removing a
    // line here without removing its field stops compilation.
    wait_msg = 2131166712;
  }
}
