/*
 * Carries a log entry across Android process boundaries. It copies a LogEntry's fields and writes
 * them to a Parcel, and the CREATOR rebuilds an entry by reading the same five fields back in the
 * same order.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.LogEntry;
import unnamed.LogSeverity;

public class ACLogEntryParcel extends LogEntry implements Parcelable {

	public static final Creator<ACLogEntryParcel> CREATOR = new Creator<ACLogEntryParcel>() {
		public ACLogEntryParcel createFromParcel(Parcel in) {
			return new ACLogEntryParcel(in);
		}

		public ACLogEntryParcel[] newArray(int size) {
			return new ACLogEntryParcel[size];
		}
	};

	private ACLogEntryParcel(Parcel in) {
	    readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in) {
		tag = in.readString();
		// Severity travels as its enum ordinal, so the writing and reading sides must share the
		// same LogSeverity ordering.
		severity = LogSeverity.values()[in.readInt()];
		time = in.readLong();
		timeMs = in.readLong();
		message = in.readString();
	}
	
	public ACLogEntryParcel(LogEntry logEntry) {
		// With a null source entry, every field keeps its default value.
		if (logEntry != null) {
			this.tag = logEntry.tag;
			this.severity = logEntry.severity;
			this.time = logEntry.time;
			this.timeMs = logEntry.timeMs;
			this.message = logEntry.message;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tag);
		dest.writeInt(severity.ordinal());
		dest.writeLong(time);
		dest.writeLong(timeMs);
		dest.writeString(message);
	}

}
