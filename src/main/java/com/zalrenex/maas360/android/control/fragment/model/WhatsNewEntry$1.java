/*
 * Parcelable creator for WhatsNewEntry. createFromParcel rebuilds an entry through its
 * package-private Parcel constructor, and newArray returns a typed array of the requested size
 * with every slot null.
 */
package com.zalrenex.maas360.android.control.fragment.model;

import android.os.Parcel;
import android.os.Parcelable;

final class WhatsNewEntry$1 implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return parseEntry(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public WhatsNewEntry parseEntry(Parcel src) {
        return new WhatsNewEntry(src);
    }

    public WhatsNewEntry[] createArray(int size) {
        return new WhatsNewEntry[size];
    }
}
