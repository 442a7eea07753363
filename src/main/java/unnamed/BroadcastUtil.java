/*
 * Routes a command to the Docs app paired with this app's package: the package name serves as the
 * branding id, and the Docs package is derived from it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.docs.DocsAppCommandService;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

/**
 * Sends commands to the companion Docs app of this branding, when it is installed.
 */
public final class BroadcastUtil {
    private static final String TAG = BroadcastUtil.class.getSimpleName();

    private BroadcastUtil() {
    }

    public static void sendDocsCommand(String command, Bundle data) {
        Context context = ControlApplication.getInstance();
        String brandingId = context.getPackageName();
        if (MaaS360AppUtils.isDocsInstalled(context, brandingId)) {
            DocsAppCommandService.sendCommand(context, command, data, MaaS360AppUtils.getDocsPackage(brandingId));
        } else {
            // When Docs is missing, the command is logged and dropped, with no queue or retry.
            Logger3.info(TAG, "Docs app not installed, command not sent: ", command);
        }
    }
}
