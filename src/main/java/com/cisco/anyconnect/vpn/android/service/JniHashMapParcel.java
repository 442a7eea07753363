package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.JniHashMap;
import unnamed.KeyValuePair;

/**
 * Class to provide extensions, marshalling and related support to work with
 * associative storage.
 * 
 */
public class JniHashMapParcel extends JniHashMap implements Parcelable {

	/**
	 * Standard parcelable constructor.
	 * 
	 * @param parcel
	 *            Parcel to unmarshall from.
	 */
	JniHashMapParcel(final Parcel parcel) {
		this.readFromParcel(parcel);
	}

	/**
	 * @param parcel
	 *            The parcel to be marshalled from
	 */
	private void readFromParcel(final Parcel parcel) {
		// The layout is a count followed by a key string and a value string per entry, the same
		// order writeToParcel uses. A negative count throws NegativeArraySizeException.
		final int length = parcel.readInt();

		this.map = new KeyValuePair[length];
		for (int i = 0; i < length; i++) {
			final String key = parcel.readString();
			final String pair = parcel.readString();

			this.map[i] = new KeyValuePair(key, pair);
		}
	}

	/**
	 * Creator for the Java object.
	 */
	public static final Parcelable.Creator<JniHashMapParcel> CREATOR = new JniHashMapParcel$1();

	/**
	 * Constructor to create map.
	 */
	public JniHashMapParcel() {
		super();
		/* No Implementation */
	}

	public JniHashMapParcel(final JniHashMap other) {
		super();

		if (other == null) {
			throw new IllegalArgumentException(
					"JniHashMapParcel copy constructor called with null object");
		}

		// Only the array of references is copied, so both maps share the same KeyValuePair
		// objects.
		this.map = new KeyValuePair[other.map.length];
		System.arraycopy(other.map, 0, this.map, 0, other.map.length);
	}

	/**
	 * Describe the kinds of special objects contained in this Parcelable's
	 * marshaled representation
	 * 
	 * @return always 0
	 */
	public int describeContents() {
		/* No file descriptors. */
		return 0;
	}

	/**
	 * Flatten this object in to a Parcel.
	 * 
	 * @param dest
	 *            The Parcel in which the object should be written.
	 * @param flags
	 *            Additional flags about how the object should be written.
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		// A null map is written as length 0 and therefore reads back as an empty array, not null.
		if (this.map == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(this.map.length);
			for (final KeyValuePair kva : this.map) {
				dest.writeString(kva.key);
				dest.writeString(kva.value);
			}
		}
	}

};
