/*
 * Carries a Preference tree across a Parcel. writeToParcel writes the id's ordinal, the prompt
 * entry, a child count and a child array. The private Parcel constructor, reached through CREATOR,
 * reads the same values back in the same order.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.Preference;
import unnamed.PreferenceId;

public class PreferenceParcel extends Preference implements Parcelable {

    private PreferenceParcel(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // The ordinal only maps back correctly while PreferenceId's constant order matches on both
        // sides.
        id = PreferenceId.values()[in.readInt()];
        promptEntry = (PromptEntryParcel) in.readParcelable(PromptEntryParcel.class.getClassLoader());
        int childrenLength = in.readInt();
        children = new Preference[childrenLength];

        // Must follow the count, matching the write order: id, prompt entry, count, array.
        Object[] prefChildParcels = in.readArray(PreferenceParcel.class.getClassLoader());
        for( int i=0; i<childrenLength; ++i) {
            // With a count of 0 the loop never runs, so the array written as null is never
            // indexed.
            children[i] = (PreferenceParcel)prefChildParcels[i];
        }
    }

    public PreferenceParcel(Preference pref) {
        if( pref != null ) {
            id = pref.id;
            promptEntry = pref.promptEntry;
            // The children array is assigned, not copied, so both objects share it.
            children = pref.children;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id.ordinal());
        // A non-null promptEntry is wrapped in a new PromptEntryParcel; a null one is written as a
        // null parcelable.
        dest.writeParcelable(promptEntry != null ? new PromptEntryParcel(promptEntry) : null, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

        int childrenLength;
        if( children != null ) {
            childrenLength = children.length;
            dest.writeInt(childrenLength);
            //pass children as a PreferenceParcel array
            PreferenceParcel[] prefChilds = new PreferenceParcel[childrenLength];
            for( int i=0; i<childrenLength; ++i) {
                // Wrapping each child makes its whole subtree write recursively through this
                // method.
                prefChilds[i] = new PreferenceParcel(children[i]);
            }

            dest.writeArray(prefChilds);
        } else {
            childrenLength = 0;
            dest.writeInt(childrenLength);
            // the reader always reads an array after the length
            dest.writeArray(null);
        }
    }

    /**
     * Android looks up this static field to rebuild instances during readParcelable and readArray.
     */
    public static final Parcelable.Creator<PreferenceParcel> CREATOR
        = new Parcelable.Creator<PreferenceParcel>() {
            public PreferenceParcel createFromParcel(Parcel in) {
                return new PreferenceParcel(in);
            }

            public PreferenceParcel[] newArray(int size) {
                return new PreferenceParcel[size];
            }
        };
}
