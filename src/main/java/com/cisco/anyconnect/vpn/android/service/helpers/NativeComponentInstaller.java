/*
 * Installs native components through a bound host service. InstallNativeComponents reports the
 * start through the callback, then starts and binds the service. Once onServiceConnected supplies
 * mNCHService, installNativeComponents checks device support and device info, uninstalls any
 * existing component, copies a helper binary and the archive/signature pair from assets, and
 * launches InstallNativeComponentTask. Early failures and the task's result both end in
 * returnResult, which deletes the copied files, unbinds, broadcasts on SUCCESS and calls
 * InstallEndCB. UpdateNeeded and getAvailableBuildVersion are static helpers that compare the
 * build number with the stored "vpnagentver" property.
 */
package com.cisco.anyconnect.vpn.android.service.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.cisco.android.nchs.NetworkComponentHostService;
import com.cisco.android.nchs.aidl.INetworkComponentHostService;
import com.cisco.android.nchs.aidl.NCHSReturnCode;
import com.cisco.android.nchs.aidl.StringBuilderParcel;
import com.cisco.android.nchs.io.FileUtils;
import com.cisco.android.nchs.permissions.Prerequisites;
import com.cisco.anyconnect.vpn.android.localization.UITranslator;
import com.cisco.anyconnect.vpn.android.ui.Globals;
import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.cisco.anyconnect.vpn.android.R;

/**
 * Used to install AnyConnect Native components
 */
