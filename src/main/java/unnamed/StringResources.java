/*
 * Gathers integer resource identifiers under one class so other code can name UI text through it.
 * The class has no state and no methods. Each field is a plain int that a caller passes to an
 * Android resource lookup. The first block holds fixed literals. The later fields take their
 * values from the generated R class, mostly R.string, with two from R.plurals at the end.
 */
package unnamed;

/**
 * Contains the string resource identifiers.
 */
public final class StringResources {
	
    /**
     * These literals are compile-time constants, so Java copies their values into every class that
     * uses them when that class is compiled. Editing a value here has no effect on callers until
     * they are recompiled too.
     */
    public static final int abc_action_bar_home_description = 2131165184;
    /**
     * The values in this block rise by one per line. This line is 2131165185, one above the line
     * before it, and the block ends at 2131165202 on the toolbar entry, which makes 19 fields in a
     * row.
     */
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
    /**
     * Nothing checks a literal against the app's resource table. A lookup with an identifier that
     * no resource carries makes Resources throw Resources.NotFoundException at run time.
     */
    public static final int abc_shareactionprovider_share_with = 2131165200;
    public static final int abc_shareactionprovider_share_with_application = 2131165201;
    public static final int abc_toolbar_collapse_description = 2131165202;

    /**
     * This value, 2131165240, falls outside the consecutive run around it. The two fields after
     * it, 2131166771 and 2131166772, are further out still, so neighbours in this file need not
     * have neighbouring values.
     */
    public static final int accept = 2131165240;
    public static final int auth_google_play_services_client_facebook_display_name = 2131166771;
    public static final int auth_google_play_services_client_google_display_name = 2131166772;
    /**
     * The run picks up again at 2131165203, one above the toolbar entry's 2131165202. It continues
     * one per line through 2131165234 on the last common_ field.
     */
    public static final int common_android_wear_notification_needs_update_text = 2131165203;
    public static final int common_android_wear_update_text = 2131165204;
    public static final int common_android_wear_update_title = 2131165205;
    public static final int common_google_play_services_api_unavailable_text = 2131165206;
    public static final int common_google_play_services_enable_button = 2131165207;
    public static final int common_google_play_services_enable_text = 2131165208;
    public static final int common_google_play_services_enable_title = 2131165209;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131165210;
    public static final int common_google_play_services_install_button = 2131165211;
    public static final int common_google_play_services_install_text_phone = 2131165212;
    public static final int common_google_play_services_install_text_tablet = 2131165213;
    public static final int common_google_play_services_install_title = 2131165214;
    public static final int common_google_play_services_invalid_account_text = 2131165215;
    public static final int common_google_play_services_invalid_account_title = 2131165216;
    public static final int common_google_play_services_needs_enabling_title = 2131165217;
    public static final int common_google_play_services_network_error_text = 2131165218;
    public static final int common_google_play_services_network_error_title = 2131165219;
    public static final int common_google_play_services_notification_needs_update_title = 2131165220;
    public static final int common_google_play_services_notification_ticker = 2131165221;
    public static final int common_google_play_services_sign_in_failed_text = 2131165222;
    public static final int common_google_play_services_sign_in_failed_title = 2131165223;
    public static final int common_google_play_services_unknown_issue = 2131165224;
    public static final int common_google_play_services_unsupported_text = 2131165225;
    public static final int common_google_play_services_unsupported_title = 2131165226;
    public static final int common_google_play_services_update_button = 2131165227;
    public static final int common_google_play_services_update_text = 2131165228;
    public static final int common_google_play_services_update_title = 2131165229;
    public static final int common_google_play_services_updating_text = 2131165230;
    public static final int common_google_play_services_updating_title = 2131165231;
    public static final int common_open_on_phone = 2131165232;
    public static final int common_signin_button_text = 2131165233;
    public static final int common_signin_button_text_long = 2131165234;
	
	
	/**
	 * From here on each field copies the R.string (or R.plurals) entry of the same name, so the
	 * value always follows whatever ID the build assigns. Adding a field needs the matching string
	 * resource, or this file does not compile.
	 */
	public static final int activity_auth_alpha_numeric_req = R.string.activity_auth_alpha_numeric_req;

