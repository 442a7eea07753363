/*
 * Mirrors a set of R.string resource ids as int constants, each field holding the id of the
 * resource with exactly the same name. Because every initializer names an R.string field, renaming
 * or deleting one of these resources makes this class fail to compile instead of failing at run
 * time.
 */
package unnamed;

/**
 * String resource ids, taken from the generated R class.
 */
public final class Strings {
    /**
     * Fields stay sorted by name, with accept first and the account_setup_ ids after it; a new id
     * goes in at its sorted place, under the same name as its resource, so the constant and the
     * resource cannot be told apart by name.
     */
    public static final int accept = R.string.accept;
    /**
     * The value is the id that R assigns at build time, not the text itself; resource ids can
     * change from one build to the next, so these numbers belong in calls such as getString and
     * never in stored data.
     */
    public static final int account_setup_cert_untrusted_error_msg = R.string.account_setup_cert_untrusted_error_msg;
    public static final int account_setup_failed_access_denied = R.string.account_setup_failed_access_denied;
    /**
     * This is a separate resource from the one above it; nothing in this class chooses between the
     * two, so the caller decides which id to show.
     */
    public static final int account_setup_failed_access_denied_google = R.string.account_setup_failed_access_denied_google;
    public static final int account_setup_failed_auth_required = R.string.account_setup_failed_auth_required;
    public static final int account_setup_failed_certificate_inaccessible = R.string.account_setup_failed_certificate_inaccessible;
    public static final int account_setup_failed_certificate_required = R.string.account_setup_failed_certificate_required;
    public static final int account_setup_failed_check_credentials_message = R.string.account_setup_failed_check_credentials_message;
    /**
     * The account_setup_failed_dlg_ ids share only a name prefix; each one is still an independent
     * constant, and nothing here ties a dialog title to its messages or its actions.
     */
    public static final int account_setup_failed_dlg_auth_message = R.string.account_setup_failed_dlg_auth_message;
    public static final int account_setup_failed_dlg_certificate_message = R.string.account_setup_failed_dlg_certificate_message;
    public static final int account_setup_failed_dlg_edit_details_action = R.string.account_setup_failed_dlg_edit_details_action;
    public static final int account_setup_failed_dlg_server_message = R.string.account_setup_failed_dlg_server_message;
    public static final int account_setup_failed_dlg_title = R.string.account_setup_failed_dlg_title;
    public static final int account_setup_failed_dlg_try_again_action = R.string.account_setup_failed_dlg_try_again_action;
    public static final int account_setup_failed_protocol_unsupported = R.string.account_setup_failed_protocol_unsupported;
    public static final int account_setup_failed_security = R.string.account_setup_failed_security;
    public static final int account_setup_failed_tls_required = R.string.account_setup_failed_tls_required;
    public static final int account_setup_failed_with_ioerror = R.string.account_setup_failed_with_ioerror;
    /**
     * Generic labels such as cancel, ok, accept and reject sit in the same sorted list as the
     * error texts rather than in a group of their own.
     */
    public static final int cancel = R.string.cancel;
    public static final int cert_based_secure_email_config = R.string.cert_based_secure_email_config;
    public static final int cert_verification_error_cn = R.string.cert_verification_error_cn;
    public static final int cert_verification_error_hostname = R.string.cert_verification_error_hostname;
    public static final int configure = R.string.configure;
    public static final int configure_email = R.string.configure_email;
    public static final int configure_generic_email = R.string.configure_generic_email;
    public static final int confirm_corporate_credentials = R.string.confirm_corporate_credentials;
    public static final int connection_not_available = R.string.connection_not_available;
    public static final int email_configuration_binding_failure = R.string.email_configuration_binding_failure;
    public static final int enter_email_password = R.string.enter_email_password;
    public static final int enter_valid_password = R.string.enter_valid_password;
    public static final int enter_valid_username = R.string.enter_valid_username;
    public static final int export_contacts_to_google_pop_up_message = R.string.export_contacts_to_google_pop_up_message;
    public static final int header_text_configure_secure_email_credentials = R.string.header_text_configure_secure_email_credentials;
    public static final int information = R.string.information;
    public static final int invalid_mail_configuration = R.string.invalid_mail_configuration;
    public static final int ok = R.string.ok;
    public static final int please_wait = R.string.please_wait;
    public static final int reject = R.string.reject;
    public static final int ssl_connection_required = R.string.ssl_connection_required;
    public static final int warning = R.string.warning;
}
