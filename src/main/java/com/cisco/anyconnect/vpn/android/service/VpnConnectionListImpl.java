package com.cisco.anyconnect.vpn.android.service;

import android.content.Context;
import android.content.Intent;

import com.cisco.anyconnect.vpn.android.localization.UITranslator;
import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.AuthMode;
import unnamed.ConnectProtocol;
import unnamed.IPsecAuthMode;
import unnamed.VpnState;

/**
 * Implementation details of a VPN Connection list.
 */

public class VpnConnectionListImpl implements Serializable {

	/**
	 * Tag passed with every log message from this class.
	 */
	private static final String ENTITY_NAME = "VpnConnectionList";
	
	/* Required for Serializable */
	private static final long serialVersionUID = 1L;

	/** Mapping from a connection name -> VpnConnection*/
	private TreeMap<String, VpnConnection> mConnectionMap;

	/** The connection entry currently set as active, matched by name against the connection map. */
	private VpnConnection mActiveConn;

	
	/** VpnService Callback */
	private transient VpnConnectionListImpl$IVpnConnectionListCB mCallback;

	/** callback can't be null. */
	public VpnConnectionListImpl(VpnConnectionListImpl$IVpnConnectionListCB callback) {
		// The callback is used unconditionally by Delete, Save, SetActive and
		// ClearActiveConnection, so it is rejected here rather than failing later.
		if (callback == null) {
			throw new IllegalArgumentException("unexpected null callback");
		}
		mCallback = callback;
		mConnectionMap = new TreeMap<String, VpnConnection>();
	}

	/** To be called after deserialization. Serialized version of this class has no callback object initialized
	 * and VPN service should take over this responsibility by invoking this method. The same rules as in constructor hold.
	 */
	public void OnDeserialize(VpnConnectionListImpl$IVpnConnectionListCB callback) {
		
		if (callback == null) {
			throw new IllegalArgumentException("unexpected null callback");
		}
		mCallback = callback;
		
		//fill in defaults for fields missing from deserialized entries
		//the map itself may be missing as well
		if(null == mConnectionMap)
		{
			// Without this, the loop below and every lookup would throw on a list restored without
			// a map.
			mConnectionMap = new TreeMap<String, VpnConnection>();
		}
		
		// After this loop, each stored entry has non-null IPsec auth mode, IKE identity, connect
		// protocol and FIPS mode.
		for(Map.Entry<String, VpnConnection> entry : mConnectionMap.entrySet())
		{
			VpnConnection vpnConn = entry.getValue();
			if(vpnConn.GetIPsecAuthMode() == null)
			{
				vpnConn.SetIPsecAuthMode(IPsecAuthMode.USER_AUTH_IKE_EAP_ANYCONNECT);
			}
			if(vpnConn.GetIKEIdentity() == null)
			{
				vpnConn.SetIKEIdentity("");
			}
			if(vpnConn.GetConnectProtocol() == null)
			{
				vpnConn.SetConnectProtocolType(ConnectProtocol.Ssl);
			}
			if(vpnConn.GetFipsMode() == null)
			{
				vpnConn.SetFipsMode(VpnConnection.FipsMode.Default);
			}
		}
		
		
	}
	
	
	/**
	 * Validate the connection entry.
	 * @param conn Connection to validate for syntactical correctness.
	 * @return bitmask indicating result of validation. see VpnConnectionValidationError for bitmask values
	 */
	public int Validate(VpnConnection conn) {
		// Errors accumulate as OR-ed bits, so one call can report several problems, e.g.
		// InvalidName together with InvalidHost.
		int rv = VpnConnectionValidationError.None.GetBitmask();
		
		// Unpopulated applies only to a new entry (no ID) with both name and host empty. Such an
		// entry also gets InvalidName and InvalidHost below.
		if ((null == conn.GetId()) && 
				((null == conn.GetName() || 0 == conn.GetName().length()) 
				&& (null == conn.GetHost() || 0 == conn.GetHost().length()))) {
			rv |= VpnConnectionValidationError.Unpopulated.GetBitmask();
		}
		if ((null == conn.GetId())) {
			//checking a complete new connection
			if (null == conn.GetName() || 0 == conn.GetName().length()) {
				rv |= VpnConnectionValidationError.InvalidName.GetBitmask();
			}
			else if (mConnectionMap.containsKey(conn.GetName())) {
				rv |= VpnConnectionValidationError.DuplicateName.GetBitmask();
			}
		} else {
			//checking a modified connection
			if (null == conn.GetName() || 0 == conn.GetName().length()) {
				rv |= VpnConnectionValidationError.InvalidName.GetBitmask();
			}
			else {
				// The ID holds the name the entry is stored under, so keeping its own name is
				// allowed. Renaming onto another stored name is a duplicate.
				if (mConnectionMap.containsKey(conn.GetName()) && (! conn.GetName().equals(conn.GetId()))) {
					rv |= VpnConnectionValidationError.DuplicateName.GetBitmask();
				}
			}
		}
		if (null == conn.GetHost() || 0 == conn.GetHost().length()) {
			rv |= VpnConnectionValidationError.InvalidHost.GetBitmask();
		}
		

        if(conn.GetCertAuthMode() != null)
        {
    		if (AuthMode.Manual == conn.GetCertAuthMode()) {
    			// If SHA-1 is unavailable this stays 1, so any non-empty hash passes. Otherwise
    			// the hash needs at least the SHA-1 digest length of 20 bytes.
    			int shaLen = 1;
    			try {
    				shaLen = MessageDigest.getInstance("SHA-1").getDigestLength();
    			} catch (NoSuchAlgorithmException e) {
    				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Could not find SHA-1 algorithm to compare cert hash to.");
    			}
    			// Arrays.equals(x, null) is true only when x is null.
    			if(Arrays.equals(conn.GetCertHash(), null) || (conn.GetCertHash().length < shaLen))
    			{
    				rv |= VpnConnectionValidationError.InvalidCertificate.GetBitmask();
    			}
            }
        }
		return rv;
	}

