package com.talratia.sensing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.talratia.taz.receivers.BootReceiver;
import com.talratia.taz.receivers.ReceiverQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Device-wide facts read from the given Context; nothing is cached, so each call re-reads the
 * system.
 */
public final class SystemInfo extends BaseInfo
{
	SystemInfo()
	{
	}

	private static boolean isNonMarketInstallEnabled(final Context context)
	{
		// The setting lives in Secure before API 17 (JELLY_BEAN_MR1) and in Global from then on. A
		// missing value reads as 0, so an absent setting counts as disabled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) > 0;
		}
		else
		{
			return Settings.Global.getInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 0) > 0;
		}
	}

	private static BootReceiver[] getBootReceivers(final Context context)
	{
		// Stays null when no receiver handles the boot broadcast, so callers get null, never an
		// empty array.
		BootReceiver[] bootReceivers = null;
		final ArrayList<BootReceiver> receivers = ReceiverQuery.queryReceivers(context, Intent.ACTION_BOOT_COMPLETED);
		final int count = receivers.size();
		if (count > 0)
		{
			bootReceivers = new BootReceiver[count];
			receivers.toArray(bootReceivers);
		}
		return bootReceivers;
	}

	private static String[] getInstalledPackageNames(final Context context)
	{
		// Flags 0 asks for no extra package details. Only names are kept, and no packages gives an
		// empty array.
		final List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		final ArrayList<String> buffer = new ArrayList<String>(packages.size());
		for (final PackageInfo pkg : packages)
		{
			buffer.add(pkg.packageName);
		}
		return buffer.toArray(new String[buffer.size()]);
	}

}