	/**
	 * Whether fields like this count as compile-time constants, usable as switch case labels,
	 * depends on whether the R field they copy is final. That changes with how R is generated for
	 * the module. Declaring a field name a second time does not compile, so search for a name
	 * before adding it.
	 */
	public static final int activity_auth_confirm = R.string.activity_auth_confirm;
	
	public static final int activity_auth_confirm_passcode = R.string.activity_auth_confirm_passcode;

	public static final int activity_auth_enter_local_account_password = R.string.activity_auth_enter_local_account_password;

	public static final int activity_auth_enter_password = R.string.activity_auth_enter_password;
	
	public static final int activity_auth_register = R.string.activity_auth_register;
	
	public static final int activity_auth_min_length_req = R.string.activity_auth_min_length_req;

	public static final int activity_auth_passcode_expired = R.string.activity_auth_passcode_expired;

	public static final int activity_auth_passcode_expired_current_passcode = R.string.activity_auth_passcode_expired_current_passcode;

	public static final int activity_auth_passcode_policy_changed = R.string.activity_auth_passcode_policy_changed;
	
	public static final int activity_auth_passcode_policy_removed = R.string.activity_auth_passcode_policy_removed;

	public static final int activity_auth_passcode_policy_changed_enter_password = R.string.activity_auth_passcode_policy_changed_enter_password;

	/**
	 * The policy-changed prompt comes in three forms here: password, passcode and pin. Which form
	 * to show is left to the caller.
	 */
	public static final int activity_auth_passcode_policy_changed_enter_passcode = R.string.activity_auth_passcode_policy_changed_enter_passcode;

	public static final int activity_auth_passcode_policy_changed_enter_pin = R.string.activity_auth_passcode_policy_changed_enter_pin;
	
	public static final int activity_auth_pin_expired = R.string.activity_auth_pin_expired;

	public static final int activity_auth_pin_expired_current_pin = R.string.activity_auth_pin_expired_current_pin;	
	
	public static final int activity_auth_register_alpha_numeric = R.string.activity_auth_register_alpha_numeric;

	/**
	 * This and the two fields on either side are separate register prompts. Showing the right one
	 * depends on calling code.
	 */
	public static final int activity_auth_register_any_length_digit = R.string.activity_auth_register_any_length_digit;
	
	public static final int activity_auth_register_new = R.string.activity_auth_register_new;
	
	public static final int activity_auth_show_password_checkbox = R.string.activity_auth_show_password_checkbox;
	
	public static final int activity_auth_show_pin_checkbox = R.string.activity_auth_show_pin_checkbox;

    public static final int add_to_home = R.string.add_to_home;
    
    public static final int app_name = R.string.app_name;

    public static final int appbar_scrolling_view_behavior = R.string.appbar_scrolling_view_behavior;

    public static final int appnameforupload = R.string.appnameforupload;
    
    public static final int apps = R.string.apps;
    public static final int attachment_email_error = R.string.attachment_email_error;
    
