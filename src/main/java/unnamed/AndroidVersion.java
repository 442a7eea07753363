/*
 * Holds an Android version as a normalized code plus a comparison mode (exact, minimum or maximum)
 * and tests version strings against it. parseVersion builds an instance from a string such as
 * "4.4+", and matches normalizes each candidate the same way through parseVersionCode before
 * comparing. Both parsers strip dots, signs and letters, then scale short numbers so "5", "4.4"
 * and "4.4.2" become 500, 440 and 442.
 */
package unnamed;

import android.util.Log;

public class AndroidVersion {
    /**
     * Normalized code, e.g. 440 for "4.4", compared directly with parseVersionCode results.
     */
    private int version;
    // +1 for minimum version, 0 for exact and -1 for max version
    private int comparison;

    public AndroidVersion(int version, int comparison) {
        this.version = version;
        this.comparison = comparison;
    }

    /**
     * Returns -1 for null or for input with no digits left after stripping; a leading or trailing
     * sign also overwrites this object's comparison field.
     */
    private int parseVersionCode(String versionValue) {
        int versionCode = -1;

        if (versionValue != null) {
            versionValue = versionValue.trim();
            if (versionValue.endsWith("+") || versionValue.startsWith("+")) {
                comparison = 1;
            }
            // Checked after the plus sign, so input carrying both signs ends up in maximum mode.
            if (versionValue.endsWith("-") || versionValue.startsWith("-")) {
                comparison = -1;
            }
            versionValue = versionValue.replace(".", "");
            versionValue = versionValue.replace("+", "");
            versionValue = versionValue.replace("-", "");
            versionValue = versionValue.replaceAll("[a-zA-Z]", "");
            try {
                versionCode = Integer.parseInt(versionValue);
                // Scales to three digits: 5 becomes 50, then 500; 44 becomes 440; 442 is kept.
                if (versionCode < 10) {
                    versionCode *= 10;
                }
                if (versionCode < 100) {
                    versionCode *= 10;
                }
            } catch (NumberFormatException nfex) {
                Log.e(DeviceState.TAG, "Error parsing Android version code.", nfex);
            }
        }
        return versionCode;
    }

    public boolean matches(String version) {
        boolean versionMatches = true;

        // A comparison other than -1, 0 or 1 leaves the result true.
        if (comparison == 0) {
            if (this.version != parseVersionCode(version)) {
                versionMatches = false;
            }
        } else if (comparison == -1) {
            // An unparseable candidate (-1) is never above the bound, so maximum mode matches it.
            if (parseVersionCode(version) > this.version) {
                versionMatches = false;
            }
        } else if (comparison == 1) {
            if (parseVersionCode(version) < this.version) {
                versionMatches = false;
            }
        }

        return versionMatches;
    }

    /**
     * Same normalization, but here the sign sets the new instance's mode; returns null for null or
     * digit-less input such as "+".
     */
    public static AndroidVersion parseVersion(String versionValue) {
        AndroidVersion androidVersion = null;

        if (versionValue != null) {
            versionValue = versionValue.trim();
            int comparison = 0;
            if (versionValue.endsWith("+") || versionValue.startsWith("+")) {
                comparison = 1;
            }
            if (versionValue.endsWith("-") || versionValue.startsWith("-")) {
                comparison = -1;
            }
            versionValue = versionValue.replace(".", "");
            versionValue = versionValue.replace("+", "");
            versionValue = versionValue.replace("-", "");
            versionValue = versionValue.replaceAll("[a-zA-Z]", "");
            try {
                int versionCode = Integer.parseInt(versionValue);
                if (versionCode < 10) {
                    versionCode *= 10;
                }
                if (versionCode < 100) {
                    versionCode *= 10;
                }
                androidVersion = new AndroidVersion(versionCode, comparison);
            } catch (NumberFormatException nfex) {
                Log.e(DeviceState.TAG, "Error parsing Android version code.", nfex);
            }
        }
        return androidVersion;
    }
}
