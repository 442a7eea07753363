/*
 * Holds an app's version code, status, blocked-status receipt time and upgrade message, and turns
 * them into and back from a byte array through Java object serialization. writeToString writes the
 * four values in a fixed order, and readFromString must read them back in that same order.
 * readFromString reads only when the remote version is 525 or higher, and it reads through a
 * stream that rejects any class but String. Equality and hashing use only the status and the
 * version code.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import unnamed.Logger3;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MaaS360SupportInfo implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360SupportInfo.class.getSimpleName();
    
    private String versionCode;
    private String appStatus;
    private long blockedStatusReceivedTime;
    /**
     * The empty default stays when the no-argument constructor is used and readFromString skips
     * reading.
     */
    private String upgradeMsg = "";
    
    public MaaS360SupportInfo() {
    }
    
    public MaaS360SupportInfo(final String version, final String appStatus, final long blockedStatusReceivedTime, final String updateMsg) {
        this.versionCode = version;
        this.appStatus = appStatus;
        this.blockedStatusReceivedTime = blockedStatusReceivedTime;
        this.upgradeMsg = updateMsg;
    }

    @Override
    public byte[] writeToString() {
        // Stays null if serialization throws, so callers get null rather than an exception.
        byte[] buffer = null;
        try {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(versionCode);
            objectStream.writeObject(appStatus);
            // Written as a primitive, not an object, so the reader must call readLong at this same
            // position.
            objectStream.writeLong(blockedStatusReceivedTime);
            objectStream.writeObject(upgradeMsg);
            objectStream.flush();
            buffer = byteStream.toByteArray();
        } catch (Exception e) {
            Logger3.error(loggerName, e);
        }
        return buffer;
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion) throws IOException, ClassNotFoundException {
       final ByteArrayInputStream byteStream = new ByteArrayInputStream(in);
       final ObjectInputStream objectStream = createObjectStream(byteStream);
       // For a remote version below 525, such as 524, nothing is read and every field keeps its
       // current value.
       if(remoteDriverVersion >= 525) {
           this.versionCode = (String)objectStream.readObject();
           this.appStatus = (String)objectStream.readObject();
           this.blockedStatusReceivedTime = objectStream.readLong();
           this.upgradeMsg = (String)objectStream.readObject();
       }
    }

    private static ObjectInputStream createObjectStream(final InputStream stream) throws IOException {
        return new ObjectInputStream(stream) {
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                // Any class descriptor not named java.lang.String makes deserialization fail with
                // InvalidClassException before that class is resolved.
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
                }
                return super.resolveClass(desc);
            }
        };
    }

    @Override
    public boolean equals(Object obj) {
        final boolean isEqual = false;
        if (obj != null && obj instanceof MaaS360SupportInfo) {
            final MaaS360SupportInfo oldVal = (MaaS360SupportInfo) obj;
            // Null-safe comparison of status and version code only, so two instances that differ
            // only in time or message are equal.
            if ((this.appStatus == null ? oldVal.appStatus == null : this.appStatus.equals(oldVal.appStatus))
                    && (this.versionCode == null ? oldVal.versionCode == null : this.versionCode.equals(oldVal.versionCode))) {
                return true;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        
        final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
        // Appends the same two fields that equals compares, so equal objects always get equal
        // hashes.
        hashCodeBuilder.append(appStatus).append(versionCode);
        return hashCodeBuilder.toHashCode();
    }
    
    public String getVersionCode() {
        return versionCode;
    }
    
    public String getAppStatus() {
        return appStatus;
    }
    
    public long getBlockedStatusReceivedTime() {
        return blockedStatusReceivedTime;
    }

    public String getUpgradeMsg() {
        return upgradeMsg;
    }
    
}
