package unnamed;

public enum AuthMode2{
	/** Normal login by entering passcode. May start a background online auth. */
	NORMAL, 
	/**
	 * Not NORMAL, so no background online check starts.
	 */
	CHANGE_PIN, 
	/** Container is being unlocked for user to remove MDM */
	REMOVING_MDM;
}
