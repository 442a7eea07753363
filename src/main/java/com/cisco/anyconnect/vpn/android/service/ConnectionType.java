package com.cisco.anyconnect.vpn.android.service;

public enum ConnectionType
{   Manual,
	Profile_Imported,
	Profile_Knox_System, 
	Profile_Knox_AppTunnel;
	
	/**
	 * Filled in declaration order, so each index equals the constant's ordinal.
	 */
	private static String[] mTypes = new String[values().length];
    static {
        int i = 0;
        for(ConnectionType type : values()){
            mTypes[i++] = type.name(); 
         }
 	}	
    // Return a static array of connection strings
    public static String[] getStringValues() {
        return mTypes;  
    }

    // Get the connection string at the index
    public static String getStringValue(int index) {
        // An index past the end yields null; only the upper bound is checked.
        if (mTypes.length > index)
            return mTypes[index];
        return null;
    }
}
