/*
 * Holds the device identity attributes as a map of names to values, and writes and reads that map
 * as a single object.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The identity attributes of the device, by name. Empty until the server has sent them.
 */
public class MaaS360DeviceIdentityAttributes implements IMaaS360Parcelable {

    private Map<String, String> attributes;

    public MaaS360DeviceIdentityAttributes() {
    }

    public MaaS360DeviceIdentityAttributes(Map<String, String> attributes) {
        // The map is copied so that the caller's later changes do not reach this model; null stays
        // null.
        this.attributes = attributes == null ? null : new HashMap<String, String>(attributes);
    }

    @Override
    public byte[] writeToString() {
        return ModelStreams.write(attributes);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // The cast is unchecked, so the key and value types are not checked here.
        attributes = (Map<String, String>) objectStream.readObject();
    }
}
