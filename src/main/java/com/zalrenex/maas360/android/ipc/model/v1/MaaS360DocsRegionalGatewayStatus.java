/*
 * Holds one flag saying whether regional gateways are used, written and read as a single boxed
 * Boolean.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Whether the documents app reaches its gateways through regional gateways.
 */
public class MaaS360DocsRegionalGatewayStatus implements IMaaS360Parcelable {

    private boolean regionalGatewayEnabled;

    public MaaS360DocsRegionalGatewayStatus() {
    }

    public boolean isRegionalGatewayEnabled() {
        return regionalGatewayEnabled;
    }

    @Override
    public byte[] writeToString() {
        return ModelStreams.write(regionalGatewayEnabled);
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // A null or a value of another type here throws while unboxing or casting.
        regionalGatewayEnabled = (Boolean) objectStream.readObject();
    }
}
