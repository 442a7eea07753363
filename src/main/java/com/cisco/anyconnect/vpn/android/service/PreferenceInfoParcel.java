/*
 * Wraps a PreferenceInfo, which is a heading plus an array of Preference objects, so it can cross
 * a Binder boundary. On write, each Preference is wrapped in a PreferenceParcel that writes its
 * own children in turn, and the array follows an explicit length. On read, that length sizes the
 * prefs array and the unparcelled elements are copied into it.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.Preference;
import unnamed.PreferenceInfo;

public class PreferenceInfoParcel extends PreferenceInfo implements Parcelable {

    private PreferenceInfoParcel(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        heading = in.readString();
        // The length written before the array decides how many elements are copied; a null prefs
        // on the writer arrives as length 0 with a null array, so the loop never touches it and
        // prefs becomes an empty array.
        int prefsLength = in.readInt();
        prefs = new Preference[prefsLength];

        // The PreferenceParcel class loader lets the Parcel rebuild each element as a
        // PreferenceParcel, which is a Preference, so the cast below holds.
        Object[] prefParcels = in.readArray(PreferenceParcel.class.getClassLoader());

        for( int i=0; i< prefsLength; ++i) {
            prefs[i] = (Preference) prefParcels[i];
        }
    }

    public PreferenceInfoParcel(PreferenceInfo prefInfo) {
        if( prefInfo != null ){
            heading = prefInfo.heading;
            // Shares the caller's array rather than copying it; the elements are only wrapped when
            // written.
            prefs = prefInfo.prefs;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(heading);
        int prefsLength;
        if( prefs != null ) {
            prefsLength = prefs.length;
            dest.writeInt(prefsLength);
            //pass prefs as a PreferenceParcel array
            PreferenceParcel[] prefParcels = new PreferenceParcel[prefsLength];
            for( int i=0; i< prefsLength; ++i) {
                prefParcels[i] = new PreferenceParcel(prefs[i]);
            }

            dest.writeArray(prefParcels);
        } else {
            prefsLength = 0;
            dest.writeInt(prefsLength);
            // the reader always reads an array after the length
            dest.writeArray(null);
        }
    }

    public static final Parcelable.Creator<PreferenceInfoParcel> CREATOR
        = new Parcelable.Creator<PreferenceInfoParcel>() {
            public PreferenceInfoParcel createFromParcel(Parcel in) {
                return new PreferenceInfoParcel(in);
            }

            public PreferenceInfoParcel[] newArray(int size) {
                return new PreferenceInfoParcel[size];
            }
        };
}
