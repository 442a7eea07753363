package unnamed;

import android.os.Bundle;

/**
 * Receives a result Bundle and exposes server, user, corp and device identifiers.
 */
public interface ResultHandler extends PendingIntentHandler {

    void onResultReceived(Bundle data);

    boolean isReady();

    void begin();

    void finish();

    String getServerUrl();

    String getUserName();

    String getCorpId();

    String getDeviceCsn();

    /** True once no device admin of this app is left active. */
    boolean isCleanupDone();
}
