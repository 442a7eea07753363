/*
 * Opens one ControlAgentDatabase when constructed, retrying once after a two-second pause, and
 * acts as the ManagerProvider that hands out store objects built over it. Each getter builds its
 * store on first call and returns that same instance afterwards, so every store shares the one
 * database held in this object. Only the key-value store getter synchronizes; the others do no
 * locking. If both open attempts fail, the database field stays null and stores built afterwards
 * receive null.
 */
package unnamed;

public class AppDatabase extends PendingRetryScheduler implements ManagerProvider {
    /**
     * Log tag passed to every Logger3 call in this class.
     */
    private static String TAG = DeviceUtils.getSimpleClassName(AppDatabase.class);

    /**
     * Static, so the key-value store's double-checked lock is shared by every AppDatabase
     * instance, not just this one.
     */
    private static final Object LOCK = new Object();
    /**
     * Set only by openDatabase; it stays null when both open attempts throw, and getDatabase then
     * returns null.
     */
    private ControlAgentDatabase database = null;
    private ActionStore messageDao;
    private RecordStore settingsDao;
    /**
     * Volatile so a thread that sees a non-null value in the unlocked check of getKeyValueStore
     * also sees the fully constructed store.
     */
    private volatile PreferenceStore2 keyValueStore;
    private ItemRepository deviceDao;
    private MessageRepository appDao;
    private SupportInfoStore downloadDao;
    private SettingsStore historyDao;
    private ItemStore statusDao;
    private RecordCache eventDao;
    private InstalledAppDatabase certificateDao;
    private ProfileStore reportDao;
    private DataStore profileDao;
    private ItemLoader accountDao;
    private NameRegistry alertDao;
    private PreferenceStore policyDao;
    private EntryStore notificationDao;
    private ListStore taskDao;
    private TaskQueue fileDao;
    private AppConfigStore ruleDao;
    private SyncState uploadDao;
    private PolicyChecker sessionDao;
    private AnalyticsStore tokenDao;
    private BrandableElementStore contactDao;

    /**
     * Opens the database before logging, so the constructor returns only after the open and any
     * retry have finished, which takes at least two seconds when the first open fails.
     */
    public AppDatabase() {
        initializeDatabase();
        Logger3.debug(TAG, new String[]{"Initialized dao service"});
    }

    /**
     * Any exception from the first open is logged and swallowed, then one more attempt follows; a
     * second failure is also only logged, so no exception leaves this method.
     */
    void initializeDatabase() {
        try {
            openDatabase();
        } catch (Exception e1) {
            Logger3.error(TAG, "DB not initialized");
            Logger3.warn(TAG, e1);
            try {
                // An interrupt cuts the wait short, but the retry below still runs.
                Thread.sleep(2000);
            } catch (InterruptedException e2) {
                Logger3.error(TAG, e2, "Interrupted while delaying initialize DB");
            }
            try {
                openDatabase();
            } catch (Exception e3) {
                Logger3.error(TAG, "FATAL: DB not initialized again, app will crash");
                Logger3.warn(TAG, e3);
            }
        }
    }

    private void openDatabase() {
        Logger3.info(TAG, new String[]{"Initializing DB"});
        // application is not declared here and comes from the superclass; the field is assigned
        // only after the constructor returns, so a throwing open leaves the previous value in
        // place.
        this.database = new ControlAgentDatabase(this.application, "ControlAgent.db", null, 113);
    }

    @Override
    public ActionStore getMessageDao() {
        // Lazy creation without locking; the same null-check-then-assign pattern is used by every
        // getter below except getKeyValueStore.
        if (this.messageDao == null) {
            this.messageDao = new ActionDao(this.database);
        }
        return this.messageDao;
    }

    @Override
    public PreferenceStore2 getKeyValueStore() {
        // Double-checked locking: the outer check skips the lock once the store exists, and the
        // inner check under LOCK stops two threads that both saw null from each building a store.
        if (this.keyValueStore == null) {
            synchronized (LOCK) {
                if (this.keyValueStore == null) {
                    this.keyValueStore = new UserProfileStore2(this.database);
                }
            }
        }
        return this.keyValueStore;
    }

