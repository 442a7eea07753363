package unnamed;

/**
 * A PendingIntentHandler that can also be started and switched on or off.
 */
public interface ZoneListener extends PendingIntentHandler{

	public void start();
	
	public void setEnabled(boolean enabled);
}
