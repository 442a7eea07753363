/*
 * Serves as the process-wide registry and startup hook of the agent. attachBaseContext publishes
 * the static instance and starts file logging and the SQLCipher native libraries, and onCreate
 * then starts the bootstrap and the context service. Most getters build one collaborator on first
 * use, each through double-checked locking with a volatile field, and many others delegate to the
 * platform service, whose concrete class is picked from the vendor SDK check. A long tail of alias
 * getters hands on to those primary getters. getSystemService first lets a loaded interceptor
 * answer, then, once refresh has marked startup complete and a container context exists, swaps the
 * clipboard services for wrapper managers.
 */
package com.zalrenex.maas360.android.control;

import com.cisco.anyconnect.vpn.android.ui.helpers.GlobalAppHelpers;
import com.cisco.anyconnect.vpn.android.util.AndroidLogger;
import com.cisco.anyconnect.vpn.android.util.AppLog;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.sec.clipboard.ClipboardExManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewConfiguration;

import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.lib.rulesengine.FeatureServiceImpl;
import com.zalrenex.maas360.android.control.lib.rulesengine.IFeatureService;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.ui.SplashActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.EntitlementImpl;
import com.zalrenex.maas360.copyblocker.CustomClipboardManager;
import com.zalrenex.maas360.copyblocker.SamsungClipboardManager;

import java.util.HashMap;
import java.util.HashSet;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.ImageLoader;
import unnamed.DeviceManufacturer;
import unnamed.StorageProvider;
import unnamed.PreferenceStore2;
import unnamed.SecureDaoService;
import unnamed.DevicePolicies;
import unnamed.KnoxEmailPolicy;
import unnamed.EmailStatus;
import unnamed.KnoxPolicy;
import unnamed.KnoxContainerState;
import unnamed.ContainerContext;
import unnamed.Refreshable;
import unnamed.LaunchController;
import unnamed.SecureDbKeyManager;
import unnamed.PrefsStore;
import unnamed.KeyStore2;
import unnamed.AppSettings;
import unnamed.Notifier;
import unnamed.DevicePolicyStore;
import unnamed.PackageRegistry;
import unnamed.ComponentFactory;
import unnamed.ConfigItemFactory;
import unnamed.PolicyStore;
import unnamed.DeviceControl;
import unnamed.EnterpriseSdkVersion;
import unnamed.DeviceManagerActions;
import unnamed.SamsungDeviceManager;
import unnamed.ExchangeAccountHelper;
import unnamed.AddressLookup;
import unnamed.SchedulerImpl;
import unnamed.BoolResourceIds;
import unnamed.StringResources4;
import unnamed.SystemServiceInterceptor;
import unnamed.EnrollmentHelper;
import unnamed.VpnConfigHandler;
import unnamed.GenericEmailClient;
import unnamed.ClientRegistry;
import unnamed.DeviceUtils;
import unnamed.StartupTasks;
import unnamed.DialogLauncher;
import unnamed.DataMigrator;
import unnamed.VendorSdkDetector;
import unnamed.VpnConfigHandler2;
import unnamed.Bootstrap;
import unnamed.ComplianceActionListener;
import unnamed.AttestationListener;
import unnamed.LifecycleListener;
import unnamed.ControlStateProvider;
import unnamed.KnownPackageIds;
import unnamed.DeviceSettings;
import unnamed.ProvisioningListener;
import unnamed.StatusListener;
import unnamed.ManagerProvider;
import unnamed.CollectionListener;
import unnamed.ServiceListener;
import unnamed.ElmKeyState;
import unnamed.SettingsController;
import unnamed.PreferenceAccessor;
import unnamed.ReceiverController;
import unnamed.PolicyController;
import unnamed.StringListHolder;
import unnamed.BooleanStateListener;
import unnamed.ComponentLauncher;
import unnamed.StatusConstants;
import unnamed.ServiceCallback;
import unnamed.PolicyUiController;
import unnamed.LocationTracker;
import unnamed.ServiceActionHandler;
import unnamed.CertificateService;
import unnamed.DeviceInventory;
import unnamed.ResultHandler;
import unnamed.NotificationController;
import unnamed.ClipboardService;
import unnamed.DevicePolicyEnforcer;
import unnamed.AppCatalogManager2;
import unnamed.JsonSetCodec;
import unnamed.ContainerAuthService;
import unnamed.ContainerItemsEvaluator;
import unnamed.LicenseManager;
import unnamed.SamsungDeviceManager2;
import unnamed.ControlDeviceManager;
import unnamed.ControlAppController;
import unnamed.ReadOnlyPolicyState;
import unnamed.AvengerAdministrator;
import unnamed.NativeDpcAdministrator;
import unnamed.AppAllowListService;
import unnamed.AppDatabase;
import unnamed.DeviceAttributeService;
import unnamed.KeyStoreManager;
import unnamed.DeviceAdminManager;
import unnamed.LogCollector;
import unnamed.DownloadDirectoryService;
import unnamed.ElmLicenseActivator;
import unnamed.EnrollmentBrandingManager;
import unnamed.EnrollmentStatusManager;
import unnamed.HeartbeatService;
import unnamed.KeyDatabaseAccessor;
import unnamed.KioskHomeManager;
import unnamed.AppBlockService;
import unnamed.PolicyStoreImpl;
import unnamed.NetworkStateService;
import unnamed.AppCatalogManager3;
import unnamed.AccountProviderImpl;
import unnamed.PersonaPolicyComplianceCheck;
import unnamed.PersonaPolicyHandler;
import unnamed.CheckInLocationTracker;
import unnamed.DeviceRegistrationController;
import unnamed.RulesOocChecker;
import unnamed.TemDataUsageTask;
import unnamed.ContainerSettingsTitles;
import unnamed.BulkEnrollmentManager;
import unnamed.DataUploadService;
import unnamed.AdGroupFetcher;
import unnamed.ServiceFactory;
import unnamed.ZoneListener;
import unnamed.DownloadManagerService;
import unnamed.HttpFetcherFactory;
import unnamed.AccountPolicy;
import unnamed.IntentLauncher;
import unnamed.ServiceEntry;
import unnamed.DebugFlags;
import unnamed.Logger3;
import unnamed.DevicePolicyHelper;

/**
 * Base class for maintaining global application state.
 */

@SuppressLint("InlinedApi")
public class ControlApplication extends Application implements Refreshable, GlobalAppHelpers {
    
    private static final String logTag = ControlApplication.class.getSimpleName();
    
    /**
     * Set in attachBaseContext, so it is null until the framework attaches the base context.
     * Several methods read it instead of this; for example getAccountProvider passes it to
     * AccountProviderImpl.
     */
    public static ControlApplication instance = null;
    /**
     * Most lazily built fields below have a static lock object of their own, so building one
     * collaborator never waits on the building of another. The locks are static while the fields
     * belong to the instance.
     */
    private static final Object controlServiceLock = new Object();
	/**
	 * Volatile so that the unlocked first null check in getControlService sees a fully constructed
	 * object once another thread has published it.
	 */
	private volatile ComplianceActionListener controlService;

	private static final Object accountProviderLock = new Object();

	private static final Object profileRepositoryLock = new Object();
	private volatile KnownPackageIds profileRepository;

	private static final Object accountServiceLock = new Object();

	private static final Object dataStoreLock = new Object();

	private static final Object serviceStoreLock = new Object();

	private static final Object reportServiceLock = new Object();
	/**
	 * Protected, so subclass code can synchronize on the same lock that getMqttService uses.
	 */
	protected static final Object mqttServiceLock = new Object();
	private static final Object contactsServiceLock = new Object();

