package com.zalrenex.maas360.android.control.lib.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Provide information to render a button in an alert dialog
 */
public class AlertDialogButtonSpecification implements Parcelable {

    /**
     * Label to be used on the button
     */
    private String label;

    /**
     * Create a button specification with label
     * @param label
     *          for the button
     */
    public AlertDialogButtonSpecification(String label) {
        this.label = label;
    }
    
    public String getLabel() {
        return label;
    }
    
    public AlertDialogButtonSpecification(Parcel source) {
        this.label = source.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
    }
    public static final Parcelable.Creator<AlertDialogButtonSpecification> CREATOR = new AlertDialogButtonSpecification$1();
}
