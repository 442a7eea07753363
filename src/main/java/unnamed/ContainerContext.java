/*
 * Keeps one shared registry of service objects for the app, plus the Android context it was built
 * with. The constructor publishes each new object through getInstance, and the setters fill in
 * each handler during start-up. setStatusHandler and setPolicyHandler each wire the policy handler
 * in as the status handler's listener, whichever of them runs second. A private single-thread
 * executor runs submitted tasks one at a time. Selective-wipe state is kept two ways: an in-memory
 * flag, and a reason string stored through the auth handler.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Provides a globally accessible singleton object. Shared objects are
 * registered here.
 *
 */
public class ContainerContext {

    /**
     * Reassigned by every constructor call, so the most recently built object wins. It stays null
     * until the first construction, and getInstance returns null until then.
     */
    private static ContainerContext instance;

    private AppSettings statusHandler;
    private PrefsStore authHandler;
    private KeyValueStore2 reasonHandler;
    private KeyStore2 intentHandler;
    private DevicePolicyStore lockHandler;
    /**
     * Kept so that a status handler set later can be given this object as its listener.
     */
    private Notifier policyHandler;
    private ComponentFactory reportHandler;
    private StoragePaths notifHandler;
    private LaunchController mailHandler;
    private WorkplaceAccountManager appHandler;
    private InstalledAppsStore settingsHandler;
    private BrandableElementStore wipeHandler;
    private SupportInfoStore syncHandler;
    private SettingsStore2 deviceHandler;
    
    private Context context;
    /**
     * In-memory only and false until set. It is separate from the stored reason that
     * isSelectiveWipeReported reads, so the two can disagree.
     */
    private boolean selectiveWipeApplied;

    private static final String logTag = ContainerContext.class
            .getSimpleName();

	private ExecutorService executor;

    {
    	// Created once per object. Having one thread means a later task never starts before an
    	// earlier one has finished.
    	executor = Executors.newSingleThreadExecutor();
	}

    public ContainerContext(final Context context) {
        super();
        this.context = context;
        // Publishing here means a second construction hides the first object and its handlers from
        // every getInstance caller.
        instance = this;
        Logger3.debug(logTag, "ContainerContext object created");
    }

    public static ContainerContext getInstance() {
        return instance;
    }

    public Notifier getPolicyHandler() {
        return policyHandler;
    }

    public AppSettings getStatusHandler() {
        return statusHandler;
    }

    public PrefsStore getAuthHandler() {
        return authHandler;
    }

    public KeyStore2 getIntentHandler() {
        return intentHandler;
    }

    public DevicePolicyStore getLockHandler() {
        return lockHandler;
    }

    public KeyValueStore2 getReasonHandler() {
        return reasonHandler;
    }

    public void setStatusHandler(final AppSettings statusHandler) {
        this.statusHandler = statusHandler;
        // Because of this check, the listener link forms whichever setter runs last. Passing null
        // while a policy handler is set throws NullPointerException.
        if (this.policyHandler != null) {
            this.statusHandler.setListener(this.policyHandler);
        }
    }

    public void setPolicyHandler(final Notifier policyHandler) {
        this.policyHandler = policyHandler;
        // A null policyHandler is still handed to an existing status handler's setListener.
        if (this.statusHandler != null) {
            this.statusHandler.setListener(policyHandler);
        }
    }

    public void setAuthHandler(final PrefsStore authHandler) {
        this.authHandler = authHandler;
    }

    public void setReasonHandler(final KeyValueStore2 reasonHandler) {
        this.reasonHandler = reasonHandler;
    }

    /**
     * Every call also installs a new DelegatingStore, replacing any earlier one.
     */
    public void setIntentHandler(final KeyStore2 intentHandler) {
        this.intentHandler = intentHandler;
        // The dispatcher is installed after the field is assigned, so the new store sees the new
        // handler if it reads the handler from this context.
        DispatcherHolder.setDispatcher(new DelegatingStore());
    }

    public void setLockHandler(final DevicePolicyStore lockHandler) {
        this.lockHandler = lockHandler;
    }

    public void setDeviceHandler(final SettingsStore2 deviceHandler) {
        this.deviceHandler = deviceHandler;
    }

    public ComponentFactory getReportHandler() {
        return reportHandler;
    }

    public void setReportHandler(final ComponentFactory reportHandler) {
        this.reportHandler = reportHandler;
    }

    public StoragePaths getNotifHandler() {
        return notifHandler;
    }

