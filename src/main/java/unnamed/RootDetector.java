/*
 * Decides whether the device should be reported under the primary status key by combining several
 * independent signals and writing one status string to the account preference store. A caller
 * constructs the class, which stores the application singleton in a static field, and then calls
 * checkRoot or runChecks with a package list. runChecks gathers a PATH probe, one or two results
 * from the Dr native entry points, an optional package-list scan chosen at random, a debugger test
 * and a stored policy flag. Any single positive signal selects the primary status; only when all
 * are negative is the secondary status written.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.Dr;
import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.security.SecureRandom;
import java.util.List;

/**
 * Class that detects device root access.
 */
public class RootDetector {

    /**
     * Log tag shared by every message in this class, taken from the simple class name.
     */
    private final static String TAG = RootDetector.class.getSimpleName();

    /**
     * Static, so every instance shares it; it is assigned only in the constructor, so a
     * RootDetector must be constructed before checkRoot or runChecks run, or calls through this
     * field fail with a null reference.
     */
    private static ControlApplication controlApp;

    /**
     * Name appended to each PATH entry by hasProbeFileOnPath; filled in by the static initializer.
     */
    private static final String probeFileName;

    /**
     * Ending the joined probe path must keep; a mismatch is itself treated as a positive result.
     */
    private static final String probeFileSuffix;

    private static final String rootPackageOne;

    private static final String rootPackageTwo;

    private static final String rootPackageThree;

    private static final String rootPackageFour;

    private static final String rootPackageFive;

    private static final String rootPackageSix;

    private static final String rootPackageSeven;

    private static final String rootPackageEight;

    private static final String rootPackageNine;

    /**
     * Candidates matched by hasSuperAccessPackage against system apps, holding the nine values
     * above in order.
     */
    private static final String[] rootPackageNames;

    static {
        // Every string constant is built once at class load by passing an array of integer
        // character codes to CharCodeDecoder.UTF8, so the values exist only after decoding.
        probeFileName = CharCodeDecoder.UTF8(new Integer[] {new Integer(47), new Integer(115), new Integer(117)});
        probeFileSuffix = CharCodeDecoder.UTF8(new Integer[] {new Integer(115), new Integer(117)});
        rootPackageOne = CharCodeDecoder.UTF8(new Integer[] {new Integer(99), new Integer(111), new Integer(109), new Integer(46),

        new Integer(110), new Integer(111), new Integer(115), new Integer(104), new Integer(117), new Integer(102),
                new Integer(111), new Integer(117), new Integer(46),
                new Integer(97), new Integer(110), new Integer(100), new Integer(114), new Integer(111), new Integer(105),
                new Integer(100), new Integer(46),

                new Integer(115), new Integer(117)});
        rootPackageTwo = CharCodeDecoder.UTF8(new Integer[] {new Integer(101), new Integer(117), new Integer(46),

                new Integer(99), new Integer(104), new Integer(97), new Integer(105), new Integer(110), new Integer(102),
                new Integer(105), new Integer(114), new Integer(101), new Integer(46),

                new Integer(115), new Integer(117), new Integer(112), new Integer(101), new Integer(114), new Integer(115),
                new Integer(117)});
        rootPackageThree = CharCodeDecoder.UTF8(new Integer[] {new Integer(99), new Integer(111), new Integer(109), new Integer(46),
                new Integer(107), new Integer(111), new Integer(117), new Integer(115), new Integer(104), new Integer(105),
                new Integer(107), new Integer(100), new Integer(117), new Integer(116), new Integer(116), new Integer(97),
                new Integer(46),

                new Integer(115), new Integer(117), new Integer(112), new Integer(101), new Integer(114), new Integer(117),
                new Integer(115), new Integer(101), new Integer(114)});
        rootPackageFour = CharCodeDecoder.UTF8(new Integer[] {new Integer(99), new Integer(111), new Integer(109), new Integer(46),
                new Integer(98), new Integer(105), new Integer(116), new Integer(99), new Integer(117), new Integer(98),
                new Integer(97), new Integer(116), new Integer(101), new Integer(46),

                new Integer(115), new Integer(117), new Integer(112), new Integer(101), new Integer(114), new Integer(117),
                new Integer(115), new Integer(101), new Integer(114)});
        rootPackageFive = CharCodeDecoder.UTF8(new Integer[] {new Integer(99), new Integer(111), new Integer(109), new Integer(46),
                new Integer(116), new Integer(104), new Integer(105), new Integer(114), new Integer(100), new Integer(112),
                new Integer(97), new Integer(114), new Integer(116), new Integer(121), new Integer(46),

                new Integer(115), new Integer(117), new Integer(112), new Integer(101), new Integer(114), new Integer(117),
                new Integer(115), new Integer(101), new Integer(114)});
        rootPackageSix = CharCodeDecoder.UTF8(new Integer[] {new Integer(99), new Integer(111), new Integer(109), new Integer(46),
                new Integer(122), new Integer(97), new Integer(99), new Integer(104), new Integer(115), new Integer(112),
                new Integer(111), new Integer(110), new Integer(103), new Integer(46),

                new Integer(116), new Integer(101), new Integer(109), new Integer(112), new Integer(114), new Integer(111),
                new Integer(111), new Integer(116), new Integer(114), new Integer(101), new Integer(109), new Integer(111),
                new Integer(118), new Integer(101), new Integer(106), new Integer(98)});
        rootPackageSeven = CharCodeDecoder.UTF8(new Integer[] {new Integer(99), new Integer(111), new Integer(109), new Integer(46),
                new Integer(114), new Integer(97), new Integer(109), new Integer(100), new Integer(114), new Integer(111),
                new Integer(105), new Integer(100), new Integer(46),

                new Integer(97), new Integer(112), new Integer(112), new Integer(113), new Integer(117), new Integer(97),
                new Integer(114), new Integer(97), new Integer(110), new Integer(116), new Integer(105), new Integer(110),
                new Integer(101)});
        rootPackageEight = CharCodeDecoder.UTF8(new Integer[] {new Integer(115), new Integer(117), new Integer(112), new Integer(101),
         new Integer(114), new Integer(117), new Integer(115), new Integer(101), new Integer(114)});
        rootPackageNine = CharCodeDecoder.UTF8(new Integer[] {new Integer(115), new Integer(117), new Integer(112), new Integer(101),
                new Integer(114), new Integer(115), new Integer(117)});
        // The array is assembled after all nine fields are assigned, so none of its slots is null.
        rootPackageNames = new String[] { rootPackageOne, rootPackageTwo, rootPackageThree, rootPackageFour,
                rootPackageFive, rootPackageSix, rootPackageSeven, rootPackageEight, rootPackageNine };
    }

