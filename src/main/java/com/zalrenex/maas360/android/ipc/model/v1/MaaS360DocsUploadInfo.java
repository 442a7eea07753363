/*
 * Holds what the documents app reports: a usage XML string, two nested models and a force-upload
 * flag. writeToString turns each nested model into bytes with its own writeToString and writes
 * those bytes as single objects. readFromString rebuilds them through readModel, passing on the
 * remote driver version. The fields are set only by readFromString.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * What the documents app reports: its usage XML, the sources it shows, its root shares and whether
 * the agent should upload the document information now.
 */
public class MaaS360DocsUploadInfo implements IMaaS360Parcelable {

    private String documentUsageXML;
    private MaaS360DocsEnabledServices enabledServices;
    private MaaS360DocsRootShareConfig docsRootShareConfig;
    private boolean forceUpload;

    public MaaS360DocsUploadInfo() {
    }

    public String getDocumentUsageXML() {
        return documentUsageXML;
    }

    public MaaS360DocsEnabledServices getEnabledServices() {
        return enabledServices;
    }

    public MaaS360DocsRootShareConfig getDocsRootShareConfig() {
        return docsRootShareConfig;
    }

    public boolean shouldDoForceUpload() {
        return forceUpload;
    }

    @Override
    public byte[] writeToString() {
        // A null nested model is written as null, and readModel turns that back into null.
        return ModelStreams.write(documentUsageXML,
                enabledServices == null ? null : enabledServices.writeToString(),
                docsRootShareConfig == null ? null : docsRootShareConfig.writeToString(),
                forceUpload);
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        documentUsageXML = (String) objectStream.readObject();
        // A fresh instance is created for each read, so no state carries over from any earlier
        // model.
        enabledServices = readModel(new MaaS360DocsEnabledServices(), objectStream.readObject(), remoteDriverVersion);
        docsRootShareConfig = readModel(new MaaS360DocsRootShareConfig(), objectStream.readObject(), remoteDriverVersion);
        // forceUpload is unboxed, so the fourth object must be a non-null Boolean.
        forceUpload = (Boolean) objectStream.readObject();
    }

    /**
     * readModel returns null for null bytes. Otherwise it fills the given model from the bytes and
     * returns that same instance, and anything other than a byte array throws ClassCastException.
     */
    private static <T extends IMaaS360Parcelable> T readModel(T model, Object bytes, int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        if (bytes == null) {
            return null;
        }
        model.readFromString((byte[]) bytes, remoteDriverVersion);
        return model;
    }
}
