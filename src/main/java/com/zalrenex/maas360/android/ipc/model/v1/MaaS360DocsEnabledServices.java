/*
 * Holds which document sources the documents app shows, as ten flags. The only constructor takes
 * no arguments, and the fields are set only in readFromString. Until a read, every getter returns
 * false. writeToString and readFromString use the same fixed order of the ten flags.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Which document sources the documents app shows.
 */
public class MaaS360DocsEnabledServices implements IMaaS360Parcelable {

    private boolean corpDocsAvailable;
    private boolean sharepointDocsAvailable;
    private boolean wfsDocsAvailable;
    private boolean publicCloudDocsAvailable;
    private boolean cmisDocsAvailable;
    private boolean ibmConnDocsAvailable;
    private boolean megWfsDocsAvailable;
    private boolean megIspDocsAvailable;
    private boolean megCmisDocsAvailable;
    private boolean megIbmConnDocsAvailable;

    /**
     * No constructor sets the flags, so a model built here writes ten false values.
     */
    public MaaS360DocsEnabledServices() {
    }

    /**
     * Each getter returns its field directly, with no other logic.
     */
    public boolean areCorpDocsAvailableForUI() {
        return corpDocsAvailable;
    }

    public boolean areSharepointDocsAvailableForUI() {
        return sharepointDocsAvailable;
    }

    public boolean areWFSDocsAvailableForUI() {
        return wfsDocsAvailable;
    }

    public boolean arePublicCloudDocsAvailableForUI() {
        return publicCloudDocsAvailable;
    }

    public boolean areCMISDocsAvailableForUI() {
        return cmisDocsAvailable;
    }

    public boolean areIBMConnDocsAvailableForUI() {
        return ibmConnDocsAvailable;
    }

    public boolean areMegWfsDocsAvailableForUI() {
        return megWfsDocsAvailable;
    }

    public boolean areMegIspDocsAvailableForUI() {
        return megIspDocsAvailable;
    }

    public boolean areMegCmisDocsAvailableForUI() {
        return megCmisDocsAvailable;
    }

    public boolean areMegIbmConnDocsAvailableForUI() {
        return megIbmConnDocsAvailable;
    }

    @Override
    public byte[] writeToString() {
        // The ten flags are boxed and written in declaration order; readFromString depends on this
        // order.
        return ModelStreams.write(corpDocsAvailable,
                sharepointDocsAvailable,
                wfsDocsAvailable,
                publicCloudDocsAvailable,
                cmisDocsAvailable,
                ibmConnDocsAvailable,
                megWfsDocsAvailable,
                megIspDocsAvailable,
                megCmisDocsAvailable,
                megIbmConnDocsAvailable);
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // Each value is unboxed, so a null or a non-Boolean at any position throws, and the flags
        // after it keep their earlier values.
        corpDocsAvailable = (Boolean) objectStream.readObject();
        sharepointDocsAvailable = (Boolean) objectStream.readObject();
        wfsDocsAvailable = (Boolean) objectStream.readObject();
        publicCloudDocsAvailable = (Boolean) objectStream.readObject();
        cmisDocsAvailable = (Boolean) objectStream.readObject();
        ibmConnDocsAvailable = (Boolean) objectStream.readObject();
        megWfsDocsAvailable = (Boolean) objectStream.readObject();
        megIspDocsAvailable = (Boolean) objectStream.readObject();
        megCmisDocsAvailable = (Boolean) objectStream.readObject();
        megIbmConnDocsAvailable = (Boolean) objectStream.readObject();
    }
}
