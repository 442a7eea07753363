package unnamed;

/**
 * Drawable resource ids of the app catalog notifications, taken from the generated R class.
 */
public final class BitmapResources2 {
    public static final int install_app = R.drawable.install_app;
    public static final int mark_as_read = R.drawable.mark_as_read;
    public static final int notification_big_app_catalog = R.drawable.notification_big_app_catalog;
    public static final int notification_small_app_catalog = R.drawable.notification_small_app_catalog;
}
