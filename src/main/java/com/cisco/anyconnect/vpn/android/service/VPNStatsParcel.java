/*
 * Carries a VPN statistics snapshot across an Android Parcel boundary, such as between a service
 * and its clients. The public constructor copies every field from an existing VpnStats, and
 * writeToParcel flattens those fields into the parcel. On the other side, CREATOR rebuilds the
 * object through the private constructor, and readFromParcel pulls the values back out. The parcel
 * format is positional: strings first, then the secure routes, then the non-secure routes, then
 * protocol info. Each array is written as a count, followed by the array only when the count is
 * non-zero. Any change to the field list must be made in both writeToParcel and readFromParcel, in
 * the same position.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ProtocolInfo;
import unnamed.RouteInfo;
import unnamed.VpnStats;

/**
 * Parcelable implementation of the VpnStats class.
 *
 */
public class VPNStatsParcel extends VpnStats implements Parcelable
{
	// Creates instances when the object is unpacked from a Parcel.
	public static final Parcelable.Creator<VPNStatsParcel> CREATOR =
		new Parcelable.Creator<VPNStatsParcel>()
	{
		// Called by the Android framework when unpacking; all of the decoding happens in the
		// private constructor.
		public VPNStatsParcel createFromParcel(Parcel in) {
			return new VPNStatsParcel(in);
		}
		
		// Used by the framework when it unpacks a typed array of these objects; the slots start
		// out null.
		public VPNStatsParcel[] newArray(int size) {
			return new VPNStatsParcel[size];
		}
	};
	
	/**
	 * Private because the only way to build an instance from raw parcel data is through CREATOR.
	 */
	private VPNStatsParcel(Parcel in)
	{
		readFromParcel(in);
	}
	
	/**
	 * Each readString returns null where writeToParcel wrote a null string, so null fields survive
	 * the round trip.
	 */
	private void readFromParcel(Parcel in)
	{
	    // The read order must match the write order in writeToParcel().
	    state = in.readString();
	    
	    timeConnected = in.readString();
	      
	    bytesSent = in.readString();
	    bytesReceived = in.readString();   
	    packetsSent = in.readString();        
	    packetsReceived = in.readString();           
	      
	    controlBytesSent = in.readString();           
	    controlBytesReceived = in.readString();               
	    controlPacketsSent = in.readString();                 
	    controlPacketsReceived = in.readString();                 
	      
	    encryptedBytesSent = in.readString();                
	    encryptedBytesReceived = in.readString();                    
	    encryptedPacketsSent = in.readString();                      
	    encryptedPacketsReceived = in.readString();                      
	      
	    compressedBytesSent = in.readString();               
	    compressedBytesReceived = in.readString();                   
	    compressedPacketsSent = in.readString();                     
	    compressedPacketsReceived = in.readString();      

	    inboundDiscarded = in.readString();                     
	    outboundDiscarded = in.readString();      
	    inboundBypassed = in.readString();                     
	    outboundBypassed = in.readString();                     
	      
	    clientAddress = in.readString();      
	    serverAddress = in.readString();         
	    clientAddressV6 = in.readString();         
	    serverAddressV6 = in.readString();      

	    serverHostName = in.readString();      
	    
	    proxyAddress = in.readString();
	    proxyHostName = in.readString();
	    proxyPort = in.readString();
	    tunnelingMode = in.readString();
	    fipsMode = in.readString();
	    trustedNetworkDetectionMode = in.readString();
	    
	    // Null or empty route arrays on the writing side come back here as zero-length arrays,
	    // never null, because only the count 0 was written.
	    secureRoutes = unparcelRouteInfoArray(in);
		nonSecureRoutes = unparcelRouteInfoArray(in);

	    protocolInfo = unparcelProtocolInfoArray(in);
	}

