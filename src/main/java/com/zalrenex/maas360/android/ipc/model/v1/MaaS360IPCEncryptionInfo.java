/*
 * Carries an encryption key and an initialisation vector as two strings, written and read through
 * ModelStreams in key-then-IV order.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The wrapped encryption key and initialisation vector kept for the calling app.
 */
public class MaaS360IPCEncryptionInfo implements IMaaS360Parcelable {

    private String encryptionKey;
    private String encryptionIv;

    public MaaS360IPCEncryptionInfo() {
    }

    public MaaS360IPCEncryptionInfo(String encryptionKey,
            String encryptionIv) {
        this.encryptionKey = encryptionKey;
        this.encryptionIv = encryptionIv;
    }

    @Override
    public byte[] writeToString() {
        return ModelStreams.write(encryptionKey,
                encryptionIv);
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // Reads must follow the order writeToString wrote, key first and then IV. Because both
        // values are String, swapping the order on either side exchanges them without any error.
        encryptionKey = (String) objectStream.readObject();
        encryptionIv = (String) objectStream.readObject();
    }
}
