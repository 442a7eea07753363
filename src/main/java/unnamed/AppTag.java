package unnamed;

import android.text.TextUtils;

/**
 * A tag attached to a catalog item (row of the mediatags table). A tag made from its name alone
 * is a SYSTEM tag, so it equals the SYSTEM tag of that name read back from the store.
 */
public class AppTag {
    private final String tagName;
    private final String tagType;

    public AppTag(String tagName) {
        this(tagName, "SYSTEM");
    }

    public AppTag(String tagName, String tagType) {
        this.tagName = tagName;
        this.tagType = tagType;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagType() {
        return tagType;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AppTag)) {
            return false;
        }
        AppTag tag = (AppTag) other;
        return TextUtils.equals(tagName, tag.tagName) && TextUtils.equals(tagType, tag.tagType);
    }

    @Override
    public int hashCode() {
        return (tagName == null ? 0 : tagName.hashCode()) * 31 + (tagType == null ? 0 : tagType.hashCode());
    }
}
