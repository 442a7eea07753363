/*
 * Parcelable creator for SearchContext. createFromParcel and newArray delegate to typed helpers
 * that call the protected Parcel constructor or allocate an array of the requested size.
 */
package com.zalrenex.maas360.android.appcatalog.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SearchContext$1 implements Parcelable.Creator {
    @Override
    public Object[] newArray(int size) {
        return createSearchContextArray(size);
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return createSearchContext(in);
    }

    public SearchContext createSearchContext(Parcel in) {
        return new SearchContext(in);
    }

    public SearchContext[] createSearchContextArray(int size) {
        return new SearchContext[size];
    }
}
