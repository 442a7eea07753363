package unnamed;

import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;

/**
 * This class is intended for handling the intent of Download complete directly
 * during a manifest file Processing.
 */
class ManifestDownloadCallback extends BaseResponseListener {

    final ManifestProcessor manifestManager;

    public ManifestDownloadCallback(ManifestProcessor mgr) {
        super(mgr.controlApplication, HeartbeatIntentHandler.class);
        manifestManager = mgr;
    }

    /**
     * Completion intents go to HeartbeatIntentHandler with action "DOWNLOAD_COMPLETE_" plus the
     * request key, e.g. key "k1" gives "DOWNLOAD_COMPLETE_k1".
     */
    @Override
    public String buildIntentAction(String key) {
        return "DOWNLOAD_COMPLETE_" + key;
    }

}
