package unnamed;

import android.content.Intent;

/**
 * VPN set-up for the work apps: configure the clients or all profiles, remove all or outdated
 * profiles, follow package changes, and say whether a package may use the VPN.
 */
public interface StatusListener extends PendingIntentHandler {
    void start();

    void handlePackageIntent(Intent intent);

    boolean isPackageAllowed(String packageName);

    boolean isPackageInstalled(String packageName);

    void stop();

    void pause();

    void resume();
}
