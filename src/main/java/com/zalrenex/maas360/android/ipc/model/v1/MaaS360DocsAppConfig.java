/*
 * Holds the documents app's policy: permission flags for share, edit, export, print, open-in,
 * email, sync, upload, download, offline and camera, two integer modes, and shortcut settings.
 * writeToString passes all sixteen values to ModelStreams.write in declaration order, and
 * readFromString reads them back in that order. The constructor, writer and reader must list them
 * identically.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Configuration of the documents app: what users may do with documents, the sharing and document
 * modes and its branded shortcut.
 */
public class MaaS360DocsAppConfig implements IMaaS360Parcelable {

    private boolean shareAllowed;
    private boolean editAllowed;
    private boolean exportAllowed;
    private boolean printAllowed;
    private boolean openInAllowed;
    private boolean emailAllowed;
    private boolean syncAllowed;
    /**
     * sharingMode and docsMode are plain ints, and no range check is made anywhere in this class.
     */
    private int sharingMode;
    private int docsMode;
    private String shortcutName;
    private boolean docsEnabled;
    private boolean shortcutIconPresent;
    private boolean uploadAllowed;
    private boolean downloadAllowed;
    private boolean offlineAllowed;
    private boolean cameraAllowed;

    public MaaS360DocsAppConfig() {
    }

    /**
     * There are sixteen positional arguments, thirteen of them booleans, so a swapped argument
     * compiles and goes unnoticed.
     */
    public MaaS360DocsAppConfig(boolean shareAllowed,
            boolean editAllowed,
            boolean exportAllowed,
            boolean printAllowed,
            boolean openInAllowed,
            boolean emailAllowed,
            boolean syncAllowed,
            int sharingMode,
            int docsMode,
            String shortcutName,
            boolean docsEnabled,
            boolean shortcutIconPresent,
            boolean uploadAllowed,
            boolean downloadAllowed,
            boolean offlineAllowed,
            boolean cameraAllowed) {
        this.shareAllowed = shareAllowed;
        this.editAllowed = editAllowed;
        this.exportAllowed = exportAllowed;
        this.printAllowed = printAllowed;
        this.openInAllowed = openInAllowed;
        this.emailAllowed = emailAllowed;
        this.syncAllowed = syncAllowed;
        this.sharingMode = sharingMode;
        this.docsMode = docsMode;
        this.shortcutName = shortcutName;
        this.docsEnabled = docsEnabled;
        this.shortcutIconPresent = shortcutIconPresent;
        this.uploadAllowed = uploadAllowed;
        this.downloadAllowed = downloadAllowed;
        this.offlineAllowed = offlineAllowed;
        this.cameraAllowed = cameraAllowed;
    }

    @Override
    public byte[] writeToString() {
        // The booleans and the two ints are boxed here. The reader matches them only by position,
        // so this order is the format.
        return ModelStreams.write(shareAllowed,
                editAllowed,
                exportAllowed,
                printAllowed,
                openInAllowed,
                emailAllowed,
                syncAllowed,
                sharingMode,
                docsMode,
                shortcutName,
                docsEnabled,
                shortcutIconPresent,
                uploadAllowed,
                downloadAllowed,
                offlineAllowed,
                cameraAllowed);
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // Each cast to Boolean is unboxed, so a null or a non-Boolean at any flag position stops
        // the read with an exception.
        shareAllowed = (Boolean) objectStream.readObject();
        editAllowed = (Boolean) objectStream.readObject();
        exportAllowed = (Boolean) objectStream.readObject();
        printAllowed = (Boolean) objectStream.readObject();
        openInAllowed = (Boolean) objectStream.readObject();
        emailAllowed = (Boolean) objectStream.readObject();
        syncAllowed = (Boolean) objectStream.readObject();
        // The eighth and ninth values must be Integers; they were boxed from ints on write.
        sharingMode = (Integer) objectStream.readObject();
        docsMode = (Integer) objectStream.readObject();
        // shortcutName is the only reference field and may be null.
        shortcutName = (String) objectStream.readObject();
        docsEnabled = (Boolean) objectStream.readObject();
        shortcutIconPresent = (Boolean) objectStream.readObject();
        uploadAllowed = (Boolean) objectStream.readObject();
        downloadAllowed = (Boolean) objectStream.readObject();
        offlineAllowed = (Boolean) objectStream.readObject();
        cameraAllowed = (Boolean) objectStream.readObject();
    }
}
