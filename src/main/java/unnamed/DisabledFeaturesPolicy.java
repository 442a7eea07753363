/*
 * Reads three on/off feature restrictions and their display notes from a policy bundle into public
 * fields, and records the bundle name as source. Each setting is optional: a missing item leaves
 * its flag false and its note empty.
 */
package unnamed;

public class DisabledFeaturesPolicy {
    public boolean disableCamera = false;
    public boolean disableShareVia = false;
    public String source;
    public boolean disableNonSecureKeypad = false;

    public String disableCameraNote = "";

    public String disableShareViaNote = "";

    public String disableNonSecureKeypadNote = "";

    private static final String TAG = PasscodePolicy2.class.getSimpleName();

    static DisabledFeaturesPolicy parse(PolicyBundle p) {
        DisabledFeaturesPolicy pp = new DisabledFeaturesPolicy();
        try {
            pp.source = p.getName();
            ConfigSettings c = p.getParams();

            ConfigItem2 item = c.getItem("disableCamera");
            if (item != null) {
                pp.disableCamera = item.toBoolean(false);
                pp.disableCameraNote = item.displayText;
            }

            item = c.getItem("disableShareVia");
            if (item != null) {
                pp.disableShareVia = item.toBoolean(false);
                pp.disableShareViaNote = item.displayText;
            }

            item = c.getItem("disableNonSecureKeypad");
            if (item != null) {
                pp.disableNonSecureKeypad = item.toBoolean(false);
                pp.disableNonSecureKeypadNote = item.displayText;
            }

        } catch (Exception e) {
            // Any exception while reading stops parsing but is only logged, so the caller still
            // gets an object holding whatever was set before the failure.
            Logger3.error(TAG, e);
        }

        return pp;
    }

}