    /**
     * Each digit has a _prim_text field. Every digit except one and zero also has a _sec_text
     * field, so code that builds a _sec_text name for those two finds no matching field.
     */
    public static final int auth_button_eight_prim_text = R.string.auth_button_eight_prim_text;
    public static final int auth_button_eight_sec_text = R.string.auth_button_eight_sec_text;
    public static final int auth_button_five_prim_text = R.string.auth_button_five_prim_text;
    public static final int auth_button_five_sec_text = R.string.auth_button_five_sec_text;
    public static final int auth_button_four_prim_text = R.string.auth_button_four_prim_text;
    public static final int auth_button_four_sec_text = R.string.auth_button_four_sec_text;
    public static final int auth_button_nine_prim_text = R.string.auth_button_nine_prim_text;
    public static final int auth_button_nine_sec_text = R.string.auth_button_nine_sec_text;
    public static final int auth_button_one_prim_text = R.string.auth_button_one_prim_text;
    public static final int auth_button_seven_prim_text = R.string.auth_button_seven_prim_text;
    public static final int auth_button_seven_sec_text = R.string.auth_button_seven_sec_text;
    public static final int auth_button_six_prim_text = R.string.auth_button_six_prim_text;
    public static final int auth_button_six_sec_text = R.string.auth_button_six_sec_text;
    public static final int auth_button_three_prim_text = R.string.auth_button_three_prim_text;
    public static final int auth_button_three_sec_text = R.string.auth_button_three_sec_text;
    public static final int auth_button_two_prim_text = R.string.auth_button_two_prim_text;
    public static final int auth_button_two_sec_text = R.string.auth_button_two_sec_text;
    public static final int auth_button_zero_prim_text = R.string.auth_button_zero_prim_text;
    public static final int auth_failed = R.string.auth_failed;
    
    public static final int authenticate_to_continue = R.string.authenticate_to_continue;
    
    public static final int authenticating = R.string.authenticating;
    
    public static final int back = R.string.back;
    public static final int block_app_to_upgrade = R.string.block_app_to_upgrade;
    public static final int can_not_use_previous_pin = R.string.can_not_use_previous_pin;
    public static final int cancel = R.string.cancel;
    public static final int changePin = R.string.changePin;

    public static final int character_counter_pattern = R.string.character_counter_pattern;

    public static final int collecting_logs = R.string.collecting_logs;
    public static final int contacts_export_account_type = R.string.contacts_export_account_type;
    public static final int contacts_export_not_enabled = R.string.contacts_export_not_enabled;
    public static final int contacts_export_not_enabled_message = R.string.contacts_export_not_enabled_message;
    
    /**
     * The container-locked text is split over two fields. Any joining of them happens in calling
     * code.
     */
    public static final int container_locked_seconds = R.string.container_locked_seconds;
    public static final int container_locked_wait = R.string.container_locked_wait;
    
    public static final int container_title_application_catalog = R.string.container_title_application_catalog;
    
    public static final int container_title_browser = R.string.container_title_browser;
    
    public static final int container_title_calendar = R.string.container_title_calendar;
    
    public static final int container_title_chat = R.string.container_title_chat;
    
    public static final int container_title_contacts = R.string.container_title_contacts;
    
    public static final int container_title_data_usages = R.string.container_title_data_usages;
    
    public static final int container_title_docs = R.string.container_title_docs;
    
    public static final int container_title_editor = R.string.container_title_editor;
    
    public static final int container_title_email = R.string.container_title_email;
    
    public static final int container_title_location_status = R.string.container_title_location_status;
    
    public static final int container_title_messages = R.string.container_title_messages;
    
    public static final int container_title_nfc_admin = R.string.container_title_nfc_admin;
    
    public static final int container_title_notes = R.string.container_title_notes;

    public static final int container_title_settings = R.string.container_title_settings;

    public static final int container_title_signin = R.string.container_title_signin;
    
    public static final int container_title_signout = R.string.container_title_signout;
    
    public static final int container_title_support = R.string.container_title_support;
    
    public static final int container_title_tasks = R.string.container_title_tasks;
    
    public static final int continue_text = R.string.continue_text;
    public static final int corp_account_password_label = R.string.corp_account_password_label;
    public static final int corp_account_password_title = R.string.corp_account_password_title;
    
    public static final int corporate_contacts = R.string.corporate_contacts;
    public static final int corporate_password_set_as_pin = R.string.corporate_password_set_as_pin;
    public static final int current_username = R.string.current_username;
    public static final int default_clipboard_blocked = R.string.default_clipboard_blocked;
    
