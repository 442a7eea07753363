/*
 * Holds one int id for each named layout as public static final fields: a lookup table with no
 * methods and no mutable state, which other code reads as LayoutIds.name. The 244 fields carry ids
 * from 2130903040 to 2130903287, each distinct and strictly rising in declaration order, and the
 * names are sorted by character code. 134 fields get their id from an initializer and are
 * compile-time constants. The other 110 are blank finals that the static block fills once, when
 * LayoutIds is first initialized, so their values are read from the class at run time.
 */
package unnamed;

/**
 * Being final, LayoutIds cannot be subclassed. It declares no constructor, so Java gives it a
 * public no-argument one, though every shown member is static and no instance is needed to read an
 * id.
 */
public final class LayoutIds {
    /**
     * A field with an initializer like this one is a constant variable in Java: the compiler
     * copies its number into each class that reads it, so a changed value here reaches callers
     * only when they are recompiled. Such fields may also appear as switch case labels and
     * annotation values. This run of 25 fields holds 2130903040 through 2130903064 with no gaps.
     */
    public static final int abc_action_bar_title_item = 2130903040;
    public static final int abc_action_bar_up_container = 2130903041;
    public static final int abc_action_bar_view_list_nav_layout = 2130903042;
    public static final int abc_action_menu_item_layout = 2130903043;
    public static final int abc_action_menu_layout = 2130903044;
    public static final int abc_action_mode_bar = 2130903045;
    public static final int abc_action_mode_close_item_material = 2130903046;
    public static final int abc_activity_chooser_view = 2130903047;
    public static final int abc_activity_chooser_view_list_item = 2130903048;
    public static final int abc_alert_dialog_button_bar_material = 2130903049;
    public static final int abc_alert_dialog_material = 2130903050;
    public static final int abc_dialog_title_material = 2130903051;
    public static final int abc_expanded_menu_layout = 2130903052;
    public static final int abc_list_menu_item_checkbox = 2130903053;
    public static final int abc_list_menu_item_icon = 2130903054;
    public static final int abc_list_menu_item_layout = 2130903055;
    public static final int abc_list_menu_item_radio = 2130903056;
    public static final int abc_popup_menu_item_layout = 2130903057;
    public static final int abc_screen_content_include = 2130903058;
    public static final int abc_screen_simple = 2130903059;
    public static final int abc_screen_simple_overlay_action_mode = 2130903060;
    public static final int abc_screen_toolbar = 2130903061;
    public static final int abc_search_dropdown_item_icons_2line = 2130903062;
    public static final int abc_search_view = 2130903063;
    public static final int abc_select_dialog_material = 2130903064;
    /**
     * The first blank final appears here, a field with no initializer that Java requires the
     * static block to assign exactly once, so compilation fails if its assignment is dropped or
     * repeated. A read of such a field loads it from LayoutIds at run time and, on first use,
     * triggers the class's static initialization. It is not a constant expression, so it cannot
     * serve as a switch case label.
     */
    public static final int about_maas360_footer;
    public static final int abstract_authenticate_layout;
    /**
     * Ids follow declaration order whichever way a field is set. abstract_authenticate_layout,
     * declared just above, gets 2130903066 from the static block, and action_item takes the next
     * number, 2130903067, from its initializer, so the two groups interleave in a single sequence.
     */
    public static final int action_item = 2130903067;
    public static final int actionbar_layout = 2130903068;
    /**
     * These five blank finals get 2130903069 through 2130903073 in the static block, filling the
     * span between actionbar_layout at 2130903068 and activity_app_catalog_settings at 2130903074.
     */
    public static final int activation_ad_authentication_layout;
    public static final int activation_authentication_layout;
    public static final int activation_local_password_authentication_layout;
    public static final int activation_passcode_authentication_layout;
    public static final int activation_two_factor_authentication_layout;
    public static final int activity_app_catalog_settings = 2130903074;
    public static final int activity_app_detail = 2130903075;
    public static final int activity_app_link = 2130903076;
    public static final int activity_app_list = 2130903077;
    public static final int activity_app_tab_list = 2130903078;
    public static final int activity_auth_new = 2130903079;
    public static final int activity_base = 2130903080;
    public static final int activity_device_ownership = 2130903081;
    public static final int activity_forgot_pin = 2130903082;
    public static final int activity_home = 2130903083;
    public static final int activity_main = 2130903084;
    public static final int activity_reset_device_password;
    /**
     * activity_screenshots keeps an initializer, 2130903086, between two blank finals at
     * 2130903085 and 2130903087. A field's position therefore does not tell how it is set; only
     * the presence of an initializer on its declaration does.
     */
    public static final int activity_screenshots = 2130903086;
    public static final int activity_settings;
    public static final int admin_locations_fragment_layout;
    public static final int admin_locations_layout;
    public static final int admin_passcode_authentication;
    public static final int app_activity_layout = 2130903091;
    public static final int app_detail_app_summary_section = 2130903092;
    public static final int app_detail_layout = 2130903093;
    public static final int app_permission_activity_layout = 2130903094;
    public static final int app_review_view = 2130903095;
    public static final int app_search_dropdown_item = 2130903096;
    /**
     * app_tabs_fragment sorts before appchooser because names are ordered by character code, and
     * the underscore, code 95, comes before every lowercase letter. The same rule places
     * m_d_usages before maas_holder_layout and e_apps before edit_text_as_text_view_layout.
     */
    public static final int app_tabs_fragment;
    public static final int appchooser = 2130903098;
    public static final int appstore_authenticate_layout;
    public static final int architecture_not_supported;
    public static final int auth_button = 2130903101;
    public static final int auth_button_row = 2130903102;
    public static final int balloon_overlay;
    public static final int blank_activity;
    public static final int bulk_enrollment;
    public static final int buzzphone_layout;
    public static final int card_grid_item = 2130903107;
    public static final int card_list_item = 2130903108;
    public static final int change_app_status_layout = 2130903109;
    public static final int change_password_layout;
    public static final int compliance;
    public static final int compliance_tabs_fragment = 2130903112;
    public static final int configure_aruba_via_creds_layout;
    public static final int configure_email_creds_layout;
    public static final int configure_email_creds_layout_new;
    public static final int configure_email_password_layout;
    public static final int configure_email_password_layout_new;
    public static final int configure_f5_edge_client_creds_layout;
    public static final int configure_pulse_secure_client_creds_layout;
    public static final int container_auth_prompt = 2130903120;
    public static final int container_frame = 2130903121;
    public static final int container_grid = 2130903122;
    /**
     * container_holder_layout and container_restriction_layout are the only blank finals among the
     * container_ fields. Their ids, 2130903123 and 2130903127, still fit the running count, so a
     * caller reading by name cannot tell from the value which kind of field it got.
     */
    public static final int container_holder_layout;
    public static final int container_layout = 2130903124;
    public static final int container_notification_dialog = 2130903125;
    public static final int container_notification_item = 2130903126;
    public static final int container_restriction_layout;
    public static final int container_setting_header = 2130903128;
    public static final int corporate_settings;
    public static final int corporate_settings_fragment;
    public static final int corporate_support_dialog;
    public static final int custom_app_bar = 2130903132;
    public static final int custom_app_review_view = 2130903133;
    public static final int custom_attribute_layout;
    public static final int custom_banner_view = 2130903135;
    public static final int custom_card_grid_item = 2130903136;
    public static final int custom_card_list_item = 2130903137;
    public static final int custom_chip_view = 2130903138;
    public static final int custom_custom_attribute_view = 2130903139;
    public static final int custom_dialog_rate_app = 2130903140;
    public static final int custom_ratings_bar = 2130903141;
    public static final int customshape = 2130903142;
    public static final int default_list_layout;
    public static final int dergistration_in_progress_layout;
    /**
     * The eleven design_ fields below are constants from 2130903145 through 2130903155, continuing
     * directly after dergistration_in_progress_layout at 2130903144.
     */
    public static final int design_layout_snackbar = 2130903145;
    public static final int design_layout_snackbar_include = 2130903146;
    public static final int design_layout_tab_icon = 2130903147;
    public static final int design_layout_tab_text = 2130903148;
    public static final int design_menu_item_action_area = 2130903149;
    public static final int design_navigation_item = 2130903150;
    public static final int design_navigation_item_header = 2130903151;
    public static final int design_navigation_item_separator = 2130903152;
    public static final int design_navigation_item_subheader = 2130903153;
    public static final int design_navigation_menu = 2130903154;
    public static final int design_navigation_menu_item = 2130903155;
    public static final int device_info_layout;
    public static final int device_not_compliant_layout;
    public static final int device_not_supported_layout;
    public static final int device_ownership_dropdown_background = 2130903159;
    public static final int device_registration_pending_layout;
    public static final int dialog_context_activity_layout;
    public static final int dm_user_info_item = 2130903162;
    /**
     * Seven dpc_ blank finals follow, numbered 2130903163 through 2130903169 in the static block
     * in the same order as they are declared.
     */
    public static final int dpc_configure_work_profile;
    public static final int dpc_create_google_account;
    public static final int dpc_create_google_account_failed;
    public static final int dpc_device_owner_programmer;
    public static final int dpc_google_account_check;
    public static final int dpc_google_account_creds;
    public static final int dpc_personal_cleanup;
    public static final int e_app_description;
    public static final int e_apps;
    public static final int edit_text_as_text_view_layout;
    public static final int element_list_item_property = 2130903173;
    public static final int empty_view = 2130903174;
    public static final int enrollment1_activity_layout = 2130903175;
    public static final int enrollment_finish_layout = 2130903176;
    public static final int enrollment_instructions_layout;
    public static final int eula_activity_layout;
    public static final int eula_ssl_failed;
    public static final int file_download_progress_layout;
    public static final int force_upgrade_activity_layout = 2130903181;
    public static final int fragment_app_description = 2130903182;
    public static final int fragment_auth = 2130903183;
    public static final int fragment_categories = 2130903184;
    public static final int fragment_container_data_item = 2130903185;
    public static final int fragment_container_list_row = 2130903186;
    public static final int fragment_container_section_header = 2130903187;
    public static final int fragment_dm_completed = 2130903188;
    public static final int fragment_dm_queued = 2130903189;
    public static final int fragment_dpc_in_progress;
    public static final int fragment_dpc_information;
    public static final int fragment_forgot_pin_corp_account = 2130903192;
    public static final int fragment_forgot_pin_local_account = 2130903193;
    public static final int fragment_image = 2130903194;
    public static final int fragment_layout = 2130903195;
    public static final int fragment_refreshable_list = 2130903196;
    /**
     * From here, eleven consecutive blank finals, fragment_settings_compliance_layout through
     * fragment_whatsnew_page, take 2130903197 through 2130903207 from the static block.
     */
    public static final int fragment_settings_compliance_layout;
    public static final int fragment_settings_comprehensive_list;
    public static final int fragment_settings_comprehensive_list_item;
    public static final int fragment_settings_container_pin;
    public static final int fragment_settings_gateway;
    public static final int fragment_settings_gateway_item;
    public static final int fragment_settings_launcher_selection;
    public static final int fragment_settings_launcher_selection_item;
    public static final int fragment_tabs;
    public static final int fragment_whatsnew_app_separation;
    public static final int fragment_whatsnew_page;
    public static final int header_app_review_list = 2130903208;
    public static final int header_bundle = 2130903209;
    public static final int individual_location_layout;
    public static final int kiosk_admin_password;
    public static final int kiosk_dialog;
    public static final int launcher_activity_layout;
    public static final int legal_notices;
    public static final int legal_notices_list_item;
    public static final int list_item_catergory = 2130903216;
    public static final int list_section_header = 2130903217;
    public static final int loading_view = 2130903218;
    public static final int location_list_layout;
    public static final int log_category_spinner;
    public static final int log_detail_dialog;
    public static final int log_recording_in_progress_layout;
    /**
     * m_d_usages holds 2130903224 while log_recording_in_progress_layout above holds 2130903222,
     * and no field in LayoutIds holds 2130903223. Ids therefore cannot be found by adding one to a
     * neighbour or treated as a dense range: an array indexed by id minus 2130903040 would have an
     * empty slot at index 183.
     */
    public static final int m_d_usages;
    public static final int maas_holder_layout;
    public static final int main;
    public static final int map_activity_layout;
    public static final int map_disabled_activity_layout;
    public static final int map_fragment = 2130903229;
    public static final int map_header = 2130903230;
    public static final int messages;
    public static final int messages_tabs_fragment;
    /**
     * mobile_data_tabs_fragment is 2130903236 although messages_tabs_fragment just above is
     * 2130903232. That leaves 2130903233 to 2130903235, indexes 193 to 195 counted from
     * 2130903040, belonging to no field here, so code that iterates ids from the first to the last
     * must expect numbers without a layout name.
     */
    public static final int mobile_data_tabs_fragment;
    public static final int my_devices_tabs_fragment;
    public static final int nav_drawer_content = 2130903238;
    public static final int navigate_sandbox_dialog_row = 2130903239;
    public static final int navigate_sandbox_layout = 2130903240;
    public static final int nfc_admin_enrollment_activity_layout;
    public static final int non_compliance_alert_dialog;
    /**
     * Eight notification_ fields run from 2130903243 to 2130903250 as constants, so a switch over
     * a layout id can use these names directly as case labels.
     */
    public static final int notification_media_action = 2130903243;
    public static final int notification_media_cancel_action = 2130903244;
    public static final int notification_template_big_media = 2130903245;
    public static final int notification_template_big_media_narrow = 2130903246;
    public static final int notification_template_lines = 2130903247;
    public static final int notification_template_media = 2130903248;
    public static final int notification_template_part_chronometer = 2130903249;
    public static final int notification_template_part_time = 2130903250;
    public static final int ooc_header;
    public static final int passcode_confirmation_activity;
    public static final int permission_base_layout = 2130903253;
    public static final int permission_rationale_activity = 2130903254;
    public static final int progress_dialog;
    public static final int prompt_device_name_activity;
    public static final int radiobuttonview;
    public static final int refreshable_recyclerview = 2130903258;
    public static final int remote_control_launch_activity;
    public static final int remove_app_item;
    public static final int root_layout;
    public static final int roundcorner_bg = 2130903262;
    public static final int search_result_dropdown_layout = 2130903263;
    public static final int search_result_dropdown_layout_app = 2130903264;
    public static final int select_dialog_item_material = 2130903265;
    public static final int select_dialog_multichoice_material = 2130903266;
    public static final int select_dialog_singlechoice_material = 2130903267;
    public static final int signin_activity_layout;
    public static final int signout_activity_layout;
    public static final int slidingmenumain = 2130903270;
    public static final int spinner_item;
    public static final int spinnerdropdown_item;
    public static final int spinnerview;
    public static final int splash_activity_layout;
    public static final int support_information_activity_layout;
    public static final int support_simple_spinner_dropdown_item = 2130903276;
    public static final int tab_header_layout = 2130903277;
    public static final int tab_indicator_layout;
    public static final int toolbar_search = 2130903279;
    public static final int toolbar_search_with_tabs = 2130903280;
    public static final int uninstall_apps_activity_layout;
    public static final int updates_not_available_message_layout;
    public static final int usage_policy_layout = 2130903283;
    public static final int utils_spinner_layout = 2130903284;
    public static final int whatsnew_layout;
    public static final int workplace_apps_list;
    /**
     * workplace_apps_list_row gets 2130903287, the largest id here. The ids span 248 numbers from
     * 2130903040, and with 2130903223 and 2130903233 to 2130903235 held by no field, that leaves
     * exactly the 244 declared fields.
     */
    public static final int workplace_apps_list_row;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // Assignments run in the same order as the declarations, and each stores a larger literal
        // than the one before, so the static block keeps the ascending order of ids. The first,
        // 2130903065, fits right after abc_select_dialog_material at 2130903064.
        about_maas360_footer = 2130903065;
        abstract_authenticate_layout = 2130903066;
        activation_ad_authentication_layout = 2130903069;
        activation_authentication_layout = 2130903070;
        activation_local_password_authentication_layout = 2130903071;
        activation_passcode_authentication_layout = 2130903072;
        activation_two_factor_authentication_layout = 2130903073;
        activity_reset_device_password = 2130903085;
        activity_settings = 2130903087;
        admin_locations_fragment_layout = 2130903088;
        admin_locations_layout = 2130903089;
        admin_passcode_authentication = 2130903090;
        app_tabs_fragment = 2130903097;
        appstore_authenticate_layout = 2130903099;
        architecture_not_supported = 2130903100;
        balloon_overlay = 2130903103;
        blank_activity = 2130903104;
        bulk_enrollment = 2130903105;
        buzzphone_layout = 2130903106;
        change_password_layout = 2130903110;
        compliance = 2130903111;
        configure_aruba_via_creds_layout = 2130903113;
        configure_email_creds_layout = 2130903114;
        configure_email_creds_layout_new = 2130903115;
        configure_email_password_layout = 2130903116;
        configure_email_password_layout_new = 2130903117;
        configure_f5_edge_client_creds_layout = 2130903118;
        configure_pulse_secure_client_creds_layout = 2130903119;
        container_holder_layout = 2130903123;
        container_restriction_layout = 2130903127;
        corporate_settings = 2130903129;
        corporate_settings_fragment = 2130903130;
        corporate_support_dialog = 2130903131;
        custom_attribute_layout = 2130903134;
        default_list_layout = 2130903143;
        dergistration_in_progress_layout = 2130903144;
        device_info_layout = 2130903156;
        device_not_compliant_layout = 2130903157;
        device_not_supported_layout = 2130903158;
        device_registration_pending_layout = 2130903160;
        dialog_context_activity_layout = 2130903161;
        dpc_configure_work_profile = 2130903163;
        dpc_create_google_account = 2130903164;
        dpc_create_google_account_failed = 2130903165;
        dpc_device_owner_programmer = 2130903166;
        dpc_google_account_check = 2130903167;
        dpc_google_account_creds = 2130903168;
        dpc_personal_cleanup = 2130903169;
        // Each line stores a literal and reads no other field, so the order of these assignments
        // changes no value; it matches the declaration order above.
        e_app_description = 2130903170;
        e_apps = 2130903171;
        edit_text_as_text_view_layout = 2130903172;
        enrollment_instructions_layout = 2130903177;
        eula_activity_layout = 2130903178;
        eula_ssl_failed = 2130903179;
        file_download_progress_layout = 2130903180;
        fragment_dpc_in_progress = 2130903190;
        fragment_dpc_information = 2130903191;
        fragment_settings_compliance_layout = 2130903197;
        fragment_settings_comprehensive_list = 2130903198;
        fragment_settings_comprehensive_list_item = 2130903199;
        fragment_settings_container_pin = 2130903200;
        fragment_settings_gateway = 2130903201;
        fragment_settings_gateway_item = 2130903202;
        fragment_settings_launcher_selection = 2130903203;
        fragment_settings_launcher_selection_item = 2130903204;
        fragment_tabs = 2130903205;
        fragment_whatsnew_app_separation = 2130903206;
        fragment_whatsnew_page = 2130903207;
        individual_location_layout = 2130903210;
        kiosk_admin_password = 2130903211;
        kiosk_dialog = 2130903212;
        launcher_activity_layout = 2130903213;
        legal_notices = 2130903214;
        legal_notices_list_item = 2130903215;
        location_list_layout = 2130903219;
        log_category_spinner = 2130903220;
        log_detail_dialog = 2130903221;
        log_recording_in_progress_layout = 2130903222;
        m_d_usages = 2130903224;
        maas_holder_layout = 2130903225;
        main = 2130903226;
        map_activity_layout = 2130903227;
        map_disabled_activity_layout = 2130903228;
        messages = 2130903231;
        messages_tabs_fragment = 2130903232;
        // mobile_data_tabs_fragment = 2130903236 comes right after messages_tabs_fragment =
        // 2130903232, matching the jump in the declarations; 2130903233 through 2130903235 are
        // assigned nowhere in this block.
        mobile_data_tabs_fragment = 2130903236;
        my_devices_tabs_fragment = 2130903237;
        nfc_admin_enrollment_activity_layout = 2130903241;
        non_compliance_alert_dialog = 2130903242;
        ooc_header = 2130903251;
        passcode_confirmation_activity = 2130903252;
        progress_dialog = 2130903255;
        prompt_device_name_activity = 2130903256;
        radiobuttonview = 2130903257;
        remote_control_launch_activity = 2130903259;
        remove_app_item = 2130903260;
        root_layout = 2130903261;
        signin_activity_layout = 2130903268;
        signout_activity_layout = 2130903269;
        spinner_item = 2130903271;
        spinnerdropdown_item = 2130903272;
        spinnerview = 2130903273;
        splash_activity_layout = 2130903274;
        support_information_activity_layout = 2130903275;
        tab_indicator_layout = 2130903278;
        uninstall_apps_activity_layout = 2130903281;
        updates_not_available_message_layout = 2130903282;
        whatsnew_layout = 2130903285;
        workplace_apps_list = 2130903286;
        // After this last assignment the static block ends and LayoutIds is initialized. From then
        // on the 110 blank finals hold their ids, and later reads get the stored values.
        workplace_apps_list_row = 2130903287;
    }
}