    /**
     * Refreshes the shared static field with the current application singleton each time an
     * instance is created.
     */
    public RootDetector() {
        controlApp = ControlApplication.getInstance();
    }

    /**
     * Uses the installed-package list from the account provider and runs the checks with the
     * decision-change flag cleared.
     */
    public void checkRoot() {
        List<PackageInfo> packages = controlApp.getAccountProvider().getInstalledPackages();
        runChecks(packages, false);
    }
    /**
     * Computes each signal into a local flag that starts false, then writes exactly one status
     * value. The package list is passed unchanged to Dr.a, to Dr.b or to hasSuperAccessPackage;
     * isDecisionChange and the sync handler state reach the native calls only through encodeFlag.
     */
    public void runChecks(List<PackageInfo> packages, boolean isDecisionChange) {
        boolean firstchk = false;
        boolean javachk = false;
        boolean secondchk = false;
        boolean trusteerval = false;

        AccountPolicy acc = controlApp.getProfileProvider().getAccountPolicy();

        boolean zscalerenabled = ContainerContext.getInstance().getStatusHandler().getSyncHandler().isEnabled();
        // Checks if Device is rooted
        boolean eresult = hasProbeFileOnPath();


        // Dr.a receives both flags in encoded form and returns text. The check passes when (value
        // >> 2) - 3 equals 1, meaning value >> 2 is 4, so only results 16 to 19 count: 18 >> 2 is
        // 4, 4 - 3 is 1, true; 20 >> 2 is 5, false.
        String out1 = Dr.a(controlApp, packages, encodeFlag(zscalerenabled), encodeFlag(isDecisionChange));
        try {
            firstchk = ((Integer.parseInt(out1) >> 2) - 3) == 1;
            Logger3.info(TAG, "Maas360DR Native first check: " + firstchk);
        } catch (NumberFormatException e) {
            Logger3.warn(TAG, e, "NFE for DR Native first check for Result ", out1);
            // Output that is not an integer is counted as positive rather than ignored.
            firstchk = true;
        }

        SecureRandom rand = new SecureRandom();
        // A fresh coin flip per run picks exactly one of the two second checks, so either javachk
        // or secondchk is computed and the other stays false.
        boolean isSecondJAVACheckEnable = rand.nextBoolean();

        if (isSecondJAVACheckEnable) {
            javachk = hasSuperAccessPackage(packages);
            Logger3.info(TAG, "MaaS360DR Java Second check " + javachk);
        } else {
            String out2 = Dr.b(controlApp, packages, encodeFlag(zscalerenabled), encodeFlag(isDecisionChange));
            try {
                // Same pattern with a shift of 3: only 32 to 39 give (value >> 3) equal to 4 and
                // so true; 40 >> 3 is 5, so 40 gives false.
                secondchk = ((Integer.parseInt(out2) >> 3) - 3) == 1;
                Logger3.info(TAG, "MaaS360 DR both Native Check Result " + secondchk);
            } catch (NumberFormatException e) {
                Logger3.warn(TAG, e, "NFE for both Native check Result: ", out2);
                // As with the first native check, unparseable output counts as positive.
                secondchk = true;
            }
        }

        boolean debugged = false;
        // A connected debugger counts only when the application is not a debuggable build, so
        // development builds are not flagged by this test.
        if (!controlApp.isDebuggable() && Debug.isDebuggerConnected()) {
            debugged = true;
            Logger3.info(TAG, "Debug Test for Compliance Result: " + debugged);
        }

        PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        // The flag stays false unless the account policy requires this check. In that case it
        // takes the stored flag.
        if (acc.isTalratiaEnabled()) {
            trusteerval = preferenceStore.getBoolean(PreferenceStore.TALRATIA_KEY, false);
            Logger3.info(TAG, "MaaS360 Talratia check1 returned " + trusteerval);
        }



        // One true flag among the six is enough for the primary status; the secondary status is
        // written only when all six are false.
        if (trusteerval || javachk || eresult || firstchk || secondchk || debugged) {
            preferenceStore.updateString(PreferenceStore.STATUS_KEY, StatusConstants.primaryStatusKey);
        } else {
            preferenceStore.updateString(PreferenceStore.STATUS_KEY, StatusConstants.secondaryStatusKey);
        }
    }

