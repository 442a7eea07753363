package unnamed;

// Result of parsing the app list, later applied by applySyncResult
class SyncResult {
    /**
     * success false stops processSyncResult from calling applySyncResult.
     */
    boolean success;
    boolean refreshNeeded;
    boolean manifestChanged;
    boolean webAppsChanged;
    boolean hadAppsBefore;
    boolean firstAppsAvailable;
    
}
