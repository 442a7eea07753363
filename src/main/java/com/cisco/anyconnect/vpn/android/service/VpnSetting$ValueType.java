/*
 * Tells VpnSetting how to validate each setting's string value.
 */
package com.cisco.anyconnect.vpn.android.service;

enum VpnSetting$ValueType {
	Boolean,
	String,
	;

}
