package com.zalrenex.maas360.android.control.ipc.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import unnamed.EventIntentFactory;
import unnamed.KeyRegistry;
import unnamed.SecureDbKeyManager;

/**
 * The Binder service that sibling apps bind to: a first-party app exchanges keys and reads the
 * device identity attributes the agent holds; a caller that never exchanged keys gets nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcServiceTest {
    private static final String DESCRIPTOR = "com.zalrenex.maas360.android.ipc.IMaaS360IpcService";
    private static final int EXCHANGE_KEY = IBinder.FIRST_CALL_TRANSACTION + 5;
    private static final int CANCEL_DOWNLOADS = IBinder.FIRST_CALL_TRANSACTION + 8;
    private static final int GET_DEVICE_IDENTITY_ATTRIBUTES = IBinder.FIRST_CALL_TRANSACTION + 13;

    private static void callAs(int uid, String packageName) {
        shadowOf(ControlApplication.getInstance().getPackageManager()).setNameForUid(uid, packageName);
        ShadowBinder.setCallingUid(uid);
    }

    private static Parcel call(IBinder binder, int code, byte[] bytes) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (bytes != null) {
            data.writeByteArray(bytes);
        }
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    @Test
    public void siblingAppReadsSettingAfterKeyExchangeAndUnknownCallerIsRefused() throws Exception {
        // The native helper library is not on this host; the program's own switch skips it.
        System.setProperty("skipLoadingUtilsHelper", "true");
        ControlApplication app = ControlApplication.getInstance();
        app.getAccountService().getPreferenceStore()
                .updateString("DEVICE_IDENTITY_ATTRIBUTES", "{\"serialNumber\":\"R58M12\"}");
        // What a successful registration leaves: the secure database key.
        SecureDbKeyManager.peekInstance().generateSecureDbKey();
        IBinder binder = Robolectric.buildService(MaaS360RemoteService.class).create().get()
                .onBind(new Intent(app, MaaS360RemoteService.class));

        callAs(10123, "com.zalrenex.maas360.android.launcher");
        byte[] salt = call(binder, EXCHANGE_KEY, Base64.encode("client-part".getBytes(), Base64.DEFAULT))
                .createByteArray();
        String sharedSecret = new String(KeyRegistry.ipcAuthKey.getKeyBytes())
                + new String(Base64.decode(salt, Base64.DEFAULT)) + "client-part";
        String[] sealed = call(binder, GET_DEVICE_IDENTITY_ATTRIBUTES, null).createStringArray();
        byte[] opened = EventIntentFactory.decrypt(sharedSecret.getBytes(StandardCharsets.UTF_8), sealed[0]);
        assertArrayEquals(new MaaS360DeviceIdentityAttributes(
                Collections.singletonMap("serialNumber", "R58M12")).writeToString(), opened);

        callAs(10456, "com.example.unknown");
        assertNull(call(binder, GET_DEVICE_IDENTITY_ATTRIBUTES, null).createStringArray());
        try {
            call(binder, CANCEL_DOWNLOADS, null);
            fail("an unknown caller cancelled the downloads");
        } catch (RemoteException expected) {
        }
    }
}
