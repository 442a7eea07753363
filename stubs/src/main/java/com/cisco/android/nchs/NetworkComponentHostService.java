// Stand-in for the network component host (NCHS): the privileged service that installs an app's
// native network components. This host has no such privileges, so it reports the device as not
// supported and installs nothing; it keeps what the apps tell it (component state, properties,
// the notification they asked for, shutdown listeners) and answers from that.
package com.cisco.android.nchs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.cisco.android.nchs.aidl.INCHSShutdownListener;
import com.cisco.android.nchs.aidl.INetworkComponentHostService;
import com.cisco.android.nchs.aidl.NCHSReturnCode;
import com.cisco.android.nchs.aidl.NCHSReturnCodeParcel;
import com.cisco.android.nchs.aidl.NCHSState;
import com.cisco.android.nchs.aidl.NCHSStateParcel;
import com.cisco.android.nchs.aidl.NativeComponentInfo;
import com.cisco.android.nchs.aidl.StringBuilderParcel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkComponentHostService extends Service {

    private final Map<String, NCHSState> states = new LinkedHashMap<String, NCHSState>();
    private final Map<String, Map<String, String>> properties = new HashMap<String, Map<String, String>>();
    private final Map<String, String> notifications = new HashMap<String, String>();
    private final RemoteCallbackList<INCHSShutdownListener> shutdownListeners =
            new RemoteCallbackList<INCHSShutdownListener>();

    private static NCHSReturnCodeParcel result(NCHSReturnCode code) {
        return new NCHSReturnCodeParcel(code);
    }

    private final INetworkComponentHostService.Stub binder = new INetworkComponentHostService.Stub() {
        @Override
        public NCHSReturnCodeParcel RegisterShutdownListener(String packageName, INCHSShutdownListener listener) {
            return result(shutdownListeners.register(listener) ? NCHSReturnCode.RESULT_OPERATION_COMPLETED
                    : NCHSReturnCode.RESULT_OPERATION_FAILED);
        }

        @Override
        public NCHSReturnCodeParcel UnregisterShutdownListener(String packageName, INCHSShutdownListener listener) {
            return result(shutdownListeners.unregister(listener) ? NCHSReturnCode.RESULT_OPERATION_COMPLETED
                    : NCHSReturnCode.RESULT_OPERATION_FAILED);
        }

        @Override
        public NCHSReturnCodeParcel UpdateComponentState(String packageName, String message, NCHSStateParcel state) {
            synchronized (states) {
                states.put(packageName, state.getState());
            }
            return result(NCHSReturnCode.RESULT_OPERATION_COMPLETED);
        }

        @Override
        public NCHSReturnCodeParcel IsDeviceInfoAvailable() {
            return result(NCHSReturnCode.RESULT_OPERATION_COMPLETED);
        }

        @Override
        public NCHSReturnCodeParcel IsDeviceSupported() {
            // Fixed value in this stub: every device is reported as not supported, without any
            // check of the device.
            return result(NCHSReturnCode.RESULT_PRECONDITIONS_NOT_MET);
        }

        @Override
        public NCHSReturnCodeParcel IsNetworkComponentInstalled(String packageName) {
            // Fixed value in this stub: no component is ever reported installed, even for a
            // package whose state UpdateComponentState recorded, because the states map is not
            // consulted here.
            return result(NCHSReturnCode.RESULT_OPERATION_FAILED);
        }

        @Override
        public NCHSReturnCodeParcel InstallNetworkComponent(String packageName, String archive, String signature, int uid) {
            // This stub ignores the archive, signature and uid, installs nothing, and always
            // answers that the preconditions are not met.
            return result(NCHSReturnCode.RESULT_PRECONDITIONS_NOT_MET);
        }

        @Override
        public NCHSReturnCodeParcel UninstallNetworkComponent(String packageName) {
            // This stub removes nothing, and its answer is always a failure, whatever the package.
            return result(NCHSReturnCode.RESULT_OPERATION_FAILED);
        }

        @Override
        public NCHSReturnCodeParcel SetNetworkComponentProperty(String packageName, String key, String value) {
            synchronized (properties) {
                Map<String, String> values = properties.get(packageName);
                if (values == null) {
                    values = new HashMap<String, String>();
                    properties.put(packageName, values);
                }
                values.put(key, value);
            }
            return result(NCHSReturnCode.RESULT_OPERATION_COMPLETED);
        }

        @Override
        public NCHSReturnCodeParcel GetNetworkComponentProperty(String packageName, String key, StringBuilderParcel value) {
            String stored;
            synchronized (properties) {
                Map<String, String> values = properties.get(packageName);
                stored = values == null ? null : values.get(key);
            }
            if (stored == null) {
                return result(NCHSReturnCode.RESULT_OPERATION_FAILED);
            }
            value.getStringBuilder().setLength(0);
            value.getStringBuilder().append(stored);
            return result(NCHSReturnCode.RESULT_OPERATION_COMPLETED);
        }

        @Override
        public NCHSReturnCodeParcel SetDisplayNotifications(String packageName, String text, boolean show) {
            synchronized (notifications) {
                if (show) {
                    notifications.put(packageName, text);
                } else {
                    notifications.remove(packageName);
                }
            }
            return result(NCHSReturnCode.RESULT_OPERATION_COMPLETED);
        }

        @Override
        public NCHSReturnCodeParcel ShutdownService(String packageName, String scid) {
            int count = shutdownListeners.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    shutdownListeners.getBroadcastItem(i).NCHSShutdownCB(scid);
                } catch (RemoteException e) {
                    // the listener's process is gone
                }
            }
            shutdownListeners.finishBroadcast();
            stopSelf();
            return result(NCHSReturnCode.RESULT_OPERATION_COMPLETED);
        }

        @Override
        public NativeComponentInfo[] GetAllComponentInfo() {
            synchronized (states) {
                NativeComponentInfo[] infos = new NativeComponentInfo[states.size()];
                int i = 0;
                for (Map.Entry<String, NCHSState> entry : states.entrySet()) {
                    infos[i++] = new NativeComponentInfo(entry.getKey(), entry.getValue());
                }
                return infos;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        shutdownListeners.kill();
        super.onDestroy();
    }
}
