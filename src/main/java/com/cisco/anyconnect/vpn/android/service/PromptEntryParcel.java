/*
 * Parcels a PromptEntry in a fixed order. It writes three strings, then the type as an enum
 * ordinal, then three booleans as 1 or 0. Last come the optional string arrays comboValues and
 * comboKeys, each written as a count followed by that many strings. readFromParcel reads in
 * exactly this order, so a field added on one side must be added at the same position on the
 * other. PreferenceParcel reads its prompt entry back through this class's CREATOR.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.PromptEntry;
import unnamed.PromptEntryType;

public class PromptEntryParcel extends PromptEntry implements Parcelable {

    private PromptEntryParcel(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        label = in.readString();
        name = in.readString();
        value = in.readString();

        // The type is sent as an ordinal, so both processes need the same PromptEntryType constant
        // order.
        type = PromptEntryType.values()[in.readInt()];
        // Any value other than 1 reads as false, matching the 1 or 0 encoding used on write.
        isEntryGroup = (in.readInt() == 1 ? true : false);
        isEnabled = (in.readInt() == 1 ? true : false);
        isVisible = (in.readInt() == 1 ? true : false);

        // The count prefixes the strings: for example, a count of 2 is followed by two readString
        // calls, and the keys' count is read only after them.
        int comboValueslength = in.readInt();
        if (comboValueslength >= 0) {
            comboValues = new String[comboValueslength];
            for(int i=0; i<comboValueslength; ++i) {
                comboValues[i] = in.readString();
            }
        }

        int comboKeyslength = in.readInt();
        if (comboKeyslength >= 0) {
            comboKeys = new String[comboKeyslength];
            for (int j=0; j<comboKeyslength; ++j) {
                comboKeys[j] = in.readString();
            }
        }
    }

    public PromptEntryParcel(PromptEntry entry) {
        if( entry != null ){
            label = entry.label;
            name = entry.name;
            value = entry.value;
            type = entry.type;
            isEntryGroup = entry.isEntryGroup;
            isEnabled = entry.isEnabled;
            isVisible = entry.isVisible;
            comboValues = entry.comboValues;
            comboKeys = entry.comboKeys;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeInt(type.ordinal());
        dest.writeInt(isEntryGroup ? 1 : 0);
        dest.writeInt(isEnabled ? 1 : 0);
        dest.writeInt(isVisible ? 1 : 0);

        //comboValues, comboKeys can be null...
        if( comboValues == null) {
            // A null array is sent as count 0, so the reader gets back an empty array, not null.
            dest.writeInt(0);
        } else {
            dest.writeInt(comboValues.length);
            for( String strValue : comboValues) {
                dest.writeString(strValue);
            }
        }

        if( comboKeys == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(comboKeys.length);
            for( String strKey : comboKeys ) {
                dest.writeString(strKey);
            }
        }
    }

    public static final Parcelable.Creator<PromptEntry> CREATOR
        = new Parcelable.Creator<PromptEntry>() {
            public PromptEntryParcel createFromParcel(Parcel in) {
                return new PromptEntryParcel(in);
            }

            public PromptEntryParcel[] newArray(int size) {
                return new PromptEntryParcel[size];
            }
        };
}
