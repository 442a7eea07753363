package unnamed;

import android.content.Context;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

public class CallerValidator {
    private static final String logTag = CallerValidator.class.getSimpleName();


    /**
     * Verifies that the calling package is an internal MaaS360 package and is valid.
     *
     * @param context context.
     * @param caller  name of the caller, used for logging.
     * @throws UnsupportedOperationException if the calling package fails the checks.
     */
    public static void verifyCaller(final Context context, final String caller) {
        final String callingPackage = MaaS360AppUtils.getCallingPackageName(context);
        // isOnPrem is only logged; it never changes whether the caller is accepted.
        final boolean isOnPrem = context.getResources().getBoolean(BoolResourceIds.isOnPremCustomer);
        // The calling package is compared against this application's own package name.
        final boolean isInternalApp = MaaS360AppUtils.isMaaS360Package(callingPackage, ControlApplication.getInstance().getPackageName());
        final boolean isValidPackage = MaaS360AppUtils.isPackageInstalledAndValid(context.getApplicationContext(), callingPackage);

        Logger3.debug(logTag, "Doing a signature check and validating calling package:" + callingPackage + " is internal maas360 app:" + isInternalApp
                + " is package valid:" + isValidPackage
                + " isOnPrem:" + isOnPrem
                + " for caller:" + caller);
        // Both checks must pass. Failing either one throws instead of returning a result, so
        // callers do not need to check a return value.
        if (!isInternalApp || !isValidPackage) {
            throw new UnsupportedOperationException("Unsupported operation" );
        }
    }

}
