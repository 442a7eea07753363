package unnamed;

/**
 * Layout resource ids, taken from the generated R class.
 */
public final class Layouts {
    public static final int configure_email_creds_layout = R.layout.configure_email_creds_layout;
    public static final int configure_email_creds_layout_new = R.layout.configure_email_creds_layout_new;
    public static final int configure_email_password_layout = R.layout.configure_email_password_layout;
}
