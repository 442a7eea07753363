/*
 * Holds fixed build constants: a stamp string, plus flags marking this as an official, non-debug
 * build.
 */
package com.cisco.anyconnect.vpn.android.service;

public class BuildStamp {

	public static final String BUILDSTAMP = "Built at Thu Feb 12 12:29:51 EST 2015";
	public static final boolean OFFICIAL_BUILD = true;				
	public static final boolean DEBUG_BUILD = false;
}
