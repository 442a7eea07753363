/*
 * Packs a VPN state and its display text into a Parcel for passing between processes; CREATOR
 * rebuilds it by reading the fields in the order writeToParcel wrote them.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.VpnState;

public class StateInfo implements Parcelable {

	private StateInfo(){
	}
	
    public static final Parcelable.Creator<StateInfo> CREATOR 
            = new Parcelable.Creator<StateInfo>() {
        public StateInfo createFromParcel(Parcel in) {
            return new StateInfo(in);
        }

        public StateInfo[] newArray(int size) {
            return new StateInfo[size];
        }
    };
    StateInfo(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // The state travels as its enum ordinal, so both ends need the same VpnState constant
        // order; an int outside values() throws ArrayIndexOutOfBoundsException.
        mState = VpnState.values()[in.readInt()];
        mStateString = in.readString();
    }
    
	public StateInfo(VpnState state, String stateString){
		mState = state;
		mStateString = stateString;
	}
	public VpnState getState(){return mState;}
	public String getString(){return mStateString;}
	
	@Override
	public String toString() {
		return mStateString;
	}

	private VpnState mState;
	private String mStateString;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Ordinal first, then string, since readFromParcel reads in exactly this order.
		out.writeInt(mState.ordinal());
		out.writeString(mStateString);
	}
}
