package unnamed;

/**
 * Hands out the agent's stores (DAOs) over its one database. DatabaseManager implements it;
 * ControlApplication.getAccountService() returns it.
 */
public interface ManagerProvider {
    ActionStore getMessageDao();

    PreferenceStore2 getKeyValueStore();

    ItemRepository getDeviceDao();

    ControlAgentDatabase getDatabase();

    ItemLoader getAccountDao();

    RecordCache getEventDao();

    TaskRepository getCertificateDao();

    RecordStore getSettingsDao();

    PreferenceStore getPolicyDao();

    EntryStore getNotificationDao();

    ListStore getTaskDao();

    TaskQueue getFileDao();

    PolicyChecker getSessionDao();

    BrandableElementStore getContactDao();

    DataRegistry getAppDao();

    ProfileStore getReportDao();

    DataStore getProfileDao();

    ItemStore getStatusDao();

    SyncState getUploadDao();

    ConfigRecordStore getHistoryDao();

    SupportInfoStore getDownloadDao();

    AppConfigStore getRuleDao();

    NameRegistry getAlertDao();

    AnalyticsStore getTokenDao();

    /** The key-value preferences: the store that getKeyValueStore hands out. */
    default PreferenceStore2 getPreferences() {
        return getKeyValueStore();
    }

    /** The key-value preferences: the store that getKeyValueStore hands out. */
    default PreferenceStore2 getPreferenceStore() {
        return getKeyValueStore();
    }

    /** The key-value preferences: the store that getKeyValueStore hands out. */
    default PreferenceStore2 getConfigStore() {
        return getKeyValueStore();
    }

    /** The queue of documents waiting for upload: the store that getTaskDao hands out. */
    default ListStore getUploadQueue() {
        return getTaskDao();
    }

    /** The queue of locations waiting for upload: the store that getStatusDao hands out. */
    default ItemStore getLocationQueue() {
        return getStatusDao();
    }

    /** The analytics the sibling apps report: the store that getTokenDao hands out. */
    default AnalyticsStore getAnalyticsStore() {
        return getTokenDao();
    }
}
