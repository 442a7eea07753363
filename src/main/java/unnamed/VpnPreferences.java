package unnamed;

/**
 * The user preferences as the VPN engine reads and saves them.
 */
public class VpnPreferences extends PreferenceInfo {

    public VpnPreferences() {
    }

    public VpnPreferences(PreferenceInfo info) {
        heading = info.heading;
        prefs = info.prefs;
    }
}