	private volatile ControlStateProvider platformService;
	protected static final Object sharedLock = new Object();

	private static final Object stateStoreLock = new Object();

	private static final Object healthMonitorLock = new Object();

	private static final Object certificateServiceLock = new Object();
	private static final Object policyEngineLock = new Object();
	private static final Object licenseServiceLock = new Object();
	private static final Object policyStoreLock = new Object();
	private static final Object clockLock = new Object();
	private static final Object broadcasterLock = new Object();
	private static final Object configProviderLock = new Object();
	private static final Object notifierLock = new Object();
	private static final Object repositoryLock = new Object();
	private static final Object profileProviderLock = new Object();
	private static final Object taskQueueLock = new Object();
	private static final Object featureServiceLock = new Object();

	/**
	 * refreshSplashActivity compares this handler's getName2() with the splash activity's class
	 * name to decide whether to post a refresh.
	 */
	private UIHandler uiHandler; // Handler to interact with currently visible activity
	private UIHandler fragmentHandler;
	private static final Object moduleCoreLock = new Object();

	private volatile ClientRegistry moduleCore;
	private static final Object schedulerLock = new Object();
	private volatile AddressLookup scheduler;

	private static final Object policyEvaluatorLock = new Object();
	private static final Object clipboardServiceLock = new Object();

	private static final Object messageBrokerLock = new Object();
	private static final Object syncSchedulerLock = new Object();
	private static final Object alertServiceLock = new Object();
	private static final Object configServiceLock = new Object();
	private static final Object platformServiceLock = new Object();
	private static final Object complianceServiceLock = new Object();
	private static final Object sdkVersionLock = new Object();
	private static final Object syncEngineLock = new Object();
	private static final Object statusServiceLock = new Object();
	private static final Object containerServiceLock = new Object();
	private static final Object dataPolicyLock = new Object();
	private static final Object authServiceLock = new Object();
	
	/**
	 * Delegates to the platform service, which is built on first use if needed.
	 */
	public DeviceManufacturer getSession() {
		return getPlatformService().getDeviceManufacturer();
	}


	
	/**
	 * Four handler slots that only their setters fill; they stay null until then, and this class
	 * never posts to any of them.
	 */
	private Handler primaryHandler = null;
	private Handler secondaryHandler = null;
	/**
	 * Keyed by interceptor name. loadInterceptors clears and refills the map, and getSystemService
	 * consults only the entry under container_contacts.
	 */
	private HashMap<String, SystemServiceInterceptor> interceptors = new HashMap<String, SystemServiceInterceptor>();

	private static final Object telemetryLock = new Object();
	/**
	 * Created in onCreate on the thread that runs it. It is still null before onCreate and stays
	 * null on the branch that only refreshes the splash activity.
	 */
	protected Handler mainHandler;
	protected volatile ServiceActionHandler mqttService;
	/**
	 * Set to true only by refresh and never reset in this class. Until then getSystemService hands
	 * every request straight to the framework.
	 */
	private boolean startupComplete = false;

	/**
	 * Each getter below names the concrete class it builds, so go by those types; for example,
	 * clock holds the PolicyStore built as DeviceManagerActions.
	 */
	private volatile AppSettings profileProvider;

	private volatile DeviceInventory policyStore;
	private volatile PolicyStore clock;
	private volatile DevicePolicyStore broadcaster;
	private volatile KeyStore2 configProvider;
	private volatile Notifier notifier;
	private volatile ComponentFactory repository;

	private volatile PrefsStore taskQueue;

	private volatile PackageRegistry accountProvider;
	private volatile ManagerProvider accountService;
	private volatile StorageProvider dataStore;
	private volatile ReceiverController serviceStore;
	private volatile ClipboardService clipboardService;
	private volatile StatusConstants configService;
	private volatile ServiceCallback telemetry;
	private volatile CollectionListener reportService;
	private volatile NotificationController contactsService;
	private volatile BooleanStateListener stateStore;
	private volatile ComponentLauncher healthMonitor;
	private volatile CertificateService certificateService;
	private volatile StringListHolder policyEngine;
	private volatile LocationTracker licenseService;
	private volatile LifecycleListener policyEvaluator;
	private volatile DeviceSettings messageBroker;
	private volatile ProvisioningListener syncScheduler;
	private volatile StatusListener alertService;
	private volatile ServiceListener complianceService;
	private volatile LaunchController syncEngine;
	private volatile PreferenceAccessor statusService;
	private volatile ZoneListener containerService;
	private volatile ResultHandler dataPolicy;
	private volatile SettingsController authService;
	private volatile DeviceControl sdkVersion;

	/**
	 * Built lazily in getLauncher without a lock, unlike the volatile collaborators around it.
	 */
	private DialogLauncher launcher;
	private static final Object backupServiceLock = new Object();
	private volatile KeyStoreManager backupService;
	private volatile IFeatureService featureService;
	private Handler tertiaryHandler=null;
	private Handler quaternaryHandler=null;
	

