package com.talratia.taz.receivers;

/**
 * Stand-in for the native risk-engine library's Java face: one broadcast receiver component
 * (package and class name) that the engine reports.
 */
public class BootReceiver
{
	public final String packageName;
	public final String className;

	public BootReceiver(String packageName, String className)
	{
		this.packageName = packageName;
		this.className = className;
	}
}
