/*
 * Bound service that creates a new MaaS360IpcService binder on each onBind call and keeps only the
 * latest one in a field, which onDestroy clears.
 */
package com.zalrenex.maas360.android.control.ipc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.MaaS360IpcService;

public class MaaS360RemoteService extends Service {

    private MaaS360IpcService binder;

    @Override
    public IBinder onBind(Intent intent) {
        binder = new MaaS360IpcService();
        return binder;
    }

    @Override
    public void onDestroy() {
        binder = null;
        super.onDestroy();
    }
}
