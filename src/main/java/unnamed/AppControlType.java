/*
 * Maps each known control-app package name to a constant and answers membership and lookup
 * questions about a package name. Eight constants are grouped into two fixed lists of four in the
 * static block. The lists are returned as is, so a caller that changes one changes what
 * isOpPackage and isStandardPackage see. The list and lookup methods match ignoring case, but the
 * vendor pair checks compare exactly.
 */
package unnamed;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.ArrayList;
import java.util.List;

public enum AppControlType {

    STANDARD("com.zalrenex.maas360.android.control"),
    LG("com.zalrenex.maas360.android.control.lg"),
    SAMSUNG("com.zalrenex.maas360.android.control.samsung"),
    AMAZON("com.zalrenex.maas360.android.control.kindle"),
    STANDARD_OP("com.zalrenex.maas360.android.control.mop"),
    LG_OP("com.zalrenex.maas360.android.control.mop.lg"),
    SAMSUNG_OP("com.zalrenex.maas360.android.control.mop.samsung"),
    AMAZON_OP("com.zalrenex.maas360.android.control.mop.kindle"),
    IROBOT("com.zalrenex.maas360.android.control.irobot"),
    DPC("com.zalrenex.maas360.android.control.dpc");

    /**
     * Holds the four _OP constants; IROBOT and DPC are in neither list, so both membership checks
     * return false for their packages.
     */
    static ArrayList<AppControlType> opApps = new ArrayList<>();
    static ArrayList<AppControlType> standardApps;

    static {
        opApps.add(STANDARD_OP);
        opApps.add(LG_OP);
        opApps.add(SAMSUNG_OP);
        opApps.add(AMAZON_OP);

        standardApps = new ArrayList<>();
        standardApps.add(STANDARD);
        standardApps.add(LG);
        standardApps.add(SAMSUNG);
        standardApps.add(AMAZON);
    }

    public static List<AppControlType> getOpApps() {
        return opApps;
    }

    public static List<AppControlType> getStandardApps() {
        return standardApps;
    }

    public String getPackageName() {
        return packageName;
    }

    public String packageName;

    AppControlType(String packageName) {
        this.packageName = packageName;
    }

    public static boolean isOpPackage(String packageName) {
        for (AppControlType appControlType : getOpApps()) {
            if (appControlType.getPackageName().equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStandardPackage(String packageName) {
        for (AppControlType appControlType : getStandardApps()) {
            if (appControlType.getPackageName().equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isKnownPackage(String packageName) {
        AppControlType appControlType = fromPackageName(packageName);
        return appControlType != null;
    }

    /**
     * Returns the first constant in declaration order whose package matches ignoring case, or null
     * when none does; a null argument matches nothing, since equalsIgnoreCase returns false for
     * null.
     */
    public static AppControlType fromPackageName(String packageName) {
        AppControlType appType = null;
        for (AppControlType appControlType : values()) {
            if (appControlType.getPackageName().equalsIgnoreCase(packageName)) {
                appType = appControlType;
                break;
            }
        }
        return appType;
    }

    /**
     * Exact, case-sensitive comparison: an upper-cased package name passes isKnownPackage but
     * fails here.
     */
    public static boolean isAmazonPackage(String packageName) {
        return AMAZON.getPackageName().equals(packageName) ||
                AMAZON_OP.getPackageName().equals(packageName);
    }

    public static boolean isSamsungPackage(String packageName) {
        return SAMSUNG.getPackageName().equals(packageName) ||
                SAMSUNG_OP.getPackageName().equals(packageName);
    }

    /**
     * Maps the plain vendor package to STANDARD's and the _OP one to STANDARD_OP's; any other
     * input, null included, is logged and gives null.
     */
    public static String getStandardFromSamsung(String samsungPackage) {
        String standardPackage = null;
        if (SAMSUNG.getPackageName().equals(samsungPackage)) {
            standardPackage = STANDARD.getPackageName();
        } else if (SAMSUNG_OP.getPackageName().equals(samsungPackage)) {
            standardPackage = STANDARD_OP.getPackageName();
        } else {
            Logger3.error(MaaS360AppUtils.getTag(), "Unknown Samsung App ", samsungPackage);
        }
        return standardPackage;
    }
}
