/*
 * Carries a single flag saying whether MDM control has been removed, written by ModelStreams as
 * one boxed Boolean and read back by unboxing it.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Whether MDM control has been removed from the device.
 */
public class MaaS360RemoveMDMControlStatus implements IMaaS360Parcelable {

    private boolean mdmControlRemoved;

    public MaaS360RemoveMDMControlStatus() {
    }

    public MaaS360RemoveMDMControlStatus(boolean mdmControlRemoved) {
        this.mdmControlRemoved = mdmControlRemoved;
    }

    @Override
    public byte[] writeToString() {
        return ModelStreams.write(mdmControlRemoved);
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // If the stream's first object is null or is not a Boolean, this throws instead of
        // defaulting to false.
        mdmControlRemoved = (Boolean) objectStream.readObject();
    }
}