    public void setNotifHandler(final StoragePaths notifHandler) {
        this.notifHandler = notifHandler;
    }

    public void setMailHandler(final LaunchController mailHandler) {
        this.mailHandler = mailHandler;
    }

    public LaunchController getMailHandler() {
        return mailHandler;
    }

    public void setAppHandler(final WorkplaceAccountManager appHandler) {
        this.appHandler = appHandler;
    }

    public WorkplaceAccountManager getAppHandler() {
        return this.appHandler;
    }

    public void setSettingsHandler(
            final InstalledAppsStore settingsHandler) {
        this.settingsHandler = settingsHandler;
    }

    public InstalledAppsStore getSettingsHandler() {
        return settingsHandler;
    }

    public BrandableElementStore getWipeHandler() {
        return wipeHandler;
    }

    public SupportInfoStore getSyncHandler() {
		return syncHandler;
	}
    
    public SettingsStore2 getDeviceHandler() {
        return deviceHandler;
    }
    public void setWipeHandler(final BrandableElementStore wipeHandler) {
        this.wipeHandler = wipeHandler;
    }

    public void setSyncHandler(final SupportInfoStore syncHandler) {
        this.syncHandler = syncHandler;
    }

    public Context getContext() {
        return this.context;
    }

    /** The policy service that the status handler holds, under the names its callers use. */
    public AppSettings getAppSettings() {
        return statusHandler;
    }

    public AppSettings getPlatformInfo() {
        return statusHandler;
    }

    public AppSettings getConfiguration() {
        return statusHandler;
    }

    public AppSettings getContainer() {
        return statusHandler;
    }

    public AppSettings getFeatureManager() {
        return statusHandler;
    }

    public Context getAppContext() {
        return this.context;
    }
    
    public void submitTask(final Runnable runnable){
    	// submit would hold a thrown exception inside the discarded Future, where nobody sees it.
    	// Catching RuntimeException here makes each failure show in the log, and the worker thread
    	// goes on to the next task.
    	executor.submit(new Runnable() {
    		@Override
    		public void run() {
    			try {
    				runnable.run();
    			} catch (RuntimeException e) {
    				Logger3.error(logTag, e, "Submitted task failed");
    			}
    		}
    	});
    }

    public boolean getSelectiveWipeApplied() {
        return selectiveWipeApplied;
    }

    public void setSelectiveWipeApplied(boolean selectiveWipeApplied) {
        this.selectiveWipeApplied = selectiveWipeApplied;
    }
    
	public boolean isSelectiveWipeReported() {
		// This reads through getInstance rather than this, so it checks the latest constructed
		// context. It throws NullPointerException if no auth handler is set.
		String selectiveWipeReason = ContainerContext.getInstance()
				.getAuthHandler()
				.getString("SELECTIVE_WIPE_REASON");
		// An empty or null string gives null. A non-empty string that names no
		// SelectiveWipeReasons constant makes valueOf throw IllegalArgumentException, so the
		// method never reaches false in that case.
		SelectiveWipeReasons swReason = !TextUtils.isEmpty(selectiveWipeReason) ? SelectiveWipeReasons
				.valueOf(selectiveWipeReason) : null;
		
		// A true result comes only from a stored string that is a valid constant name.
		if(swReason!=null){
			return true;
		}
		else
		{
			return false;
		}
		
	}

    /** registerServices hands the brandable elements' store over under this name: the wipe handler. */
    public void setAppDao(final BrandableElementStore brandableElements) {
        setWipeHandler(brandableElements);
    }

    /** The enrollment state as the auth handler reads it (isEnrolled). */
    public PrefsStore getEnrollmentStatus() {
        return getAuthHandler();
    }

    /**
     * The secure email (DLP) settings of the policy in force, or empty ones while no policy sets
     * them; getConfigStatus is their status.
     */
    public DlpPolicy getSecureEmailState() {
        // It throws rather than returning null if the application or its registry is missing. When
        // the registry has no state or no DLP policy, each call builds a new empty DlpPolicy, so
        // changes to that object are not kept.
        DevicePolicies policies = com.zalrenex.maas360.android.control.ControlApplication.getInstance()
                .getDeviceRegistry().getPrimaryState();
        DlpPolicy dlpPolicy = policies != null ? policies.getDlpPolicy() : null;
        return dlpPolicy != null ? dlpPolicy : new DlpPolicy();
    }
}