    public static final int downloading_apps = R.string.downloading_apps;
    public static final int domain = R.string.domain;
    public static final int download_cancel = R.string.download_cancel;
    public static final int download_from_cdn_link = R.string.download_from_cdn_link;
    public static final int download_pause = R.string.download_pause;
    public static final int download_post_processing = R.string.download_post_processing;
    public static final int download_resume = R.string.download_resume;
    public static final int download_waiting = R.string.download_waiting;
    public static final int downloads_empty = R.string.downloads_empty;
    public static final int downloads_no_internet = R.string.downloads_no_internet;
    public static final int email_blocked_by_policy = R.string.email_blocked_by_policy;
    public static final int email_sent = R.string.email_sent;
    
    public static final int empty_password = R.string.empty_password;
    public static final int enable_contact_sync = R.string.enable_contact_sync;
    public static final int enable_contact_sync_message = R.string.enable_contact_sync_message;
    
    /**
     * These are three separate prompts for three credential forms, not one string with a
     * parameter.
     */
    public static final int enter_any_length_pin = R.string.enter_any_length_pin;
    public static final int enter_four_pin = R.string.enter_four_pin;
    public static final int enter_passcode_alphanumeric = R.string.enter_passcode_alphanumeric;
    
    /**
     * These four fields cover every pairing of passcode or pin with remove_mdm_control or
     * unlink_device, so picking one depends on both choices.
     */
    public static final int enter_the_passcode_to_remove_mdm_control = R.string.enter_the_passcode_to_remove_mdm_control;
    public static final int enter_the_passcode_to_unlink_device = R.string.enter_the_passcode_to_unlink_device;
    public static final int enter_the_pin_to_remove_mdm_control = R.string.enter_the_pin_to_remove_mdm_control;
    public static final int enter_the_pin_to_unlink_device = R.string.enter_the_pin_to_unlink_device;
    public static final int enter_your_current_pin = R.string.enter_your_current_pin;
    public static final int enter_your_passcode = R.string.enter_your_passcode;
    public static final int enter_your_pin = R.string.enter_your_pin;
    public static final int error = R.string.error;
    
    public static final int error_simple_passcode = R.string.error_simple_passcode;
    public static final int favorite = R.string.favorite;
    
    public static final int force_upgrade_heading = R.string.force_upgrade_heading;
    
    /**
     * The attempts and one_attempt forms are separate string resources, not one plurals entry.
     * Choosing between them by count is left to the caller. forgot_pwd_ on the lines below follows
     * the same pattern.
     */
    public static final int forgot_passcode = R.string.forgot_passcode;
    
    public static final int forgot_passcode_attempts = R.string.forgot_passcode_attempts;
    
    public static final int forgot_passcode_one_attempt = R.string.forgot_passcode_one_attempt;
    
    public static final int forgot_password_confirm = R.string.forgot_password_confirm;
    
    public static final int forgot_password_confirm_message = R.string.forgot_password_confirm_message;
    
    public static final int forgot_password_failure_msg = R.string.forgot_password_failure_msg;
    
    public static final int forgot_password_ui_message = R.string.forgot_password_ui_message;
    
    public static final int forgot_pin = R.string.forgot_pin;
    
    public static final int forgot_pwd_attempts = R.string.forgot_pwd_attempts;
    
    public static final int forgot_pwd_one_attempt = R.string.forgot_pwd_one_attempt;
    public static final int grant_permission_to_continue = R.string.grant_permission_to_continue;

	public static final int hello_world = R.string.hello_world;
    public static final int install_browser = R.string.install_browser;
    public static final int install_chat = R.string.install_chat;
    public static final int install_docs = R.string.install_docs;
    public static final int install_pim = R.string.install_pim;
    
    public static final int installed_corporate_apps = R.string.installed_corporate_apps;
    
    public static final int invalid_application_installed = R.string.invalid_application_installed;
    public static final int knox_container = R.string.knox_container;
    public static final int knox_container_inactive = R.string.knox_container_inactive;
    public static final int knox_container_inactive_install_app = R.string.knox_container_inactive_install_app;
    public static final int knox_container_locked = R.string.knox_container_locked;
    public static final int knox_container_not_active = R.string.knox_container_not_active;
    public static final int knox_container_unable_to_open_app = R.string.knox_container_unable_to_open_app;
    
