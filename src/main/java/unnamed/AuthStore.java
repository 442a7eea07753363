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
}
