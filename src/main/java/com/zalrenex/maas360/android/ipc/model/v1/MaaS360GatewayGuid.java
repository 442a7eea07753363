package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The id of the gateway that an app asks about.
 */
public class MaaS360GatewayGuid implements IMaaS360Parcelable {

    private String gatewayGuid;

    public MaaS360GatewayGuid() {
    }

    public String getGatewayGuid() {
        return gatewayGuid;
    }

    @Override
    public byte[] writeToString() {
        return ModelStreams.write(gatewayGuid);
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        gatewayGuid = (String) objectStream.readObject();
    }
}