    public static final int loading = R.string.loading;
    public static final int lock_container = R.string.lock_container;
    
    public static final int menu_forgot_pin = R.string.menu_forgot_pin;
    
    public static final int menu_settings = R.string.menu_settings;
    
    public static final int need_internet_connectivity = R.string.need_internet_connectivity;
    public static final int new_text = R.string.new_text;
    public static final int no_email_accounts_configured = R.string.no_email_accounts_configured;
    public static final int no_network_connectivity = R.string.no_network_connectivity;
    public static final int not_now = R.string.not_now;
    
    /**
     * Certificate-pinning errors have a title and a message field each, in two variants: with and
     * without gateway.
     */
    public static final int notification_message_on_certpinning_error = R.string.notification_message_on_certpinning_error;
    public static final int notification_msg_on_gateway_certpinning_error = R.string.notification_msg_on_gateway_certpinning_error;
    public static final int notification_title_for_permission = R.string.notification_title_for_permission;
    public static final int notification_title_on_certpinning_error = R.string.notification_title_on_certpinning_error;
    public static final int notification_title_on_gateway_certpinning_error = R.string.notification_title_on_gateway_certpinning_error;
    public static final int notification_title_on_pin_cache_expiry = R.string.notification_title_on_pin_cache_expiry;
    
    public static final int ok = R.string.ok;
    public static final int online_ad_auth_failed = R.string.online_ad_auth_failed;
    public static final int online_ad_auth_old_password = R.string.online_ad_auth_old_password;
    public static final int open_google_play_link = R.string.open_google_play_link;
    /**
     * A field name has to match its resource name character for character, exactly as written.
     * Renaming only one side breaks the build.
     */
    public static final int pasccode_set_successfully = R.string.pasccode_set_successfully;
    
    public static final int passcode_cannot_be_empty = R.string.passcode_cannot_be_empty;
    public static final int passcode_changed_successfully = R.string.passcode_changed_successfully;
    public static final int passcode_does_not_match = R.string.passcode_does_not_match;
    public static final int password_reset_failed = R.string.password_reset_failed;
    public static final int password_reset_succesful = R.string.password_reset_succesful;
    public static final int permission_denied_header = R.string.permission_denied_header;
    
    public static final int permission_denied_text = R.string.permission_denied_text;
    public static final int pin_cannot_be_empty = R.string.pin_cannot_be_empty;
    public static final int pin_changed_successfully = R.string.pin_changed_successfully;
    public static final int pin_did_not_match = R.string.pin_did_not_match;
    
    public static final int pin_not_recoverable = R.string.pin_not_recoverable;
    public static final int pin_restriction = R.string.pin_restriction;
    public static final int pin_set_successfully = R.string.pin_set_successfully;
    public static final int playstore_not_available = R.string.playstore_not_available;
    public static final int please_wait = R.string.please_wait;
    /**
     * Java names are case-sensitive, so this field and Processing further down are two different
     * fields copying two different resources. Picking the wrong one still compiles and shows the
     * other text.
     */
    public static final int processing = R.string.processing;
    public static final int reconfigure_widget = R.string.reconfigure_widget;
    public static final int remove = R.string.remove;
    public static final int report_issue = R.string.report_issue;
  
    public static final int reset_passcode = R.string.reset_passcode;
    
    public static final int reset_pin = R.string.reset_pin;
    
    
    public static final int restric_share_plus_no_secure_viewer = R.string.restric_share_plus_no_secure_viewer;
    public static final int revoked_selective_wipe = R.string.revoked_selective_wipe;
    public static final int secure_email_config_message = R.string.secure_email_config_message;
    public static final int secure_email_not_configured = R.string.secure_email_not_configured;
    public static final int secure_email_not_enabled = R.string.secure_email_not_enabled;
    public static final int selective_wipe_applied = R.string.selective_wipe_applied;
    public static final int send_email = R.string.send_email;
    public static final int send_logs = R.string.send_logs;
    public static final int slider_captcha_content = R.string.slider_captcha_content;
    
