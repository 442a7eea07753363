package com.zalrenex.maas360.android.webservices.resources.v10.appcatalog;

/**
 * One custom attribute of an app as the app details reply carries it.
 */
public class AppCustomAttributesResponse {
	private String name;
	private String value;
	private String type;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}
}
