/*
 * Runs one command against a PIM service in another installed package by binding to it, waiting
 * for the connection and handing the bound interface to a subclass. execute retries binding with
 * pauses until the connected flag is set or the attempts run out, and subclasses supply the
 * command and its name.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.SystemClock;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class PimServiceCommand {
	static final String TAG = PimServiceCommand.class.getSimpleName();

	/**
	 * Volatile so that a write from another thread is seen by the thread running execute.
	 */
	volatile boolean connected = false;
	CountDownLatch connectedLatch = null;
	IPimCommandService service = null;
	private Context context;
	private String packageName;
	private ServiceConnection connection = new PimServiceConnection(this);

	protected PimServiceCommand(Context context, String packageName) {
		super();
		this.context = context;
		this.packageName = packageName;
	}

	public boolean execute() {
		boolean requestExecuted = false;
		if (MaaS360AppUtils.isPackageInstalledAndValid(context, packageName)) {
			// At worst there are 12 waits of 20 s and 11 pauses of 5 s, about 295 seconds in all.
			final int MAX_ATTEMPTS = 12;
			final int MILLI_SECONDS_TO_WAIT_FOR_SERVICE_CONNECTION = 20 * 1000;
			final int MILLI_SECONDS_TO_WAIT_BETWEEN_ATTEMPTS = 5000;
			long start = SystemClock.elapsedRealtime();
			for (int retryAttempt = 0; retryAttempt < MAX_ATTEMPTS; retryAttempt++) {

				// Wait before the next attempt.
				if (retryAttempt > 0) {
					Logger3.debug(TAG,"Waiting " + MILLI_SECONDS_TO_WAIT_BETWEEN_ATTEMPTS
							+ " milli seconds before attempting "
							+ " retry number " + (retryAttempt + 1));
					try {
						Thread.currentThread();
						// An interrupted pause keeps the interrupt status and ends the attempts.
						Thread.sleep(MILLI_SECONDS_TO_WAIT_BETWEEN_ATTEMPTS);
					} catch (InterruptedException iex) {
						Logger3.debug(TAG,"Sleep interrupted");
						Thread.currentThread().interrupt();
						break;
					}
				}

				Intent serviceIntent = new Intent();
				// Replaced before each bind so that every attempt waits on a fresh, unreleased
				// latch.
				connectedLatch = new CountDownLatch(1);

				// Bind to the PIM service.
				serviceIntent.setComponent(new ComponentName(packageName,
						"com.zalrenex.maas360.android.pim.service.PIMCommandService"));

				context.bindService(serviceIntent, connection,
						Context.BIND_AUTO_CREATE);
				try {
					// Wait until the binding completes.
					connectedLatch.await(
							MILLI_SECONDS_TO_WAIT_FOR_SERVICE_CONNECTION,
							TimeUnit.MILLISECONDS);
				} catch (InterruptedException iex) {
					Logger3.debug(TAG,"Waiting interrupted");
					// The interrupt status is restored, and control still goes on to the connected
					// check.
					Thread.currentThread().interrupt();
				}

				// If bound to the PIM service successfully,
				// then break out of the loop.
				if (connected) {
					break;
				} else {
					// A failed attempt releases its binding before the next bind reuses the same
					// connection object.
					context.unbindService(connection);
				}
			}
			// Checks the service reference rather than the flag, and the binding is released only
			// after the subclass command returns.
			if (service != null) {
				// Execute command.
				requestExecuted = executeOnService(service);
				// Unbind from the service.
				context.unbindService(connection);
			} else {
				Logger3.info(TAG, "Exhausted max attempts");
			}
			long end = SystemClock.elapsedRealtime();
			// Elapsed time includes the pauses and waits, so 7500 ms logs as 7.5 seconds.
			Logger3.info(TAG, "Execution of " + getCommandName() + " command took "
					+ ((end - start) / 1000.0) + " seconds "
					+ " has succeeded?" + requestExecuted);
		} else {
			Logger3.info(TAG,"PIM app is not installed." +
					"So not firing command.");
		}

		return requestExecuted;

	}

	/**
	 * Its return value becomes the result of execute, and it is called only once a service
	 * reference exists.
	 */
	protected abstract boolean executeOnService(IPimCommandService service);

	protected abstract String getCommandName();
}
