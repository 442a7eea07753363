package com.zalrenex.maas360.android.control.Dao.model.manifestmodels;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Element;

/**
 * One action request manifest that a heartbeat response lists for download: its key on the
 * download server, the file id it is staged and stored under, the level (Organization, Device or
 * Group) and group it applies to, whether it is zipped, and the checksums and key that verify and
 * decrypt it. Travels with its download request as the "ACTION_REQUEST" parcelable.
 */
public class ActionRequestFile implements Parcelable {

    public String key;
    public String fileId;
    public String level;
    public String group;
    public boolean zipped;
    public String expectedEncChecksum;
    public String expectedPlainChecksum;
    public String encryptionKey;

    public ActionRequestFile() {
    }

    /**
     * Reads the attributes of one ActionRequestFile element; a missing attribute gives "".
     */
    public static ActionRequestFile fromElement(Element element) {
        ActionRequestFile file = new ActionRequestFile();
        file.key = element.getAttribute("key");
        file.fileId = element.getAttribute("fileId");
        file.level = element.getAttribute("level");
        file.group = element.getAttribute("group");
        file.zipped = Boolean.parseBoolean(element.getAttribute("zipped"));
        file.expectedEncChecksum = element.getAttribute("encChecksum");
        file.expectedPlainChecksum = element.getAttribute("plainChecksum");
        file.encryptionKey = element.getAttribute("encryptionKey");
        return file;
    }

    protected ActionRequestFile(Parcel in) {
        key = in.readString();
        fileId = in.readString();
        level = in.readString();
        group = in.readString();
        zipped = in.readInt() != 0;
        expectedEncChecksum = in.readString();
        expectedPlainChecksum = in.readString();
        encryptionKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(fileId);
        dest.writeString(level);
        dest.writeString(group);
        dest.writeInt(zipped ? 1 : 0);
        dest.writeString(expectedEncChecksum);
        dest.writeString(expectedPlainChecksum);
        dest.writeString(encryptionKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActionRequestFile> CREATOR = new Creator<ActionRequestFile>() {
        @Override
        public ActionRequestFile createFromParcel(Parcel in) {
            return new ActionRequestFile(in);
        }

        @Override
        public ActionRequestFile[] newArray(int size) {
            return new ActionRequestFile[size];
        }
    };
}
