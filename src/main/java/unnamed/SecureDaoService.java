/*
 * Builds one database helper at construction and hands out lazily created stores that share it,
 * each registered once as a lifecycle listener on first access. onStart creates every store except
 * the gateway store and starts all registered listeners in registration order. onStop stops them,
 * clears accounts and closes the helper, but only when the key manager reports the key ready or
 * recoverable. setEnabled drives these two calls and then notifies storage-state observers, and
 * the listener list and the helper are the state that the getters and the lifecycle methods share.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 *  A  wrapper class for all secure data related functions.It contains all the secure data related DAOs.
 */

public class SecureDaoService extends PendingRetryScheduler implements StorageProvider {
    private static String TAG = DeviceUtils.getSimpleClassName(SecureDaoService.class);

	private ControlSecureDbHelper dbHelper = null;

    private PreferenceStorage profileDao;
    private ContentStore gatewayDao;
    private StringStore keyDao;
    private SettingsStorage encryptionInfoDao;
    private UserAttributeStore certDao;
    private UserCertStore certItemDao;
    private FlagStore workplaceCertDao;

	/**
	 * Holds each store created so far, in the order it was first requested, and onStart and onStop
	 * walk it in that order. Each store enters it once, because its ensure method only creates and
	 * registers the store while the field is still null.
	 */
	private final List<Lifecycle> listeners = new ArrayList<>();

	public SecureDaoService() {
		super();

		initDatabase();
		Logger3.debug(TAG, "Initialized secure dao service");
	}

    /**
     * Tries to build the helper, and on failure waits two seconds and tries exactly once more. A
     * second failure is only logged, so the constructor still returns and dbHelper keeps the value
     * it had before.
     */
    private void initDatabase() {
        try {
            openDatabase();
        }
        catch(Exception e) {
            Logger3.error(TAG, "DB not initialized");
            Logger3.warn(TAG, e);

            //sleep for 2sec and try initialize database again
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                // An interrupt only cuts the wait short, and the second attempt still runs.
                Logger3.error(TAG, e1, "Interrupted while delaying initialize DB");
            }

            //try opening database again
            try {
                openDatabase();
            }
            catch (Exception e1){
                Logger3.error(TAG, "FATAL: DB not initialized again, app will crash");
                Logger3.warn(TAG, e1);
            }
        }
    }

	private void openDatabase() {
        Logger3.info(TAG, "Initializing DB");
        dbHelper = new ControlSecureDbHelper(application);
    }

	/**
	 * Synchronized on the same monitor as onStart and onStop, so a store cannot be added while
	 * those loops iterate the list.
	 */
	private synchronized void addListener(Lifecycle listener) {
		listeners.add(listener);
	}

	@Override
	public ControlSecureDbHelper getSecureDbHelper() {
		return dbHelper;
	}

	@Override
	public PreferenceStorage getKeyValueStore() {
        ensureProfileDao();
        return profileDao;
    }

	private void ensureProfileDao() {
		if (profileDao == null) {
            profileDao = new UserProfileStore(dbHelper);
			addListener(profileDao);
		}
	}

	@Override
    public ContentStore getGatewayStore() {
		ensureGatewayDao();
		return gatewayDao;
	}

    private void ensureGatewayDao() {
    	if (gatewayDao == null) {
    		gatewayDao = new GatewayStore(dbHelper);
    		addListener(gatewayDao);
    	}
    }

	@Override
    public StringStore getStringStore() {
		ensureKeyDao();
		return keyDao;
	}

	private void ensureKeyDao() {
		if (keyDao == null) {
			keyDao = new FirstPartyKeyStore(dbHelper);
			addListener(keyDao);
		}
	}

	@Override
    public SettingsStorage getSettingsStore() {
		ensureEncryptionInfoDao();
		return encryptionInfoDao;
	}

	private void ensureEncryptionInfoDao() {
		if (encryptionInfoDao == null) {
			encryptionInfoDao = new SqlEncryptionInfoDao(dbHelper);
			addListener(encryptionInfoDao);
		}
	}

	/**
	 * Closes the helper without nulling it, so getSecureDbHelper still returns the closed instance
	 * afterwards.
	 */
	public void closeDatabase() {
		if(dbHelper != null) {
			dbHelper.close();
		}
	}

	@Override
	public UserAttributeStore getUserAttributeStore() {
		ensureCertDao();
		return certDao;
	}

	private void ensureCertDao() {
		if (certDao == null) {
			certDao = new UserCustomAttributeDao(dbHelper);
			addListener(certDao);
		}
	}

	@Override
	public UserCertStore getUserCertStore() {
		ensureCertItemDao();
		return certItemDao;
	}

	private void ensureCertItemDao() {
		if (certItemDao == null) {
			certItemDao = new UserCertDao(dbHelper);
			addListener(certItemDao);
		}
	}

	@Override
	public FlagStore getWorkplaceCertStore() {
		ensureWorkplaceCertDao();
		return workplaceCertDao;
	}

	private void ensureWorkplaceCertDao() {
		if (workplaceCertDao == null) {
			workplaceCertDao = new WorkplaceCertStore(dbHelper);
			addListener(workplaceCertDao);
		}
	}

	@Override
	public synchronized void onStart() {
		ensureAllDaos();

		if (listeners.size() > 0) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onStart();
			}
		}
	}

	/**
	 * Creates six of the seven stores. The gateway store is not created here, so onStart only
	 * starts it if its getter already created it.
	 */
	private void ensureAllDaos() {
		ensureEncryptionInfoDao();
		ensureKeyDao();
		ensureWorkplaceCertDao();
		ensureCertDao();
		ensureProfileDao();
		ensureCertItemDao();
	}

	@Override
	public synchronized void onStop() {

		try {
			// Nothing is stopped or closed when no store was ever created, or when the key is
			// neither ready nor recoverable.
			if (listeners.size() > 0) {
				//1 - Do not close database if key is not ready
				if(SecureDbKeyManager.peekInstance().isDbKeyReadyOrRecoverable(true)) {
					for (int i = 0; i < listeners.size(); i++) {
						listeners.get(i).onStop();
					}
					//Clear Workplace accounts when storage provider is stopped
					AppComponents.getExistingInstance().clearAccounts();
                    // Runs only after every listener's onStop and the account clear have returned
                    // without throwing.
                    closeDatabase();
				}
			}
		} catch (Exception e) {
			// Any exception from the key check, the listeners or the account clear lands here and
			// skips the rest of the block, including closeDatabase.
			Logger3.info(TAG, e, "Workplace account is not yet initialized.");
		} finally {
            // Runs on every call, whether or not the stores were stopped.
            ControlSecureDbHelper.deleteDatabaseFile(application);
		}
	}

	@Override
    public void setEnabled(boolean isEnabled) {
		if (isEnabled) {
			this.onStart();
		}

		this.onStop();

		// Observers are notified only after both lifecycle calls have finished.
		StorageStateNotifier.notifyChanged();
	}
}
