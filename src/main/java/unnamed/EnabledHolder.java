package unnamed;

/**
 * Globally maintains an enabled status.
 */

public enum EnabledHolder {

	/**
	 * A single enum constant, so one flag is shared across the process.
	 */
	instance;

	/**
	 * Starts false until setEnabled is called.
	 */
	private boolean enabled = false;

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
