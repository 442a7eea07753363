/*
 * Finds the "apps.passcode" payload in a policy's PolicyData array and reads whether a passcode is
 * enforced and the allowed idle time. reset sets no enforcement and an idle time of 10, and these
 * stand until a payload supplies the keys.
 */
package unnamed;

import android.util.Log;

public abstract class PasscodePolicy implements ReadOnlySettings {

	private static final String TAG = PasscodePolicy.class.getSimpleName();

	private boolean enforcePasscode;
	private int allowedIdleTime;

	@Override
	public boolean applyPolicy(ConfigValue policy) {
		ConfigValue[] elements = ((ConfigArray) ((ConfigDictionary) policy).get("PolicyData")).getArray();
		for(ConfigValue p : elements) {
			ConfigDictionary dict2 = (ConfigDictionary) p;
			ConfigString type = (ConfigString) dict2.get("PayloadIdentifier");

			// Only the first matching payload applies, and the method returns true either way.
			if(type != null && "apps.passcode".equals(type.getContent())) {
				log(Log.DEBUG, TAG, type.getContent() +" payload found.");
				this.applyPayload(dict2);
				return true;
			}
		}
		log(Log.DEBUG, TAG, this.toString());
		return true;
	}
	
	private void applyPayload(ConfigDictionary conf) {
		if(conf != null){

			//enforce passcode for the application
			if(conf.get("apps.enforePasscode") != null) {
				// The key is matched exactly as written; a non-boolean value leaves
				// enforcePasscode unchanged.
				ConfigScalar value = (ConfigScalar) conf.get("apps.enforePasscode");
				if(value != null && value.isBoolean()) {
					enforcePasscode = value.boolValue();
				}
			}

			//allowed idle time.
			if(conf.get("apps.allowedIdleTime") != null) {
				ConfigScalar value = (ConfigScalar) conf.get("apps.allowedIdleTime");
				if(value != null && value.isInteger()) {
					// Stored as given, with no unit conversion.
					allowedIdleTime = value.intValue();
				}
			}
		}
		
	}

	/** Whether the payload enforces a passcode for the apps. */
	public boolean isPasscodeProtected() {
		return enforcePasscode;
	}

	@Override
	public void reset() {
		enforcePasscode = false;
		allowedIdleTime = 10;
	}

}
