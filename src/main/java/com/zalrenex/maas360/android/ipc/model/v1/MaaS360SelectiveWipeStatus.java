/*
 * Holds a selective-wipe status made of an enforced flag, a block-container-on-wipe flag and a
 * reason, and converts it to and from a byte array with Java object streams. writeToString and
 * readFromString must agree on the field order: two booleans, then the reason's ordinal only when
 * the enforced flag is true. readFromString fills the fields only when the remote version is at
 * least 500; otherwise the instance keeps the values it already had.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import unnamed.Logger3;

public class MaaS360SelectiveWipeStatus implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360SelectiveWipeStatus.class.getSimpleName();
    private boolean mIsSelectiveWipeEnforced;
    private boolean mIsBlockContainerOnSelectiveWipe;
    /**
     * Is carried across only while enforcement is on; a read with enforcement off sets it to null.
     */
    private SelectiveWipeReasons mReason;

    public MaaS360SelectiveWipeStatus() {
    }

    public MaaS360SelectiveWipeStatus(final boolean isSelectWipeEnforced,
            final boolean isBlockContainerOnWipe,
            final SelectiveWipeReasons selectiveWipeReason) {
        mIsSelectiveWipeEnforced = isSelectWipeEnforced;
        mIsBlockContainerOnSelectiveWipe = isBlockContainerOnWipe;
        mReason = selectiveWipeReason;
    }

    public boolean isSelectiveWipeEnforced() {
        return mIsSelectiveWipeEnforced;
    }

    public boolean isBlockContainerOnWipe() {
        return mIsBlockContainerOnSelectiveWipe;
    }

    public SelectiveWipeReasons getSelectiveWipeReason() {
        return mReason;
    }

    @Override
    public byte[] writeToString() {
        // Stays null, and is returned as null, if any step throws; the exception is logged, not
        // rethrown.
        byte[] buffer = null;
        try {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeBoolean(mIsSelectiveWipeEnforced);
            objectStream.writeBoolean(mIsBlockContainerOnSelectiveWipe);
            // The ordinal is written only when enforced, so the reader checks the same flag before
            // reading an int. It relies on the enum order being the same on both sides, for
            // example ordinal 2 maps back to values()[2].
            if (mIsSelectiveWipeEnforced) {
                objectStream.writeInt(mReason.ordinal());
            }
            objectStream.flush();
            buffer = byteStream.toByteArray();
        } catch (Exception e) {
            Logger3.error(loggerName, e);
        }
        return buffer;
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException {
        final ByteArrayInputStream byteStream = new ByteArrayInputStream(in);
        // A plain object stream is enough because only primitives are read; the constructor reads
        // the stream header and throws IOException if the header is not there.
        final ObjectInputStream objectStream = new ObjectInputStream(byteStream);
        if (remoteDriverVersion >= 500) {
            mIsSelectiveWipeEnforced = objectStream.readBoolean();
            mIsBlockContainerOnSelectiveWipe = objectStream.readBoolean();
            if (mIsSelectiveWipeEnforced) {
                // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException from
                // the array lookup.
                mReason = SelectiveWipeReasons.values()[objectStream.readInt()];
            } else {
                mReason = null;
            }
        }
    }
}
