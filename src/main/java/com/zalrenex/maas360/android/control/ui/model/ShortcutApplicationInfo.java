/*
 * Holds one shortcut entry: type, title, launch intent, icon and package name. Entries sort by
 * title, compare equal by title plus the target component's class name, and travel between
 * components as Parcelables. Writing flattens the icon to length-prefixed PNG bytes and reading
 * decodes them into a BitmapDrawable with the application's resources, so an icon that arrived
 * through a Parcel is always a BitmapDrawable. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.zalrenex.maas360.android.control.ui.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import unnamed.ShortcutType;

public class ShortcutApplicationInfo implements Parcelable, Comparable<ShortcutApplicationInfo> {

    ShortcutType type;
    CharSequence title;
    Intent intent;
    Drawable icon;
    String packageName;

    /**
     * String.compareTo on the titles is case-sensitive: "Zoo" sorts before "apple" because 'Z' is
     * 90 and 'a' is 97.
     */
    public int compareTo(ShortcutApplicationInfo another) {
        return this.compareByTitle(another);
    }

    public static final Parcelable.Creator<ShortcutApplicationInfo> CREATOR = new Parcelable.Creator<ShortcutApplicationInfo>() {
        public ShortcutApplicationInfo createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        public ShortcutApplicationInfo fromParcel(Parcel source) {
            return new ShortcutApplicationInfo(source);
        }

        public ShortcutApplicationInfo[] newArray(int size) {
            return newInfoArray(size);
        }

        public ShortcutApplicationInfo[] newInfoArray(int size) {
            return new ShortcutApplicationInfo[size];
        }
    };

    public ShortcutApplicationInfo(Parcel source) {
        // The type travels as its ordinal, so reordering ShortcutType constants changes what
        // existing parcels decode to, and an ordinal past the last constant throws
        // ArrayIndexOutOfBoundsException.
        type = ShortcutType.values()[source.readInt()];
        title = source.readString();
        intent = (Intent) source.readParcelable(Intent.class.getClassLoader());
        // The written length sizes the array; Parcel.readByteArray throws if that size does not
        // match the array that was written.
        byte[] imgBytes = new byte[source.readInt()];
        source.readByteArray(imgBytes);
        icon = bytesToDrawable(imgBytes);
        packageName = source.readString();
    }

    /**
     * Leaves every field null; equals and hashCode need an intent with a component set, and
     * compareTo and writeToParcel need a title.
     */
    public ShortcutApplicationInfo() {

    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setType(ShortcutType type) {
        this.type = type;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }
        if (!(other instanceof ShortcutApplicationInfo)) {
            return false;
        }

        ShortcutApplicationInfo otherInfo = (ShortcutApplicationInfo) other;
        // Type, icon and package name are ignored: two entries with the same title that launch the
        // same class name are equal even if their packages differ.
        return (this.title.equals(otherInfo.title) && this.intent.getComponent().getClassName()
                .equals(otherInfo.intent.getComponent().getClassName()));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal entries hash alike: hash = 31 * title hash
        // + class-name hash, with 0 for a null part.
        int hash = (this.title != null ? this.title.hashCode() : 0);
        String className = this.intent.getComponent().getClassName();
        hash = 31 * hash + (className != null ? className.hashCode() : 0);
        return hash;
    }

    public int compareByTitle(ShortcutApplicationInfo other) {
        return this.title.toString().compareTo(other.title.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is ordinal, title, intent, icon length, icon bytes, package name, matching the
        // Parcel constructor.
        dest.writeInt(type.ordinal());
        // The title is written as a plain String, so any spans on a styled CharSequence do not
        // survive the trip.
        dest.writeString(title.toString());
        dest.writeParcelable(intent, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        byte[] bytes = drawableToPngBytes(icon);
        dest.writeInt(bytes.length);
        dest.writeByteArray(bytes);
        dest.writeString(packageName);
    }

    /**
     * Quality 100 has no effect on PNG output, which is lossless.
     */
    private byte[] drawableToPngBytes(Drawable drawable) {
        Bitmap bitmap = drawableToBitmap(drawable);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();
        // Runs after the bytes are taken; closing a ByteArrayOutputStream has no effect, and the
        // IOException is swallowed.
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
        }
        return bitmapdata;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        // Returns the drawable's own bitmap rather than a copy.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            // Each missing dimension falls back to 1 pixel
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // A drawable reporting 48 x -1 gets a 48 x 1 bitmap; one reporting -1 x -1, such as a
            // ColorDrawable, gets 1 x 1.
            bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width, height <= 0 ? 1 : height,
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // Bounds span the whole canvas, so the drawable is stretched to fill the bitmap just
            // created.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private Drawable bytesToDrawable(byte[] bytes) {
        // decodeByteArray returns null for bytes it cannot decode, and the BitmapDrawable is then
        // built around that null bitmap.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return new BitmapDrawable(
                ControlApplication.getInstance().getResources(), bitmap);
    }

}
