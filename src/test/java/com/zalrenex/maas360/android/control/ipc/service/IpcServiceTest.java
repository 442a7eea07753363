/*
 * Drives the agent's remote Binder service through transact, writing parcels as a generated proxy
 * would. callAs fixes who the service sees as caller, request starts each parcel with the
 * interface token, and call reads the reply from its start. The test first authenticates as the
 * launcher with strings sealed by the IPC key. It then sends a request sealed with another key,
 * and last calls as a package the service does not know.
 */
package com.zalrenex.maas360.android.control.ipc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import unnamed.AuthResult;
import unnamed.EventIntentFactory;
import unnamed.KeyRegistry;

/**
 * The Binder service that sibling apps bind to, called through its transactions as another app's
 * proxy would: the sealed authentication exchange answers with the agent's state, and a caller
 * without a shared secret gets no data and cannot cancel downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcServiceTest {
    /**
     * Must equal the descriptor the service checks against the token that starts each request, or
     * the stub's token check fails.
     */
    private static final String DESCRIPTOR = "com.zalrenex.maas360.android.ipc.IMaaS360IpcService";
    /**
     * AIDL transaction codes count up from FIRST_CALL_TRANSACTION in the order of the interface's
     * methods, so these offsets pick the three methods used here.
     */
    private static final int GET_AUTH_RESPONSE = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int GET_POLICY_INFO = IBinder.FIRST_CALL_TRANSACTION + 4;
    private static final int CANCEL_DOWNLOADS = IBinder.FIRST_CALL_TRANSACTION + 8;

    /**
     * Both settings are needed: the service gets the calling uid from Binder and the package name
     * for it from the package manager. The shadow state stays set for later calls in the same
     * test.
     */
    private static void callAs(int uid, String packageName) {
        shadowOf(ControlApplication.getInstance().getPackageManager()).setNameForUid(uid, packageName);
        ShadowBinder.setCallingUid(uid);
    }

    /**
     * setDataPosition(0) rewinds the reply so reading starts at its header. readException rethrows
     * any exception the service wrote into the reply, so a refused call surfaces here rather than
     * as an empty reply.
     */
    private static Parcel call(IBinder binder, int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    private static Parcel request() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * Reverses EventIntentFactory.encrypt with the same key and reads the bytes as UTF-8.
     */
    private static String open(byte[] key, String sealed) throws Exception {
        return new String(EventIntentFactory.decrypt(key, sealed), StandardCharsets.UTF_8);
    }

    @Test
    public void siblingAppIsAnsweredThroughTheBinderAndUnknownCallerIsRefused() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        IBinder binder = Robolectric.buildService(MaaS360RemoteService.class).create().get()
                .onBind(new Intent(app, MaaS360RemoteService.class));
        // The service holds this key too; both the request strings and the sealed answers use it.
        byte[] key = KeyRegistry.ipcAuthKey.getKeyBytes();

        callAs(10123, "com.zalrenex.maas360.android.launcher");
        Parcel auth = request();
        // The request carries the caller's package name and an app key, each sealed, then the
        // library version as a plain int.
        auth.writeString(EventIntentFactory.encrypt(key, "com.zalrenex.maas360.android.launcher".getBytes()));
        auth.writeString(EventIntentFactory.encrypt(key, "app-key".getBytes()));
        auth.writeInt(535);
        String[] answer = call(binder, GET_AUTH_RESPONSE, auth).createStringArray();
        // answer[0] is the sealed ordinal of an AuthResult, which is MAAS_NOT_ENROLLED for an
        // agent that has not enrolled. answer[2] is a sealed JSON object that must echo the 535
        // sent above under IPC_LIB_VERSION.
        assertEquals(String.valueOf(AuthResult.MAAS_NOT_ENROLLED.ordinal()), open(key, answer[0]));
        assertEquals(535, new JSONObject(open(key, answer[2])).getInt("IPC_LIB_VERSION"));

        // Same shape and the same calling package, but sealed with a key the service does not
        // hold, so only the key differs from the accepted request.
        Parcel forged = request();
        forged.writeString(EventIntentFactory.encrypt("other-key".getBytes(), "x".getBytes()));
        forged.writeString(EventIntentFactory.encrypt("other-key".getBytes(), "y".getBytes()));
        forged.writeInt(535);
        try {
            call(binder, GET_AUTH_RESPONSE, forged);
            fail("a request sealed with another key was answered");
        } catch (RemoteException expected) {
        }

        // For an unknown package the policy query returns a null array and does not throw.
        // Cancelling downloads, by contrast, must be refused with an exception.
        callAs(10456, "com.example.unknown");
        assertNull(call(binder, GET_POLICY_INFO, request()).createStringArray());
        try {
            call(binder, CANCEL_DOWNLOADS, request());
            fail("an unknown caller cancelled the downloads");
        } catch (RemoteException expected) {
        }
    }
}
