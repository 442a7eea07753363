package unnamed;

import android.content.Context;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * Hands the documents over to the Docs app once it reports an upgrade: the agent's own legacy
 * copy of the documents goes, and so does the Docs state that the agent kept for it.
 */
public final class DocsMigrationHelper {

    private static final String TAG = DocsMigrationHelper.class.getSimpleName();

    /** The Docs state that reportDocsUsage and the upload timers keep in the agent's settings. */
    private static final String[] DOCS_STATE_KEYS = {
            "%FILE_USAGE_UPLOAD_TIME_STAMP%", "%FILE_USAGE_EVENT_TIME_STAMP%",
            "LastDocResultsCollectionTime", "DOCS_USAGE_XML",
            "CORP_DOCS_AVAILABLE", "SP_AVAILABLE", "WFS_AVAILABLE", "PUBLIC_CLOUD_AVAILABLE",
            "CMIS_AVAILABLE", "IBM_CONN_AVAILABLE", "MEG_WFS_AVAILABLE", "MEG_ISP_AVAILABLE",
            "MEG_CMIS_AVAILABLE", "MEG_IBM_CONN_AVAILABLE",
            "CONFIGURED_ROOT_SHARES", "FAILED_ROOT_SHARES", "MEG_DOCS_REGIONAL_GATEWAYS_AVAILABLE"
    };

    private DocsMigrationHelper() {
    }

    /**
     * Docs 5.10 keeps the documents itself: the legacy copy is wiped and the upgrade is recorded,
     * so that a later selective wipe does not look for that data again.
     */
    public static void onDocs510Upgrade() {
        SelectiveWipeHelper.wipeLegacyDocsData();
        ControlApplication.getInstance().getAccountService().getPreferences()
                .updateBoolean("DOCS_510_UPGRADE_COMPLETE", true);
        Logger3.info(TAG, "Docs 5.10 upgrade recorded");
    }

    /** Deletes the document databases and folders that the agent kept before Docs 5.00. */
    public static void clearLegacyDocsData(Context context) {
        SelectiveWipeHelper.wipeLegacyDocsData();
    }

    /** Forgets the Docs state kept in the settings; Docs reports it afresh. */
    public static void resetDocsState(Context context) {
        ControlApplication.getInstance().getAccountService().getPreferences().resetToZero(DOCS_STATE_KEYS);
        Logger3.info(TAG, "Docs state reset");
    }
}
