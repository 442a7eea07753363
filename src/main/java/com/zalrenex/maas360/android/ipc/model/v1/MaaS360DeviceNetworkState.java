/*
 * Holds whether the device is connected and its access point name, written and read as two objects
 * in that order.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Whether the device is connected, and its access point name.
 */
public class MaaS360DeviceNetworkState implements IMaaS360Parcelable {

    private boolean connected;
    private String apn;

    public MaaS360DeviceNetworkState() {
    }

    public MaaS360DeviceNetworkState(boolean connected,
            String apn) {
        this.connected = connected;
        this.apn = apn;
    }

    @Override
    public byte[] writeToString() {
        return ModelStreams.write(connected,
                apn);
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // connected is unboxed, so a null first object throws NullPointerException; apn may be
        // null.
        connected = (Boolean) objectStream.readObject();
        apn = (String) objectStream.readObject();
    }
}
