/*
 * Holds one notice message with its MessageType and a timestamp string taken when the notice is
 * created. It can be sent between processes as a Parcelable or stored through Java serialization.
 * The parcel layout is the notice text, the type's ordinal, and then the time string, and
 * readFromParcel must read them back in that same order. getDate turns the stored string back into
 * a Date using the pattern from creation, and toString joins the time, the type name and the text
 * into one line.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.MessageType;

public class NoticeInfo implements Parcelable, Serializable {

    private static final String ENTITY_NAME = "NoticeInfo";
    private String mNotice;
    private MessageType mMessageType;
    private String mTime;


    private NoticeInfo() {}

    NoticeInfo(Parcel pc) {
        readFromParcel(pc);
    }

    private void readFromParcel(Parcel pc) {
        mNotice = pc.readString();
        // The type travels as its enum ordinal, so sender and receiver need the same MessageType
        // constant order; an ordinal out of range throws ArrayIndexOutOfBoundsException.
        mMessageType = MessageType.values()[pc.readInt()];
        mTime = pc.readString();
    }

    public NoticeInfo(String notice, MessageType messageType) {
        mNotice = notice;
        mMessageType = messageType;
        // The pattern gives the date, a 24-hour time and a numeric zone offset; getDate must parse
        // with exactly this pattern.
        mTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")).format(new Date());
    }

    public String getNotice() {
        return mNotice;
    }
    public void setNotice(String notice) {
        mNotice = notice;
    }
    public MessageType getMessageType() {
        return mMessageType;
    }
    public String getTime() {
        return mTime;
    }

    public Date getDate() {
        Date convertedDate = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        try {
            // A new SimpleDateFormat is made on each call, so no formatter instance is shared
            // between calls.
            convertedDate = dateFormat.parse(mTime);
        } catch (ParseException e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Error: unable to parse date", e);
            // Returns null instead of throwing when mTime does not match the pattern, for example
            // when a parcel carried some other string.
            return null;
        }
        return convertedDate;
    }

    @Override
    public String toString() {
        return mTime + " " + mMessageType.name() + ": " + mNotice;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mNotice);
        out.writeInt(mMessageType.ordinal());
        out.writeString(mTime);
    }

    public static final Parcelable.Creator<NoticeInfo> CREATOR
        = new Parcelable.Creator<NoticeInfo>() {
            public NoticeInfo createFromParcel(Parcel in) {
                return new NoticeInfo(in);
            }

            public NoticeInfo[] newArray(int size) {
                return new NoticeInfo[size];
            }
        };
}
