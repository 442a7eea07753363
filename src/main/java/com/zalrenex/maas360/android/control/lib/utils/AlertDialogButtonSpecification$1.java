/*
 * Parcelable creator for AlertDialogButtonSpecification: createFromParcel rebuilds an instance
 * through its Parcel constructor, which reads back the single label string, and newArray allocates
 * a typed array of the requested size.
 */
package com.zalrenex.maas360.android.control.lib.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class AlertDialogButtonSpecification$1
  implements Parcelable.Creator
{
  public com.zalrenex.maas360.android.control.lib.utils.AlertDialogButtonSpecification[] newArray(int size)
  {
    return new com.zalrenex.maas360.android.control.lib.utils.AlertDialogButtonSpecification[size];
  }

  public com.zalrenex.maas360.android.control.lib.utils.AlertDialogButtonSpecification createFromParcel(Parcel in)
  {
    return new AlertDialogButtonSpecification(in);
  }
}
