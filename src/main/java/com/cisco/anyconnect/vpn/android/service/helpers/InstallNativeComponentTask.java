/*
 * Runs the host-service install of the native components off the main thread and reports the
 * outcome back to the installer. doInBackground takes the archive and signature paths and calls
 * installer.mNCHService to install them under this app's package name and uid. When that install
 * completes, it stores the build number as the "vpnagentver" property. Host return codes are
 * mapped to NativeComponentInstaller.ReturnCode, and onPostExecute, on the main thread, logs the
 * code and passes it to installer.returnResult. mNCHService must already be connected before
 * execute is called.
 */
package com.cisco.anyconnect.vpn.android.service.helpers;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.cisco.android.nchs.aidl.NCHSReturnCode;
import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.R;

/**
 * InstallNativeComponentTask uses Android's AsyncTask mechanism to asynchronously install Native components.
 */
class InstallNativeComponentTask extends AsyncTask<String, Void, NativeComponentInstaller.ReturnCode> {
    /**
     * Owning installer. Its mContext and mNCHService are read on the background thread, and its
     * returnResult receives the outcome.
     */
    final NativeComponentInstaller installer;

    /**
     * Construct an InstallNativeComponentTask associated with the given installer.
     */
    InstallNativeComponentTask(NativeComponentInstaller installer) {
        this.installer = installer;
    }

    @Override
    protected NativeComponentInstaller.ReturnCode doInBackground(String... params) {
        AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, "NativeComponentInstaller",
                "Installing AnyConnect native components");
        NativeComponentInstaller.ReturnCode result = NativeComponentInstaller.ReturnCode.ERROR;

        // Exactly two params are required, archive path first and signature path second, matching
        // the execute call in installNativeComponents. Any other count fails before the service is
        // touched.
        if (2 != params.length) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "NativeComponentInstaller", "Invalid number of arguments");
            return NativeComponentInstaller.ReturnCode.ERROR;
        }

        String archive = params[0];
        String signature = params[1];

        NCHSReturnCode retval;
        try {
            // Passes this app's package name and process uid along with both paths, and keeps only
            // the code of the returned status.
            retval = installer.mNCHService.
                    InstallNetworkComponent(
                            installer.mContext.getPackageName(),
                            archive,
                            signature,
                            android.os.Process.myUid()).getCode();
        } catch (RemoteException e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "NativeComponentInstaller",
                    "Remote Exception occurred in NCHS aidl call.", e);
            // A failed binder call ends the task with ERROR before any property is written.
            return NativeComponentInstaller.ReturnCode.ERROR;
        }

        // Preconditions not met is how NCHS returns that the device isn't supported.
        if (retval.equals(NCHSReturnCode.RESULT_PRECONDITIONS_NOT_MET)) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "NativeComponentInstaller", "Device not supported.");
            result = NativeComponentInstaller.ReturnCode.DEVICE_NOT_SUPPORTED;

        } else if (retval.equals(NCHSReturnCode.RESULT_OPERATION_TIMED_OUT)) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "NativeComponentInstaller", "InstallNetworkComponent timed out.");
            result = NativeComponentInstaller.ReturnCode.ERROR_TIMED_OUT;

        } else if (!retval.equals(NCHSReturnCode.RESULT_OPERATION_COMPLETED)) {
            // Any other return code than completed is considered a failure.
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "NativeComponentInstaller",
                    "InstallNetworkComponent failed. NCHSReturnCode: " + retval.name());
            result = NativeComponentInstaller.ReturnCode.ERROR;
        } else {
            // Store native component version number in NCHS
            try {
                // Get AnyConnect build version number and add as an NCHS property
                String availableVersion = installer.mContext.getString(R.string.anyconnect_build_num);
                AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, "NativeComponentInstaller",
                        "Set native component version: " + availableVersion);

                // Stores the build number under "vpnagentver". UpdateNeeded later reads this key
                // and compares it with the available build number.
                retval = installer.mNCHService.SetNetworkComponentProperty(
                        installer.mContext.getPackageName(),
                        "vpnagentver",
                        availableVersion).getCode();
            } catch (RemoteException e) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "NativeComponentInstaller",
                        "Remote Exception occurred in NCHS aidl call.", e);
                return NativeComponentInstaller.ReturnCode.ERROR;
            } catch (Resources.NotFoundException e) {
                // If the string resource is missing, the exception is only logged. retval still
                // holds RESULT_OPERATION_COMPLETED from the install, so the check below yields
                // SUCCESS.
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "NativeComponentInstaller", "Invalid string id.", e);
            }

            // Success needs both the install and the property write to complete. For example, an
            // install that completes followed by a property write that fails gives ERROR.
            if (!retval.equals(NCHSReturnCode.RESULT_OPERATION_COMPLETED)) {
                result = NativeComponentInstaller.ReturnCode.ERROR;
            } else {
                result = NativeComponentInstaller.ReturnCode.SUCCESS;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(NativeComponentInstaller.ReturnCode result) {
        // Called on the main thread after doInBackground returns. If the task was cancelled
        // through cancelInstall, AsyncTask calls onCancelled instead, and this method does not
        // run.
        switch (result) {
            case SUCCESS:
                AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, "NativeComponentInstaller",
                        "Successfully installed native components.");
                installer.returnResult(result);
                break;
            case DEVICE_NOT_SUPPORTED:
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "NativeComponentInstaller", "Device not supported.");
                installer.returnResult(result);
                break;
            case ERROR_TIMED_OUT:
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "NativeComponentInstaller", "Operation timed out");
                installer.returnResult(result);
                break;
            // Any other code is passed on as ERROR, including ASYNC_COMPLETION, which
            // doInBackground never returns.
            default:
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "NativeComponentInstaller",
                        "Failed to install native component.");
                installer.returnResult(NativeComponentInstaller.ReturnCode.ERROR);
                break;
        }
    }
}
