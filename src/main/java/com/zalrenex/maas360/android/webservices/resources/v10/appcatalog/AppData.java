package com.zalrenex.maas360.android.webservices.resources.v10.appcatalog;

import java.util.List;

/**
 * 
 * This is the wrapper class to hold the details about the app list and the credentials related to the
 * App Storage.
 * 
 */
public class AppData
{

	/**
	 * These fields are package-private with no setters, so code outside this package can only read
	 * them.
	 */
	List<AppListElement> appList;
	CDNCredentials cdnCred;
	CDNCredentials parentCdnCred;
	
	public List<AppListElement> getAppList()
	{

		return appList;
	}

	public CDNCredentials getCdnCred()
	{

		return cdnCred;
	}

	public CDNCredentials getParentCdnCred()
	{
	    return parentCdnCred;
	}
	@Override
	public String toString()
	{

		// parentCdnCred is not included in this string.
		return "AppData{" + "appList=" + appList + ", cdnCred=" + cdnCred + '}';
	}
}
