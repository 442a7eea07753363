/*
 * Gathers drawable ids into one class of int constants, each assigned from the R.drawable field of
 * the same name, so callers that use a ResourceIds constant get the id the resource build gave
 * that drawable.
 */
package unnamed;

/**
 * Drawable resource ids, taken from the generated R class.
 */
public final class ResourceIds {
    /**
     * Each name must match a drawable in the resources; renaming or removing an image there makes
     * the matching line fail to compile.
     */
    public static final int app_compliance_pending = R.drawable.app_compliance_pending;
    public static final int app_type_ios_web_clip = R.drawable.app_type_ios_web_clip;
    public static final int change_passcode_pending = R.drawable.change_passcode_pending;
    public static final int close_red = R.drawable.close_red;
    public static final int delete = R.drawable.delete;
    public static final int dpc = R.drawable.dpc;
    public static final int dynamic_icon_default = R.drawable.dynamic_icon_default;
    public static final int email = R.drawable.email;
    public static final int ent_app = R.drawable.ent_app;
    public static final int hide_password = R.drawable.hide_password;
    public static final int img_ratings_star_blue = R.drawable.img_ratings_star_blue;
    public static final int launcher_background = R.drawable.launcher_background;
    /**
     * location_pin and location_pin_failure are separate resources with their own ids; code cannot
     * derive one id from the other.
     */
    public static final int location_pin = R.drawable.location_pin;
    public static final int location_pin_failure = R.drawable.location_pin_failure;
    public static final int maas_notify = R.drawable.maas_notify;
    public static final int maas_notify_small = R.drawable.maas_notify_small;
    public static final int mark_as_read = R.drawable.mark_as_read;
    public static final int marker = R.drawable.marker;
    public static final int market = R.drawable.market;
    public static final int new_policy = R.drawable.new_policy;
    public static final int notification_big_messages = R.drawable.notification_big_messages;
    public static final int notification_small_messages = R.drawable.notification_small_messages;
    public static final int others = R.drawable.others;
    public static final int screen_recording_stop_button = R.drawable.screen_recording_stop_button;
    public static final int show_password = R.drawable.show_password;
    public static final int view_message = R.drawable.view_message;
    /**
     * Adding a drawable here takes one more line in the same form; the order of the lines has no
     * effect on any value.
     */
    public static final int vpn = R.drawable.vpn;
}