    public static final int slider_captcha_text1 = R.string.slider_captcha_text1;
    public static final int slider_captcha_text2 = R.string.slider_captcha_text2;
    public static final int slider_captcha_warning = R.string.slider_captcha_warning;

    public static final int sm_confimration_message = R.string.sm_confimration_message;
    public static final int sm_download_and_upgrade = R.string.sm_download_and_upgrade;

    public static final int sm_upgrade_now = R.string.sm_upgrade_now;
    public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
    public static final int swipe_down_to_refresh = R.string.swipe_down_to_refresh;
    public static final int unknown_total_size = R.string.unknown_total_size;
    
    /**
     * These three count-related entries are plain strings, unlike the two R.plurals fields at the
     * end. getQuantityString does not choose among them.
     */
    public static final int unread_mail_count_one = R.string.unread_mail_count_one;
    public static final int unread_mail_count_plural = R.string.unread_mail_count_plural;
    public static final int unread_mail_none = R.string.unread_mail_none;
    public static final int update_browser = R.string.update_browser;
    public static final int update_docs = R.string.update_docs;
    public static final int upgrade = R.string.upgrade;
    public static final int upgrade_app_text = R.string.upgrade_app_text;
    public static final int usage_policy = R.string.usage_policy;
    public static final int use_forgot_pin = R.string.use_forgot_pin;
    
    public static final int username = R.string.username;
    
    public static final int version_code = R.string.version_code;

    public static final int web_shortcuts = R.string.web_shortcuts;
	
	public static final int widgets_blocked = R.string.widgets_blocked;
	
	public static final int workplace_locked = R.string.workplace_locked;
	
	public static final int wrong_pin = R.string.wrong_pin;

