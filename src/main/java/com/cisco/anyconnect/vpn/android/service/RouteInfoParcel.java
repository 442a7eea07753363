/*
 * Makes a RouteInfo, which is a network string and a subnet string, parcelable by writing and
 * reading the two strings in that order.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.RouteInfo;

public class RouteInfoParcel extends RouteInfo implements Parcelable {

    private RouteInfoParcel(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in the same order writeToParcel writes; swapping either side would exchange network
     * and subnet.
     */
    private void readFromParcel(Parcel in) {
        network = in.readString();
        subnet = in.readString();
    }

    public RouteInfoParcel(RouteInfo routeInfo) {
        // A null routeInfo leaves both strings null, and they are written and read back as null.
        if( routeInfo != null ){
            network = routeInfo.network;
            subnet = routeInfo.subnet;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(network);
        dest.writeString(subnet);
    }

    public static final Parcelable.Creator<RouteInfoParcel> CREATOR
        = new Parcelable.Creator<RouteInfoParcel>() {
            public RouteInfoParcel createFromParcel(Parcel in) {
                return new RouteInfoParcel(in);
            }

            public RouteInfoParcel[] newArray(int size) {
                return new RouteInfoParcel[size];
            }
        };
}
