package unnamed;

import java.util.Map;

/**
 * Adds property lookups by name and lock state on top of the AuthPolicyView getters.
 */
public interface AuthStore extends AuthPolicyView {

	/**
	 * The returned map belongs to the group name passed in.
	 */
	public abstract Map<String,String[]> getStringArrays(String associatedGroup);

	public abstract boolean isEnforced();
	public abstract int getInt(String prop);
	public abstract String getString(String prop);
	public abstract boolean isEnabled(String prop);
	public abstract PasscodeType getPasscodeType(String prop);
	
	public abstract String getPolicyName();
	
	public abstract boolean isLocked();
	
	public abstract PasscodeStore2 getStore();

	public abstract boolean isUnlocked();

	/** A passcode is required (enforcePassword). */
	default boolean isPasscodeEnabled() {
		return isEnforcePassword();
	}

	default boolean isPinEnforced() {
		return isEnforcePassword();
	}

	/** The passcode's maximum age in days (maxPINAgeInDays). */
	default int getExpiryDays() {
		return getMaxAge();
	}

	/** The user may not change the passcode setting (disablePinSetting). */
	default boolean isChangePinDisabled() {
		return isDisablePinSetting();
	}

	/** The passcode also protects the database key (usePasscodeForEncyption). */
	default boolean isPinBasedDbProtectionEnabled() {
		return isUsePasscodeForEncryption();
	}

	/** How long the passcode-derived key stays cached (passcodeEncryptionCacheExpiry). */
	default int getPinCacheExpiryMinutes() {
		return getLockTimeout();
	}

	/** How many days a cached password may be used offline (allowedTimeForOfflineAuth). */
	default int getPasswordCacheDays() {
		return getGracePeriod();
	}

	/** The AD credentials stand in for the container passcode (useADPasscodeAuth). */
	default boolean isPasscodeOverridden() {
		return isUseAdPasscodeAuth();
	}

	/** With AD credentials the policy's minimum length does not apply. */
	default boolean isMinimumLengthHidden() {
		return isUseAdPasscodeAuth();
	}

	/** The kind of passcode the policy asks for (see getPasscodeType). */
	default String getPasscodeQuality() {
		return getPasscodeType(null).name();
	}
}
