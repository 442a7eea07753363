package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The id of the gateway that an app asks about.
 */
public class MaaS360GatewayGuid implements IMaaS360Parcelable {

    private String gatewayGuid;
    private boolean clearCachedCredentials;

    public MaaS360GatewayGuid() {
    }

    public String getGatewayGuid() {
        return gatewayGuid;
    }

    /** Whether the app asks the agent to forget the gateway credentials it cached. */
    public boolean shouldClearCachedCredentials() {
        return clearCachedCredentials;
    }

    @Override
    public byte[] writeToString() {
        return ModelStreams.write(gatewayGuid, clearCachedCredentials);
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        gatewayGuid = (String) objectStream.readObject();
        clearCachedCredentials = (Boolean) objectStream.readObject();
    }
}
