package unnamed;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Pairs a locked flag with a read/write lock that callers can reach directly.
 */
public interface LockableFlag extends Logger2{

	void setLocked(boolean locked);

	boolean isLocked();

	boolean isBusy();

	void lock2();

	boolean isReadable();

	void unlock2();
	
	ReentrantReadWriteLock getLock();

	/**
	 * Set once the policy has been applied, so work held until then may run.
	 */
	default boolean isBypassed() {
		return isLocked();
	}

	/** True while the flag is set (see isReadable). */
	default boolean isEnabled() {
		return isReadable();
	}

	default boolean isAvailable() {
		return isReadable();
	}

	// The persona policy state under the names its other callers use.

	/** The agent is free, the device not wiped and compliant (see isBusy), so policy values apply. */
	default boolean isAllowed() {
		return isBusy();
	}

	/** The day count after which an unused device is wiped (the timebomb of device security). */
	default int getUnusedDays() {
		return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
				.getDataProtection().getDays();
	}

	/** Kiosk mode comes with the Lenovo kiosk entitlement. */
	default boolean isKioskSupported() {
		return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
				.getAccountInfo().isLenovoKioskEnabled();
	}
}