    @Override
    public ItemRepository getDeviceDao() {
        if (this.deviceDao == null) {
            this.deviceDao = new AppStoreMediaDao(this.database);
        }
        return this.deviceDao;
    }

    @Override
    public ControlAgentDatabase getDatabase() {
        return this.database;
    }

    @Override
    public ItemLoader getAccountDao() {
        if (this.accountDao == null) {
            this.accountDao = new SqlErrorLogStore(this.database);
        }
        return this.accountDao;
    }

    @Override
    public RecordCache getEventDao() {
        if (this.eventDao == null) {
            // Unlike the other stores, this one is built without the database.
            this.eventDao = new SettingsStatusStore();
        }
        return this.eventDao;
    }

    @Override
    public InstalledAppDatabase getCertificateDao() {
        if (this.certificateDao == null) {
            this.certificateDao = new InstalledAppsDb(this.database);
        }
        return this.certificateDao;
    }

    @Override
    public RecordStore getSettingsDao() {
        if (this.settingsDao == null) {
            this.settingsDao = new SharedSecretDao(this.database);
        }
        return this.settingsDao;
    }

    @Override
    public PreferenceStore getPolicyDao() {
        if (this.policyDao == null) {
            this.policyDao = new CertTemplateDao(this.database);
        }
        return this.policyDao;
    }

    @Override
    public EntryStore getNotificationDao() {
        if (this.notificationDao == null) {
            this.notificationDao = new ActionRequestStore(this.database);
        }
        return this.notificationDao;
    }

    @Override
    public ListStore getTaskDao() {
        if (this.taskDao == null) {
            this.taskDao = new UploadQueueStore(this.database);
        }
        return this.taskDao;
    }

    @Override
    public TaskQueue getFileDao() {
        if (this.fileDao == null) {
            this.fileDao = new UsageDataStore(this.database);
        }
        return this.fileDao;
    }

    @Override
    public PolicyChecker getSessionDao() {
        if (this.sessionDao == null) {
            this.sessionDao = new DomainWhiteList(this.database);
        }
        return this.sessionDao;
    }

    @Override
    public BrandableElementStore getContactDao() {
        if (this.contactDao == null) {
            this.contactDao = new BrandableElementDao(this.database);
        }
        return this.contactDao;
    }

    @Override
    public MessageRepository getAppDao() {
        if (this.appDao == null) {
            this.appDao = new MessageStore(this.database);
        }
        return this.appDao;
    }

    @Override
    public ProfileStore getReportDao() {
        if (this.reportDao == null) {
            this.reportDao = new ProximityStore(this.database);
        }
        return this.reportDao;
    }

    @Override
    public DataStore getProfileDao() {
        if (this.profileDao == null) {
            this.profileDao = new DocKeyStoreDao(this.database);
        }
        return this.profileDao;
    }

    @Override
    public ItemStore getStatusDao() {
        if (this.statusDao == null) {
            this.statusDao = new LocationUploadDb(this.database);
        }
        return this.statusDao;
    }

    @Override
    public SyncState getUploadDao() {
        if (this.uploadDao == null) {
            this.uploadDao = new UploadLimitDao(this.database);
        }
        return this.uploadDao;
    }

    @Override
    public SettingsStore getHistoryDao() {
        if (this.historyDao == null) {
            this.historyDao = new GenericDownloadStore(this.database);
        }
        return this.historyDao;
    }

    @Override
    public SupportInfoStore getDownloadDao() {
        if (this.downloadDao == null) {
            this.downloadDao = new AppStatusDbStore(this.database);
        }
        return this.downloadDao;
    }

    @Override
    public AppConfigStore getRuleDao() {
        if (this.ruleDao == null) {
            this.ruleDao = new DpcAppConfigStore(this.database);
        }
        return this.ruleDao;
    }

    @Override
    public NameRegistry getAlertDao() {
        if (this.alertDao == null) {
            this.alertDao = new PolicyApplicabilityStore(this.database);
        }
        return this.alertDao;
    }

    @Override
    public AnalyticsStore getTokenDao() {
        if (this.tokenDao == null) {
            this.tokenDao = new AnalyticsDbStore(this.database);
        }
        return this.tokenDao;
    }
}
