/*
 * Contract for a launch controller covering PIN recovery, its active and disabled states, database
 * key registration, reset and launching by key.
 */
package unnamed;

import android.content.Context;

public interface LaunchController {
	boolean isPinRecoverable();
	boolean isPinRecoverable(boolean validateCreds);
	boolean isActive();
	boolean isDisabled();
	boolean isDbKeyRegistered();
	void reset();
	void setContainer(String assignedFeatureSet);
	void launchWithKey(Context context, String key);
}
