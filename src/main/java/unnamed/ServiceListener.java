package unnamed;

import android.content.Intent;

/**
 * Vendor licence (ELM) activation: activate, take the activation result, request and receive the
 * licence keys, prompt for a licence, and re-check the permissions it grants.
 */
public interface ServiceListener extends PendingIntentHandler {
    void checkElmPermissions();

    void onActivationResult(Intent intent);

    void promptEnterpriseLicense(String licenseKey, boolean forceActivate);

    void activateElm(boolean requestKeyIfFailed, boolean forceActivate);

    void requestElmKey();

    void onLicenseKeysReceived();

    void onKeyRequestFailed();

    /** After an upgrade: re-checks that the licence's permissions still hold. */
    default void refresh() {
        checkElmPermissions();
    }
}
