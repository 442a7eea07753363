package unnamed;

/**
 * Hands out the agent's stores (DAOs) over its one database. AppDatabase implements it;
 * ControlApplication.getAccountService() returns it.
 */
public interface ManagerProvider {
    ActionStore getMessageDao();

    PreferenceStore2 getKeyValueStore();

    ItemRepository getDeviceDao();

    ControlAgentDatabase getDatabase();

    ItemLoader getAccountDao();

    RecordCache getEventDao();

    InstalledAppDatabase getCertificateDao();

    RecordStore getSettingsDao();

    PreferenceStore getPolicyDao();

    EntryStore getNotificationDao();

    ListStore getTaskDao();

    TaskQueue getFileDao();

    PolicyChecker getSessionDao();

    BrandableElementStore getContactDao();

    MessageRepository getAppDao();

    ProfileStore getReportDao();

    DataStore getProfileDao();

    ItemStore getStatusDao();

    SyncState getUploadDao();

    SettingsStore getHistoryDao();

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

    default PreferenceStore2 getPreferenceRepository() {
        return getKeyValueStore();
    }

    /** The key-value preferences: the store that getKeyValueStore hands out. */
    default PreferenceStore2 getConfigStore() {
        return getKeyValueStore();
    }

    /** The key-value preferences: the store that getKeyValueStore hands out. */
    default PreferenceStore2 getSession() {
        return getKeyValueStore();
    }

    /** The key-value preferences: the store that getKeyValueStore hands out. */
    default PreferenceStore2 getSettings() {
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

    /** The actions the server sent: the store that getMessageDao hands out. */
    default ActionStore getActionStore() {
        return getMessageDao();
    }

    /** The actions the server sent: the store that getMessageDao hands out. */
    default ActionStore getActionManager() {
        return getMessageDao();
    }

    /** The actions the server sent: the store that getMessageDao hands out. */
    default ActionStore getActionDao() {
        return getMessageDao();
    }

    /** The branding elements: the store that getContactDao hands out. */
    default BrandableElementStore getBrandableElementStore() {
        return getContactDao();
    }

    /** The branding elements: the store that getContactDao hands out. */
    default BrandableElementStore getBrandableStore() {
        return getContactDao();
    }

    /** The branding elements: the store that getContactDao hands out. */
    default BrandableElementStore getAccountProvider() {
        return getContactDao();
    }

    /** The downloaded settings records: the store that getHistoryDao hands out. */
    default SettingsStore getSettingsStore() {
        return getHistoryDao();
    }

    /** The downloaded settings records: the store that getHistoryDao hands out. */
    default SettingsStore getClipboardService() {
        return getHistoryDao();
    }

    /** The downloaded settings records: the store that getHistoryDao hands out. */
    default SettingsStore getConfigRecordStore() {
        return getHistoryDao();
    }

    /** The document keys: the store that getProfileDao hands out. */
    default DataStore getDataStore() {
        return getProfileDao();
    }

    /** The locations and geofences: the store that getReportDao hands out. */
    default ProfileStore getProfileStore() {
        return getReportDao();
    }

    /** The settings status records: the store that getEventDao hands out. */
    default RecordCache getRecordCache() {
        return getEventDao();
    }

    /** The settings status records: the store that getEventDao hands out. */
    default RecordCache getPolicyItemRepository() {
        return getEventDao();
    }

    /** The policy applicability records: the store that getAlertDao hands out. */
    default NameRegistry getNameRegistry() {
        return getAlertDao();
    }

    /** The app configurations: the store that getRuleDao hands out. */
    default AppConfigStore getAppConfigStore() {
        return getRuleDao();
    }

    /** The action requests: the store that getNotificationDao hands out. */
    default EntryStore getEntryStore() {
        return getNotificationDao();
    }

    /** The error log: the store that getAccountDao hands out. */
    default ItemLoader getItemLoader() {
        return getAccountDao();
    }

    /** The database that the error log is written to: the one getDatabase hands out. */
    default ControlAgentDatabase getErrorLogStore() {
        return getDatabase();
    }

    /** The database that the error log is written to: the one getDatabase hands out. */
    default ControlAgentDatabase getErrorLog() {
        return getDatabase();
    }

    /** The app store media: the store that getDeviceDao hands out. */
    default ItemRepository getItemRepository() {
        return getDeviceDao();
    }

    /** The app store media: the store that getDeviceDao hands out. */
    default ItemRepository getRepository() {
        return getDeviceDao();
    }

    /** The location uploads: the store that getStatusDao hands out. */
    default ItemStore getItemStore() {
        return getStatusDao();
    }

    /** The upload queue: the store that getTaskDao hands out. */
    default ListStore getListStore() {
        return getTaskDao();
    }

    /** The domain white list: the store that getSessionDao hands out. */
    default PolicyChecker getPolicyChecker() {
        return getSessionDao();
    }

    /** The support info: the store that getDownloadDao hands out. */
    default SupportInfoStore getSupportInfoStore() {
        return getDownloadDao();
    }

    /** The upload limits: the store that getUploadDao hands out. */
    default SyncState getSyncState() {
        return getUploadDao();
    }

    /** The data usage records: the store that getFileDao hands out. */
    default TaskQueue getTaskQueue() {
        return getFileDao();
    }

    /** The installed apps: the store that getCertificateDao hands out. */
    default InstalledAppDatabase getTaskRepository() {
        return getCertificateDao();
    }

    default InstalledAppDatabase getInstalledAppDatabase() {
        return getCertificateDao();
    }

    /** The messages: the store that getAppDao hands out. */
    default MessageRepository getDataRegistry() {
        return getAppDao();
    }

    /** The messages: the store that getAppDao hands out. */
    default MessageRepository getMessageStore() {
        return getAppDao();
    }

    /** The messages: the store that getAppDao hands out. */
    default MessageRepository getMessageRepository() {
        return getAppDao();
    }

    /** The certificates kept before the secure DB: the store that getPolicyDao hands out. */
    default PreferenceStore getLegacyCertStore() {
        return getPolicyDao();
    }

    /** The shared secrets: the store that getSettingsDao hands out. */
    default RecordStore getRecordStore() {
        return getSettingsDao();
    }

    /** The database itself: the store that getDatabase hands out. */
    default ControlAgentDatabase getControlAgentDatabase() {
        return getDatabase();
    }

    /** The database itself: the store that getDatabase hands out. */
    default ControlAgentDatabase getDatabaseHelper() {
        return getDatabase();
    }

    /** The identity certificates: they live in the secure store (ControlApplication.getDataStore). */
    default UserCertStore getCertificates() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getDataStore().getUserCertStore();
    }

