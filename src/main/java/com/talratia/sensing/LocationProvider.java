package com.talratia.sensing;

import android.location.Location;

/**
 * A source of device fixes for the risk engine: connect, wait up to a timeout for a fix, disconnect.
 */
interface LocationProvider
{
	boolean connect();

	boolean disconnect();

	Location getLocation(int timeoutMS) throws InterruptedException;
}
