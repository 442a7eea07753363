/*
 * Builds an identifier that two longs decide: a System.nanoTime() stamp and a serial from a static
 * AtomicLong shared by the whole process. equals and hashCode use exactly these two fields. The
 * Parcelable methods write and read them in the same order, so a ticket rebuilt from a Parcel
 * equals the one that was written.
 */
package com.zalrenex.maas360.android.webservices.async;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Identifier made of a creation stamp and a serial number taken from a
 * process-wide counter.
 */
public class Ticket implements Parcelable {

	/**
	 * Starts at 0, so the first ticket made in the process gets serial 1.
	 */
	private static AtomicLong serialCounter = new AtomicLong(0);

	private long creationNanos;
	private long serial;
	
	/**
	 * Default constructor.</br>
	 * It uses System.nanoTime() to generate
	 * a creation stamp.
	 */
	public Ticket() {
		this.creationNanos = System.nanoTime();
		// incrementAndGet is atomic, so tickets built at the same time on different threads still
		// get distinct serials.
		this.serial = serialCounter.incrementAndGet();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is folded by XOR of its high and low 32 bits before the int cast, so
		// differences in the upper half still change the hash.
		result = prime * result
				+ (int) (serial ^ (serial >>> 32));
		result = prime * result + (int) (creationNanos ^ (creationNanos >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// plain Ticket, even with the same fields.
		if (getClass() != obj.getClass()) return false;
		Ticket other = (Ticket) obj;
		if (serial != other.serial) return false;
		if (creationNanos != other.creationNanos) return false;
		return true;
	}

	/* ----------------------------------------------------------------- */
	/* BEGIN
	 * Parcelable implementation
	 */
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in Ticket(Parcel): creationNanos first, then
		// serial.
		dest.writeLong(creationNanos);
		dest.writeLong(serial);
	}
	
	/**
	 * Does not touch serialCounter, so a ticket read from a Parcel keeps its serial and the
	 * counter does not advance.
	 */
	Ticket(Parcel source) {
		creationNanos = source.readLong();
		serial = source.readLong();
	}
	
	public static final Parcelable.Creator<Ticket> CREATOR
	= new Parcelable.Creator<Ticket>() {
		public Ticket createFromParcel(Parcel in) {
			return new Ticket(in);
		}

		public Ticket[] newArray(int size) {
			return new Ticket[size];
		}
	};		
	/*
	 * END
	 * Parcelable implementation
	 */
	/* ----------------------------------------------------------------- */
}
