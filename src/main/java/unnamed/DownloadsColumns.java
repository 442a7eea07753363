/*
 * Column names of the downloads table, starting with the _ID key inherited from BaseColumns.
 */
package unnamed;

public final class DownloadsColumns implements DownloadsContract {


    /**
     * 24 names in all: _ID followed by 23 upper-case column names, in this fixed order.
     */
    public static final String[] COLUMNS = new String[]{_ID, "URL", "FILE_PATH",
            "STATE", "SCHEDULED_TIME", "WIFI_ONLY", "DISALLOW_ON_ROAMING",
            "TOTAL_BYTES", "COMPLETED_BYTES", "DISPLAY_NAME", "RESOURCE_ICON",
            "ENCRYPT_WHILE_DOWNLOADING", "RETRY_COUNT", "ENCRYPTION_KEY",
            "ERROR_MESSAGE", "SHOW_IN_SETTINGS", "SOURCE_TAG", "CONNECTION_TYPE",
            "CONNECTION_PARAMS", "NEEDS_POST_PROCESSING", "SUPPORTS_RESUME",
            "NEXT_RETRY_TIME", "POST_PROCESSOR_TAG", "INITIALIZATION_VECTOR"};
}