    /** The key-value preferences of the enrolled account: the store that getKeyValueStore hands out. */
    default PreferenceStore2 getActiveAccount() {
        return getKeyValueStore();
    }

    /** The key-value preferences: the store that getKeyValueStore hands out. */
    default PreferenceStore2 getStore() {
        return getKeyValueStore();
    }

    /** The SDK apps, as registered in the secure store's encryption info. */
    default SdkAppRepository getSdkAppRepository() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getDataStore()
                .getSettingsStore();
    }

    /** The policy set in force, which the device registry holds. */
    default DevicePolicies getDevicePolicies() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
    }

    /** The old (corporate) app catalog: the media store that getDeviceDao hands out. */
    default ItemRepository getCorporateStore() {
        return getDeviceDao();
    }

    /** True once the agent database could be opened. */
    default boolean isReady() {
        return getDatabase() != null;
    }

    /** The app catalog's apps, kept in the catalog database (AppDatabaseManager). */
    default AppDao getAppDatabase() {
        return AppDatabaseManager.getInstance().getAppDao();
    }

    /** The download ids of the downloaded settings files: the store that getHistoryDao hands out. */
    default SettingsStore getDownloadIdStore() {
        return getHistoryDao();
    }

    /** The document keys (see getProfileDao). */
    default DataStore getConfigFileStore() {
        return getProfileDao();
    }

    /** The key-value preferences of the enrolled account: the store that getKeyValueStore hands out. */
    default PreferenceStore2 getAccountService() {
        return getKeyValueStore();
    }

    default PreferenceStore2 getAccount() {
        return getKeyValueStore();
    }

    default PreferenceStore2 getAccountProperties() {
        return getKeyValueStore();
    }

    /** The certificate templates and their names (certItems): the store that getPolicyDao hands out. */
    default PreferenceStore getCertificateStore() {
        return getPolicyDao();
    }

    default PreferenceStore getCertificateManager() {
        return getPolicyDao();
    }

    /** The apps that registered for the workplace SDK. */
    default SdkAppRepository getSdkAppStore() {
        return getSdkAppRepository();
    }

    /** The settings status records, the secure email's among them: the store that getEventDao hands out. */
    default EmailConfigStore getEmailConfigStore() {
        return getEventDao();
    }

    default RecordCache getStatusTracker() {
        return getEventDao();
    }

    /** The branding elements: the store that getContactDao hands out. */
    default BrandableElementStore getBrandingSettings() {
        return getContactDao();
    }

    /** The upload limits; releasing a type lets its attributes be uploaded again. */
    default SyncState getAttributeUploader() {
        return getUploadDao();
    }

    /** The geo zones: the store that getReportDao hands out. */
    default ProfileStore getGeoZoneManager() {
        return getReportDao();
    }

    default ProfileStore getAccountStore() {
        return getReportDao();
    }

    /** The old (corporate) app catalog: the media store that getDeviceDao hands out. */
    default ItemRepository getCatalog() {
        return getDeviceDao();
    }

    /** The globally allowed domains that the firewall rules wait for: the store that getSessionDao hands out. */
    default PolicyChecker getAppPolicy() {
        return getSessionDao();
    }

    /** The packages installed on the device, as the application's package registry reads them. */
    default PackageRegistry getAppInventory() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getAccountProvider();
    }

    /** The SDK clients and their shared secrets: the store that getSettingsDao hands out. */
    default RecordStore getAppRegistry() {
        return getSettingsDao();
    }

    default RecordStore getSharedSecretHolder() {
        return getSettingsDao();
    }

    /** The document keys, dropped per source on selective wipe: the store that getProfileDao hands out. */
    default DocumentStore getDocumentStore() {
        return getProfileDao();
    }

    /** The apps excused from the app block: the application's app block service. */
    default StringListHolder getUnblockedAppStore() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getPolicyEngine();
    }

    /** The old (corporate) app catalog, whose app media the manifest sync downloads. */
    default ItemRepository getFeatureConfig() {
        return getCorporateStore();
    }

    /** The identity certificate service, started when the user certificate store opens. */
    default CertsServiceImpl getIdCertManager() {
        return CertsServiceImpl.getInstance();
    }
}
