package unnamed;

/**
 * Implemented by components that can be refreshed.
 */
public interface Refreshable {
	
	/**
	 * Called when a refresh is needed.
	 */
	public void refresh();

}
