/*
 * Wraps the configuration bytes of an app so they can be passed between processes as one
 * serialized object.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The app configuration file of the calling app, with user attributes filled in.
 */
public class MaaS360AppConfig implements IMaaS360Parcelable {

    private byte[] configuration;

    public MaaS360AppConfig() {
    }

    public MaaS360AppConfig(byte[] configuration) {
        // The array reference is kept as given and is not copied.
        this.configuration = configuration;
    }

    @Override
    public byte[] writeToString() {
        return ModelStreams.write(configuration);
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // Reads exactly one object, which must be a byte array or null, or the cast throws
        // ClassCastException.
        configuration = (byte[]) objectStream.readObject();
    }
}
