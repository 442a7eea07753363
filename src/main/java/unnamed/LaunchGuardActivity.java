package unnamed;

import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

/**
 * Provides a security layer to prevent unauthorized launching of secure MaaS360 apps.
 * This activity provides no UI. It takes the calling activity and determines if it is an authorized application.
 * <p/>
 * Note: If the calling app is not determined, the activity is denied.
 */
public class LaunchGuardActivity extends ControlBaseActivity {

    private static final String TAG = LaunchGuardActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.blank_activity);

        // getCallingActivity is null unless the launch came through startActivityForResult, so
        // other launches are always denied.
        final String callingPackage = (getCallingActivity() != null ? getCallingActivity().getPackageName() : null);
        final ControlApplication app = ControlApplication.getInstance();
        // Allowed only when the caller's package passes the package check against this app's
        // package name.
        boolean callerAllowed = ((callingPackage != null) && (MaaS360AppUtils.isMaaS360Package(callingPackage, app.getPackageName())));
        if (callerAllowed) {
            Logger3.info(TAG, "Calling app is authorized. Delegating launch now.");
        } else {
            Logger3.warn(TAG, "Could not launch secure activity : Calling package: "
                    + callingPackage
                    + " Is activated: "
                    + app.isStatusFour());
            // On denial the activity finishes at once; an allowed caller leaves it open with the
            // blank layout.
            finish();
        }
    }
}
