package com.zalrenex.maas360.android.webservices.resources.v10.appcatalog;

/**
 * The user name and (encrypted) password for the storage the apps of the catalog download from.
 */
public class CDNCredentials {
	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		// The password is left out.
		return "CDNCredentials{username=" + username + '}';
	}
}
