package unnamed;

import android.content.Intent;

/**
 * Holds one boolean state, with enable and disable hooks; onDisable receives the triggering
 * Intent.
 */
public interface BooleanStateListener extends PendingIntentHandler {
    void onIntent(Intent intent);

    void setState(boolean state);

    boolean isState();

    void onEnable();

    void onDisable(Intent intent);

    void onStart();

    void onStop();

    boolean isEnabled();

    boolean isActive();

    boolean isReady();

    void onReset();

    /* The network state service's own members (NetworkStateService). */
    void start();

    void stop();

    void refreshConnectivity(boolean runTest);

    void onConnectivityChange(Intent intent);

    boolean isRoaming();

    void onInternetTestResult(Intent intent);

    void updatePhoneIdleState();

    boolean hasActiveNetwork();

    boolean isWifiConnected();

    boolean wasLastKnownCorpNetwork();

    void detectCorpNetwork();

    /* The names callers use for them. */
    default void startListening() {
        start();
    }

    default void stopListening() {
        stop();
    }

    default void handleConnectivityChange(Intent intent) {
        onConnectivityChange(intent);
    }

    default void onNetworkStateChanged(boolean runTest) {
        refreshConnectivity(runTest);
    }

    default void handleInternetTestResponse(Intent intent) {
        onInternetTestResult(intent);
    }

    default void onPhoneStateChanged() {
        updatePhoneIdleState();
    }

    /** A new policy may change the corporate servers: worth a check while on WiFi. */
    default boolean isPolicyUpdatePending() {
        return isWifiConnected();
    }

    default void refreshPolicies() {
        detectCorpNetwork();
    }

    default boolean isSessionActive() {
        return isRoaming();
    }

    default boolean isNetworkAvailable() {
        return hasActiveNetwork();
    }

    default boolean isConnected() {
        return hasActiveNetwork();
    }

    default boolean hasNetwork() {
        return hasActiveNetwork();
    }

    default boolean isConnectionAvailable() {
        return hasActiveNetwork();
    }

    default boolean isOnline() {
        return hasActiveNetwork();
    }

    /** Whether the request queue counts the network as connected. */
    default boolean isNetworkConnected() {
        return HttpRequestQueue.getInstance().isNetworkConnected();
    }

    /** Removing control needs the server: true while the device is connected (see isConnected). */
    default boolean isDeviceAdminManaged() {
        return isConnected();
    }
}