	/**
	 * Reads the count prefix written by parcelRouteInfoArray and sizes the result from it. For
	 * example, a count of 3 gives a three-slot array filled from the following readArray. A count
	 * of 0 returns an empty array and reads nothing further, so the next value in the parcel is
	 * left in place for the caller.
	 */
	private RouteInfo[] unparcelRouteInfoArray(Parcel in) {
		int size = in.readInt();
		RouteInfo[] riArr = new RouteInfo[size];
		if (size > 0) {
			// A class loader is passed so the Parcelable elements written by parcelRouteInfoArray
			// can be instantiated when they are unpacked.
			Object[] pInfoArr = in.readArray(RouteInfoParcel.class.getClassLoader());
			for (int i = 0; i < pInfoArr.length; i++) {
				// Each unpacked element is assigned into the RouteInfo array, so the elements must
				// be usable as RouteInfo.
				riArr[i] = (RouteInfo)pInfoArr[i];
			}
		}
		return riArr;
	}

	/**
	 * Mirrors unparcelRouteInfoArray for protocol info: the count comes first, and the element
	 * array is read only when the count is positive.
	 */
	private ProtocolInfo[] unparcelProtocolInfoArray(Parcel in) {
		int size = in.readInt();
		ProtocolInfo[] protocolInfos = new ProtocolInfo[size];
		if (size > 0) {
			Object[] pInfoArr = in.readArray(ProtocolInfoParcel.class.getClassLoader());
			for (int i = 0; i < pInfoArr.length; i++) {
				protocolInfos[i] = (ProtocolInfo)pInfoArr[i];
			}
		}
		return protocolInfos;
	}

	/**
	 * Writes only the int 0 for a null or empty array, matching the size check in
	 * unparcelRouteInfoArray. Otherwise it writes the length followed by the array.
	 */
	private void parcelRouteInfoArray(Parcel out, RouteInfo[] routeInfos) {
		if (routeInfos == null || routeInfos.length == 0) {
			out.writeInt(0);
		} else {
			int size = routeInfos.length;
			out.writeInt(size);
			RouteInfoParcel[] routeInfoParcels = new RouteInfoParcel[size];
			for (int i = 0; i < size; i++) {
				// Each plain RouteInfo is wrapped in a RouteInfoParcel so that writeArray receives
				// parcelable values.
				routeInfoParcels[i] = new RouteInfoParcel(routeInfos[i]);
			}
			out.writeArray(routeInfoParcels);
		}
	}

	/**
	 * Same count-then-array layout as parcelRouteInfoArray, using ProtocolInfoParcel wrappers.
	 */
	private void parcelProtocolInfoArray(Parcel out, ProtocolInfo[] protocolInfos) {
		if (protocolInfos == null || protocolInfos.length == 0) {
			out.writeInt(0);
		} else {
			int size = protocolInfos.length;
			out.writeInt(size);
			ProtocolInfoParcel[] protocolInfoParcels = new ProtocolInfoParcel[size];
			for (int i = 0; i < size; i++) {
				protocolInfoParcels[i] = new ProtocolInfoParcel(protocolInfos[i]);
			}
			out.writeArray(protocolInfoParcels);
		}
	}

