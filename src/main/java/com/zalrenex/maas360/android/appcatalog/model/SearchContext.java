/*
 * Parcelable pair of a query string and an enabled flag, written as the string followed by 1 or 0
 * and read back in that order.
 */
package com.zalrenex.maas360.android.appcatalog.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchContext implements Parcelable {
    String query;
    boolean enabled;


    /**
     * Parcel.readTypedArray uses this creator to rebuild instances, as AppDataTypeDescriptor does.
     */
    public static final Parcelable.Creator<SearchContext> CREATOR = new SearchContext$1();

    protected SearchContext(Parcel in) {
        this.query = in.readString();
        // Any stored integer other than 1 reads back as disabled.
        this.enabled = (in.readInt() == 1);
    }

    public SearchContext(String context, boolean enabled) {
        this.query = context;
        this.enabled = enabled;
    }

    public String getQuery() {
        return this.query;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.query);
        dest.writeInt(this.enabled ? 1 : 0);
    }
}