	/**
	 * Returns null until attachBaseContext has run.
	 */
	public static ControlApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// The framework's own onCreate runs first, before any agent startup work.
		super.onCreate();
		// The VPN engine's classes, its service included, log through AppLog from their first call.
		AppLog.setLogger(new AndroidLogger());
		// On MIPS devices the rest of startup is skipped and only the visible splash activity is
		// asked to refresh. In that case mainHandler, the bootstrap and the context service are
		// not started here.
		if(DeviceUtils.isMipsArch()){
			refreshSplashActivity();
		}else{
			// Builds the ViewConfiguration for the application context early; the returned object
			// is not kept.
			ViewConfiguration.get(getApplicationContext());
			// Handler() binds to the looper of the current thread, which for Application.onCreate
			// is the main thread.
			mainHandler = new Handler();
			
			// Bootstrap is started before the context service is asked to run, so the service
			// starts after it.
			Bootstrap.start();
			
			// Starts the context intent handler with the APP_STARTED action. A null result from
			// startServiceSafely means the start failed; it is only logged, and onCreate still
			// returns normally.
			Intent controlContextServiceIntent = new Intent(getApplicationContext(), ControlAgentIntentHandler.class);
			controlContextServiceIntent.setAction("APP_STARTED");
	        if (IntentLauncher.startServiceSafely(getApplicationContext(), controlContextServiceIntent) == null) {
	            Logger3.error(logTag, "Error starting context service ");
	        }
		}
        
    }
    
    @Override
    public void onLowMemory() {
        Logger3.debug(logTag, "Received OnLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger3.debug(logTag, "Received OnTrimMemory level: " + level);
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_COMPLETE writes the app stats. For example, level 80 (complete) logs
        // the stats while level 20 (UI hidden) does not.
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            Logger3.info(logTag, "Logging stats - Received OnTrimMemory level: " + level);
            // Passes the static instance, which is this object once attachBaseContext has run.
            Logger3.logAppStats(instance);
        }
        // Every trim level is forwarded to the image loader, not only TRIM_MEMORY_COMPLETE.
        ImageLoader.trimMemory(this, level);
    }

	@Override
	protected void attachBaseContext(Context arg0) {
		// Plain Log is used because Logger3 gets its tag and file logging only a few lines below.
		Log.i(logTag, "Attaching base context");
		
		// super must run first, because getString and the other Context calls below need the base
		// context attached.
		super.attachBaseContext(arg0);
		// Publishes the singleton before onCreate, so code that reaches getInstance during early
		// startup already sees this object.
		instance = ControlApplication.this;
		// The log tag comes from the app_name string resource, which needs the base context
		// attached above.
		Logger3.setTag(getString(StringResources4.app_name));
		Logger3.setNativeLogLevel(Log.DEBUG);
		
		// File logging starts into the four files that LogCollector names, all under its
		// logDirPath, before any other startup work logs.
		Logger3.startFileLogging(LogCollector.logDirPath + LogCollector.agentLogFileName,
				LogCollector.logDirPath + LogCollector.agentXLogFileName, 
				LogCollector.logDirPath + LogCollector.upgradeLogFileName,
				LogCollector.logDirPath + LogCollector.dataLogFileName
				);
		Logger3.logMemoryInfo(this);
		
		// SQLCipher's native libraries must be loaded before any encrypted database opens. Running
		// this here puts it ahead of StartupTasks and of everything in onCreate.
		SQLiteDatabase.loadLibs(this);
		StartupTasks.initialize();
	}

	@Override
	public Object getSystemService(String name) {
		// Stays null until an interceptor or one of the branches below assigns it.
		Object result = null;
		// Interceptors get the first chance, but only the one stored under container_contacts is
		// consulted and any other key is skipped. A non-null answer from it is returned at once,
		// bypassing the startup and clipboard handling below.
		for (String interceptorKey : interceptors.keySet()) {
			if (!interceptorKey.equals("container_contacts")) {
				continue;
			}
			SystemServiceInterceptor interceptor = interceptors.get(interceptorKey);
			result = interceptor.interceptGetSystemService(this, name);
			if (result != null) {
				Logger3.debug(logTag, "getSystemService intercepted by:",
						interceptor.toString());
				return result;
			}
		}
		// Before refresh marks startup complete, every service name goes straight to the
		// framework.
		if (startupComplete) {
			try {
				// Names other than the two clipboard services, Context.CLIPBOARD_SERVICE and
				// clipboardEx, go to the framework unchanged.
				if (!name.equals(Context.CLIPBOARD_SERVICE)
						&& !name.equals("clipboardEx")) {
					result = super.getSystemService(name);
				} else if (ContainerContext.getInstance() == null) {
					result = super.getSystemService(name);
				} else {
					// Both wrappers are rebuilt together if either is missing, each around the
					// framework service it wraps, so the pair stays in step. Once both exist,
					// later calls reuse them.
					if (CustomClipboardManager.getInstance() == null
							|| SamsungClipboardManager.getInstance() == null) {
						ClipboardManager standardManager = (ClipboardManager) super
								.getSystemService(Context.CLIPBOARD_SERVICE);
						CustomClipboardManager
								.setInstance(new CustomClipboardManager(
										this, null, standardManager));
						ClipboardExManager samsungManager = (ClipboardExManager) super
								.getSystemService("clipboardEx");
						SamsungClipboardManager
								.setInstance(new SamsungClipboardManager(
										this, null, samsungManager));
					}
					// Hands back the wrapper that matches the requested name.
					if (name.equals(Context.CLIPBOARD_SERVICE)) {
						result = CustomClipboardManager.getInstance();
					} else if (name.equals("clipboardEx")) {
						result = SamsungClipboardManager.getInstance();
					} else {
						result = super.getSystemService(name);
					}
				}
			} catch (Exception exception) {
				// Any exception in this routing, for example a cast that does not match the
				// framework's object, is logged and answered with the framework's own service, so
				// callers still get an object.
				Logger3.warn(logTag, exception, "Error with ",
						ControlApplication.class.toString(),
						"#getSystemService");
				result = super.getSystemService(name);
			}
		} else {
			result = super.getSystemService(name);
		}
		return result;
	}
	
	/**
	 * Startup initialization: interceptors, debug flag, logging state and
	 * data migration.
	 */
	public void initialize() {
		// Interceptors are loaded first so that getSystemService can consult them for the rest of
		// startup.
		loadInterceptors();
		// The debug flag comes from the manifest's debuggable bit, read through isDebuggable.
		DebugFlags.setIsDebugApp(isDebuggable());
		LogCollector.instance.refreshLoggingState();
		
		DataMigrator migrator = DataMigrator.getInstance();
		// The SQLCipher data migration runs only when the migrator reports it is needed, while the
		// Bluetooth MAC address format fix runs on every call.
		if (migrator.isSqlCipherMigrationRequired()) {
			migrator.migrateDataFor356To400Migration();
		}
		migrator.fixBluetoothMacAddressFormat();
		
		Logger3.info(logTag, "Finished startup initialization");
	}
	
	/**
	 * Asks the splash activity to refresh itself if it is the currently visible activity.
	 */
	private void refreshSplashActivity(){
		// Reads the handler through getInstance, so instance must already be set, as it is once
		// attachBaseContext has run.
		UIHandler uiHandler = getInstance().getUiHandler();
		// A null handler or one whose getName2() is not the splash activity's class name means
		// nothing is sent.
		if(uiHandler != null && uiHandler.getName2().equals(SplashActivity.class.getName())){
			Logger3.debug(logTag, "Sending a message to refresh splash activity");
			// The message is obtained for uiHandler and sent through it, so the splash activity
			// handles it on that handler's thread with code 101.
			Message message = Message.obtain(uiHandler, 101);
			uiHandler.sendMessage(message);
		}
	}

	/**
	 * load any service interceptors for this app
	 */
	private void loadInterceptors() {
		// Clearing first means that a reload which fails leaves the map empty rather than holding
		// a stale interceptor.
		interceptors.clear();
		try {
			// The interceptor is found by reflection, so a ClassNotFoundException is handled as an
			// ordinary outcome: it is logged at debug level and leaves the map empty.
			String interceptorClassName = "com.zalrenex.maas360.android.control.contacts.ui.ContactsControlApplicationInterceptor";
			SystemServiceInterceptor interceptor = null;
			Logger3.debug(logTag, "Interceptor class:", interceptorClassName);
			try {
				// newInstance needs an accessible no-argument constructor. A class that is not a
				// SystemServiceInterceptor fails the cast, and the outer catch logs that failure.
				interceptor = (SystemServiceInterceptor) Class.forName(
						interceptorClassName).newInstance();
				interceptors.put("container_contacts", interceptor);
				Logger3.debug(logTag, "Succesfully loaded interceptor", interceptor.toString());
			} catch (ClassNotFoundException e) {
				Logger3.debug(logTag, e, "failed to load interceptor class");
			} catch (InstantiationException e) {
				Logger3.debug(logTag, e,
						"failed to instantiate interceptor class");
			} catch (IllegalAccessException e) {
				Logger3.debug(logTag, e,
						"failed to instantiate interceptor class");
			}

		} catch (Exception ex) {
			Logger3.debug(logTag, ex, "error loading meta data interceptor");
		}
	}

	@Override
	public void refresh() {
		// Called through the Refreshable interface; from then on getSystemService applies its
		// clipboard routing.
		startupComplete = true;
	}

	/**
	 * Double-checked locking: the unlocked read skips the lock once the object exists, and the
	 * second read inside the lock stops two threads that both saw null from building two objects.
	 * Most getters below repeat this pattern.
	 */
	public ClientRegistry getModuleCore() {
		if (moduleCore == null) {
			synchronized (moduleCoreLock) {
				if (moduleCore == null) {
					moduleCore = new ClientRegistry(this);
				}
			}
		}
		return moduleCore;
	}

	public boolean isDebuggable() {
		boolean isDebuggable = false;
		try {
			ApplicationInfo info = getApplicationInfo();
			// ApplicationInfo flags masked with FLAG_DEBUGGABLE (value 2). For example, flags 0x2
			// gives true and flags 0x0 gives false.
			isDebuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception ex) {
			// Any exception leaves the answer false, so a failed read is treated as a release
			// build.
			Logger3.debug(logTag, ex);
		}
		return isDebuggable;
	}
	
	/**
	 * Builds the container context with this application's handlers and
	 * services.
	 */
	public void registerServices() {
		// Each setter below fills one handler slot from a lazily built collaborator, so this call
		// builds every one of them that does not exist yet.
		ContainerContext containerContext = new ContainerContext(this);

		containerContext.setReportHandler(getRepository());
		containerContext.setPolicyHandler(getNotifier());
		containerContext.setStatusHandler(getProfileProvider());
		containerContext.setAuthHandler(getTaskQueue());
		containerContext.setLockHandler(getBroadcaster());
		containerContext.setIntentHandler(getConfigProvider());
		containerContext.setSettingsHandler(getAccountProvider());
		containerContext.setDeviceHandler(AppCatalogManager2.getInstance());
		// Taken from the isOnPremCustomer boolean resource, so the value is fixed by the build's
		// resources rather than read at run time.
		containerContext.setSelectiveWipeApplied(getResources().getBoolean(
				BoolResourceIds.isOnPremCustomer));
		// Reads the contact and download DAOs through the static instance. getAccountService
		// builds the database on first use, and again after clearAccountService.
		containerContext.setAppDao(ControlApplication.instance
				.getAccountService().getContactDao());
		containerContext.setSyncHandler(ControlApplication.instance
				.getAccountService().getDownloadDao());
		// The download handlers are set up last, after every other handler slot is filled.
		initContainerHandlers(containerContext);
	}

	public void initContainerHandlers(ContainerContext containerContext) {
		// A new DownloadDirectoryService is created on every call, unlike the download manager,
		// which is created once and then reused.
		containerContext.setNotifHandler(new DownloadDirectoryService(this));

		// initialize is skipped when a manager already exists, but registerReceiver and start
		// still run on every call.
		if (DownloadManagerService.getInstance() == null) {
			Logger3.debug(logTag, "Initializing cleaned up download manager");
			DownloadManagerService.initialize(getInstance(),
					new HttpFetcherFactory(), new ConfigItemFactory());
		}

		DownloadManagerService.getInstance().registerReceiver();
		DownloadManagerService.getInstance().start();
	}

	/**
	 * Initiates the MQTT connection in case it is needed.
	 */
	public void startMqttConnection() {
		// The connection is started only when isLocked on the MQTT service returns true; otherwise
		// the method just logs.
		if (getMqttService().isLocked()) {
			// The request goes to ControlAgentIntentHandler with the establishConnection action,
			// and a failed start is not checked here.
			Intent mqttConnectionIntent = new Intent(this,
					ControlAgentIntentHandler.class);
			mqttConnectionIntent.setAction("com.zalrenex.maas360.control.pushNotification.mqtt.establishConnection");
			IntentLauncher.startServiceSafely(this, mqttConnectionIntent);
			Logger3.info(logTag, "Initiating MQTT connection");
		} else {
			Logger3.info(logTag, "MQTT connection not required");
		}
	}

	public void setUiHandler(UIHandler handler) {
		Logger3.debug(logTag,"FRAGMENT :setting UI Handler" +handler);
		// Replaces whatever handler was set before. Passing null clears it, after which
		// refreshSplashActivity sends nothing.
		uiHandler = handler;

	}

	public UIHandler getUiHandler() {
		return uiHandler;
	}
	//For fragment handlers
	public void setFragmentHandler(UIHandler handler){
		Logger3.debug(logTag,"FRAGMENT :setting Fragment Handler" +handler);
		// Kept apart from uiHandler, so setting one never changes the other.
		fragmentHandler=handler;
	}
	
	public UIHandler getFragmentHandler(){
		return fragmentHandler;
		
	}
	
	public Handler getMainHandler() {
		return mainHandler;
	}

	public AddressLookup getScheduler() {
		if (scheduler == null) {
			synchronized (schedulerLock) {
				if (scheduler == null) {
					scheduler = new SchedulerImpl();
				}
			}
		}
		return scheduler;
	}

	public ComplianceActionListener getControlService() {
		if (controlService == null) {
			synchronized (controlServiceLock) {
				if (controlService == null) {
					controlService = new DevicePolicyEnforcer();
				}
			}
		}
		return controlService;
	}

	public PackageRegistry getAccountProvider() {
		if (accountProvider == null) {
			synchronized (accountProviderLock) {
				if (accountProvider == null) {
					// Passes the static instance rather than this; both refer to the same object
					// once attachBaseContext has run.
					accountProvider = new AccountProviderImpl(instance);
				}
			}
		}
		return accountProvider;
	}

	public KnownPackageIds getProfileRepository() {
		if (profileRepository == null) {
			synchronized (profileRepositoryLock) {
				if (profileRepository == null) {
					profileRepository = new ControlAppController();
				}
			}
		}
		return profileRepository;
	}

	public ManagerProvider getAccountService() {
		if (accountService == null) {
			synchronized (accountServiceLock) {
				if (accountService == null) {
					accountService = new AppDatabase();
				}
			}
		}
		return accountService;
	}

	public StorageProvider getDataStore() {
		if (dataStore == null) {
			synchronized (dataStoreLock) {
				if (dataStore == null) {
					dataStore = new SecureDaoService();
				}
			}
		}
		return dataStore;
	}

	/**
	 * Drops the database accessor under the same lock that its getter uses, so the next
	 * getAccountService call builds a new AppDatabase. Objects that already hold the old one, such
	 * as the DAOs handed to the container context, keep their references.
	 */
	public void clearAccountService(){
		synchronized (accountServiceLock) {
			if (accountService != null) {
				accountService = null;
			}
		}
	}
	
	public ReceiverController getServiceStore() {
		if (serviceStore == null) {
			synchronized (serviceStoreLock) {
				if (serviceStore == null) {
					serviceStore = new HeartbeatService();
				}
			}
		}
		return serviceStore;
	}

	public ClipboardService getClipboardService() {
		if (clipboardService == null) {
			synchronized (clipboardServiceLock) {
				if (clipboardService == null) {
					clipboardService = new AdGroupFetcher();
				}
			}
		}
		return clipboardService;
	}
	
	public StatusConstants getConfigService() {
		if (configService == null) {
			synchronized (configServiceLock) {
				if (configService == null) {
					configService = new PersonaPolicyComplianceCheck();
				}
			}
		}
		return configService;
	}

	public ServiceCallback getTelemetry() {
		if (telemetry == null) {
			synchronized (telemetryLock) {
				if (telemetry == null) {
					telemetry = new PersonaPolicyHandler();
				}
			}
		}
		return telemetry;
	}
	
	public IFeatureService getFeatureService() {
		if (featureService == null) {
			synchronized (featureServiceLock) {
				if (featureService == null) {
					featureService = new FeatureServiceImpl();
				}
			}
		}
		return featureService;
	}

    public CollectionListener getReportService() {
        if (reportService == null) {
            synchronized (reportServiceLock) {
                if (reportService == null) {
                    reportService = new DeviceAttributeService();
                }
            }
        }
        return reportService;
    }
    
    
	public ServiceActionHandler getMqttService() {
		if (mqttService == null) {
			synchronized (mqttServiceLock) {
				if (mqttService == null) {
					mqttService = new DeviceRegistrationController();
				}
			}
		}
		return mqttService;
	}
	
	public NotificationController getContactsService() {
		if (contactsService == null) {
			synchronized (contactsServiceLock) {
				if (contactsService == null) {
					contactsService = new DataUploadService();
				}
			}
		}
		return contactsService;
	}
	
	public PolicyUiController getDeviceRegistry() {
		// Delegates to the platform service, so the answer depends on which platform class
		// getPlatformService built.
		return getPlatformService().getPolicyUiController();
	}
	
	public BooleanStateListener getStateStore() {
		if (stateStore == null) {
			synchronized (stateStoreLock) {
				if (stateStore == null) {
					stateStore = new NetworkStateService();
				}
			}
		}
		return stateStore;
	}
	
	public ComponentLauncher getHealthMonitor() {
		if (healthMonitor == null) {
			synchronized (healthMonitorLock) {
				if (healthMonitor == null) {
					healthMonitor = new AppCatalogManager3();
				}
			}
		}
		return healthMonitor;
	}

	public CertificateService getCertificateService() {
		if (certificateService == null) {
			synchronized (certificateServiceLock) {
				if (certificateService == null) {
					certificateService = new TemDataUsageTask();
				}
			}
		}
		return certificateService;
	}

	public StringListHolder getPolicyEngine() {
		if (policyEngine == null) {
			synchronized (policyEngineLock) {
				if (policyEngine == null) {
					policyEngine = new AppBlockService();
				}
			}
		}
		return policyEngine;
	}

	public LocationTracker getLicenseService() {
		if (licenseService == null) {
			synchronized (licenseServiceLock) {
				if (licenseService == null) {
					licenseService = new CheckInLocationTracker();
				}
			}
		}
		return licenseService;
	}

	public DeviceInventory getPolicyStore() {
		if (policyStore == null) {
			synchronized (policyStoreLock) {
				if (policyStore == null) {
					policyStore = new ContainerSettingsTitles();
				}
			}
		}
		return policyStore;
	}

	public PolicyStore getClock() {
		if (clock == null) {
			synchronized (clockLock) {
				if (clock == null) {
					clock = new DeviceManagerActions();
				}
			}
		}
		return clock;
	}

	public DevicePolicyStore getBroadcaster() {
		if (broadcaster == null) {
			synchronized (broadcasterLock) {
				if (broadcaster == null) {
					broadcaster = new DeviceAdminManager(this);
				}
			}
		}
		return broadcaster;
	}

	private KeyStore2 getConfigProvider() {
		if (configProvider == null) {
			synchronized (configProviderLock) {
				if (configProvider == null) {
					configProvider = new KeyDatabaseAccessor();
				}
			}
		}
		return configProvider;
	}

	public Notifier getNotifier() {
		if (notifier == null) {
			synchronized (notifierLock) {
				if (notifier == null) {
					notifier = new ReadOnlyPolicyState();
				}
			}
		}
		return notifier;
	}

	public ComponentFactory getRepository() {
		if (repository == null) {
			synchronized (repositoryLock) {
				if (repository == null) {
					// Built by a factory call rather than a constructor; the double-checked
					// locking still ensures that only one result is stored.
					repository = ServiceFactory.create();
				}
			}
		}
		return repository;
	}

	public AppSettings getProfileProvider() {
		if (profileProvider == null) {
			synchronized (profileProviderLock) {
				if (profileProvider == null) {
					// Takes the PolicyStoreImpl singleton, which setProfileProvider can later
					// replace.
					profileProvider = PolicyStoreImpl.getInstance();
				}
			}
		}
		return profileProvider;
	}

	public void setProfileProvider(AppSettings newStatusHandler) {
		// Writes the field without its lock and then pushes the same handler into the container
		// context, so both see the new one. ContainerContext.getInstance must not be null here, or
		// the call throws a NullPointerException.
		profileProvider = newStatusHandler;
		ContainerContext.getInstance().setStatusHandler(newStatusHandler);
	}

	public PrefsStore getTaskQueue() {
		if (taskQueue == null) {
			synchronized (taskQueueLock) {
				if (taskQueue == null) {
					taskQueue = new ContainerAuthService();
				}
			}
		}
		return taskQueue;
	}

	public LifecycleListener getPolicyEvaluator() {
		if (policyEvaluator == null) {
			synchronized (policyEvaluatorLock) {
				if (policyEvaluator == null) {
					policyEvaluator = new ContainerItemsEvaluator();
				}
			}
		}
		return policyEvaluator;
	}

	public DialogLauncher getLauncher() {
		if (launcher == null) {
			// Created on first call without locking, and then reused.
			launcher = new DialogLauncher(this);
		}
		return launcher;
	}

	public KioskHomeManager getContainerPolicy() {
		return getPlatformService().getKioskHomeManager();
	}

	public KeyStoreManager getBackupService() {
		if (backupService == null) {
			synchronized (backupServiceLock) {
				if (backupService == null) {
					backupService = new KeyStoreManager();
				}
			}
		}
		return backupService;
	}

	public DeviceSettings getMessageBroker() {
		if (messageBroker == null) {
			synchronized (messageBrokerLock) {
				if (messageBroker == null) {
					messageBroker = new AvengerAdministrator();
				}
			}
		}
		return messageBroker;
	}
	
	public ProvisioningListener getSyncScheduler() {
		if (syncScheduler == null) {
			synchronized (syncSchedulerLock) {
				if (syncScheduler == null) {
					syncScheduler = new NativeDpcAdministrator();
				}
			}
		}
		return syncScheduler;
	}

	public StatusListener getAlertService() {
		if (alertService == null) {
			synchronized (alertServiceLock) {
				if (alertService == null) {
					alertService = new AppAllowListService();
				}
			}
		}
		return alertService;
	}

	public ControlStateProvider getPlatformService() {
		if (platformService == null) {
			synchronized (platformServiceLock) {
				if (platformService == null) {
					// The vendor check runs each time the field is built. resetPlatformService
					// clears the field, so the next call checks the vendor SDK again and may pick
					// the other class.
					if (VendorSdkDetector.isSamsungDeviceManaged()) {
						Logger3.info(
								logTag,
										"Initializing SamsungService as device supports executing ESDK apis's");
						platformService = new SamsungDeviceManager2();
					} else {
						Logger3.info(logTag,
								"Initializing StandardService as device doesn't support executing ESDK apis's");
						platformService = new ControlDeviceManager();
					}
				}
			}
		}
		return platformService;
	}

	public void resetPlatformService() {
		// An unlocked write; because the field is volatile, the next reader sees null and rebuilds
		// the service.
		platformService = null;
	}

	public boolean isStatusOne() {
		// Delegates to the status service, which is built on first use; isStatusTwo and
		// isStatusFour below work the same way.
		return getStatusService().isStatusAllowed();
	}

	public boolean isStatusTwo() {
		return getStatusService().isStatusRegistered();
	}

	public boolean isStatusFour() {
		return getStatusService().isDeactivated();
	}

	public boolean isSelectiveWiped() {
		boolean result = false;
		// Any stored reason counts as wiped, while an empty or missing value means not wiped. Enum
		// valueOf throws IllegalArgumentException for text that names no SelectiveWipeReasons
		// constant, and that exception propagates out of this method.
		String wipeReason = instance.getAccountService().getKeyValueStore()
				.getString("SELECTIVE_WIPE_REASON");
		SelectiveWipeReasons reason = null;
		if (!TextUtils.isEmpty(wipeReason)) {
			reason = SelectiveWipeReasons.valueOf(wipeReason);
		}
		if (reason != null) {
			result = true;
		}
		return result;
	}

	public boolean isSelectiveWipeBlocking() {
		boolean result = false;
		String wipeReason = instance.getAccountService().getKeyValueStore()
				.getString("SELECTIVE_WIPE_REASON");
		SelectiveWipeReasons reason = null;
		if (!TextUtils.isEmpty(wipeReason)) {
			reason = SelectiveWipeReasons.valueOf(wipeReason);
		}

		if (reason != null) {
			// SHARED_DEVICE_SIGNED_OUT is a wipe that does not block; every other reason does. For
			// example, a stored SHARED_DEVICE_SIGNED_OUT makes isSelectiveWiped return true but
			// this method return false.
			if (reason != SelectiveWipeReasons.SHARED_DEVICE_SIGNED_OUT) {
				result = true;
			}
		}
		return result;
	}

	public boolean isEsdkVersionSeven() {
		boolean result = false;
		String enrollmentStatus = instance.getStatusService()
				.getEnrollmentStatus();
		// Only the exact string "7" matches; for example, "07" or " 7" gives false.
		if (DeviceUtils.isNotEmpty(enrollmentStatus)
				&& enrollmentStatus.equals("7")) {
			result = true;
		}
		return result;

	}

	public String getStringProperty(String key) {
		return getPlatformService().getStringProperty(key);
	}
	
	public String getAppName() {
		return getString(StringResources4.app_name);
	}

	public String getAgentDeviceId() {
		return getPlatformService().getDeviceId();
	};

	public boolean hasGoogleAccount() {
		boolean result = false;
		// Special case for Kindle fire.
		if (getInstance().getFeatureService().evaluateFeature(
				"kindleFireCheck")) {
			Logger3.debug(logTag,
					"Device model is Kindle Fire. Skipping Google Account check.");
			result = true;
		} else {
			// Reads the accounts through this class's own getSystemService, so the
			// container_contacts interceptor also gets a chance at ACCOUNT_SERVICE.
			AccountManager accountManager = (AccountManager) instance
					.getSystemService(Context.ACCOUNT_SERVICE);
			Account[] accounts = accountManager.getAccounts();
			// A null array leaves the result false, and the loop stops at the first account whose
			// type is com.google.
			if (accounts != null)
				for (Account a : accounts) {
					Logger3.debug(logTag, "Account :", a.name,
							" Account type :", a.type);
					if (a.type.equals("com.google")) {
						result = true;
						break;
					}
				}
		}
		return result;
	}

	private boolean isGoogleAccountCheckEnabled() {
		boolean result = false;
		try {
			PreferenceStore2 settingsDao = instance.getAccountService()
					.getKeyValueStore();
			if (settingsDao != null) {
				String checkForGoogleAccountEnabled = settingsDao
						.getString("checkForGoogleAccount");
				// Only the value yes, in any letter case, enables the check. Any exception while
				// reading the settings is logged and treated as disabled.
				if (DeviceUtils.isNotEmpty(checkForGoogleAccountEnabled)
						&& checkForGoogleAccountEnabled.toLowerCase().equals(
								"yes"))
					result = true;
			}
		} catch (Exception e) {
			Logger3.warn(logTag, e);
		}
		return result;
	}

	public boolean needsGoogleAccountWorkaround() {

		boolean needWorkAround = false;
		int sdkVersion = Build.VERSION.SDK_INT;
		String osVersion = Build.VERSION.RELEASE;

		// All three conditions must hold: the setting is on, no com.google account exists, and the
		// API level is below 15 or the release string is exactly 4.0.3. For example, API 14 with
		// the check on and no account needs the workaround, while API 16 does not.
		// Short-circuiting means the accounts are read only when the setting is on.
		if (isGoogleAccountCheckEnabled() && !hasGoogleAccount()
				&& (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
				|| osVersion.equals("4.0.3"))) {
			needWorkAround = true;
		}

		return needWorkAround;
	}

	public boolean isSdkUsed() {
		boolean result = false;
		// Any entry in the settings DAO counts as SDK use, and an empty one means not used; the
		// result is logged either way.
		if (instance.getAccountService().getSettingsDao().isEmpty()) {
			Logger3.info(logTag, "SDK not used.");
		} else {
			Logger3.info(logTag, "SDK is being used.");
			result = true;
		}
		return result;
	}
	
	public VpnConfigHandler getEventBus() {
		return getPlatformService().getVpnConfigHandler();
	}
	
	public GenericEmailClient getPreferences() {
		return getPlatformService().getGenericEmailClient();
	}

	public VpnConfigHandler2 getSecurityState() {
		return getPlatformService().getVpnConfigHandler2();
	}

	public boolean isActionAllowed(Action action) {
		return getPlatformService().isActionAllowed(action);
	}
	
	public boolean isActionRestricted(Action action) {
		return getPlatformService().isActionRestricted(action);
	}

	public boolean isEnrolled() {
		return getPlatformService().isEnrolled();
	}

	public boolean isAndroidPlatformInstalled() {
		return MaaS360AppUtils.isPackageInstalledAndValid(
				getApplicationContext(), "android");
	}

	public boolean isElmSafeDevice() {
		// Three gates are checked in order: vendor enterprise SDK support, MDM mode, and API level
		// 18 (JELLY_BEAN_MR2) or later. The property and version checks below run only while the
		// result is still true.
		boolean result = VendorSdkDetector.isSamsungEnterpriseSdkSupported()
				&& EnrollmentHelper.isMdmMode()
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
		if (result) {
			// Check for Samsung safe customer property
			String manageSamSafeDevice = instance.getAccountService()
					.getKeyValueStore()
					.getString("MANAGE_SAM_SAFE_DEV");
			// The customer property must be yes in any case; a missing value or any other value
			// turns the result off.
			if (!DeviceUtils.isNotEmpty(manageSamSafeDevice)
					|| !manageSamSafeDevice.equalsIgnoreCase("yes")) {
				Logger3.info(logTag,
						"Skip prompting for ELM as safe customer property is disabled");
				result = false;
			}
		}

		if (result) {
			// Elm features are available only from Enterprise SDK version 4 onwards.
			if (DeviceUtils.compareVersions(getSdkVersion().getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) >= 0) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	public boolean isAppStateReady() {
		// Needs a container context with a status handler and an account policy; if any link in
		// the chain is null, the call throws a NullPointerException.
		AccountPolicy accountPolicy = ContainerContext.getInstance()
				.getStatusHandler().getAccountPolicy();
		// The entitlements are refreshed on every call before the ELM entitlement is read.
		accountPolicy.refreshEntitlements();
		return accountPolicy.isElmEnabled();
	}

	public ElmKeyState getElmState() {
		// Query the ELM state and return non relevant if elm state not found
		int elmStateOrdinal = DeviceUtils
				.getIntPreference("elm.ELM_STATE");
		if (elmStateOrdinal < 0) {
			elmStateOrdinal = ElmKeyState.NOT_RELEVANT.ordinal();
		}
		return ElmKeyState.values()[elmStateOrdinal];
	}

	public PolicyController getModeProvider() {
		return getPlatformService().getPolicyController();
	}
	
	public ServiceListener getComplianceService() {
        // Unlike the other getters, this takes the lock on every call, with no unlocked first
        // check; the result is still one shared ElmLicenseActivator.
        synchronized (complianceServiceLock) {
            if (complianceService == null) {
                complianceService = new ElmLicenseActivator();
            }
        }
        return complianceService;
    }
	
	public LaunchController getSyncEngine() {
		if (syncEngine == null) {
			synchronized (syncEngineLock) {
				if (syncEngine == null) {
					// Built from the key-value store and the profile repository, so both are
					// created first if they do not exist yet.
					syncEngine = SecureDbKeyManager.getOrCreate(this,
							getAccountService().getKeyValueStore(),
							getProfileRepository());
				}
			}
		}
		return syncEngine;
	}

	public boolean isOnline() {
		return getPlatformService().isLoggedIn();
	}
	
	public boolean isManaged() {
		return getPlatformService().isManaged();
	}
	
	public KnoxContainerState getDeviceProfile() {
		return getPlatformService().getContainerState();
	}
	
	public boolean isActivated() {
		return getPlatformService().isDebuggable();
	}
	
	public boolean isCompliant() {
		// The answer comes from the timeout policy's enabled flag on the profile provider, which
		// setProfileProvider may have replaced.
		return getProfileProvider().getTimeoutPolicy().isEnabled();
	}
	
	public AttestationListener getCompanyPolicy() {
		return getPlatformService().getAttestationListener();
	}
	
	public String getDeviceIdentity() {
		return getPlatformService().getLocale();
	}
	
	public long queryTimestamp(String arg0, String arg1, String arg2) {
		return getPlatformService().queryTimestamp(arg0, arg1, arg2);
	}
	
	public long queryRecordTimestamp(KnoxEmailPolicy record) {
		return getPlatformService().queryTimestamp(record);
	}
	
	public boolean hasStringFlag(String flagName) {
		return getPlatformService().hasStringFlag(flagName);
	}

	public void setPrimaryHandler(Handler handler) {
		primaryHandler = handler;
	}

	public Handler getPrimaryHandler() {
		return primaryHandler;
	}

	public void setSecondaryHandler(Handler handler) {
		secondaryHandler = handler;
	}

	public Handler getSecondaryHandler() {
		return secondaryHandler;
	}
	
	public void resetCache() {
		getPlatformService().reset();
	}
	
	public String getSessionToken() {
		return getPlatformService().getToken();
	}
	
	public void setTertiaryHandler(Handler handler){
		tertiaryHandler=handler;
	}
	
	public Handler getTertiaryHandler(){
		return tertiaryHandler;
	}

	public boolean isWorkplaceSdkEntitled() {
		boolean result = false;
		String entitlements = instance.getAccountService().getKeyValueStore()
				.getString("authEntitlements");
		// A missing or empty string gives false. Otherwise the stored entitlements are decoded
		// into a set and checked for an entry equal to a probe built here with enabled true, the
		// name shown and namespace sdk. The match therefore depends on equals and hashCode
		// agreeing between EntitlementImpl and the decoded entries.
		if (TextUtils.isEmpty(entitlements)) {
			Logger3.warn(logTag, "Entitlements not available. Skipping workplace sdk entitlement.");
		} else {
			HashSet<ServiceEntry> entitlementSet = new JsonSetCodec().decodeEntitlements(entitlements);
			EntitlementImpl entitlement = new EntitlementImpl();
			entitlement.setEnabled("true");
			entitlement.setName("ENABLE_WORKPLACE_SDK_INTEGRATION");
			entitlement.setNs("sdk");
			result = entitlementSet.contains(entitlement);
		}
		return result;
	}

	public DeviceControl getSdkVersion() {
		if (sdkVersion == null) {
			synchronized (sdkVersionLock) {
				if (sdkVersion == null) {
					sdkVersion = new SamsungDeviceManager();
				}
			}
		}
		return sdkVersion;
	}
	
	public EmailStatus getEmailStatus(KnoxEmailPolicy record) {
		// Starts from NOT_RELEVANT and returns early for each missing precondition: no primary
		// state, no setup policy or configureKnox off, not online, no record, ActiveSync not
		// configured, or no account.
		EmailStatus result = EmailStatus.NOT_RELEVANT;

		DevicePolicies profile = getDeviceRegistry().getPrimaryState();

		if (profile == null) {
			result = EmailStatus.NOT_RELEVANT;
			return result;
		}
		KnoxPolicy knoxPolicy = profile.getKnoxSetupPolicy();
		if (knoxPolicy == null || !knoxPolicy.configureKnox || !isOnline()) {
			result = EmailStatus.NOT_RELEVANT;
			return result;
		}

		if (record == null || !record.configureActiveSync
				|| record.account == null) {
			result = EmailStatus.NOT_RELEVANT;
			return result;
		}
		
		String username = record.account.username;
		String domainName = record.account.serverUrl;
		String exchangeServerUrl = record.account.hostName;
		
		// -1 means no account was found, and a missing helper leaves it there. For example, an id
		// of 0 from the helper gives SUCCESS, while -1 gives NOT_RELEVANT.
		long accountId = -1;
		ExchangeAccountHelper client = ExchangeAccountHelper.getInstance();
		if (client != null) {
			// Arguments are passed in the order serverUrl, username, hostName, taken from the
			// local names above.
			accountId = client.getAccountId(domainName, username,
					exchangeServerUrl);
		}
		if (accountId >= 0) {
			result = EmailStatus.SUCCESS;
		}
		return result;
	}

	public PreferenceAccessor getStatusService() {
		if (statusService == null) {
			synchronized (statusServiceLock) {
				if (statusService == null) {
					statusService = new EnrollmentStatusManager();
				}
			}
		}
		return statusService;
	}

	public ZoneListener getContainerService() {
		if (containerService == null) {
			synchronized (containerServiceLock) {
				if (containerService == null) {
					containerService = new RulesOocChecker();
				}
			}
		}
		return containerService;
	}

	public ResultHandler getDataPolicy() {
		if (dataPolicy == null) {
			synchronized (dataPolicyLock) {
				if (dataPolicy == null) {
					dataPolicy = new BulkEnrollmentManager();
				}
			}
		}
		return dataPolicy;
	}

	public SettingsController getAuthService() {
		if (authService == null) {
			synchronized (authServiceLock) {
				if (authService == null) {
					authService = new EnrollmentBrandingManager();
				}
			}
		}
		return authService;
	}

	public void setQuaternaryHandler(Handler quaternaryHandler) {
		this.quaternaryHandler = quaternaryHandler;
	}
	
	public Handler getQuaternaryHandler(){
		return quaternaryHandler;
	}

	/*
	 * The getters below are the names other classes call for services that the getters above
	 * already create; each hands on to the getter it stands for.
	 */

	public static ControlApplication getContext() {
		// Returns the same static instance as getInstance, and is null before attachBaseContext.
		return instance;
	}

	public DeviceManufacturer getManufacturer() {
		return getSession();
	}

	public PolicyUiController getPolicyManager() {
		return getDeviceRegistry();
	}

	public PolicyUiController getPolicyService() {
		return getDeviceRegistry();
	}

	public ManagerProvider getStorageManager() {
		return getAccountService();
	}

	public ManagerProvider getDatabaseManager() {
		return getAccountService();
	}

	public ManagerProvider getDaoManager() {
		return getAccountService();
	}

	public PolicyUiController getDataManager() {
		return getDeviceRegistry();
	}

	public PolicyUiController getEncryptionManager() {
		return getDeviceRegistry();
	}

	public ManagerProvider getPreferenceManager() {
		return getAccountService();
	}

	public ManagerProvider getStorage() {
		return getAccountService();
	}

	public StorageProvider getStores() {
		return getDataStore();
	}

	public StorageProvider getSecureStorage() {
		return getDataStore();
	}

	public boolean isSelectiveWipeEnforced() {
		return isSelectiveWipeBlocking();
	}

	public DeviceSettings getDeviceSettings() {
		return getMessageBroker();
	}

	public DeviceSettings getDpcWorkSettings() {
		return getMessageBroker();
	}

	public KioskHomeManager getKioskManager() {
		return getContainerPolicy();
	}

	public DevicePolicyStore getDeviceAdminManager() {
		return getBroadcaster();
	}

	public KeyStoreManager getCertificateManager() {
		return getBackupService();
	}

	public PackageRegistry getPackageHelper() {
		return getAccountProvider();
	}

	public IFeatureService getFeatureManager() {
		return getFeatureService();
	}

	public IFeatureService getRuleEngine() {
		return getFeatureService();
	}

	public AppSettings getConfigManager() {
		return getProfileProvider();
	}

	public DevicePolicyHelper getDevicePolicyHelper() {
		return getSdkVersion().getRestrictions();
	}

	public ClientRegistry getVpnService() {
		return getModuleCore();
	}

	public BooleanStateListener getConnectivityMonitor() {
		return getStateStore();
	}

	public boolean isLenovoDevice() {
		// Case-insensitive, so any capitalization of the manufacturer string matches. A null
		// Build.MANUFACTURER gives false instead of throwing, because the literal is the receiver.
		return "lenovo".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public ManagerProvider getDataStores() {
		return getAccountService();
	}

	public StorageProvider getPersistence() {
		return getDataStore();
	}

	public KnoxContainerState getContainerState() {
		return getDeviceProfile();
	}

	/** A container exists in every state but CONTAINER_DOESNT_EXIST. */
	public boolean isContainerExists() {
		KnoxContainerState state = getDeviceProfile();
		// A null state also counts as no container.
		return state != null && state != KnoxContainerState.CONTAINER_DOESNT_EXIST;
	}

	public boolean isKnoxEnabled() {
		return isActivated();
	}

	public boolean isKnoxAvailable() {
		return isOnline();
	}

	public AppSettings getPolicyProvider() {
		return getProfileProvider();
	}

	public PolicyUiController getDevicePolicyHandler() {
		return getDeviceRegistry();
	}

	public PolicyUiController getPolicyRepository() {
		return getDeviceRegistry();
	}

	public PolicyUiController getProviderForPolicies() {
		return getDeviceRegistry();
	}

	public ComplianceActionListener getActionManager() {
		return getControlService();
	}

	public ComplianceActionListener getActionListener() {
		return getControlService();
	}

	public ComplianceActionListener getComplianceManager() {
		return getControlService();
	}

	public DevicePolicyStore getDeviceAdminHelper() {
		return getBroadcaster();
	}

	public DeviceSettings getEnrollmentManager() {
		return getMessageBroker();
	}

	public DeviceSettings getDpcStateManager() {
		return getMessageBroker();
	}

	public DeviceSettings getDpcManager() {
		return getMessageBroker();
	}

	public DeviceSettings getProvisioningManager() {
		return getMessageBroker();
	}

	/**
	 * Called when a guarded screen starts a session: the policies are evaluated again, as on a
	 * change of the secure settings, so that a setting changed while the agent was away counts.
	 */
	public void checkSettingsChanged() {
		// Routes the request to ActionIntentHandler with SECURE_SETTINGS_CHANGE_INTENT; whether
		// the service actually starts is not checked here.
		Intent intent = new Intent(this,
				com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler.class);
		intent.setAction("SECURE_SETTINGS_CHANGE_INTENT");
		IntentLauncher.startServiceSafely(this, intent);
	}

	public Notifier getDpcSettings() {
		return getNotifier();
	}

	public ClientRegistry getApiManager() {
		return getModuleCore();
	}

	public KioskHomeManager getKioskHomeManager() {
		return getContainerPolicy();
	}

	public BooleanStateListener getNetworkMonitor() {
		return getStateStore();
	}

	public PolicyController getModeManager() {
		return getModeProvider();
	}

	public ComponentFactory getComponentFactory() {
		return getRepository();
	}

	public UIHandler getUIHandler() {
		return getUiHandler();
	}

	public String getActionName(String key) {
		return getStringProperty(key);
	}

	public String getSettingValue(String key) {
		return getStringProperty(key);
	}

	public boolean isWorkplaceSdkEnabled() {
		return isWorkplaceSdkEntitled();
	}

	public boolean isSelectivelyWiped() {
		return isSelectiveWiped();
	}

	public long getAccountId(String userName, String domain, String server) {
		// Hands the three strings, in the same order, to queryTimestamp, which passes them on to
		// the platform service.
		return queryTimestamp(userName, domain, server);
	}

	public long getExchangeAccountId(KnoxEmailPolicy record) {
		return queryRecordTimestamp(record);
	}

	public EmailStatus configureExchangeAccount(KnoxEmailPolicy record) {
		// Returns the status computed by getEmailStatus.
		return getEmailStatus(record);
	}

	/**
	 * Guarded by this object's monitor rather than by a dedicated lock, so it shares that monitor
	 * with any other code that synchronizes on the application.
	 */
	private volatile LicenseManager licenseManager;

	/**
	 * Resolves the licence key that authentication returns; see LicenseManager.
	 */
	public LicenseManager getLicenseManager() {
		if (licenseManager == null) {
			synchronized (this) {
				if (licenseManager == null) {
					licenseManager = new LicenseManager();
				}
			}
		}
		return licenseManager;
	}

	/** The agent database, whose readiness the sibling apps' authentication waits for. */
	public ManagerProvider getDatabaseMonitor() {
		return getAccountService();
	}

	/** Knows whether the agent finished initializing. */
	public KnownPackageIds getAppInitializer() {
		return getProfileRepository();
	}

	/** Reads the installed packages, their signatures included. */
	public PackageRegistry getPackageInspector() {
		return getAccountProvider();
	}

	/** The device admin, which answers for the device passcode and storage encryption. */
	public DevicePolicyStore getPasscodePolicy() {
		return getDeviceAdminManager();
	}

	/** The agent's enrollment state, which tells whether the device is activated. */
	public PreferenceAccessor getStateManager() {
		return getStatusService();
	}

	/** Whether the compliance screen is shown: the control service's compliance check. */
	public ComplianceActionListener getComplianceSettings() {
		return getControlService();
	}

	/** The download manager, which the SDK apps can ask to cancel their downloads. */
	public DownloadManagerService getDownloadController() {
		// Can be null if the download manager has not been initialized yet, for example before
		// initContainerHandlers has run.
		return DownloadManagerService.getInstance();
	}

	/** Reads the SIM and mobile network details. */
	public unnamed.NetworkInfoCollector getTelephonyInfo() {
		// Unlike the other getters, this creates a new collector on every call, so nothing is
		// cached between callers.
		return new unnamed.NetworkInfoCollector();
	}

	/** Downloads the persona policy (see getTelemetry). */
	public ServiceCallback getPolicyDownloadManager() {
		return getTelemetry();
	}

	/** Collects the device data that registration reports (see getReportService). */
	public CollectionListener getPolicyStateManager() {
		return getReportService();
	}

	/** The agent's stores, the old app catalog's among them (see getAccountService). */
	public ManagerProvider getServiceRegistry() {
		return getAccountService();
	}

	/**
	 * The work-app (Avenger) administrator: once the work app is set up it installs the
	 * certificates and configures ActiveSync with them, as the native DPC administrator
	 * (getSyncScheduler) does during enrollment.
	 */
	public DeviceSettings getCertificateHandler() {
		return getMessageBroker();
	}

	public DeviceSettings getCertInstaller() {
		return getMessageBroker();
	}

	/** The work profile that the work app keeps (see getMessageBroker). */
	public DeviceSettings getWorkProfileManager() {
		return getMessageBroker();
	}

	/** The bulk (Knox) enrollment data, which carries the device ownership (see getDataPolicy). */
	public ResultHandler getOwnershipSettings() {
		return getDataPolicy();
	}

	/** The shared clipboard of the SDK apps, which is on once the agent is enrolled. */
	public PreferenceAccessor getSharedClipboard() {
		return getStatusService();
	}

	/** Whether the device can reach the server, which removing control needs (see getStateStore). */
	public BooleanStateListener getSecurityPolicy() {
		return getStateStore();
	}

	/** The enterprise SDK's version, reported with the compliance data (see getSessionToken). */
	public String getAdditionalInfo() {
		// Returns the platform service's token string, so the answer depends on which platform
		// class is active.
		return getSessionToken();
	}
}
