/*
 * Holds one entry of a what's-new list. Title and description each come from a string resource id
 * or, when the id is -1, from a plain string field; the icon comes only from a drawable resource
 * id. writeToParcel and the Parcel constructor must handle the fields in the same order, and
 * CREATOR connects the constructor to Android's unparceling. Equality and hashing use only the
 * three resource ids.
 */
package com.zalrenex.maas360.android.control.fragment.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable model of a what's new entry.
 */
public class WhatsNewEntry implements Parcelable {

    public List<String> features;
    /**
     * -1 means no resource. The public constructor leaves title and description null, so with a -1
     * id the matching getter returns null.
     */
    public int titleRes = -1;
    public String title;
    public int iconRes = -1;
    public int descriptionRes = -1;
    public String description;

    public WhatsNewEntry(List<String> features, int titleRes, int iconRes, int descriptionRes) {
        super();
        this.features = features;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.descriptionRes = descriptionRes;
    }

    public String getTitle(Context context) {
        String s;
        if(titleRes!=-1)
            s = context.getString(titleRes);
        else
            s = title;
        return s;
    }

    public Drawable getIcon(Context context) {
        // Stays null when iconRes is -1, so callers must handle a missing icon.
        Drawable drawable = null;
        if(iconRes!=-1) {
            Resources res = context.getResources();
            drawable = res.getDrawable(iconRes);
        }
        return drawable;
    }

    public String getDescription(Context context) {
        String s;
        if(descriptionRes!=-1) {
            s = context.getString(descriptionRes);
        } else {
            s = description;
        }
        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor field for field. writeValue is used
        // for the two strings so that a null string survives the round trip.
        dest.writeList(features);
        dest.writeInt(titleRes);
        dest.writeValue(title);
        dest.writeInt(iconRes);
        dest.writeInt(descriptionRes);
        dest.writeValue(description);
    }

    WhatsNewEntry(Parcel src) {
        // readList appends to the list it is given, so a fresh list is created first.
        features = new ArrayList<String>();
        src.readList(features, List.class.getClassLoader());
        titleRes = src.readInt();
        title = (String) src.readValue(String.class.getClassLoader());
        iconRes = src.readInt();
        descriptionRes = src.readInt();
        description = (String) src.readValue(String.class.getClassLoader());
    }

    public static final Creator<WhatsNewEntry> CREATOR = new WhatsNewEntry$1();

    /**
     * Only the resource ids take part. Entries that differ only in features or in the string
     * fields are equal and hash alike, so keep equals and hashCode on the same fields.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + descriptionRes;
        result = prime * result + iconRes;
        result = prime * result + titleRes;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        WhatsNewEntry other = (WhatsNewEntry) obj;
        if (descriptionRes != other.descriptionRes) {
            return false;
        }
        if (iconRes != other.iconRes) {
            return false;
        }
        if (titleRes != other.titleRes) {
            return false;
        }
        return true;
    }
}
