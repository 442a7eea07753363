/*
 * Callbacks through which ContainerAuthManager reports passcode and online authentication
 * outcomes.
 */
package unnamed;

public interface ContainerAuthListener {

	void onLocalAuthSuccess();

	void onLocalAuthFailed();

	void onOnlineAuthStarted();

	void onUnlocked();

	void onOnlineAuthFailed();

	void onRetryFailed();
}
