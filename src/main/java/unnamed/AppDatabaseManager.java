/*
 * Keeps one process-wide manager that owns a single AppDatabaseHelper for "appstore.db" and hands
 * out one data-access object per table group, all built on that helper. getInstance creates the
 * manager on first use with the context held by ContainerContext, using double-checked locking on
 * the class. Each of the nine getters uses the same pattern on a private lock, so each DAO is
 * created at most once and then reused. close asks eight of the DAOs to clear their data. init
 * closes the helper, removes the database file through AppDatabaseHelper and clears
 * SqlKeyValueStore's static cache.
 */
package unnamed;

import android.content.Context;

public class AppDatabaseManager implements DatabaseManager {

    /**
     * Volatile so that a thread reading a non-null instance outside the synchronized block also
     * sees a fully constructed manager.
     */
    private static volatile DatabaseManager instance;

    /**
     * One lock for all nine DAO getters, so threads creating different DAOs at the same moment
     * briefly wait on each other.
     */
    private final Object lock = new Object();

    /**
     * The single helper passed to every DAO the getters create, so all of them work on the same
     * database file.
     */
    AppDatabaseHelper dbHelper;

    /**
     * Volatile for the double-checked getters below; each field is filled only by the getter that
     * returns its declared type, for example categoryDao by getPermissionDao, so go by the getter
     * and not by the field name.
     */
    volatile AppInstallDao bundleDao;
    volatile AppDao appDao;
    volatile PermissionDao categoryDao;
    volatile ConsentStore appDetailDao;
    volatile SettingsDao appReviewDao;
    volatile ReviewStore bundleAppDao;
    volatile AppDetailDao appCategoryDao;
    volatile CategoryDao appSettingsDao;
    volatile CursorDao bundleSearchDao;

    private AppDatabaseManager(Context context) {
        dbHelper = new AppDatabaseHelper(context, "appstore.db", null, 1);
    }

    public static DatabaseManager getInstance() {
        // The first check skips the class lock once the instance exists; the second check, inside
        // the lock, stops two racing threads from each building a manager.
        if (instance == null) {
            synchronized (AppDatabaseManager.class) {
                if (instance == null) {
                    // The context is not passed in by the caller, so ContainerContext must already
                    // hold one when the first call arrives.
                    Context mContext = ContainerContext.getInstance().getContext();
                    instance = new AppDatabaseManager(mContext);
                }
            }
        }
        return instance;
    }

    @Override
    public AppDao getAppDao() {
        // The unlocked read is the fast path; the locked re-read ensures that two threads arriving
        // together share one DAO instead of each creating their own. The getters below repeat this
        // pattern.
        if (appDao == null) {
            synchronized (lock) {
                if (appDao == null) {
                    appDao = new SqlAppRepository(dbHelper);
                }
            }
        }
        return appDao;
    }

    @Override
    public AppInstallDao getAppInstallDao() {
        if (bundleDao == null) {
            synchronized (lock) {
                if (bundleDao == null) {
                    bundleDao = new SqlBundleStore(dbHelper);
                }
            }
        }
        return bundleDao;
    }

    @Override
    public PermissionDao getPermissionDao() {
        if (categoryDao == null) {
            synchronized (lock) {
                if (categoryDao == null) {
                    categoryDao = new SqlBundleAppStore(dbHelper);
                }
            }
        }
        return categoryDao;
    }

    @Override
    public ConsentStore getConsentStore() {
        if (appDetailDao == null) {
            synchronized (lock) {
                if (appDetailDao == null) {
                    appDetailDao = new SqlCategoryStore(dbHelper);
                }
            }
        }
        return appDetailDao;
    }

    @Override
    public SettingsDao getSettingsDao() {
        if (appReviewDao == null) {
            synchronized (lock) {
                if (appReviewDao == null) {
                    appReviewDao = new SqlKeyValueStore(dbHelper);
                }
            }
        }
        return appReviewDao;
    }

    @Override
    public ReviewStore getReviewStore() {
        if (bundleAppDao == null) {
            synchronized (lock) {
                if (bundleAppDao == null) {
                    bundleAppDao = new SqlCustomAttributeStore(dbHelper);
                }
            }
        }
        return bundleAppDao;
    }

    @Override
    public AppDetailDao getAppDetailDao() {
        if (appCategoryDao == null) {
            synchronized (lock) {
                if (appCategoryDao == null) {
                    appCategoryDao = new SqlAppDetailDao(dbHelper);
                }
            }
        }
        return appCategoryDao;
    }

    @Override
    public CategoryDao getCategoryDao() {
        if (appSettingsDao == null) {
            synchronized (lock) {
                if (appSettingsDao == null) {
                    appSettingsDao = new SqlAppReviewStore(dbHelper);
                }
            }
        }
        return appSettingsDao;
    }

    @Override
    public CursorDao getCursorDao() {
        if (bundleSearchDao == null) {
            synchronized (lock) {
                if (bundleSearchDao == null) {
                    bundleSearchDao = new AppSearchDao(dbHelper);
                }
            }
        }
        return bundleSearchDao;
    }

    /**
     * Synchronized on the manager object itself, while the DAO getters lock the separate lock
     * object.
     */
    @Override
    public synchronized void init(Context context) {
        // The helper is closed before its file is removed; DAOs that were already handed out keep
        // their reference to this same helper object.
        if (dbHelper != null) {
            dbHelper.close();
        }

        AppDatabaseHelper.deleteDatabaseFile(context);
        // Also resets the static cache held by SqlKeyValueStore, which lives apart from the
        // database file.
        SqlKeyValueStore.clearCache();
    }

    /**
     * Each getter call creates its DAO if needed, so close works even when a DAO was never used;
     * getCursorDao is the only getter it does not call.
     */
    @Override
    public void close() {
        getAppInstallDao().clearInstallInfo();
        getCategoryDao().clearCategories();
        getAppDao().deleteAllApps();
        getPermissionDao().clearPermissions();
        getConsentStore().clearCategoryAssociations();
        getReviewStore().clearAllAttributes();
        getSettingsDao().clearAllSettings();
        getAppDetailDao().clearAppDetails();
    }
}
