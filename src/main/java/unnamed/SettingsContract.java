package unnamed;

import android.net.Uri;

/**
 * Content URIs of the settings provider (authority com.zalrenex.maas360.android.control.settings).
 */
public final class SettingsContract {

    /**
     * The settings_status table: one row per setting type and id with its status and error code.
     */
    public static final Uri SETTINGS_STATUS_URI =
            Uri.parse("content://com.zalrenex.maas360.android.control.settings/settings_status");

    private SettingsContract() {
    }
}
