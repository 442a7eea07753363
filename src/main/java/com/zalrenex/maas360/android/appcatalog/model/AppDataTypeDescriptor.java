/*
 * Parcelable value describing one list to show: a type code, a name, a parent id, an optional id
 * array, an optional sort order, a boolean flag and optional search contexts. writeToParcel and
 * the Parcel constructor must keep the same field order. Each nullable array or enum is written as
 * a length or ordinal, with -1 standing for null. Several getters return the same field under a
 * second name.
 */
package com.zalrenex.maas360.android.appcatalog.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppSortOrder;
import unnamed.Logger3;

/**
 * Descriptor class for different type of data to be contained in the AppListActivity
 */
public class AppDataTypeDescriptor implements Parcelable {
    private static final String logTag = AppDataTypeDescriptor.class.getSimpleName();
    private String name;
    private int type;
    private String parentId;
    private int[] ids;
    private AppSortOrder category;
    private boolean featured;
    private SearchContext[] searchContexts;


    /**
     * Parcelable creator that the framework looks up by this field name to rebuild instances.
     */
    public static final Parcelable.Creator<AppDataTypeDescriptor> CREATOR = new AppDataTypeDescriptor$1();

    /**
     * Only type codes 0, 9, 10, 12 and 13 count as supported; a null descriptor is logged and
     * reported as unsupported.
     */
    public static boolean isSupportedType(AppDataTypeDescriptor appDataType) {
        boolean supported = false;
        if (appDataType == null) {
            Logger3.error(logTag, "Null descriptor passed. ");
            return supported;
        } else if (appDataType.type == 12
                || appDataType.type == 9
                || appDataType.type == 13
                || appDataType.type == 10
                || appDataType.type == 0) {
            supported = true;
        }

        return supported;
    }

    /**
     * Both constructors start with parentId "-1", no ids and no sort order; featured stays false
     * until setFeatured is called.
     */
    public AppDataTypeDescriptor(String name, int type) {
        this.type = type;
        this.name = name;
        this.parentId = "-1";
        this.ids = null;
        this.category = null;
    }

    public AppDataTypeDescriptor(String name, int type, SearchContext[] contexts) {
        this.type = type;
        this.name = name;
        this.searchContexts = contexts;
        this.parentId = "-1";
        this.ids = null;
        this.category = null;
    }

    protected AppDataTypeDescriptor(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.parentId = in.readString();
        // A length of -1 restores a null array, which stays distinct from an empty array written
        // as 0.
        int len = in.readInt();

        if (len == -1) {
            this.ids = null;
        } else {
            this.ids = new int[len];
            for (int i = 0; i < len; i++) {
                this.ids[i] = in.readInt();
            }
        }

        int categoryOrdinal = in.readInt();
        // Ordinal -1 means no sort order; an ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        this.category = (categoryOrdinal == -1) ? null : AppSortOrder.values()[categoryOrdinal];
        this.featured = in.readInt() == 1 ? true : false;

        int searchTextCount = in.readInt();
        // When -1 was written, searchContexts is left null; otherwise the array is sized first
        // because readTypedArray fills an existing array.
        if (searchTextCount != -1) {
            this.searchContexts = new SearchContext[searchTextCount];
            in.readTypedArray(searchContexts, SearchContext.CREATOR);
        }
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public int[] getIds() {
        return ids;
    }

    public AppSortOrder getCategory() {
        return category;
    }

    public boolean getFeatured() {
        return featured;
    }

    public SearchContext[] getSearchContexts() {
        return this.searchContexts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(parentId);
        if (ids == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(ids.length);
            for (int id: ids) {
                dest.writeInt(id);
            }
        }
        // Ordinals tie the parcel to the enum's declaration order, so reordering AppSortOrder
        // constants changes what a parcel decodes to.
        dest.writeInt((category == null) ? -1 : category.ordinal());
        dest.writeInt(featured ? 1 : 0);

        // Written last, matching the read order; for example two contexts write 2 and then the
        // typed array, while null writes only -1.
        dest.writeInt((searchContexts != null) ? searchContexts.length : -1);
        if (searchContexts != null) {
            dest.writeTypedArray(searchContexts, 0);
        }
    }

    public int getListType() {
        return type;
    }

    public int[] getDataSources() {
        return ids;
    }

    public AppSortOrder getSortOrder() {
        return category;
    }

    /**
     * The app, bundle or category the list is about.
     */
    public String getItemId() {
        return parentId;
    }

    /**
     * getItemId and getCategoryId both return parentId.
     */
    public String getCategoryId() {
        return parentId;
    }

    public SearchContext[] getSearchQuery() {
        return searchContexts;
    }

    public boolean isSelectionEnabled() {
        return featured;
    }
}