	// Constructor to use when an existing VpnStats object needs to
	// be put in a Parcel.
    public VPNStatsParcel(VpnStats stats)
    {
    	// A null argument skips every assignment, so the object keeps whatever values VpnStats
    	// gives its fields on construction.
    	if (stats != null) {
    		state = stats.state;

    		timeConnected = stats.timeConnected;
	
    		bytesSent = stats.bytesSent;
    		bytesReceived = stats.bytesReceived;
    		packetsSent = stats.packetsSent;
    		packetsReceived = stats.packetsReceived;
	
    		controlBytesSent = stats.controlBytesSent;
    		controlBytesReceived = stats.controlBytesReceived;
    		controlPacketsSent = stats.controlPacketsSent;
    		controlPacketsReceived = stats.controlPacketsReceived;
	
    		encryptedBytesSent = stats.encryptedBytesSent;
    		encryptedBytesReceived = stats.encryptedBytesReceived;
    		encryptedPacketsSent = stats.encryptedPacketsSent;
    		encryptedPacketsReceived = stats.encryptedPacketsReceived;
	
    		compressedBytesSent = stats.compressedBytesSent;
    		compressedBytesReceived = stats.compressedBytesReceived;
    		compressedPacketsSent = stats.compressedPacketsSent;
    		compressedPacketsReceived = stats.compressedPacketsReceived;
	
    		inboundDiscarded = stats.inboundDiscarded;
    		outboundDiscarded = stats.outboundDiscarded;
    		inboundBypassed = stats.inboundBypassed;
    		outboundBypassed = stats.outboundBypassed;

    		clientAddress = stats.clientAddress;
    		serverAddress = stats.serverAddress;
    		clientAddressV6 = stats.clientAddressV6;
    		serverAddressV6 = stats.serverAddressV6;
    		serverHostName = stats.serverHostName;

    		proxyAddress = stats.proxyAddress;
    		proxyHostName = stats.proxyHostName;
    		proxyPort = stats.proxyPort;
    		tunnelingMode = stats.tunnelingMode;
    		fipsMode = stats.fipsMode;
    		trustedNetworkDetectionMode = stats.trustedNetworkDetectionMode;

    		// The array references are assigned directly, so this object and the source share the
    		// same route and protocol arrays until they are parcelled.
    		secureRoutes = stats.secureRoutes;
    		nonSecureRoutes = stats.nonSecureRoutes;

    		protocolInfo = stats.protocolInfo;
    	}
    }

    // Any fields not written here are lost when the object is
    // unpacked by the CREATOR's createFromParcel().
    @Override
    public void writeToParcel(Parcel outState, int flags)
    {
        // The order of the writes must match the order in which
    	// readFromParcel() pulls data out of the parcel.
    	outState.writeString(state);
    	   
    	outState.writeString(timeConnected);
    	      
    	outState.writeString(bytesSent);
    	outState.writeString(bytesReceived);     
    	outState.writeString(packetsSent);	   
    	outState.writeString(packetsReceived);	      
    	   
    	outState.writeString(controlBytesSent);	      
    	outState.writeString(controlBytesReceived);	          
    	outState.writeString(controlPacketsSent);	            
    	outState.writeString(controlPacketsReceived);	            
    	    
    	outState.writeString(encryptedBytesSent);	     
    	outState.writeString(encryptedBytesReceived);	         
    	outState.writeString(encryptedPacketsSent);	           
    	outState.writeString(encryptedPacketsReceived);	           
    	   
    	outState.writeString(compressedBytesSent);	  
    	outState.writeString(compressedBytesReceived);	      
    	outState.writeString(compressedPacketsSent);	        
    	outState.writeString(compressedPacketsReceived);	  
    	
    	outState.writeString(inboundDiscarded);	        
    	outState.writeString(outboundDiscarded);	   
    	outState.writeString(inboundBypassed);	        
    	outState.writeString(outboundBypassed);	        
    	   
    	outState.writeString(clientAddress);	   
    	outState.writeString(serverAddress);	      
    	outState.writeString(clientAddressV6);	      
    	outState.writeString(serverAddressV6);	   
    	  
    	outState.writeString(serverHostName);	   
    	    
    	outState.writeString(proxyAddress);
    	outState.writeString(proxyHostName);
    	outState.writeString(proxyPort);
    	outState.writeString(tunnelingMode);
    	outState.writeString(fipsMode);
    	outState.writeString(trustedNetworkDetectionMode);

    	// The route and protocol arrays go after all the strings, in the order the reader expects:
    	// secure routes, then non-secure routes, then protocol info.
    	parcelRouteInfoArray(outState, secureRoutes);
    	parcelRouteInfoArray(outState, nonSecureRoutes);

    	parcelProtocolInfoArray(outState, protocolInfo);
    }
	
	@Override
	public int describeContents()
	{
		// Nothing special about this Parcel; just return 0.
		return 0;
	}
}
