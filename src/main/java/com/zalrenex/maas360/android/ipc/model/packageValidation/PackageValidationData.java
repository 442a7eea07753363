/*
 * Carries a package name and whether that package is validated. writeToString packs them as a
 * boolean followed by a modified UTF-8 string, and readFromString reads them back in the same
 * order.
 */
package com.zalrenex.maas360.android.ipc.model.packageValidation;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Logger3;

/**
 * Whether a package has been validated by the agent, that is holds a shared key with it.
 */
public class PackageValidationData implements IMaaS360Parcelable {

    private static final String TAG = PackageValidationData.class.getSimpleName();

    private boolean validated;
    private String packageName;

    public PackageValidationData() {
    }

    public PackageValidationData(boolean validated, String packageName) {
        this.validated = validated;
        this.packageName = packageName;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeBoolean(validated);
            // A null name is written as an empty string, so after a round trip packageName is ""
            // and not null.
            dataStream.writeUTF(packageName == null ? "" : packageName);
            dataStream.flush();
            return byteStream.toByteArray();
        } catch (IOException e) {
            // writeUTF throws when the encoded name is longer than 65535 bytes; the error is
            // logged and the caller gets null instead of bytes.
            Logger3.error(TAG, e);
            return null;
        }
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion) throws IOException {
        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(in));
        validated = dataStream.readBoolean();
        // For validated true and the name "a.b", the input is six bytes: one for the flag, two for
        // the length 3, and three for the characters.
        packageName = dataStream.readUTF();
    }
}
