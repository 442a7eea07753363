package com.zalrenex.maas360.android.ipc.model;

import java.io.IOException;

/**
 * A model object handed to or from the sibling apps as bytes.
 */
public interface IMaaS360Parcelable {

    /**
     * The object's fields as bytes, or null when they cannot be written.
     */
    byte[] writeToString();

    /**
     * Fills the object from bytes written by writeToString of an app whose driver version is
     * remoteDriverVersion.
     */
    void readFromString(byte[] in, int remoteDriverVersion) throws IOException, ClassNotFoundException;
}
