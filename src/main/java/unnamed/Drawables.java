package unnamed;

/**
 * Drawable resource ids, taken from the generated R class.
 */
public final class Drawables {
    public static final int hide_password = R.drawable.hide_password;
    public static final int notification_big_app_catalog = R.drawable.notification_big_app_catalog;
    public static final int show_password = R.drawable.show_password;
}
