/*
 * Mirrors a set of R.drawable ids as constants of its own, so code can name them through this
 * class. Every field copies the R field of the same name and adds nothing.
 */
package unnamed;

/**
 * Drawable resource ids, taken from the generated R class.
 */
public final class DrawableResources2 {
    /**
     * Each value equals the R field it copies, so it follows any change to the resources; renaming
     * a drawable means renaming its field here too.
     */
    public static final int add_green = R.drawable.add_green;
    public static final int app_compliance_pending = R.drawable.app_compliance_pending;
    public static final int cert = R.drawable.cert;
    public static final int change_passcode_pending = R.drawable.change_passcode_pending;
    public static final int dpc = R.drawable.dpc;
    public static final int email = R.drawable.email;
    /**
     * Drawables copies hide_password and show_password as well; both read the same R field, so the
     * two classes hold equal ids.
     */
    public static final int hide_password = R.drawable.hide_password;
    public static final int id = R.drawable.id;
    public static final int kiosk_accessibility_service = R.drawable.kiosk_accessibility_service;
    public static final int kiosk_default_launcher = R.drawable.kiosk_default_launcher;
    public static final int kiosk_icon = R.drawable.kiosk_icon;
    public static final int kiosk_unknown_sources = R.drawable.kiosk_unknown_sources;
    public static final int knox = R.drawable.knox;
    public static final int launcher_background = R.drawable.launcher_background;
    public static final int location_pin_failure = R.drawable.location_pin_failure;
    public static final int maas_notify = R.drawable.maas_notify;
    /**
     * The small and full variants are separate resources with their own ids, as rc_icon and
     * rc_icon_small are.
     */
    public static final int maas_notify_small = R.drawable.maas_notify_small;
    public static final int new_policy = R.drawable.new_policy;
    public static final int rc_icon = R.drawable.rc_icon;
    public static final int rc_icon_small = R.drawable.rc_icon_small;
    public static final int show_password = R.drawable.show_password;
    public static final int vpn = R.drawable.vpn;
    public static final int whatsnew_dot_selected = R.drawable.whatsnew_dot_selected;
    /**
     * A field here stops compiling once its drawable is removed from R.
     */
    public static final int whatsnew_dot_unselected = R.drawable.whatsnew_dot_unselected;
}
