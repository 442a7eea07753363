/*
 * Carries one long, the last active time, as a single boxed Long through ModelStreams. Only
 * readFromString ever assigns it, since there is no setter or filling constructor.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * When the user was last active in the sending app, for single sign-on timing.
 */
public class MaaS360SSOTime implements IMaaS360Parcelable {

    private long lastActiveTime;

    public MaaS360SSOTime() {
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    @Override
    public byte[] writeToString() {
        return ModelStreams.write(lastActiveTime);
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // The stream must hold a Long here; an Integer would throw ClassCastException.
        lastActiveTime = (Long) objectStream.readObject();
    }
}
