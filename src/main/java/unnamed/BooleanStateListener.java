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
}