    /**
     * Maps false to (0 + 4) << 2 = 16 and true to (1 + 4) << 2 = 20, returned as decimal text for
     * the native calls.
     */
    private static String encodeFlag(boolean flag) {
        return String.valueOf(((flag ? 1 : 0) + 4) << 2);
    }

    /**
     * Scans packages in list order and returns true at the first system app whose lowercased label
     * contains a candidate name or whose package name equals one ignoring case; non-system apps
     * are never matched. An empty list yields false.
     */
    private boolean hasSuperAccessPackage(List<PackageInfo> packages) {
        boolean result = false;
        final PackageManager packageManager = controlApp.getPackageManager();

        for (PackageInfo packageInfo : packages) {
            final ApplicationInfo info = packageInfo.applicationInfo;
            final String applicationName = packageManager.getApplicationLabel(info).toString();
            if (applicationName != null) {
                if ((((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0))) {
                    for (String candidate : rootPackageNames) {
                        if ((applicationName.toLowerCase().contains(candidate)) || (info.packageName.equalsIgnoreCase(candidate))) {
                            result = true;
                            Logger3.info(TAG, "Found application ", candidate, " which can provide super access.");
                            break;
                        }
                    }
                }
            }
            // Break here if a package has been found
            if (result) {
                // Leaves the outer loop too, since the inner break only ends the candidate loop.
                break;
            }
        }

        return result;
    }

    /**
     * Looks for the probe file under each PATH entry.
     *
     * @return true if the file was found or a path was manipulated
     */
    private boolean hasProbeFileOnPath() {
        // PATH is split on colons and entries are tried in order; the scan stops at the first
        // entry that gives a positive result.
        String paths = System.getenv("PATH");
        String[] pathArray = paths.split(":");
        String probePath = null;
        boolean result = false;
        File probeFile = null;
        for (int i = 0; i < pathArray.length; i++) {
            Logger3.debug(TAG, "Path :", pathArray[i], "Index :" + i);
            // Joins by plain concatenation, so whether a separator appears depends on the entry
            // and on probeFileName.
            probePath = pathArray[i] + probeFileName;
            probeFile = new File(probePath);
            if (probeFile.exists()) {
                Logger3.info(TAG, "First check file FOUND under :", pathArray[i]);
                result = true;
                break;
            } else if (!probeFile.getPath().endsWith(probeFileSuffix)) {
                Logger3.info(TAG, "File Path manipulation done.");
                Logger3.info(TAG, "Expected: ", pathArray[i], " Actual: ", probeFile.getPath());
                result = true;
                break;
            } else {
                Logger3.debug(TAG, "First check file not found under :", pathArray[i]);
            }
        }

        return result;
    }

}
