/*
 * Holds two maps, the configured root shares and the failed ones, and writes and reads them as two
 * objects in that order.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The root shares of the documents app: those configured and those that failed, by name.
 */
public class MaaS360DocsRootShareConfig implements IMaaS360Parcelable {

    private Map<String, String> configuredRootShares;
    private Map<String, String> failedRootShares;

    public MaaS360DocsRootShareConfig() {
    }

    /**
     * Both getters return the stored maps themselves, which are null until readFromString sets
     * them.
     */
    public Map<String, String> getConfiguredRootShares() {
        return configuredRootShares;
    }

    public Map<String, String> getFailedRootShares() {
        return failedRootShares;
    }

    @Override
    public byte[] writeToString() {
        return ModelStreams.write(configuredRootShares,
                failedRootShares);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // The casts are unchecked, so entries that are not strings are not caught here.
        configuredRootShares = (Map<String, String>) objectStream.readObject();
        failedRootShares = (Map<String, String>) objectStream.readObject();
    }
}
