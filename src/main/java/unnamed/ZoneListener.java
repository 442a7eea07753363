package unnamed;

/**
 * A PendingIntentHandler that can also be started and switched on or off.
 */
public interface ZoneListener extends PendingIntentHandler{

	public void start();
	
	public void setEnabled(boolean enabled);

	/** Asks the server for the rules compliance details (RulesOocChecker.setEnabled). */
	default void requestRulesUpdate(boolean fromUser) {
		setEnabled(fromUser);
	}

	/** Re-arms the stored rules check after a restart: start. */
	default void reset() {
		start();
	}
}