	/**
	 * Delete this connection entry from the current list of connections.
	 * @param conn
	 * @return true on success
	 */
	public boolean Delete(VpnConnection conn) {
		boolean rv = true;
		// Entries are keyed by name, not by ID.
		VpnConnection retval = mConnectionMap.remove(conn.GetName());
		if (null == retval) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "cannot delete non-existing connection");
			rv = false;
		}
		else {
			//if we deleted the active connection, call back and let vpn service clean up the old one
			if (null != mActiveConn) {
				if (conn.GetName().equals(mActiveConn.GetName())) {
					mCallback.OnActiveConnectionRemoved();
				}
			}
			mCallback.OnConnectionsChanged();
		}
		return rv;
	}

	/**
	 * Get the name of all connection entries in the list.
	 * @return list of connection names
	 */
	public List<String> GetAllConnectionNames() {
		
		// A snapshot in sorted key order, so callers may remove map entries while iterating it.
		return new ArrayList<String>(mConnectionMap.keySet());
	}


	/**
	 * Save this connection entry into the connection map. If an entry with the same ID exists the
	 * connection entry will be updated, otherwise it will be added to the map.
	 * @param conn Non-null connection instance
	 * @return bitmask of VpnConnectionValidationError values, None on success
	 */
	private int save(VpnConnection conn) {
		// Rule kept by this method: every stored entry's ID equals its map key. This method never
		// notifies the callback; Save does.
		int res = Validate(conn);
		if (VpnConnectionValidationError.None.GetBitmask() != res) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_WARN, ENTITY_NAME, "Failed to save VpnConnection due to invalid user input:" + res);
		}
		else {
			String connId = conn.GetId();
			if (null == connId) {
				//new connection - connection name is key value; must update ID field to reflect that
				conn.SetId(conn.GetName());
				mConnectionMap.put(conn.GetName(), conn);
			}
			else {
				//existing connection - the ID (old name) is expected to exist in the list
				VpnConnection oldConn = mConnectionMap.get(connId);
				// The ID must name a stored entry; a stale ID yields InvalidState and nothing
				// changes.
				if (null == oldConn) {
					AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Failed to modify existing Connection due to invalid id");
					res = VpnConnectionValidationError.InvalidState.GetBitmask();
					return res;
				}
				
				//if this is the *active* connection object, then keep the object in sync too.
				if (null != mActiveConn) {
					if (oldConn.GetId().equals(mActiveConn.GetName())) {
						// The active entry is replaced by the caller's object, so it follows the
						// rename.
						mActiveConn = conn;
					}
				}
				//old connection name is no longer valid now that connection name has changed
				mConnectionMap.remove(oldConn.GetId());
				//force new connection to have ID field equal its name 
				conn.SetId(conn.GetName());
				mConnectionMap.put(conn.GetName(), conn);
				res = VpnConnectionValidationError.None.GetBitmask();
			}
		}

		
		return res;
	}

	/**
	 * Save this connection entry into the connection map. If an entry with the same ID exists the
	 * connection entry will be updated, otherwise it will be added to the map.  If
	 * the entry is successfully saved, this will call back on the VPN Service to notify it that
	 * the list has been modified. 
	 * 
	 * @param conn Non-null connection instance
	 * @return bitmask of VpnConnectionValidationError values, None on success
	 */
	public int Save(VpnConnection conn) {
		// save() is split out so ImportProfileConnections can store many entries without a
		// notification per entry.
		int retval = save(conn);
		//only if we successfully persisted to the list do we trigger a callback notification change
		if(VpnConnectionValidationError.None.GetBitmask() == retval)
		{
			mCallback.OnConnectionsChanged();
		}
		return retval;
	}
	
	/**
	 * Set a connection as the currently active connection. 
	 * @param connectionName Name of the connection to be set as currently active.
	 * @param svcState - current VPN service state
	 * @param forceSetActiveConn - force set 
	 * @return true on success, false otherwise 
	 */
	public boolean SetActive(String connectionName, VpnState svcState, boolean forceSetActiveConn) {
		boolean rv = true;
		if (mConnectionMap.containsKey(connectionName) == false) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "SetActive with invalid connection name");
			rv = false;
		}
		else {
			// Re-selecting the connection that is already active does nothing and still returns
			// true.
			if (null == mActiveConn || null == mActiveConn.GetName() || (false == mActiveConn.GetName().equals(connectionName))) { //if it's already the active connection, do nothing
				// Only when disconnected, or when forced, is the active entry replaced directly,
				// with a copy from GetConnection.
				if (VpnState.DISCONNECTED == svcState || forceSetActiveConn) {
					AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "Setting active connection to: " + connectionName + " forced? " + forceSetActiveConn );
					//disconnected -> connected
					mActiveConn = GetConnection(connectionName);
					
					mCallback.OnConnectionsChanged();
				}
				else {
					AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "Transitioning active connection to: " + connectionName);
					//connected -> disconnected, then disconnected->connected
					mCallback.SwitchActiveConnection(connectionName);
				}
			}
		}
		return rv;
	}
	
	/**
	 * @return Name of currently active connection, or null if none currently active 
	 */
	public String GetActiveConnectionName() {
		if (null == mActiveConn) {
			return null;
		}
		else {
			return mActiveConn.GetName();
		}
	}
	
	/**
	 * get currently active connection entry.
	 * @return VpnConnection instance if one exists, otherwise null
	 */
	public VpnConnection getActiveConnection() {
		return mActiveConn;
	}
	
	/**
	 * Clear currently active connection.
	 */
	public void ClearActiveConnection() {
		mActiveConn = null;
		mCallback.OnConnectionsChanged();
	}
	
	/**
	 * Get an deep copy of connection entry keyed by name.
	 * @param connectionName, key to use when looking up the connection entry
	 * @return new VpnConnection instance if one exists, otherwise null 
	 */
	public VpnConnection GetConnection(String connectionName) {
		// Callers get copies, so editing the result does not change the stored entry until it is
		// passed to Save.
		VpnConnection conn =  mConnectionMap.get(connectionName);
		if (conn == null) {
			// not in the map: fall back to a copy of the active connection if its name matches
			if(mActiveConn != null && (mActiveConn.GetName()).equals(connectionName))
			{
				// Covers an active entry that is no longer in the map.
				conn = new VpnConnection(mActiveConn);
			}
			else
			{
				conn = null;
			}
		}
		else {
			conn = new VpnConnection(conn);
		}
		return conn; 
	}

	/**
	 * Get all connection entries in the map of a given type.
	 * @param connType type of connection to match
	 * @return List of connections matching given type.
	 */
	public List<VpnConnection> GetAllConnectionsOfType(ConnectionType connType) {
		
		List<VpnConnection> existingMatchingConnections = new ArrayList<VpnConnection>();
		
		List<String> connStrings = GetAllConnectionNames();
		for (String connStr: connStrings) {
			// Unlike GetConnection, this returns the stored objects themselves, not copies.
			VpnConnection conn = mConnectionMap.get(connStr);
			if(connType == conn.GetType())
			{
				existingMatchingConnections.add(conn);
			}
		}
		return existingMatchingConnections;
	}
		
	/**
	 * Import a set of connections coming in from a profile. Manual connections with clashing names are
	 * renamed, and previously imported profile connections are replaced, except a surviving active one.
	 * @param importedConnections List of connections imported from a profile
	 * @param ctx context for the rename popup
	 * @return boolean indicating whether or not a change occurred to the already existing connections
	 */
	public boolean ImportProfileConnections(List<VpnConnection> importedConnections, Context ctx) {
		
		List<VpnConnection> connectionsToSave = new ArrayList<VpnConnection>();
		
		//get backup of original connections
		TreeMap<String, VpnConnection> originalConnections = (TreeMap<String, VpnConnection>) mConnectionMap.clone();
		
		//header text for rename pop-up
		String renameHeaderText = UITranslator.getString(2131427751);
		//suffix to add to duplicate manual connections
		String duplicateSuffix = UITranslator.getString(2131427622);
		String duplicatesRenamedPopupText = "";
		//hash map to store renamed connections so they can be displayed to the user in a pop-up
		HashMap<String, String> renamedConnections = new HashMap<String, String>();
		
		//check if active connection is a duplicate profile import
		boolean didActiveConnectionSurive = false;
		
		//check if imported connection is a duplicate of an existing connection, if so rename
		//the existing connection (imported connections always replace the old connection).
		for (VpnConnection importedConnections_item : importedConnections)
		{
			if(mActiveConn != null)
			{
				if(mActiveConn.IsProfileImportDupeOf(importedConnections_item))
				{
					if(ConnectionType.Profile_Imported == mActiveConn.GetType())
					{
						// Set only when the active entry is profile-imported and matches one of
						// the incoming entries.
						didActiveConnectionSurive = true;
					}
				}
			}
			// Only manual entries are renamed. A clashing profile-imported entry is removed by the
			// loop below.
			if(connectionNameExistsandIsManual(importedConnections_item.GetName()))
			{
				VpnConnection existingConnectionWithSameName = mConnectionMap.get(importedConnections_item.GetName());
				String newConnectionName = "";
				
				//remove the ol' one - we might need to reinsert it below
				mConnectionMap.remove(existingConnectionWithSameName.GetName());
				
				//check if a connection already exists with the name plus suffix
				String duplicateName = existingConnectionWithSameName.GetName() + duplicateSuffix;
				// if name collision with the suffixed name
				if(connectionNameExistsandIsManual(duplicateName))
				{
					int duplicateNumber = 1;
					
					//search for the first suffixed name followed by an unused number starting from 1
					int i;
					// Example: if "Office" plus the suffix is already a manual entry, try that
					// name plus " 1", " 2", up to " 99". If all are taken, the name stays empty,
					// and the save loop below falls back to the host name.
					for (i = duplicateNumber; i < 100; i++)
					{
						if(!connectionNameExistsandIsManual(duplicateName + " " + i))
						{
							//woo - we found a name
							newConnectionName = duplicateName + " " + i;
							break;
						}
					}
					
				}
				//no collision with the suffixed name
				else
				{
					newConnectionName = duplicateName;
				}
				
				//store since it is about to be renamed
				renamedConnections.put(existingConnectionWithSameName.GetName(),newConnectionName);
				
				//set new name, remove the id, and trigger save on new entry *removed from map above*
				existingConnectionWithSameName.SetName(newConnectionName);
				// Its old key is already gone, so a null ID makes save() store it as a new entry
				// under the new name.
				existingConnectionWithSameName.SetId(null);
				
				//add to list of existing connections that need to be re-added
				connectionsToSave.add(existingConnectionWithSameName);
			}
		}
		//remove all profile imported connections
		List<String> connStrings = GetAllConnectionNames();
		for (String connStr: connStrings) {
			VpnConnection conn = mConnectionMap.get(connStr);
			// Iterates a name snapshot, so removing from the map inside the loop is allowed.
			if(ConnectionType.Profile_Imported == conn.GetType()){
				// except the surviving active one
				if( null == mActiveConn || !(mActiveConn.IsProfileImportDupeOf(conn)) || false == didActiveConnectionSurive)
				{
					mConnectionMap.remove(conn.GetName());
				}
			}
		}
		
		
		//add new connections to map (existing just got renamed)
		for (VpnConnection importedConnections_item : importedConnections)
		{
			// An incoming entry is skipped only when it matches the surviving active entry and its
			// name is held by a manual entry.
			if(!(null != mActiveConn && mActiveConn.IsProfileImportDupeOf(importedConnections_item)) || !didActiveConnectionSurive ||
					!(connectionNameExistsandIsManual(importedConnections_item.GetName())) )
			{
				connectionsToSave.add(importedConnections_item);
			}
		}
		//save connections into the map
		for (VpnConnection newlyAddedConnectionEntry : connectionsToSave) {
			int retval = save(newlyAddedConnectionEntry);
			EnumSet<VpnConnectionValidationError> errorSet = getErrorEnum(retval);
			// getErrorEnum never returns an empty set. Each pass either saves, retries once with
			// the host name, or breaks. An entry that still fails is left out of the map.
			while(!errorSet.contains(VpnConnectionValidationError.None)){
				//attempt to automatically fix an invalid name...
				if(errorSet.contains(VpnConnectionValidationError.InvalidName)){
					//name is empty or invalid, lets attempt to save it as its host if the host is valid
					if(!errorSet.contains(VpnConnectionValidationError.InvalidHost))
					{
						// lets try saving again after setting the host as the name
						AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Invalid connection name, setting to hostname (" + newlyAddedConnectionEntry.GetHost() + ")");
						
						//use the host as the connection name
						newlyAddedConnectionEntry.SetName(newlyAddedConnectionEntry.GetHost());
						// This retry uses the public Save, so a success here also notifies the
						// callback.
						retval = Save(newlyAddedConnectionEntry);
						errorSet = getErrorEnum(retval);
					}
					else{
						// With the host also empty there is no fallback name left.
						AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Connection save failed invalid name and invalide host, skipping...");
						break;
					}
				}
				//some other failure...
				else{
					AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Connection save failed due to: " + errorSet.toString());
					break;
				}
				
			}
		}

		
		//show key-value pairs in a popup
		if(!renamedConnections.isEmpty())
		{
			//concatenate descriptions
			duplicatesRenamedPopupText = renameHeaderText + "\n \n";
			
			// HashMap order is unspecified, so the popup lines may appear in any order.
			Set<Map.Entry<String, String>> renamedConnectionSet = renamedConnections.entrySet();
			for(Map.Entry<String, String> renamedSetItem : renamedConnectionSet)
			{
				//display only existing => new
				duplicatesRenamedPopupText += (renamedSetItem.getKey() + " --> " + renamedSetItem.getValue() + "\n");
			}
            String errorMessage = duplicatesRenamedPopupText;
            Intent errorIntent = new Intent("com.cisco.anyconnect.vpn.android.ACTION_SHOW_POPUP");
            // Required because the activity is started from a non-activity context.
            errorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            errorIntent.putExtra("com.cisco.anyconnect.vpn.android.POPUP_TEXT_KEY", errorMessage);
            errorIntent.putExtra("com.cisco.anyconnect.vpn.android.POPUP_TEXT_IS_ERROR_KEY", false);
            ctx.startActivity(errorIntent);
		}
		
		// Notifies even when nothing changed. The return value tells the caller whether existing
		// entries differ from the backup.
		mCallback.OnConnectionsChanged();
		return hasExistingConnectionsChange(originalConnections, mConnectionMap);
	}
	
	/**
	 * check if a connection name exists and if it is manual
	 * @param connectionName name to look up
	 * @return true if a manual connection with this name exists
	 */
	private boolean connectionNameExistsandIsManual(String connectionName) {
		VpnConnection conn =  mConnectionMap.get(connectionName);
		return (conn != null && ConnectionType.Manual == conn.GetType());
		
	}
	

	/**
	 * check if there was a change to the list of connections
	 * @param oriList - treemap of strings and vpn connections
	 * @param existingList - treemap of strings and vpn connections
	 * @return true if the lists differ
	 */
	private boolean hasExistingConnectionsChange(TreeMap<String, VpnConnection> oriList,
			TreeMap<String, VpnConnection> existingList) {
		// return true if there is an exiting list with connections that
		// that does not have the same data.
		boolean hasDifferences = false;
		Set<String> oriKeys = oriList.keySet();
		Set<String> existingKeys = existingList.keySet();
		// A size difference alone counts as a change. Otherwise each original key is compared with
		// the same key now, ignoring ID differences.
		if ( oriKeys.size() == existingKeys.size()){
			for (Map.Entry<String, VpnConnection> entry : oriList.entrySet()) {
				String key = entry.getKey();
				VpnConnection oriConnection = entry.getValue();
				VpnConnection exitingConnection = existingList.get(key);  
				if(oriConnection.equalsIgnoreIDInequality(exitingConnection) == false){
					hasDifferences = true;
					break;
				}
				
			}
			
		} else{
			hasDifferences = true;
		}
		
		
		return hasDifferences;
	}
	
	/**
	 * Converts form an int to an short form standard java readable enum, this is more readable in the code
	 * @param retval int made up of bitmask flags
	 * @return Set of VpnConnectionValidationErrors representing the bitmask int (retval)
	 */
	private EnumSet<VpnConnectionValidationError> getErrorEnum(int retval)
	{
		EnumSet<VpnConnectionValidationError> errorSet = EnumSet.noneOf(VpnConnectionValidationError.class);
		// None is added only when no error bit is set.
		if(retval == VpnConnectionValidationError.None.GetBitmask())
		{
			errorSet.add(VpnConnectionValidationError.None);
		}
		if((retval & VpnConnectionValidationError.InvalidName.GetBitmask()) != 0)
		{
			errorSet.add(VpnConnectionValidationError.InvalidName);
		}
		if((retval & VpnConnectionValidationError.DuplicateName.GetBitmask()) != 0)
		{
			errorSet.add(VpnConnectionValidationError.DuplicateName);
		}
		if((retval & VpnConnectionValidationError.InvalidHost.GetBitmask()) != 0)
		{
			errorSet.add(VpnConnectionValidationError.InvalidHost);
		}
		if((retval & VpnConnectionValidationError.InvalidState.GetBitmask()) != 0)
		{
			errorSet.add(VpnConnectionValidationError.InvalidState);
		}
		if((retval & VpnConnectionValidationError.InvalidCertificate.GetBitmask()) != 0)
		{
			errorSet.add(VpnConnectionValidationError.InvalidCertificate);
		}
		if((retval & VpnConnectionValidationError.Unpopulated.GetBitmask()) != 0)
		{
			errorSet.add(VpnConnectionValidationError.Unpopulated);
		}
		// Unknown is also added when no other flag matched, so callers always get a non-empty set.
		if((retval & VpnConnectionValidationError.Unknown.GetBitmask()) != 0 || errorSet.isEmpty() == true)
		{
			errorSet.add(VpnConnectionValidationError.Unknown);
		}
		
		return errorSet;
	}
}