	/**
	 * A second alphabetical run starts here, so position in the file says nothing about whether a
	 * name already exists above.
	 */
	public static final int Processing = R.string.Processing;
	public static final int account_number = R.string.account_number;
	public static final int app_installed_failed = R.string.app_installed_failed;
	public static final int app_installed_failed_in_knox = R.string.app_installed_failed_in_knox;
	public static final int app_removed_message = R.string.app_removed_message;
	public static final int app_uninstall_header = R.string.app_uninstall_header;
	public static final int app_uninstall_message = R.string.app_uninstall_message;
	public static final int app_version = R.string.app_version;
	public static final int appname_label_for_upload = R.string.appname_label_for_upload;
	public static final int appnamefordisplay = R.string.appnamefordisplay;
	public static final int avenger_configuration_pending_text = R.string.avenger_configuration_pending_text;
	public static final int background_data = R.string.background_data;
	public static final int calendar = R.string.calendar;
	/**
	 * Permission text comes in _blocking and _rationale pairs. Camera, contacts, location, storage
	 * and telephony each have both.
	 */
	public static final int camera_permission_blocking = R.string.camera_permission_blocking;
	public static final int camera_permission_rationale = R.string.camera_permission_rationale;
	public static final int chat = R.string.chat;
	public static final int compliance_status = R.string.compliance_status;
	public static final int configure_generic_email = R.string.configure_generic_email;
	public static final int configure_knox = R.string.configure_knox;
	public static final int connected_gateways = R.string.connected_gateways;
	public static final int connection_not_available = R.string.connection_not_available;
	public static final int contacts = R.string.contacts;
	public static final int contacts_permission_blocking = R.string.contacts_permission_blocking;
	public static final int contacts_permission_rationale = R.string.contacts_permission_rationale;
	public static final int container_restrictions = R.string.container_restrictions;
	public static final int corporate_settings = R.string.corporate_settings;
	public static final int custom_attribute_text = R.string.custom_attribute_text;
	public static final int data_connection = R.string.data_connection;
	public static final int device_details = R.string.device_details;
	public static final int device_name = R.string.device_name;
	public static final int device_owner = R.string.device_owner;
	/**
	 * Ownership choices appear as three device_ownership_ fields plus
	 * ownership_corporateThirdParty further down, under a different prefix.
	 */
	public static final int device_ownership_corporate = R.string.device_ownership_corporate;
	public static final int device_ownership_corporate_shared = R.string.device_ownership_corporate_shared;
	public static final int device_ownership_employee = R.string.device_ownership_employee;
	public static final int disable_debug_msg = R.string.disable_debug_msg;
	public static final int disabled = R.string.disabled;
	public static final int disabled_screenshots = R.string.disabled_screenshots;
	public static final int docs = R.string.docs;
	public static final int email = R.string.email;
	public static final int enable_debug_msg = R.string.enable_debug_msg;
	public static final int enabled = R.string.enabled;
	public static final int enforced_passcode_on_workplace = R.string.enforced_passcode_on_workplace;
	public static final int enforced_secure_browser = R.string.enforced_secure_browser;
	public static final int enforced_secure_viewer = R.string.enforced_secure_viewer;
	public static final int enrollment_request_expired = R.string.enrollment_request_expired;
	public static final int enter_credentials = R.string.enter_credentials;
	public static final int enter_valid_domain = R.string.enter_valid_domain;
	public static final int enter_valid_local_passcode = R.string.enter_valid_local_passcode;
	public static final int enter_valid_passcode = R.string.enter_valid_passcode;
	public static final int enter_valid_password = R.string.enter_valid_password;
	public static final int enter_valid_reg_code = R.string.enter_valid_reg_code;
	public static final int enter_valid_username = R.string.enter_valid_username;
	public static final int enterprise_sdks = R.string.enterprise_sdks;
	public static final int exceeded_no_of_allowed_devices = R.string.exceeded_no_of_allowed_devices;
	public static final int f5_config_failed = R.string.f5_config_failed;
	public static final int f5_config_success = R.string.f5_config_success;
	public static final int f5_unsupported_version = R.string.f5_unsupported_version;
	public static final int filter_all = R.string.filter_all;
	public static final int filter_updates = R.string.filter_updates;
	public static final int free = R.string.free;
	public static final int gcm_registered = R.string.gcm_registered;
	public static final int google_c2dm = R.string.google_c2dm;
	public static final int google_play_not_installed = R.string.google_play_not_installed;
	public static final int header_text_configure_secure_email_credentials = R.string.header_text_configure_secure_email_credentials;
	public static final int higher_version_insatlled = R.string.higher_version_insatlled;
	public static final int idle_time_for_auto_lock = R.string.idle_time_for_auto_lock;
	public static final int information = R.string.information;
	public static final int install = R.string.install;
	public static final int installed_date = R.string.installed_date;
	public static final int installing = R.string.installing;
	public static final int invalid_credentials = R.string.invalid_credentials;
	public static final int invalid_passcode = R.string.invalid_passcode;
	public static final int invalid_password = R.string.invalid_password;
	public static final int invalid_server_response = R.string.invalid_server_response;
	public static final int invalid_server_url = R.string.invalid_server_url;
	public static final int klm_activation_failed = R.string.klm_activation_failed;
	public static final int knox_attestation_failed = R.string.knox_attestation_failed;
	public static final int knox_attestation_failed_device_not_supported = R.string.knox_attestation_failed_device_not_supported;
	public static final int knox_creation_failed = R.string.knox_creation_failed;
	public static final int knox_exchange_account_configure_error = R.string.knox_exchange_account_configure_error;
	public static final int knox_settings_configured = R.string.knox_settings_configured;
	public static final int last_reported = R.string.last_reported;
	public static final int last_upload_date = R.string.last_upload_date;
	public static final int location_permission_blocking = R.string.location_permission_blocking;
	public static final int location_permission_rationale = R.string.location_permission_rationale;
	public static final int maas360_app_label = R.string.maas360_app_label;
	public static final int maas360_device_id = R.string.maas360_device_id;
	public static final int maas360_password = R.string.maas360_password;
	public static final int maas360_remove_admin = R.string.maas360_remove_admin;
	public static final int many_apps_removed_message = R.string.many_apps_removed_message;
	public static final int minimum_passcode_length = R.string.minimum_passcode_length;
	public static final int multiple_apps_removed_message = R.string.multiple_apps_removed_message;
	public static final int network_issue = R.string.network_issue;
	public static final int new_app_installed_append = R.string.new_app_installed_append;
	public static final int new_app_installed_in_knox = R.string.new_app_installed_in_knox;
	public static final int no = R.string.no;
	public static final int no_connectivity_for_enrollment = R.string.no_connectivity_for_enrollment;
	public static final int not_available = R.string.not_available;
	public static final int not_specified = R.string.not_specified;
	/**
	 * These three notification_type_ fields are plain labels. Nothing in this class maps them to
	 * the types they name.
	 */
	public static final int notification_type_adm = R.string.notification_type_adm;
	public static final int notification_type_gcm = R.string.notification_type_gcm;
	public static final int notification_type_mqtt = R.string.notification_type_mqtt;
	public static final int open = R.string.open;
	public static final int out_of_compliance = R.string.out_of_compliance;
	public static final int ownership_corporateThirdParty = R.string.ownership_corporateThirdParty;
	public static final int passcode_quality_type = R.string.passcode_quality_type;
	public static final int paused = R.string.paused;
	public static final int persona_policy = R.string.persona_policy;
	public static final int piiAppInfoRestricted = R.string.piiAppInfoRestricted;
	public static final int piiLocationRestricted = R.string.piiLocationRestricted;
	public static final int piiNetworkRestricted = R.string.piiNetworkRestricted;
	public static final int piiRestricted = R.string.piiRestricted;
	public static final int policy = R.string.policy;
	public static final int primary_google_account = R.string.primary_google_account;
	public static final int private_apps = R.string.private_apps;
	public static final int public_apps = R.string.public_apps;
	/**
	 * The reapply prompt has one base field and three confirmation variants. The caller decides
	 * which condition each one covers.
	 */
	public static final int reapply_policy = R.string.reapply_policy;
	public static final int reapply_policy_confirmation = R.string.reapply_policy_confirmation;
	public static final int reapply_policy_confirmation_no_wifi = R.string.reapply_policy_confirmation_no_wifi;
	public static final int reapply_policy_ooc_confirmation = R.string.reapply_policy_ooc_confirmation;
	public static final int select_device_ownership = R.string.select_device_ownership;
	public static final int settings_screen_container_pin_name = R.string.settings_screen_container_pin_name;
	public static final int settings_screen_download_settings_name = R.string.settings_screen_download_settings_name;
	public static final int settings_screen_launcher_name = R.string.settings_screen_launcher_name;
	/**
	 * Storage and telephony continue the _blocking and _rationale pairing described above.
	 */
	public static final int storage_permission_blocking = R.string.storage_permission_blocking;
	public static final int storage_permission_rationale = R.string.storage_permission_rationale;
	public static final int telephony_permission_blocking = R.string.telephony_permission_blocking;
	public static final int telephony_permission_rationale = R.string.telephony_permission_rationale;
	public static final int unknown_error = R.string.unknown_error;
	public static final int unlink_device_no_connectivity = R.string.unlink_device_no_connectivity;
	public static final int update = R.string.update;
	public static final int updating_data = R.string.updating_data;
	public static final int user_name = R.string.user_name;
	public static final int workplace_apps = R.string.workplace_apps;
	public static final int workplace_apps_details = R.string.workplace_apps_details;
	public static final int yes = R.string.yes;
	/**
	 * The int type does not tell a plurals identifier from a string one. Only the R.plurals source
	 * on this line and the next marks them. They are read with Resources.getQuantityString, which
	 * needs a quantity to pick the form.
	 */
	public static final int activity_auth_special_character_req = R.plurals.activity_auth_special_character_req;
	public static final int passcode_cannot_be_in_history = R.plurals.passcode_cannot_be_in_history;
}
