/*
 * Holds a custom user attribute made of four strings (display name, key, value and type). It can
 * be sent as its own byte array through writeToString or embedded in another object stream through
 * Java serialization, which is why it implements both interfaces. Its byte form is the four
 * strings in order. Reading resolves only String and leaves all fields untouched when the remote
 * version is below 525.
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
import java.io.Serializable;

import unnamed.Logger3;

public class MaaS360UserCustomAttribute implements IMaaS360Parcelable,
        Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form's identity stable; if a reader's class
     * has a different value, deserialization throws InvalidClassException.
     */
    private static final long serialVersionUID = -3039686398658520705L;
    private static final String loggerName = MaaS360UserCustomAttribute.class
            .getSimpleName();

    private String displayName;
    private String key;
    private String value;
    private String type;

    /**
     * All fields start null until readFromString or Java deserialization fills them.
     */
    public MaaS360UserCustomAttribute() {
        /* Keep empty */
    }

    /**
     * Constructor
     * @param display - display name 
     * @param key -  key for the attribute
     * @param value - value of the attribute
     * @param type - type of the attribute
     */
    public MaaS360UserCustomAttribute(final String display,
            final String key,
            final String value,
            final String type) {
        this.displayName = display;
        this.key = key;
        this.value = value;
        this.type = type;
    }

    /**
     * @return the display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }
    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    @Override
    public byte[] writeToString() {
        // Null is returned if any write throws; the exception is logged.
        byte[] buffer = null;
        try {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final ObjectOutputStream objectStream = new ObjectOutputStream(
                    byteStream);
            // The order here defines the byte format, and readFromString reads the same four
            // strings in the same order.
            objectStream.writeObject(displayName);
            objectStream.writeObject(key);
            objectStream.writeObject(value);
            objectStream.writeObject(type);
            objectStream.flush();
            buffer = byteStream.toByteArray();
        } catch (Exception e) {
            Logger3.error(loggerName, e);
        }
        return buffer;
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ByteArrayInputStream byteStream = new ByteArrayInputStream(in);
        final ObjectInputStream objectStream = createObjectStream(byteStream);
        // Older remote versions leave every field as it was; from 525 on, all four strings are
        // read.
        if (remoteDriverVersion >= 525) {
            this.displayName = (String) objectStream.readObject();
            this.key = (String) objectStream.readObject();
            this.value = (String) objectStream.readObject();
            this.type = (String) objectStream.readObject();
        }
    }

    /**
     * Only String is allowed because the format holds nothing else. Any other class descriptor
     * aborts the read with InvalidClassException before the class is loaded.
     */
    private static ObjectInputStream createObjectStream(final InputStream stream)
            throws IOException {
        return new ObjectInputStream(stream) {
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
                }
                return super.resolveClass(desc);
            }
        };
    }
}
