package com.zalrenex.maas360.android.control.knox;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;
import com.sec.enterprise.knox.EnterpriseContainerCallback;

import unnamed.IntentLauncher;
import unnamed.Logger3;

/**
 * The callback manager implementation for the Knox SDK, used for taking
 * specific action on package install and uninstall inside the container.
 */
public class KnoxContainerCallbackManager extends EnterpriseContainerCallback {
    private static String loggerName = KnoxContainerCallbackManager.class.getSimpleName();

    /**
     * Maps container result codes 1006 to 1009 onto intent actions for KnoxContainerIntentHandler.
     * Each intent carries the package name from the result bundle.
     */
    public void updateStatus(int resultCode, Bundle result) {
        ControlApplication mControlApplication = ControlApplication.getInstance();
        Logger3.info(loggerName, "Received callback : " + resultCode);

        // The package name keys every action, so a callback without one never reaches the handler.
        String packageName = result.getString("packageName");
        // If package name is missing then ignore
        if (packageName == null) {
            Logger3.info(loggerName, "Package name is null, so skipping callback");
            return;
        }
        Intent intent = new Intent(mControlApplication, KnoxContainerIntentHandler.class);
        intent.putExtra("CONTAINER_PACKAGE_NAME", packageName);


        // 1006 and 1008 are install and uninstall success, 1007 and 1009 the failures. Only an
        // install failure adds the package manager error code.
        switch (resultCode) {
        // Case when App is successfully installed inside the container
            case 1006:
                Logger3.info(loggerName, "Successfully installed : ", packageName);
                intent.setAction("CONTAINER_PACKAGE_INSTALL_SUCCESS");
                break;
            // If install failed due to any error
            case 1007:
                // Bundle.getInt returns 0 when pmerrorcode is absent, so a 0 here can also mean no
                // code was sent.
                int errorCode = result.getInt("pmerrorcode");
                Logger3.info(loggerName, "Failed to  installed : ", packageName,
                        " due to : " + errorCode);
                intent.setAction("CONTAINER_PACKAGE_INSTALL_FAILURE");

                intent.putExtra("PACKAGE_MANAGER_ERROR_CODE", errorCode);

                break;
            // If uninstall is successful
            case 1008:
                Logger3.info(loggerName, "Successfully uninstalled : ", packageName);
                intent.setAction("CONTAINER_PACKAGE_UNINSTALL_SUCCESS");
                break;
            case 1009:
                Logger3.info(loggerName, "Failed to  uninstalled : ", packageName);
                intent.setAction("CONTAINER_PACKAGE_UNINSTALL_FAILURE");
                break;
            default:
                // By default if unknown result code is received then ignore it
                return;
        }

        IntentLauncher.startServiceSafely(mControlApplication, intent);

    }

}
