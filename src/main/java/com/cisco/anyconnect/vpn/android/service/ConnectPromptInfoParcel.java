/*
 * Carries a connection prompt between processes as a Parcel: its type, message, button names and
 * labels, enrollment and cancel flags, and input entries. writeToParcel and readFromParcel must
 * handle the fields in exactly the same order, and the CREATOR uses the private Parcel constructor
 * to rebuild a prompt. On write, each entry is wrapped in a PromptEntryParcel so the array can be
 * marshalled.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ConnectPromptInfo;
import unnamed.PromptEntry;
import unnamed.PromptType;

public class ConnectPromptInfoParcel extends ConnectPromptInfo implements Parcelable {

	public static final Creator<ConnectPromptInfoParcel> CREATOR = new Creator<ConnectPromptInfoParcel>() {
		public ConnectPromptInfoParcel createFromParcel(Parcel in) {
			return new ConnectPromptInfoParcel(in);
		}

		public ConnectPromptInfoParcel[] newArray(int size) {
			return new ConnectPromptInfoParcel[size];
		}
	};

	private ConnectPromptInfoParcel(Parcel in) {
	    readFromParcel(in);
	}

	public ConnectPromptInfoParcel() {
	}
	
	public ConnectPromptInfoParcel(ConnectPromptInfo cpi) {
		//---------------------------------------------------
		// Copy instance data elements from the API object
		//---------------------------------------------------
		if (cpi != null) {
			this.type = cpi.type;
			this.message = cpi.message;
			this.hasEnrollmentCA = cpi.hasEnrollmentCA;
			this.useEnrollmentCA = cpi.useEnrollmentCA;
			// This is plain assignment, so this object and the source share the same entries
			// array.
			this.entries = cpi.entries;
			this.submitButtonName = cpi.submitButtonName;
			this.neutralButtonName = cpi.neutralButtonName;
			this.cancelButtonLabel = cpi.cancelButtonLabel;	
			this.neutralButtonLabel = cpi.neutralButtonLabel;
			this.isCancelled = cpi.isCancelled;
		}
	}
	
	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //---------------------------------------------------
		// Fill in the parcel with the API object section
		//---------------------------------------------------
        dest.writeInt(type.ordinal());
    	// The type has already been written as its ordinal. The strings then follow in the order
    	// message, submit name, cancel label, neutral name, neutral label, which readFromParcel
    	// mirrors.
    	dest.writeString(message);
    	dest.writeString(submitButtonName);
    	dest.writeString(cancelButtonLabel);	
    	dest.writeString(neutralButtonName);
    	dest.writeString(neutralButtonLabel);
    	// Booleans are written as 1 or 0 and read back as true only for exactly 1.
    	dest.writeInt(hasEnrollmentCA ? 1:0);
    	dest.writeInt(useEnrollmentCA ? 1:0);
    	dest.writeInt(isCancelled ? 1:0);
        
		//---------------------------------------------------
		// Fill in the parcel with PromptEntryParcels
		//---------------------------------------------------    	
        if (entries != null) {
	        int len = entries.length;
	        dest.writeInt(len);
	       
	        PromptEntryParcel[] entryArray = new PromptEntryParcel[len];
	        for(int i = 0; i < len; i++) {
	            entryArray[i] = new PromptEntryParcel(entries[i]); 
	        }
	        dest.writeArray(entryArray);
        } else {
        	dest.writeInt(0);   // Entries may be null
        }   
    }
    
    private void readFromParcel(Parcel in) {
    	//------------------------------------------------------------
		// Retrieve the parcel data and write to instance vars
		//------------------------------------------------------------   	
    	type = PromptType.values()[in.readInt()];;
    	message = in.readString();
    	submitButtonName = in.readString();
    	cancelButtonLabel = in.readString();
    	neutralButtonName = in.readString();
    	neutralButtonLabel = in.readString();
    	hasEnrollmentCA = (in.readInt() == 1);
    	useEnrollmentCA  = (in.readInt() == 1);
    	isCancelled = (in.readInt() == 1);
    	
    	//------------------------------------------------------------
		// Retrieve the PromptEntryParcel data stored in the parcel 
		//------------------------------------------------------------
    	int len = in.readInt();
    	// After reading, entries is always an array, and it is empty when the count is 0.
    	entries = new PromptEntry[len];
    	if (len > 0) {
    		// Passing the PromptEntryParcel class loader lets readArray find that type's CREATOR
    		// to rebuild each element.
    		Object[] entryArray = in.readArray(PromptEntryParcel.class.getClassLoader());   		
    		entries = new PromptEntry[len];
    		for (int i = 0; i < len; i++) {
    			entries[i] = (PromptEntry)entryArray[i];
    		}
    	}
    }

}