public class NativeComponentInstaller {
    private static final String ENTITY_NAME = "NativeComponentInstaller";
    // Context
    Context mContext;
    // AsyncTask that executes the install.
    private AsyncTask<String, Void, ReturnCode> mInstallerTask = null;
    // Callback class to return result
    private IInstallNativeComponentsCB mCB = null;
    /**
     * Absolute paths of the archive and signature copies in the files directory. They are set by
     * installNativeComponents, passed to the task, and deleted by cleanup.
     */
    private String mNativeComponentArchivePath = null;
    private String mNativeComponentSignaturePath = null;
    // handle to the AIDL NCHS service
    INetworkComponentHostService mNCHService = null;
    /**
     * Callback for the NetworkComponentHost service connection.
     */
    private ServiceConnection mNCHSConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "onServiceConnected");

            // A null from asInterface is treated as a failed connection and ends the install at
            // once.
            mNCHService = INetworkComponentHostService.Stub.asInterface(service);

            if (null == mNCHService) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Stub.asInterface() failed.");
                returnResult(ReturnCode.ERROR);
            } else {
                // ServiceConnection callbacks arrive on the main thread, so the precondition calls
                // and asset copies run there synchronously. Only the host install itself is handed
                // off to the task.
                ReturnCode returnValue = installNativeComponents();

                // ASYNC_COMPLETION means the task will report through onPostExecute, so
                // returnResult is not called here. Every other code is reported now, and
                // unrecognised ones are mapped to ERROR.
                if (ReturnCode.ASYNC_COMPLETION == returnValue) {
                    AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
                            "Install completing asynchronously by InstallNativeComponentTask.");
                } else if (ReturnCode.DEVICE_NOT_SUPPORTED == returnValue) {
                    AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Device not supported.");
                    returnResult(returnValue);
                } else if (ReturnCode.DEVICE_INFO_NOT_AVAILABLE == returnValue) {
                    AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "No device info available");
                    returnResult(returnValue);
                } else if (ReturnCode.ERROR_ACCESS_DATA == returnValue) {
                    AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Cannot access app data.");
                    returnResult(returnValue);
                } else {
                    AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Failed to install native component.");
                    returnResult(ReturnCode.ERROR);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "onServiceDisconnected");
            // mNCHService is cleared before returnResult, so cleanup skips unbindService for the
            // lost connection.
            mNCHService = null;
            returnResult(ReturnCode.ERROR);
        }
    };

    /**
     * cb must be non-null, because InstallNativeComponents and returnResult call it without a
     * check.
     */
    public NativeComponentInstaller(Context context, IInstallNativeComponentsCB cb) {
        mContext = context;
        mCB = cb;
    }

    /**
     * Reports the start with a translated string. The rest of the install continues asynchronously
     * from the service connection callback.
     */
    public void InstallNativeComponents() {
        mCB.InstallStartCB(UITranslator.getString(R.string.ui_toast_install_helper));
        startAndBindNCHS();
    }

    /**
     * Starts the NCHS service if it is not running and establishes a connection to it.
     * This is done asynchronously so the result of the install is available in the connection callback.
     */
    private void startAndBindNCHS() {

        // Start NetworkComponentHostService.
        //
        ComponentName c;
        // startService returns null when the service cannot be found, and the install then ends
        // immediately with ERROR.
        c = mContext.startService(new Intent(mContext, NetworkComponentHostService.class));
        if (null == c) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Failed to start NCHS service");
            returnResult(ReturnCode.ERROR);
        } else {

            // Bind to NetworkComponentHostService, using its fully qualified name.
            //
            Intent intent = new Intent(INetworkComponentHostService.class.getName());
            // The interface name is set as the action, but setClassName makes the intent explicit,
            // targeting the service class inside this package.
            intent.setClassName(mContext, NetworkComponentHostService.class.getName());

            // A false return means onServiceConnected will not be called, so the failure has to be
            // reported here.
            if (!mContext.bindService(intent, mNCHSConnection, Context.BIND_AUTO_CREATE)) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Failed to bind to NCHS service");
                returnResult(ReturnCode.ERROR);
            }
        }
    }

    /**
     * Installs the AnyConnect native components.
     *
     * @return result of the install request
     */
    final ReturnCode installNativeComponents() {
        // Both codes start as RESULT_OPERATION_ERROR, so the uninstall check below sees a
        // non-completed code when no uninstall ran or its call threw.
        NCHSReturnCode result = NCHSReturnCode.RESULT_OPERATION_ERROR;
        NCHSReturnCode resultUninstall = NCHSReturnCode.RESULT_OPERATION_ERROR;

        // check if device is supported
        try {
            // A RemoteException here is only logged, and the method continues to the device-info
            // check.
            result = mNCHService.IsDeviceSupported().getCode();
            if (!NCHSReturnCode.RESULT_OPERATION_COMPLETED.equals(result)) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Device is not supported");
                return ReturnCode.DEVICE_NOT_SUPPORTED;
            }
        } catch (RemoteException e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Remote Exception occurred in NCHS aidl call.", e);
        }

        // check if device info is available
        try {
            // Unlike the support check, a binder failure here ends the install with
            // DEVICE_INFO_NOT_AVAILABLE.
            result = mNCHService.IsDeviceInfoAvailable().getCode();
            if (!NCHSReturnCode.RESULT_OPERATION_COMPLETED.equals(result)) {
                return ReturnCode.DEVICE_INFO_NOT_AVAILABLE;
            }
        } catch (RemoteException e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                    "got exception trying to determine device info presence", e);
            return ReturnCode.DEVICE_INFO_NOT_AVAILABLE;
        }

        // check is native component is installed
        try {
            // If this call throws, result keeps RESULT_OPERATION_COMPLETED from the device-info
            // check.
            result = mNCHService.IsNetworkComponentInstalled(mContext.getPackageName()).getCode();
        } catch (RemoteException e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Remote Exception occurred in NCHS aidl call.", e);
        }

        try {
           // RESULT_OPERATION_FAILED is the only code that skips the uninstall. Any other code,
           // including an error code, triggers one.
           if (!result.equals(NCHSReturnCode.RESULT_OPERATION_FAILED)) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "Uninstalling AnyConnect native components");
                resultUninstall = mNCHService.UninstallNetworkComponent(mContext.getPackageName()).getCode();
            }
        } catch (RemoteException e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Remote Exception occurred in NCHS aidl call.", e);
        } finally {
            // The install stops only when result is COMPLETED and the uninstall did not complete.
            // For example, installed COMPLETED with uninstall FAILED returns here, while a skipped
            // uninstall (result FAILED) continues to the copy steps.
            if (result.equals(NCHSReturnCode.RESULT_OPERATION_COMPLETED) &&
                    !resultUninstall.equals(NCHSReturnCode.RESULT_OPERATION_COMPLETED)) {
                // Uninstall was not succesful, return an error
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Uninstall of native component failed.");
                // ERROR_ACCESS_DATA is returned when the uninstall reports
                // RESULT_OPERATION_ACCESS_APP_DATA; otherwise plain ERROR is returned.
                if (NCHSReturnCode.RESULT_OPERATION_ACCESS_APP_DATA == result
                        || NCHSReturnCode.RESULT_OPERATION_ACCESS_APP_DATA == resultUninstall) {
                    return ReturnCode.ERROR_ACCESS_DATA;
                } else {
                    return ReturnCode.ERROR;
                }
            }
        }

        // Any exception from the copy or from setting the executable bit, not only IOException,
        // ends the install with ERROR.
        try {
            // Copy helper binaries from assets to binary dir so they can be loaded
            installBinaries(new String[]{"busybox"});
        } catch (Exception e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Failed to install binaries", e);
            return ReturnCode.ERROR;
        }

        try {
            // The two asset pairs differ only by the _pie suffix. The archive and signature are
            // always taken from the same pair.
            if (Prerequisites.usePieDynamicExecutable(mContext)) {
                // PIE enabled executable
                AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "installing pie Agent");
                mNativeComponentArchivePath =
                        copyAssetToFilesDir(Globals.getNativeAssetsPath() +
                                "NativeComponentArchives/vpnagentd/anyconnect_native_component_pie.zip");
                mNativeComponentSignaturePath =
                        copyAssetToFilesDir(Globals.getNativeAssetsPath() +
                                "NativeComponentArchives/vpnagentd/anyconnect_native_component_pie.sign");
            } else {
                // NON-PIE executable
                AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "installing non-pie Agent");
                mNativeComponentArchivePath =
                        copyAssetToFilesDir(Globals.getNativeAssetsPath() +
                                "NativeComponentArchives/vpnagentd/anyconnect_native_component.zip");
                mNativeComponentSignaturePath =
                        copyAssetToFilesDir(Globals.getNativeAssetsPath() +
                                "NativeComponentArchives/vpnagentd/anyconnect_native_component.sign");
            }
        } catch (IOException e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Failed to copy native component file.", e);
            return ReturnCode.ERROR;
        }

        // copyAssetToFilesDir returns null when closing a stream fails, so either path being null
        // counts as a failed copy.
        if ((mNativeComponentArchivePath == null) || (mNativeComponentSignaturePath == null)) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Failed to copy native component file.");
            return ReturnCode.ERROR;
        }

        // If this method is called twice and the previous execution is still in progress, do nothing.  The current
        // execution will continue to completion. Otherwise, call the AsyncTask to install.
        //
        if (null != mInstallerTask && !mInstallerTask.isCancelled() &&
                (AsyncTask.Status.PENDING == mInstallerTask.getStatus() ||
                        AsyncTask.Status.RUNNING == mInstallerTask.getStatus())) {
            // Do nothing and report that the install is completing asynchronously.
            return ReturnCode.ASYNC_COMPLETION;
        } else {
            // Reached when there is no task, or the previous one was cancelled or has finished.
            // The paths are passed in the order the task requires: archive first, then signature.
            mInstallerTask = new InstallNativeComponentTask(NativeComponentInstaller.this)
                    .execute(mNativeComponentArchivePath, mNativeComponentSignaturePath);
            return ReturnCode.ASYNC_COMPLETION;
        }
    }

    /**
     * Interrupts the install of an update.
     */
    public void cancelInstall() {
        // cancel(true) may interrupt the background thread. A cancelled task delivers no result
        // through onPostExecute, so returnResult is not reached from the task.
        if (null != mInstallerTask) {
            if (mInstallerTask.cancel(true)) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "Cancelled Native Component Install.");
            }
        }
    }

    /**
     * Copies an asset into the files directory under its last path segment and returns the
     * absolute path of the copy. For example, ".../vpnagentd/anyconnect_native_component.zip"
     * becomes "<filesDir>/anyconnect_native_component.zip". It returns null for a null name or
     * when a close throws. Failures in opening or copying propagate as IOException.
     */
    private String copyAssetToFilesDir(String assetName) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        String copiedFilePath = null;

        if (null != assetName) {
            String filename = assetName.substring(assetName.lastIndexOf("/") + 1);
            String filesDirPath = mContext.getFilesDir().getAbsolutePath();
            String fullPath = filesDirPath + "/" + filename;

            AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "Copying " + assetName + " to " + fullPath);

            try {
                in = mContext.getAssets().open(assetName);
                // openFileOutput takes a bare file name, not a path, which is why only the last
                // segment is kept. Without MODE_APPEND, an existing file is truncated.
                out = mContext.openFileOutput(filename, Context.MODE_WORLD_READABLE);

                copyFile(in, out);
            } finally {
                // The input is closed before the output is flushed and closed. An IOException in
                // this block returns null, so the caller treats the copy as failed.
                try {
                    if (null != in) {
                        in.close();
                    }
                    if (null != out) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, e.getMessage());
                    return copiedFilePath;
                }
            }
            // Reached only when the copy and all the closes succeed.
            copiedFilePath = fullPath;
        }
        return copiedFilePath;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. An empty input writes nothing and still
     * returns true. An IOException from read or write propagates to the caller.
     */
    private boolean copyFile(InputStream in, OutputStream out) throws IOException {
        boolean success = false;
        byte[] buffer = new byte[1024];
        int read;

        while ((read = in.read(buffer)) != -1) {
            try {
                out.write(buffer, 0, read);
            } catch (IndexOutOfBoundsException e) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "OutputStream.write failed.", e);
                return false;
            }
        }
        success = true;
        return success;
    }

    /**
     * An install run by another component of the app (reported through the private API) has
     * completed.
     */
    public void notifyInstallCompleteCB(ReturnCode returnCode) {
        // Sends an externally reported result through the same cleanup and callback path as a
        // local install.
        returnResult(returnCode);
    }

    /**
     * Install has completed. Return result and clean up resources.
     *
     * @param returnCode
     */
    final void returnResult(ReturnCode returnCode) {
        // Cleanup runs first, so the copied files are deleted and the service unbound before the
        // callback, whatever the code.
        cleanup();

        if (ReturnCode.SUCCESS == returnCode) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
                    "Succesfully installed necessary components");

            // Broadcast app install complete action to receiver.
            Intent installCompleteIntent = new Intent("com.cisco.anyconnect.vpn.android.ACTION_APP_INSTALL_COMPLETE");
            // The broadcast is sent only for SUCCESS, while InstallEndCB receives every code.
            mContext.sendBroadcast(installCompleteIntent);
        }
        mCB.InstallEndCB(returnCode);
    }

    private void installBinaries(String[] binaries) throws IOException {
        // Each named binary is copied from the assets bin path into this directory under the same
        // name.
        File binDir = Globals.GetBinDir(mContext);

        for (String file : binaries) {
            String src = Globals.getNativeAssetsBinPath() + File.separator + file;
            String dst = binDir.toString() + File.separator + file;
            FileUtils.CopyFileFromAssets(mContext, src, dst);

            // Make the new file executable by all.
            FileUtils.SetExecutable(dst, true);
        }
    }

    /**
     * A SecurityException from the first delete also skips the second. unbindService throws
     * IllegalArgumentException when the connection is not bound, and that case is logged and
     * ignored.
     */
    private void cleanup() {
        try {
            if (null != mNativeComponentArchivePath) {
                File archive = new File(mNativeComponentArchivePath);
                archive.delete();
            }
            if (null != mNativeComponentSignaturePath) {
                File signature = new File(mNativeComponentSignaturePath);
                signature.delete();
            }
        } catch (SecurityException e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "Delete not allowed.", e);
        }

        // Unbind from NetworkComponentHostService.
        if (null != mNCHService) {
            try {
                mContext.unbindService(mNCHSConnection);
            } catch (IllegalArgumentException e) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "Not bound to NCHS.", e);
            }
        }
    }

    /**
     * Check if we need to upgrade/downgrade the AnyConnect native components.
     *
     * @param nchs      NCHS interface
     * @param pkgname   package name the native component is registered under
     * @param available available native component version
     * @return true if we need to upgrade/downgrade
     */
    public static boolean UpdateNeeded(INetworkComponentHostService nchs, String pkgname, String available) {
        // Returns false when available is null or the binder call throws. Otherwise it returns
        // true exactly when the stored "vpnagentver" text differs from available.
        boolean rval = false;

        if (null == available) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "unexpected null availableVersion string");
        } else {

            StringBuilderParcel sbp = new StringBuilderParcel();
            try {
                // The property value is written into sbp. The call's returned status is not
                // examined, so only the text read back decides the result.
                nchs.GetNetworkComponentProperty(pkgname, "vpnagentver", sbp);
            } catch (RemoteException e) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                        "Remote Exception occurred in NCHS aidl call.", e);
                return rval;
            }
            String installedVersion = sbp.getStringBuilder().toString();

            AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
                    "AnyConnect native component available version: " + available +
                            " installed version: " + installedVersion);

            if (!available.equals(installedVersion)) {
                rval = true;
            }
        }
        return rval;
    }

    /**
     * Returns the build number string, or null when the resource is missing. Passing that null to
     * UpdateNeeded makes it return false.
     */
    public static final String getAvailableBuildVersion(Context context) {
        String availableVersion = null;
        try {
            availableVersion = context.getResources().getString(R.string.anyconnect_build_num);
        } catch (Resources.NotFoundException e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Invalid string id.", e);
        }
        return availableVersion;
    }

    /**
     * Enum corresponding to return codes.
     */
    public enum ReturnCode {
        /**
         * ASYNC_COMPLETION is an intermediate code returned by installNativeComponents while the
         * task runs. The task itself never returns it.
         */
        ASYNC_COMPLETION,
        SUCCESS,
        DEVICE_NOT_SUPPORTED,
        ERROR,
        ERROR_ACCESS_DATA,
        ERROR_TIMED_OUT,
        DEVICE_INFO_NOT_AVAILABLE
    }

}
