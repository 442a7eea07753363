package com.talratia.taz.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

/**
 * Stand-in for the native risk-engine library's Java face: lists the receivers that the package
 * manager resolves for a broadcast action.
 */
public final class ReceiverQuery
{
	private ReceiverQuery()
	{
	}

	public static ArrayList<BootReceiver> queryReceivers(Context context, String action)
	{
		ArrayList<BootReceiver> receivers = new ArrayList<BootReceiver>();
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(new Intent(action), 0))
		{
			if (info.activityInfo != null)
			{
				receivers.add(new BootReceiver(info.activityInfo.packageName, info.activityInfo.name));
			}
		}
		return receivers;
	}
}
