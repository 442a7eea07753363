/*
 * Holds named int constants with no methods. Each one is a compile-time constant, so code that
 * reads it has the value inlined when it is compiled and must be recompiled whenever a value here
 * changes.
 */
package unnamed;

public final class StringResources5 {
    /**
     * accept is six above common_signin_button_text_long and below both auth_ values. No two
     * constants here are equal, so all of them can serve as case labels in a single switch.
     */
    public static final int accept = 2131165240;
    /**
     * The two auth_ values are adjacent to each other and lie well above all the rest.
     */
    public static final int auth_google_play_services_client_facebook_display_name = 2131166771;
    public static final int auth_google_play_services_client_google_display_name = 2131166772;
    /**
     * From here through common_signin_button_text_long, each value is one more than the one before
     * it, in declaration order.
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
}
