/*
 * Holds the emergency phone settings that LockScreenPolicy.fromPolicy fills in. The label starts
 * empty, so an absent or empty policy label stays "" and useDefaultLabel is set true.
 */
package unnamed;

public class EmergencyPhoneConfig {
    final LockScreenPolicy parent;

    public String phoneNumber;
    public int topPosition;
    public String iconPath;
    public String label;
    public int bottomPosition;
    public int alignment;
    public boolean useDefaultLabel;
    public boolean showBackground;
    public String iconEncCrc;
    public String iconKey;
    public String extra;

    public EmergencyPhoneConfig(LockScreenPolicy parent) {
        this.parent = parent;
        label = "";
    }
}
