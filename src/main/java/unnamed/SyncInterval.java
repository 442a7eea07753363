/*
 * Sync modes with their display labels, plus parsing from the stored setting. getLabel gives text
 * such as "15 minutes". fromString accepts "push", "never" or a bare minute count, so only those
 * two labels survive a round trip.
 */
package unnamed;

public enum SyncInterval {

    PUSH,
    EVERY_5_MIN,
    EVERY_10_MIN,
    EVERY_15_MIN,
    EVERY_30_MIN,
    EVERY_HOUR,
    NEVER;

    public String getLabel() {
        String syncModeLabel;
        switch (this) {
            case PUSH:
                syncModeLabel = "push";
                break;

            case EVERY_5_MIN:
                syncModeLabel = "5 minutes";
                break;

            case EVERY_10_MIN:
                syncModeLabel = "10 minutes";
                break;

            case EVERY_15_MIN:
                syncModeLabel = "15 minutes";
                break;

            case EVERY_30_MIN:
                syncModeLabel = "30 minutes";
                break;

            case EVERY_HOUR:
                syncModeLabel = "1 hour";
                break;

            case NEVER:
                syncModeLabel = "never";
                break;

            // Every constant has its own case, so this branch only serves definite assignment of
            // syncModeLabel.
            default:
                syncModeLabel = CredentialSettings.DEFAULT_SYNC_MODE.getLabel();
                break;
        }

        return syncModeLabel;
    }

    public static SyncInterval fromString(String syncModeLabel) {
        SyncInterval syncInterval;
        if (null == syncModeLabel) {
            // A null input falls back to the default mode rather than failing.
            syncInterval = CredentialSettings.DEFAULT_SYNC_MODE;
        } else if (PUSH.getLabel().equals(syncModeLabel)) {
            syncInterval = PUSH;
        } else if (NEVER.getLabel().equals(syncModeLabel)) {
            syncInterval = NEVER;
        } else {
            // Integer.parseInt throws NumberFormatException for other text such as "5 minutes". A
            // count outside 5, 10, 15, 30 and 60, for example 45, gives
            // CredentialSettings.DEFAULT_SYNC_MODE, while "60" gives EVERY_HOUR.
            int syncMode = Integer.parseInt(syncModeLabel);
            syncInterval = (5 == syncMode)
                    ? EVERY_5_MIN
                    : (10 == syncMode)
                    ? EVERY_10_MIN
                    : (15 == syncMode)
                    ? EVERY_15_MIN
                    : (30 == syncMode)
                    ? EVERY_30_MIN
                    : (60 == syncMode)
                    ? EVERY_HOUR
                    : CredentialSettings.DEFAULT_SYNC_MODE;
        }

        return syncInterval;
    }
}
