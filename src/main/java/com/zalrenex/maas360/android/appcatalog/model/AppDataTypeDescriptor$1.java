/*
 * Parcelable creator for AppDataTypeDescriptor. The untyped Creator methods delegate to typed
 * helpers, which call the protected Parcel constructor or allocate an empty array of the given
 * size.
 */
package com.zalrenex.maas360.android.appcatalog.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AppDataTypeDescriptor$1 implements Parcelable.Creator  {
    @Override
    public Object[] newArray(int size) {
        return createDescriptorArray(size);
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return createDescriptor(in);
    }

    public AppDataTypeDescriptor createDescriptor(Parcel in) {
        return new AppDataTypeDescriptor(in);
    }

    public AppDataTypeDescriptor[] createDescriptorArray(int size) {
        return new AppDataTypeDescriptor[size];
    }
}
