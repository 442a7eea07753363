package com.cisco.anyconnect.vpn.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cisco.android.nchs.NetworkComponentHostService;
import com.cisco.android.nchs.aidl.INetworkComponentHostService;
import com.cisco.android.nchs.permissions.Prerequisites;
import com.cisco.anyconnect.vpn.android.service.helpers.NativeComponentInstaller;
import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.NchsUtils;

import java.io.File;

/**
 * Checks what the VPN engine needs before the service attaches to it: a device that allows a VPN,
 * and the engine's native components installed, in the version this app carries, by the network
 * component host. The host is asked over a binding, so a check answers DEFERRED and reports its
 * result later through the callback; one that gets no answer in time reports TIMED_OUT.
 */
class DependencyManager {

    private static final String ENTITY_NAME = "DependencyManager";
    private static final long CHECK_TIMEOUT_MS = 20 * 1000;
    private static final String NATIVE_COMPONENT_DATA_DIR = "native_component";

    enum DependencyResult {
        SATISFACTORY,
        UNSATISFACTORY,
        NATIVE_INSTALL_NEEDED,
        DEFERRED,
        DEVICE_NOT_SUPPORTED,
        TIMED_OUT,
        FATAL_INCOMPATIBILITY
    }

    interface IDependencyManagerCB {
        void onReceiveDependencyCheckResult(DependencyResult result);
    }

    private final Context mContext;
    private final IDependencyManagerCB mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Prerequisites.Incompatibility mIncompatibility;
    private String mNativeComponentDataDir;
    private boolean mIsBound;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "No answer from the network component host.");
            deliver(DependencyResult.TIMED_OUT);
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            INetworkComponentHostService nchs = INetworkComponentHostService.Stub.asInterface(service);
            DependencyResult result;
            if (nchs == null) {
                result = DependencyResult.UNSATISFACTORY;
            } else if (!NchsUtils.isDeviceSupported(nchs)) {
                result = DependencyResult.DEVICE_NOT_SUPPORTED;
            } else if (!NchsUtils.isNativeComponentInstalled(nchs, mContext.getPackageName())
                    || NativeComponentInstaller.UpdateNeeded(nchs, mContext.getPackageName(),
                            NativeComponentInstaller.getAvailableBuildVersion(mContext))) {
                result = DependencyResult.NATIVE_INSTALL_NEEDED;
            } else {
                setNativeComponentDataDir();
                result = DependencyResult.SATISFACTORY;
            }
            deliver(result);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            deliver(DependencyResult.UNSATISFACTORY);
        }
    };

    DependencyManager(Context context, IDependencyManagerCB callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Starts a check. afterDetach tells that the engine's agent went away, which needs the same
     * check as a first start.
     */
    DependencyResult CheckDependencies(boolean afterDetach) {
        AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "Checking dependencies, after detach: " + afterDetach);
        mIncompatibility = null;
        if (Prerequisites.Permissions.NO_PRIVS == Prerequisites.CheckPrerequisites(mContext)) {
            return DependencyResult.DEVICE_NOT_SUPPORTED;
        }
        unbind();
        Intent intent = new Intent(INetworkComponentHostService.class.getName());
        intent.setClassName(mContext, NetworkComponentHostService.class.getName());
        mIsBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (!mIsBound) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Cannot bind to the network component host.");
            return DependencyResult.UNSATISFACTORY;
        }
        mHandler.postDelayed(mTimeout, CHECK_TIMEOUT_MS);
        return DependencyResult.DEFERRED;
    }

    private void deliver(DependencyResult result) {
        mHandler.removeCallbacks(mTimeout);
        unbind();
        mCallback.onReceiveDependencyCheckResult(result);
    }

    private void unbind() {
        if (mIsBound) {
            mIsBound = false;
            mContext.unbindService(mConnection);
        }
    }

    /**
     * What keeps the device from running the engine fully, or null when nothing does.
     */
    Prerequisites.Incompatibility getIncompatibility() {
        return mIncompatibility;
    }

    /**
     * The installed native components keep their data under the app's files.
     */
    void setNativeComponentDataDir() {
        File dir = new File(mContext.getFilesDir(), NATIVE_COMPONENT_DATA_DIR);
        dir.mkdirs();
        mNativeComponentDataDir = dir.getAbsolutePath();
    }

    String GetNativeComponentDataDir() {
        return mNativeComponentDataDir;
    }

    void Destroy() {
        mHandler.removeCallbacks(mTimeout);
        unbind();
    }
}
