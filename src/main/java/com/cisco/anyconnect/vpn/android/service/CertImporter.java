/*
 * Tracks a single PKCS#12 certificate import against the VPN API. Callers check CanImport, then
 * call StartImportPKCS12 to hand the data to the API and set the in-progress flag, and later call
 * OnImportCompleted to clear it. ImportPKCS12WithPassword performs the password step without
 * touching the flag.
 */
package com.cisco.anyconnect.vpn.android.service;

import static com.cisco.anyconnect.vpn.android.util.AppLog.Severity.DBG_ERROR;

import com.cisco.anyconnect.vpn.android.util.AppLog;

import unnamed.VpnApi;
import unnamed.VpnState;

class CertImporter {
	private static final String ENTITY_NAME = "CertImporter";
	
	private boolean mIsImportInProgress;

	CertImporter() {
		
	}
	
	/**
	 * True only when the VPN is fully disconnected or connected, no connect action is pending, and
	 * no import is already running.
	 */
	boolean CanImport( VpnState vpnState, ConnectProgressState cpState ){

		return ( 
							( VpnState.DISCONNECTED == vpnState || VpnState.CONNECTED == vpnState  ) 
						&&	( ConnectProgressState.NoAction == cpState )
						&& ! mIsImportInProgress
		);
	}

	
	boolean StartImportPKCS12( VpnApi vpnApi, byte[] inBuffer ){
		boolean canStart = false;
		
		if ( null == vpnApi ){
			AppLog.logDebugMessage( DBG_ERROR, ENTITY_NAME, "Unexpected null API for importPKCS12" );
			
		} else if ( null == inBuffer ){
			AppLog.logDebugMessage( DBG_ERROR, ENTITY_NAME, "Unexpected null cert data for importPKCS12" );

		} else if ( ! vpnApi.requestImportPKCS12(inBuffer) ){
			AppLog.logDebugMessage( DBG_ERROR, ENTITY_NAME, "IVpnAPI RequestImportPKCS12 failed" );

		} else {

			// The flag is set only when the API accepted the request; a null argument or a refused
			// request leaves it unchanged and returns false.
			mIsImportInProgress = true;
			canStart = true;
		}
		
		return canStart;
	}

	
	byte[] ImportPKCS12WithPassword( VpnApi vpnApi, byte[] inBuffer, String passwd ){
		byte[] outBuffer = null;
		
		if ( null == vpnApi ){
			AppLog.logDebugMessage( DBG_ERROR, ENTITY_NAME, "Unexpected null API for importPKCS12" );
			
		} else if ( null == inBuffer ){
			AppLog.logDebugMessage( DBG_ERROR, ENTITY_NAME, "Unexpected null cert data for importPKCS12" );

		} else {
			// Returns whatever the API produces, passing passwd through as given. The result is
			// null when either required argument is missing.
			outBuffer = vpnApi.importPKCS12(inBuffer, passwd);
		}
		
		return outBuffer;
	}
	
	boolean IsImportInProgress() {
		return mIsImportInProgress;
	}
	
	void OnImportCompleted() {
		
		mIsImportInProgress = false;
	}
}
