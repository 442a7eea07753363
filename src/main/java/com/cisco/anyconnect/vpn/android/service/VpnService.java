/*
 * Runs the VPN client as an Android service that owns the native API session and relays its events
 * to the app's clients. On creation it runs a dependency check, installs native components if
 * needed, attaches to the API, and then reports readiness to service-state listeners. API
 * callbacks (state, stats, notices, prompts, certificates, imports) are forwarded to
 * RemoteCallbackList listeners and sticky broadcasts. Connect and disconnect requests come from
 * the binder stubs, start intents and widgets. A connection requested while not yet disconnected
 * is cached by name, and StateCB replays it on the next DISCONNECTED (or first) state callback.
 * Shutdown stores a message, stops the service and tells every service-state listener.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.support.v4.app.NotificationCompat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import com.cisco.android.nchs.io.FileUtils;
import com.cisco.android.nchs.permissions.Prerequisites;
import com.cisco.anyconnect.vpn.android.R;
import com.cisco.anyconnect.vpn.android.localization.UITranslator;
import com.cisco.anyconnect.vpn.android.process.ACAndroidEnv;
import com.cisco.anyconnect.vpn.android.service.helpers.IInstallNativeComponentsCB;
import com.cisco.anyconnect.vpn.android.service.helpers.NativeComponentInstaller;
import com.cisco.anyconnect.vpn.android.service.helpers.NativeComponentInstaller.ReturnCode;
import com.cisco.anyconnect.vpn.android.ui.Globals;
import com.cisco.anyconnect.vpn.android.ui.helpers.ConstrainedLinkedList;
import com.cisco.anyconnect.vpn.android.ui.helpers.GlobalAppHelpers;
import com.cisco.anyconnect.vpn.android.ui.helpers.NetworkChangeReceiver;
import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;
import com.cisco.anyconnect.vpn.android.util.SystemPropertyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import unnamed.AuthMode;
import unnamed.ACLogger;
import unnamed.ApiFeature;
import unnamed.Credentials;
import unnamed.MessageType;
import unnamed.PromptEntry;
import unnamed.PromptEntryType;
import unnamed.PromptType;
import unnamed.RouteInfo;
import unnamed.VpnApiCallbacks;
import unnamed.VpnApiEventCallbacks;
import unnamed.VpnProfile;
import unnamed.VpnState;
import unnamed.VpnStats;
import unnamed.WmHint;
import unnamed.WmHintReason;

/**
 * Besides being a Service, the class receives native API events through the synchronized *CB
 * methods below; attach passes it twice to the ApiService constructor. It also takes callbacks for
 * prompt handler changes, connection list changes, setting changes and native installs.
 */
public class VpnService extends Service implements VpnApiCallbacks,
		VpnApiEventCallbacks, PromptHandlerManager.IPromptHandlerManagerCB,
		VpnConnectionListImpl$IVpnConnectionListCB,
		VpnSettingManager.IVpnSettingManagerCB,
		IInstallNativeComponentsCB
{
	/**
	 * Tag passed as the entity to every AppLog call from this class.
	 */
	private static final String ENTITY_NAME = "VpnService";
	
	/**
	 * Asset copied into the files directory by restoreDefaultL10n; ImportL10nArchiveCB deletes the
	 * copy when an import fails.
	 */
	private static final String L10N_FILE_NAME = "l10n.zip";
	private static final String PROFILE_FILE_NAME = "profile.xml";
	/**
	 * Window for replaying an MMS-up event that arrived before the API existed. Event at t and
	 * attach at t+2500 ms: handled. Attach at t+3500 ms: dropped.
	 */
	private static final int MMS_LIFETIME_MS = 3000;
	private static final String PREFERENCE_ENABLED_KEY = "PREFERENCE_ENABLED_KEY";
	
	/**
	 * Delay before MESSAGE_TERMINATE fires once initiateShutdown has scheduled it.
	 */
	private static final long TERMINATE_EXPIRATION_MS = 1000 * 5;
	/**
	 * Codes read by mHandler.handleMessage; the two must stay distinct so removeMessages cancels
	 * only the intended kind.
	 */
	static final int MESSAGE_TERMINATE = 216;
	static final int MSG_DEFERRED_CONNECT = 215;

	/**
	 * Start action that reopens the prompt UI for a held prompt, or disconnects when none is held.
	 */
	private static final String ACTION_RESUME_PROMPT = "com.cisco.anyconnect.vpn.android.service.ACTION_RESUME_PROMPT";
	/**
	 * Returned to remote callers by getBoundingVpnServiceVersion.
	 */
	private static final int VPN_SERVICE_AIDL_VERSION = 3;

	/**
	 * Capacity of mRecentNotices.
	 */
	public static final int NOTICE_CACHE_SIZE = 50;

	/**
	 * connect and disconnect refuse only CLIENT_TYPE_EXTERNAL callers when an MDM-controlled
	 * connection is involved. The binder stub picks INTERNAL or EXTERNAL per call through
	 * isCallerPriviledged.
	 */
	public static final int CLIENT_TYPE_MDM = 1;
	public static final int CLIENT_TYPE_INTERNAL = 2;
	public static final int CLIENT_TYPE_EXTERNAL = 3;

	/**
	 * Identical toast text is suppressed until more than this many milliseconds have passed since
	 * it was last shown.
	 */
	private static final long BLOCK_DISPLAY_SAME_TOAST_MILLISECONDS = 3000;
	
	/**
	 * connectToActive re-posts MSG_DEFERRED_CONNECT at this interval while the system VPN property
	 * reports a VPN up. The retry count goes 0→1, 1→2, 2→3, and on the next call 3 exceeds the
	 * limit. That gives three deferrals, about 1.5 s, before the attempt fails.
	 */
	private static final int CONNECTED_STATUS_INTERVAL_MILLIS = 500;
	private static final int MAX_CONNECTED_STATUS_RETRIES = 2;

	private final static int TOAST_CACHE_SIZE = 10;
	/**
	 * Last-shown time per toast text, shared by all instances because it is static.
	 * removeEldestEntry drops the eldest entry once an 11th is added. This map keeps insertion
	 * order, so re-putting an existing text does not make it younger for eviction.
	 */
	@SuppressWarnings("serial")
	private final static HashMap<CharSequence, Long> mLastToastTimes = new LinkedHashMap<CharSequence, Long>(){
		@Override
		protected boolean removeEldestEntry(Map.Entry<CharSequence, Long> eldest){
			return (size() > TOAST_CACHE_SIZE);
		}
	};
	/**
	 * Shows the shutdown message only once initiateShutdown has stored a non-null one.
	 */
	private void toastShutdownMsg() {
		if(null != mShutDownMsg)
			doToast(mShutDownMsg);
	}
	/**
	 * The timestamp is recorded only when a toast is actually shown, so suppressed calls do not
	 * extend the window. Example: shown at 10000 ms, the same text at 12000 is skipped (2000 is
	 * not over 3000), and at 13001 it shows again.
	 */
	private void doToast(CharSequence s){
		Long lastTime = mLastToastTimes.get(s);
		if( null == lastTime || (System.currentTimeMillis() - lastTime > BLOCK_DISPLAY_SAME_TOAST_MILLISECONDS)){
			Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
			mLastToastTimes.put(s, System.currentTimeMillis());
		}
	}

	/**
	 * Shutdown state depends only on mShutDownMsg, which only initiateShutdown sets, and only when
	 * stopService is true. A shutdown started with a null message therefore leaves this false.
	 */
	final boolean isShuttingDown() {
		return null != mShutDownMsg;
	}

	/**
	 * Entry point for callers; it always stores the message and stops the service.
	 */
	final void initiateShutdown(String message, boolean scheduleTerminate) {
		initiateShutdown(message, scheduleTerminate, true);
	}

	/**
	 * The terminate timer is scheduled only on the first shutdown. Its null check runs before
	 * mShutDownMsg is assigned below, so moving the assignment above it would suppress the timer.
	 * The handler's expiry path passes stopService false, so it rebroadcasts without overwriting
	 * the message or stopping again.
	 */
	private void initiateShutdown(String message, boolean scheduleTerminate, boolean stopService) {
		AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Initiating Shutdown");
		if(scheduleTerminate && !mHandler.hasMessages(MESSAGE_TERMINATE) && null == mShutDownMsg)
			mHandler.sendEmptyMessageDelayed(MESSAGE_TERMINATE, TERMINATE_EXPIRATION_MS);

		if(stopService){
			mShutDownMsg = message;
			stopSelf();
		}

		// N stays 0 if beginBroadcast throws, which leads to the toast fallback below as if no
		// listener existed.
		int N = 0;
		try {
			N = mServiceStateListenerList.beginBroadcast();
			for (int i=0; i<N; i++) {
				try {
					mServiceStateListenerList.getBroadcastItem(i).ServiceShutdownCB(message);
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException occurred when attempting to deliver ServiceShutdownCB");
				} catch (Exception e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception occurred when attempting to deliver ServiceShutdownCB");
				}
			}
			mServiceStateListenerList.finishBroadcast();
		} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown why trying to Broadcast ServiceShutdownCB", e); }

		//nobody is listening, so tell the user directly
		if(0 == N)
			toastShutdownMsg();
	}

	/**
	 * Rebuilds the profile-backed connection list from the API's host entries and returns whether
	 * ImportProfileConnections reported a change. StateCB uses that result to decide on
	 * modifyStartupPreferenceIfNeeded. The entry flagged active, or a fallback, is queued in
	 * mPendingSetActiveOnDisconnect. StateCB applies it only on a DISCONNECTED transition.
	 */
	final boolean updateHostsFromProfile() {
		VpnProfile[] hostEntries = mApiService.getApi().getHostEntries();
		List<VpnConnection> connections = new ArrayList<VpnConnection>();
		boolean hasActiveEntry = false;
		for(VpnProfile entry : hostEntries){
			if(entry.certHashHex.equals("") && AuthMode.Manual == entry.certAuthMode){
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "invalid configuration: cert auth mode set to manual without a cert selected. reverting to automatic");
				// Coerces the mode on the entry itself, so the stored connection never pairs
				// Manual cert auth with an empty hash.
				entry.certAuthMode = AuthMode.Automatic;
			}
			VpnConnection conn = new VpnConnection(entry);
			// If several entries are flagged active, the last one in the array wins.
			if(entry.isActive){
				mPendingSetActiveOnDisconnect = conn;
				hasActiveEntry = true;
			}
			connections.add(conn);
		}

		// Falls back to the first host entry when the current active connection came from an
		// imported profile and the new profile marks none active. Other connection types are left
		// untouched.
		if(!hasActiveEntry && null != mConnections.getActiveConnection()
			&& ConnectionType.Profile_Imported == mConnections.getActiveConnection().GetType()){
			if(hostEntries.length > 0)
				mPendingSetActiveOnDisconnect = new VpnConnection(hostEntries[0]);
			else
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "profile is empty");
		}
		return mConnections.ImportProfileConnections(connections, this);
	}

	@SuppressWarnings("serial")
	private final Map<VpnServiceResult, Integer> ERROR_STRING_MAP = new HashMap<VpnServiceResult, Integer>() {{
		put(VpnServiceResult.CONNECT_FIPS_MISMATCH, R.string.error_connect_profile_fips_mismatch);
		put(VpnServiceResult.CERT_IMPORT_IN_PROGRESS, R.string.error_cert_import_in_progress);
		put(VpnServiceResult.MDM_CONTROLLED_CONNECTION, R.string.error_mdm_controlled_connection);
		put(VpnServiceResult.CERT_IMPORT_INVALID_STATE, R.string.error_cert_import_invalid_state);
	}};

	/**
	 * Holds the prompt delivery Runnable until userSubmit, disconnect, resetVpnState or
	 * dispatchPendingPrompt clears it. mCurrentPromptType is always set and cleared together with
	 * it, and disconnect uses it to pick how to cancel.
	 */
	private Runnable mCurrentPrompt;
	private VpnService$VpnPromptType mCurrentPromptType;

	/**
	 * Both are set to null in StateCB whenever the state manager reports DISCONNECTED.
	 */
	List<String> mBlockedApps, mTunneledApps;
	/**
	 * mIsWidgetInitiatedConnect makes prompts and error notices open the default primary activity.
	 * mConnectOnEulaAccept is set when connectToActive defers for the EULA and is consumed by
	 * mReceiver.
	 */
	boolean mIsAttached, mIsWidgetInitiatedConnect, mConnectOnEulaAccept;
	/**
	 * Non-null means the service is shutting down; registerListener and onStartCommand both check
	 * it.
	 */
	String mShutDownMsg;
	ACLogger mACLogger;
	/**
	 * All created in onCreate before anything can broadcast. Every use pairs beginBroadcast with
	 * finishBroadcast.
	 */
	RemoteCallbackList<IConnectionListener> mConnectionListenerList;
	RemoteCallbackList<IStatsListener> mStatsListenerList;
	RemoteCallbackList<IInfoListener> mInfoListenerList;
	RemoteCallbackList<ILogUpdateListener> mLogListenerList;
	RemoteCallbackList<ICertificateListener> mCertListenerList;
	RemoteCallbackList<IServiceStateListener> mServiceStateListenerList;
	RemoteCallbackList<ISettingListener> mSettingListenerList;
	RemoteCallbackList<IImportListener> mImportListener;
	/**
	 * Latest stats, with protocol info carried forward from the previous sample when missing.
	 * isSplitInclude reads its routes.
	 */
	VPNStatsParcel mLastStats;
	/**
	 * Bounded to NOTICE_CACHE_SIZE; NoticeCB adds every notice here, even ones not broadcast.
	 */
	ConstrainedLinkedList<NoticeInfo> mRecentNotices;
	StateManager mStateMgr;
	ApiService mApiService;
	DependencyManager mDependencyMgr;
	VpnSettingManager mSettingMgr;
	private NativeComponentInstaller mNativeInstaller;
	/**
	 * False until the first StateCB after an attach, and reset by AgentDetachedCB. Until then,
	 * connect caches the name instead of connecting immediately.
	 */
	private boolean mFirstStateCBReceived;

	/**
	 * Set by OnActiveConnectionRemoved while not DISCONNECTED; StateCB clears the active
	 * connection on the next DISCONNECTED state.
	 */
	private boolean mClearActiveOnDisconnect = false;
	private VpnConnection mPendingSetActiveOnDisconnect;
	/**
	 * Prefill credentials set by the four-argument connect and taken exactly once, under
	 * mPendingCredentialsLock, by connectToActive.
	 */
	private Credentials mPendingCredentials;
	private Object mPendingCredentialsLock = new Object();
	final PromptHandlerManager mPromptHandlerMgr = new PromptHandlerManager(this);
	private final CertImporter mCertImporter = new CertImporter();
	final VpnService$VpnConnectionListHandler mConnList = new VpnService$VpnConnectionListHandler(this);
	final VpnService$VpnLoggerImpl mVpnLogger = new VpnService$VpnLoggerImpl(this);
	private VpnCertificateListImpl mCertList;
	VpnConnectionListImpl mConnections = new VpnConnectionListImpl(this);
	/**
	 * Connection name to connect once StateCB sees DISCONNECTED or the first state notification. A
	 * newly CONNECTED state discards it.
	 */
	private String mPendingConnectName;
	private int mConnectedPropertyRetryCount = 0;
	private boolean mIsFirstStartCommand = true;

	/**
	 * Set through forceCreateApi; the next attach destroys and recreates the ApiService.
	 */
	boolean mForceCreateApi = false;

	/** the following fields reflect the currently active URL request, if any */
	private List<String> mOnSuccessUriList;
	/**
	 * Set by handleStartCommand for connect and disconnect intents; processUriParams launches one
	 * list and then resets both to null.
	 */
	List<String> mOnFailureUriList;
	private Queue<Intent> mPendingActivityLaunches = new LinkedList<Intent>();
	/**
	 * Set when a disconnect intent arrives during CONNECTING; StateCB disconnects once CONNECTED
	 * is reached.
	 */
	private boolean mPendingDisconnect = false;
	/** one of the UriType values, or null if not processing a URI */
	UriType mCurrentlyProcessingUri = null;
	/**
	 * Time of an MMS-up event received while mApiService was null. A value of -1 means none is
	 * pending.
	 */
	private long mLastUnservicedMMS = -1;

	/**
	 * A configuration change reopens the prompt UI only when no prompt handler is active. The EULA
	 * action triggers the connection deferred by connectToActive.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				// Locks the prompt handler manager so the handler cannot change between the null
				// check and the launch.
				synchronized (mPromptHandlerMgr) {
					if (mPromptHandlerMgr.getActivePromptHandler() == null) {
						startActivity(getPromptHandlerIntent());
					}
				}
			} else if (action.equals("com.cisco.anyconnect.vpn.android.EULA_ACTION")) {
				if (mConnectOnEulaAccept) {
					mConnectOnEulaAccept = false;
					connectToActive(false);
				}
			}
		}
	};

	/**
	 * Asynchronous dependency results take the same path as the synchronous result in onCreate and
	 * AgentDetachedCB.
	 */
	private DependencyManager.IDependencyManagerCB mDependencyMgrCB = new DependencyManager.IDependencyManagerCB() {
		@Override //dependency check has completed
		public void onReceiveDependencyCheckResult(DependencyManager.DependencyResult result) {
			handleDependencyCheckResult(result);
		}
	};

	/**
	 * Created with no looper argument while the service is constructed, so messages and posted
	 * Runnables run on the main thread.
	 */
	final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(MESSAGE_TERMINATE == msg.what){
				AppLog.logDebugMessage(Severity.DBG_WARN, ENTITY_NAME, "terminate expired - handler lets go of operation");
				// Rebroadcasts the stored message with stopService false, so stopSelf is not
				// repeated and mShutDownMsg is not overwritten.
				initiateShutdown(mShutDownMsg, true, false);
				mHandler.removeMessages(MESSAGE_TERMINATE);
			} else if (MSG_DEFERRED_CONNECT == msg.what) {
				// Retries the connection deferred by connectToActive while a system VPN was
				// reported up.
				connectToActive(mIsWidgetInitiatedConnect);
			}
		}
	};

	/**
	 * Exposes a private implementation of the service interface to Java-based clients. For remote clients,
	 * use mVpnServiceImpl instead
	 */
	final IPrivateVpnService$Stub mPrivateVpnServiceImpl = new VpnService$6(this)
	{
		@Override
		public boolean forceCreateApi()
		{
			// Schedules recreation only when an API exists and is attached. It reports true either
			// way.
			if(null != mApiService && mIsAttached) {
				AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "API force-creation scheduled on service shutdown.");
				mForceCreateApi = true;
			}

			return true;
		}

		@Override
		public void finishInstall(ReturnCode result)
		{
			AppLog.dt("InstallerApi.finishInstall: " + result.name());

			// Forwards the installer result so NativeComponentInstaller can finish and report
			// through InstallEndCB.
			if(null != mNativeInstaller)
				mNativeInstaller.notifyInstallCompleteCB(result);
		}

		@Override
		public void launchPrimaryActivity(boolean isMdmLaunch)
		{
			// A non-MDM launch is refused only while the active connection is MDM-controlled and
			// the VPN is neither disconnected nor disconnecting.
			if (VpnState.DISCONNECTED == mStateMgr.GetState()
				|| VpnState.DISCONNECTING == mStateMgr.GetState()
				|| ConnectProgressState.Disconnecting == mStateMgr.GetConnectProgressState()
				|| isMdmLaunch || !VpnService.this.isMdmControlled(null))
			{
				Intent intent = getDefaultPromptHandlerIntent();
				startActivity(intent);
			} else {
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "launchPrimaryActivity:  ignoring non-MDM launch request");
			}
		}
	};

	/**
	 * Implementation of the service interface for remote clients
	 */
	private final IVpnService.Stub mVpnServiceImpl = new VpnServiceBinder(this) {

		@Override
		public int getBoundingVpnServiceVersion() {
			return VPN_SERVICE_AIDL_VERSION;
		}

		@Override
		public VpnServiceResult connect(String connectionName) throws RemoteException
		{
			VpnConnection conn = mConnList.GetConnection(connectionName);
			int clientType = isCallerPriviledged(Binder.getCallingUid()) ? CLIENT_TYPE_INTERNAL : CLIENT_TYPE_EXTERNAL;
			return VpnService.this.connect(conn, false, clientType);
		}

		@Override
		public VpnServiceResult disconnect()
		{
			int clientType = isCallerPriviledged(Binder.getCallingUid()) ? CLIENT_TYPE_INTERNAL : CLIENT_TYPE_EXTERNAL;
			return VpnService.this.disconnect(clientType);
		}

		@Override
		public String getErrorString(VpnServiceResult result)
		{
			return VpnService.this.getErrorString(result);
		}

		@Override
		public String getLastError() {
			return getLastErrorString();
		}

		@Override
		public VpnServiceResult requestImportPKCS12(byte[] pkcs12, boolean hasPassword, String password)
		{
			return VpnService.this.requestImportPKCS12(pkcs12, hasPassword, password);
		}

		@Override
		public VpnServiceResult restoreDefaultL10n() {
			return VpnService.this.restoreDefaultL10n(false);
		}

		@Override
		public VpnServiceResult importServerL10nData(String data, String sha1Hash) {
			return VpnService.this.importServerL10nData(data, sha1Hash);
		}

		@Override
		public void enableStateNotifications(boolean sendAll)
		{
			VpnService.this.enableStateNotifications(sendAll);
		}

		@Override
		public boolean registerCertificateListener(ICertificateListener listener)
		{
			// Register and unregister share registerListener with a flag. The name string only
			// appears in its failure log.
			return VpnService.this.registerListener(mCertListenerList, listener, "ICertificateListener", false);
		}

		@Override
		public boolean registerConnectionListener(IConnectionListener listener){	return VpnService.this.registerListener(mConnectionListenerList, listener, "IConnectionListener", false);	}

		@Override
		public boolean registerVpnInfoListener(IInfoListener listener) {
			return VpnService.this.registerListener(mInfoListenerList, listener, "VpnCallInfoListener", false);
		}

		@Override
		public boolean registerLogUpdateListener(ILogUpdateListener listener){	return VpnService.this.registerListener(mLogListenerList, listener, "ILogUpdateListener", false);	}

		@Override
		public boolean registerServiceStateListener(IServiceStateListener listener){	return VpnService.this.registerListener(mServiceStateListenerList, listener, "IServiceStateListener", false);	}

		@Override
		public boolean registerSettingListener(ISettingListener listener){	return VpnService.this.registerListener(mSettingListenerList, listener, "ISettingListener", false);	}

		@Override
		public boolean registerStatsListener(IStatsListener listener)
		{
			return VpnService.this.registerListener(mStatsListenerList, listener, "IStatsListener", false);
		}

		@Override
		public boolean registerImportListener(IImportListener listener)
		{
			return VpnService.this.registerListener(mImportListener, listener, "IImportListener", false);
		}

		@Override
		public boolean unregisterCertificateListener(ICertificateListener listener){	return VpnService.this.registerListener(mCertListenerList, listener, "VpnCertificateListener", true);	}

		@Override
		public boolean unregisterConnectionListener(IConnectionListener listener){	return VpnService.this.registerListener(mConnectionListenerList, listener, "VpnConnectionListener", true);	}

		@Override
		public boolean unregisterVpnInfoListener(IInfoListener listener){	return VpnService.this.registerListener(mInfoListenerList, listener, "VpnCallInfoListener", true);	}

		@Override
		public boolean unregisterLogUpdateListener(ILogUpdateListener listener){	return VpnService.this.registerListener(mLogListenerList, listener, "ILogUpdateListener", true);	}

		@Override
		public boolean unregisterServiceStateListener(IServiceStateListener listener){	return VpnService.this.registerListener(mServiceStateListenerList, listener, "IServiceStateListener", true);	}

		@Override
		public boolean unregisterSettingListener(ISettingListener listener){	return VpnService.this.registerListener(mSettingListenerList, listener, "ISettingListener", true);	}

		@Override
		public boolean unregisterStatsListener(IStatsListener listener){	return VpnService.this.registerListener(mStatsListenerList, listener, "VpnStatsListener", true);	}

		@Override
		public boolean unregisterImportListener(IImportListener listener){	return VpnService.this.registerListener(mImportListener, listener, "IImportListener", true);	}
	};

	/**
	 * Sends a sticky broadcast with the active connection, if any, and every connection name. If a
	 * lookup throws, the intent is still sent with whatever extras were already added.
	 */
	private void broadcastActiveConnection()
	{
		Intent intent = new Intent("com.cisco.anyconnect.vpn.android.UPDATE_ACTIVE_CONNECTION");
		try {
			String activeConnName = mConnList.GetActive();
			List<String> connList = mConnList.GetAllNames();
			if(null != activeConnName){
				VpnConnection activeConn = mConnList.GetConnection(activeConnName);
				if(null != activeConn)
					intent.putExtra("ActiveConnection", (Parcelable) activeConn);
			}
			intent.putExtra("ConnList", connList.toArray(new String[connList.size()]));
		} catch (RemoteException e) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected RemoteException in getting active connection");
		}
		sendStickyBroadcast(intent);
	}

	/**
	 * Reaches SettingChangedCB on every setting listener. A listener that throws is logged and
	 * skipped so the rest still receive the change.
	 */
	final void broadcastSettingChange(String key, String value){
		try {
			final int N = mSettingListenerList.beginBroadcast();
			for (int i=0; i<N; i++) {
				try {
					mSettingListenerList.getBroadcastItem(i).SettingChangedCB(key, value);
				} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception on SettingChangedCB"); }
			}
			mSettingListenerList.finishBroadcast();
		} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown why trying to Broadcast ServiceReadyCB", e); }
	}

	final void broadcastSettingUserControllableChange(String key, boolean value){
		try {
			final int N = mSettingListenerList.beginBroadcast();
			for (int i=0; i<N; i++) {
				try {
					mSettingListenerList.getBroadcastItem(i).SettingUserControllableChangedCB(key, value);
				} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception on SettingChangedCB"); }
			}
			mSettingListenerList.finishBroadcast();
		} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown why trying to Broadcast ServiceReadyCB", e); }
	}

	/**
	 * The credentials are stored before connecting and consumed by the next connectToActive. If
	 * this call only caches a pending name, they wait for the later replayed connect.
	 */
	final VpnServiceResult connect(VpnConnection conn, boolean isWidgetInitiated, Credentials creds, int clientType)
	{
		AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "connect() with prefill");
		synchronized(mPendingCredentialsLock){
			mPendingCredentials = creds;
		}
		return connect(conn, isWidgetInitiated, clientType);
	}

	private VpnServiceResult connect(VpnConnection conn, boolean isWidgetInitiated)
	{
		return connect(conn, isWidgetInitiated, CLIENT_TYPE_INTERNAL);
	}

	/**
	 * Check order matters: the MDM refusal for external callers runs before the null check, and
	 * with a null conn isMdmControlled looks only at the active connection. Then one of three
	 * paths is chosen. When DISCONNECTED and a state callback has arrived, the connection is made
	 * active and connected at once. When already connected to it during a connect URI, the success
	 * URIs run. Otherwise the name is cached for StateCB.
	 */
	final VpnServiceResult connect(VpnConnection conn, boolean isWidgetInitiated, int clientType)
	{
		if (isMdmControlled(conn) && (clientType == CLIENT_TYPE_EXTERNAL))
		{
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Connect failed: no permission to control MDM connection");
			return VpnServiceResult.MDM_CONTROLLED_CONNECTION;
		}
		else if (null == conn)
		{
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected NULL conn in Connect()");
			return VpnServiceResult.CONNECT_FAILED;
		}
		else if (mCertImporter.IsImportInProgress())
		{
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Cannot initiate connection because certificate import is in progress");
			return VpnServiceResult.CERT_IMPORT_IN_PROGRESS;
		}

		final VpnConnection activeConn = getActiveConnection();
		// Before the first StateCB, the cached-name path below is taken even when disconnected.
		if(VpnState.DISCONNECTED == mStateMgr.GetState() && mFirstStateCBReceived){
			if(null == activeConn || !activeConn.GetName().equals(conn.GetName()))
			{ //requested connection is not active, make it active first
				AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Making requested connection active");

				boolean success = false;
				try {
					success = mConnList.SetActive(conn.GetName());
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected RemoteException on SetActive");
				}
				if(!success){
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Failed to set active connection");
					return VpnServiceResult.CONNECT_FAILED;
				}
			}
			return connectToActive(isWidgetInitiated);
		} else if (mApiService.getApi().isConnected() && UriType.CONNECT == mCurrentlyProcessingUri && mConnections.getActiveConnection().equalsIgnoreIDInequality(conn)){
			AppLog.dt("processing uri params: action=" + mOnSuccessUriList);
			processUriParams(mOnSuccessUriList);
			return VpnServiceResult.SUCCESS;
		} else {
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Caching pending active connection: " + conn.GetName());
			mPendingConnectName = conn.GetName();
			mIsWidgetInitiatedConnect = isWidgetInitiated;
		}

		// Only these states need an explicit disconnect; the resulting DISCONNECTED callback
		// replays mPendingConnectName. While CONNECTING, the name is only cached, and if that
		// attempt reaches CONNECTED, StateCB discards it.
		if(VpnState.CONNECTED == mStateMgr.GetState() ||
			VpnState.RECONNECTING == mStateMgr.GetState() ||
			VpnState.OPENPAUSED == mStateMgr.GetState() ||
			VpnState.PAUSING == mStateMgr.GetState()){  //need to disconnect first
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Disconnecting current connection");

			final VpnServiceResult result = disconnect();
			if(VpnServiceResult.SUCCESS != result)
				return result;
		}

		return VpnServiceResult.SUCCESS;
	}

	/**
	 * Returns null when no connection is active or the lookup throws.
	 */
	final VpnConnection getActiveConnection() {
		VpnConnection conn = null;
		try {
			String name = mConnList.GetActive();
			if(null != name)
				conn = mConnList.GetConnection(name);
		} catch (RemoteException e) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected RemoteException in GetActive");
		}
		return conn;
	}

	/**
	 * Connects the connection currently marked active, after the FIPS, EULA and conflicting-VPN
	 * checks. Only a SUCCESS from the API call moves the state manager to the connect request.
	 * EULA and conflicting-VPN deferrals also return SUCCESS, because the attempt continues later.
	 */
	final VpnServiceResult connectToActive(final boolean isWidgetInitiated)
	{
		try {
			final String activeConnName = mConnList.GetActive();
			final VpnConnection activeConn = mConnList.GetConnection(activeConnName);
			if(null == activeConn){
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected null active connection");
				return VpnServiceResult.CONNECT_FAILED;
			}

			if (!checkFipsMode(activeConn))
			{
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "FIPS mode mismatch");
				return VpnServiceResult.CONNECT_FIPS_MISMATCH;
			}

			SharedPreferences pref = getSharedPreferences("UserPreferences", MODE_PRIVATE);
			// Without an accepted EULA, the primary activity opens and mReceiver resumes the
			// connect on the EULA action. Pending credentials stay stored until then.
			if (!pref.getBoolean("eula", false)) {
				AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "EULA Not yet accepted. Deferring connection");
				mConnectOnEulaAccept = true;
				startActivity(getDefaultPromptHandlerIntent());
				return VpnServiceResult.SUCCESS;
			}

			Credentials creds = null;
			synchronized(mPendingCredentialsLock){
				creds = mPendingCredentials;
				mPendingCredentials = null;
			}

			// Retries are driven through mHandler. A check that sees no system VPN cancels any
			// queued retry and resets the count for the next attempt.
			if (checkSystemVpnConnected()) {
				if (mConnectedPropertyRetryCount <= MAX_CONNECTED_STATUS_RETRIES) {
					mConnectedPropertyRetryCount++;
				    mIsWidgetInitiatedConnect = isWidgetInitiated;
					mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_DEFERRED_CONNECT), CONNECTED_STATUS_INTERVAL_MILLIS);

					return VpnServiceResult.SUCCESS;
				} else {
					mConnectedPropertyRetryCount = 0;
					doToast(UITranslator.getString(R.string.msg_turn_off_conflicting_vpn));
					// Gives up after the retry limit; the count is reset first, so a later request
					// starts again from zero.
					disconnect();
					return VpnServiceResult.CONNECT_FAILED;
				}
			} else {
				mHandler.removeMessages(MSG_DEFERRED_CONNECT);
				mConnectedPropertyRetryCount = 0;
			}

			boolean connected = mApiService.getApi().connect(activeConn.GetHostEntry(), creds);
			if (connected) { 
				mIsWidgetInitiatedConnect = isWidgetInitiated;
				mStateMgr.OnConnectRequest();
			}
			return connected ? VpnServiceResult.SUCCESS : VpnServiceResult.CONNECT_FAILED;
		} catch (RemoteException e) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "failed to get active connection", e);
		}
		return VpnServiceResult.CONNECT_FAILED;
	}

	/**
	 * Default FIPS mode always passes, as do connections matched by IsKnox. Otherwise the
	 * requested mode must equal the Fips setting. Example: Enable with setting "false" fails, and
	 * Disable with "false" passes.
	 */
	private boolean checkFipsMode(VpnConnection conn)
	{
		boolean isSafe = true;
		if(!conn.IsKnox() && VpnConnection.FipsMode.Default !=  conn.GetFipsMode())
		{
			final boolean req = conn.GetFipsMode() == VpnConnection.FipsMode.Enable;
			isSafe = req == isFipsEnabled();
		}

		return isSafe;
	}

	private boolean isFipsEnabled()
	{
		// Only the exact string "true" counts as enabled; a missing setting defaults to "false".
		String isFips = mSettingMgr.getSetting("Fips", "false");
		return (isFips.equals("true"))? true : false;
	}

	/**
	 * A system property value of "ok" is treated as another VPN being up, which makes
	 * connectToActive defer or refuse.
	 */
	private boolean checkSystemVpnConnected()
	{
		return SystemPropertyUtil.get("vpn.status").equals("ok");
	}

	/**
	 * The prompt and its type are stored before anything runs, so disconnect can cancel it and
	 * dispatchPendingPrompt can deliver it later. A prompt run here stays stored, so a later
	 * prompt handler change delivers it again until userSubmit or disconnect clears it.
	 */
	private void handleVpnPrompt(Runnable prompt, VpnService$VpnPromptType promptType, String tag, String text){
		setCurrentPrompt(prompt);
		mCurrentPromptType = promptType;
		// The second argument is false while a certificate import is in progress.
		mStateMgr.SetVpnPrompt(text, !mCertImporter.IsImportInProgress());

		if(mIsWidgetInitiatedConnect){
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Launching GUI to handle prompt" + tag + " for widget-initiated connection");
			startActivity(getPromptHandlerIntent());
		}

		if (null != mPromptHandlerMgr.getActivePromptHandler())
		{
			prompt.run();
		}
		else
		{
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Holding on to prompt " + tag + " since no prompt handlers are available");
		}
	}

	/**
	 * A null listener is always rejected. Registration is refused while shutting down, but
	 * unregistering still works so clients can detach. Returns the RemoteCallbackList's own
	 * result.
	 */
	final <T extends IInterface> boolean registerListener(RemoteCallbackList<T> list, T listener, String name, boolean unregister)
	{
		if(null == listener){
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected null IInterface");
			return false;
		}
		else if(!unregister && isShuttingDown())
		{
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "cannot register because VpnService is shutting down");
			return false;
		}

		boolean registered = (unregister) ? list.unregister(listener) : list.register(listener);
		if (!registered) AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "callback for " + name + " could not be " + (unregister ? "unregistered" : "registered"));
		return registered;
	}

	final void enableStateNotifications(boolean sendAll)
	{
		mStateMgr.EnableStateNotifications(sendAll);
	}


	/**
	 * Steps run in order: optional forced teardown, ApiService creation (failure shuts down and
	 * returns false), early success if already attached, native environment setup, API attach,
	 * logger capture, then replay of a recent MMS event. Environment or attach failures return
	 * false without shutting down; the callers decide that.
	 */
	private boolean attach()
	{
		if (mForceCreateApi) {
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Forcing API to be re-created.");
			destroyApiService();
			mIsAttached = false;
			mForceCreateApi = false;
		}

		if (mApiService == null) {
			try {
				mApiService = new ApiService(mHandler, this, this);
			} catch (ApiService.InitializationException e) {
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "ApiService Initialization failed.", e);
				initiateShutdown(UITranslator.getString(R.string.init_failed), false);
				return false;
			}
		}

		if (mIsAttached) {
			return true;
		}

		try {
			ACAndroidEnv.SetVpnApiEnv(mDependencyMgr.GetNativeComponentDataDir());
		} catch (Exception e) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Failed to initialize environment.", e);
			return false;
		}

		if (!mApiService.getApi().attach()) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "attach failed");
			return false;
		}

		mACLogger = mApiService.getApi().getLogger();
		mIsAttached = true;

		// Replays an MMS event only if it is at most MMS_LIFETIME_MS old. The marker is reset
		// afterwards whether or not it was replayed.
		if(-1 != mLastUnservicedMMS && System.currentTimeMillis()-mLastUnservicedMMS <= MMS_LIFETIME_MS){
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Handling unserviced MMS event..");
			MMSInterfaceUp();
		}
		mLastUnservicedMMS = -1;

		return true;
	}

	final boolean isLoggerAvailable()
	{
		return (null != mACLogger);
	}

	/**
	 * Announces readiness to service-state listeners; per-listener failures are logged and the
	 * loop continues.
	 */
	private void broadcastServiceReady(){
		try {
			final int N = mServiceStateListenerList.beginBroadcast();
			for (int i=0; i<N; i++) {
				try {
					mServiceStateListenerList.getBroadcastItem(i).ServiceReadyCB();
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException on ServiceReadyCB");
				} catch (Exception e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception on ServiceReadyCB");
				}
			}
			mServiceStateListenerList.finishBroadcast();
		} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown why trying to Broadcast ServiceReadyCB", e); }

	}

	/**
	 * Internal callers are never refused for MDM-controlled connections.
	 */
	final VpnServiceResult disconnect(){	return disconnect(CLIENT_TYPE_INTERNAL);	}

	/**
	 * Always returns SUCCESS unless an external caller targets an MDM-controlled connection. A
	 * held prompt is answered negatively first, so the API is not left waiting for it. Then the
	 * state manager and API are told to disconnect.
	 */
	final VpnServiceResult disconnect(int clientType)
	{
		if (isMdmControlled(null) && (clientType == CLIENT_TYPE_EXTERNAL)) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Disconnect failed: no permission to control MDM connection");
			return VpnServiceResult.MDM_CONTROLLED_CONNECTION;
		}

		//cancel the knox reconnect notification
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(3336);
		AppLog.dt("disconnecting");

		if (null != mCurrentPrompt) {
			switch (mCurrentPromptType) {
			case Banner:
				mApiService.getApi().setBannerResponse(false);
				break;
			case CertBanner:
				mApiService.getApi().setCertBannerResponse(false, false);
				break;
			case UserPrompt:
				ConnectPromptInfoParcel vp = new ConnectPromptInfoParcel();
				vp.isCancelled = true;
				mApiService.getApi().userSubmit(vp);
				break;
			default:
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "invalid vpn prompt type=" + mCurrentPromptType);
				break;
			}
		}

		mStateMgr.OnDisconnectRequest();
		mApiService.getApi().disconnect();

		// A disconnect URI counts as successful as soon as the request is sent, not when
		// DISCONNECTED arrives.
		if (UriType.DISCONNECT == mCurrentlyProcessingUri)
			processUriParams(mOnSuccessUriList);

		// If the state is already DISCONNECTED, no later StateCB will reset the pending name and
		// queued active connection, so they are reset here.
		if(VpnState.DISCONNECTED == mStateMgr.GetState())
			resetVpnState();

		clearCurrentPrompt();
		return VpnServiceResult.SUCCESS;
	}

	/**
	 * Order: failure URIs run if a connect URI's prompt was cancelled, then the held prompt is
	 * dropped and the reconnect notification is updated. Only then is the response forwarded to
	 * the API. A cancel posts the notification, and a submit removes it.
	 */
	final void userSubmit(ConnectPromptInfoParcel prompt){
		if(prompt.isCancelled && UriType.CONNECT == mCurrentlyProcessingUri)
			processUriParams(mOnFailureUriList);

		logUserSubmit(prompt);
		clearCurrentPrompt();
		SetKnoxReconnectNotification(!prompt.isCancelled);
		// The flag is true for any non-cancelled submit and for a manual PKCS12 import prompt even
		// when cancelled.
		mStateMgr.ClearConnectingPrompt(!prompt.isCancelled || prompt.type == PromptType.MANUAL_IMPORT_PKCS12);
		mApiService.getApi().userSubmit(prompt);
	}

	/**
	 * Acts only when the active connection is MDM-controlled. Tapping the notification starts this
	 * service with ACTION_CONNECT, which handleStartCommand handles. FLAG_UPDATE_CURRENT reuses
	 * the same PendingIntent across repeated posts.
	 */
	public void SetKnoxReconnectNotification(boolean clear) {
        if (isMdmControlled(null)) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent mIntent = new Intent("com.cisco.anyconnect.vpn.android.ACTION_CONNECT");
            if (!clear) {
                mIntent.setClass(this, VpnService.class);
                PendingIntent ppIntent = PendingIntent.getService(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotificationManager.notify(3336, new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.stat_notify_secured)
                    .setContentTitle(UITranslator.getString(R.string.notification_knox_reconnect_text))
                    .setContentText(UITranslator.getString(R.string.notification_knox_reconnect_textextended))
                    .setContentIntent(ppIntent)
                    .setAutoCancel(true)
                    .build());
                AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Knox reconnect.");
            } else {
                mNotificationManager.cancel(3336);
            }
        }
	}

	/**
	 * Only the values of group entries go into the log line; other entry values are not written.
	 */
	private void logUserSubmit(ConnectPromptInfoParcel prompt){
		StringBuilder sb = new StringBuilder("Submitting prompts: type=" + prompt.type);
		for(PromptEntry entry : prompt.entries){
			if(entry.isEntryGroup){
				sb.append(" group='").append(entry.value).append("'");
			}
		}
		AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, sb.toString());
	}

	/**
	 * Drops the held prompt, the cached connection name and the queued active connection together.
	 */
	private void resetVpnState(){
		clearCurrentPrompt();
		mPendingConnectName = null;
		mPendingSetActiveOnDisconnect = null;
	}

	/**
	 * With nothing held, the attempt is abandoned through disconnect rather than opening an empty
	 * UI.
	 */
	private void handleResumePrompt()
	{
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "handleResumePrompt");
		if(null == mCurrentPrompt){
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "handleResumePrompt without any prompts to resume!");
			disconnect();
		} else {
			startActivity(getPromptHandlerIntent());
		}
	}

	/**
	 * Delivers the asynchronous PKCS12 import result to every certificate listener.
	 */
	private void broadcastImportPkcs12Result(byte[] certHash, String error){
		try {
			final int N = mCertListenerList.beginBroadcast();
			for (int i=0; i<N; i++) {
				try {
					mCertListenerList.getBroadcastItem(i).ImportPKCS12CompleteCB(certHash, error);
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException on ImportPKCS12CompleteCB");
				} catch (Exception e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception on ImportPKCS12CompleteCB", e);
				}
			}
			mCertListenerList.finishBroadcast();
		} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown why trying to Broadcast ImportPKCS12CompleteCB", e); }
	}
	
	/**
	 * The listener lists are built before StateManager, which receives mInfoListenerList, and
	 * before the dependency check, which can already broadcast or shut down. The dependency check
	 * runs synchronously last; a DEFERRED result completes later through mDependencyMgrCB.
	 */
	@Override
	public synchronized void onCreate()
	{
		super.onCreate();

		AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "VpnService is being created.");

		((GlobalAppHelpers) getApplication()).acquireResources(this);

		mConnList.Load();

		mCertList = new VpnCertificateListImpl(this);
		mConnectionListenerList = new RemoteCallbackList<IConnectionListener>();
		mStatsListenerList = new RemoteCallbackList<IStatsListener>();
		mInfoListenerList = new RemoteCallbackList<IInfoListener>();
		mLogListenerList = new RemoteCallbackList<ILogUpdateListener>();
		mCertListenerList = new RemoteCallbackList<ICertificateListener>();
		mServiceStateListenerList = new RemoteCallbackList<IServiceStateListener>();
		mSettingListenerList = new RemoteCallbackList<ISettingListener>();
		mImportListener = new RemoteCallbackList<IImportListener>();
		mRecentNotices = new ConstrainedLinkedList<NoticeInfo>(NOTICE_CACHE_SIZE);
		mNativeInstaller = new NativeComponentInstaller(this, this);
		mStateMgr = new StateManager(this, mInfoListenerList);
		mDependencyMgr = new DependencyManager(this, mDependencyMgrCB);
		mSettingMgr = new VpnSettingManager(this, this);
		mFirstStateCBReceived = false;

		IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction("com.cisco.anyconnect.vpn.android.PER_APP_APPS_ACTION");
		filter.addAction("com.cisco.anyconnect.vpn.android.EULA_ACTION");
		registerReceiver(mReceiver, filter);

		sendBroadcast(new Intent("com.cisco.anyconnect.vpn.android.VPN_SERVICE_START_INTENT"));
		
		//NOTE: this is the core entrypoint for dependency manager
		handleDependencyCheckResult(mDependencyMgr.CheckDependencies(false));
	}

	/**
	 * The first completion while Initializing ends initialization and announces readiness. On the
	 * native-install path, this is what follows restoreDefaultL10n(true) in InstallEndCB. A failed
	 * import deletes the copied archive, and every import listener hears the result, install or
	 * restore.
	 */
	public synchronized void ImportL10nArchiveCB(boolean result) {
		if (ConnectProgressState.Initializing == mStateMgr.GetConnectProgressState()) {
			mStateMgr.setInitializing(false);
			broadcastServiceReady();
		}

		if (!result) {
			File file = new File(getFilesDir(), L10N_FILE_NAME);
			file.delete(); //delete local file

			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Import L10n Archive Failed.");
		} else {
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Successfully imported localization data.");
		}

		// broadcast callback
		try {
			final int N1 = mImportListener.beginBroadcast();
			for (int i=0; i<N1; i++){
				try {
					mImportListener.getBroadcastItem(i).RestoreDefaultL10nDataCB(result);
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException on RestoreDefaultL10nDataCB");
				}
			}
			mImportListener.finishBroadcast();
		} catch (Exception e) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown when broadcasting ImportL10nArchiveCB", e);
		}
	}

	/**
	 * Reports the server localization import result to import listeners; failure is only logged
	 * here.
	 */
	public synchronized void ImportSGL10nDataCB(boolean result) {
		if (!result) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Import server l10n data failed.");
		}

		// broadcast callback
		try {
			final int N1 = mImportListener.beginBroadcast();
			for (int i=0; i<N1; i++){
				try {
					mImportListener.getBroadcastItem(i).ImportServerL10nDataCB(result);
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException on ImportServerL10nDataCB");
				}
			}
			mImportListener.finishBroadcast();
		} catch (Exception e) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown while broadcasting ImportSGL10nDataCB", e);
		}
	}

	/**
	 * Refuses with OPERATION_IN_PROGRESS while the importer is busy. Otherwise it copies the
	 * bundled archive into the files directory and starts an asynchronous import. SUCCESS means
	 * only that the import started; the outcome arrives in ImportL10nArchiveCB. A refused start
	 * deletes the copy at once.
	 */
	final VpnServiceResult restoreDefaultL10n(boolean isInstall){
		try {
			if (isInstall) {
				AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Installing default L10n package");
			} else {
				AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Restoring default L10n package");
			}
			
			if (!mApiService.getACImporter().isIdle())
				return VpnServiceResult.OPERATION_IN_PROGRESS;
			
			File file = new File(getFilesDir(), L10N_FILE_NAME);
			FileUtils.CopyFileFromAssets(this,L10N_FILE_NAME,file.toString());
			boolean importStatus = mApiService.getACImporter().importL10nArchive(file.getAbsolutePath());
			if (!importStatus) {
				file.delete(); //delete local file
			}
			return (importStatus) ? VpnServiceResult.SUCCESS : VpnServiceResult.OPERATION_FAILED;
		} catch (IOException e) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected IOException", e);
			return VpnServiceResult.OPERATION_FAILED;
		}
	}

	/**
	 * SUCCESS means only that the import started; the result arrives in ImportSGL10nDataCB.
	 */
	final VpnServiceResult importServerL10nData(String data, String sha1Hash){
		if (!mApiService.getACImporter().isIdle())
			return VpnServiceResult.OPERATION_IN_PROGRESS;

		final boolean startState = mApiService.getACImporter().importServerL10nData(data, sha1Hash);
		return (startState) ? VpnServiceResult.SUCCESS : VpnServiceResult.OPERATION_FAILED;
	}

	/**
	 * Tears down in order (detach, importer, shutdown) and nulls the field, so attach builds a new
	 * ApiService next time.
	 */
	private void destroyApiService(){
		if(mApiService != null){
			mApiService.getApi().detach();
			if(mApiService.getACImporter() != null)
				mApiService.getACImporter().destroy();
			mApiService.shutdown();
			mApiService = null;
		}
	}

	/**
	 * Queued terminate and deferred-connect messages are removed first, so neither runs against
	 * the torn-down API. Any native install is cancelled before the API is destroyed.
	 */
	@Override
	public synchronized void onDestroy() {
		AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "VpnService is shutting down.");

		mHandler.removeMessages(MESSAGE_TERMINATE);
		mHandler.removeMessages(MSG_DEFERRED_CONNECT);

		if(null != mNativeInstaller)
			mNativeInstaller.cancelInstall();

		destroyApiService();
		mStateMgr.shutdown();
		mDependencyMgr.Destroy();
		mSettingMgr.Destroy();

		if(null != mACLogger)
			mACLogger.release();

		sendBroadcast(new Intent("com.cisco.anyconnect.vpn.android.VPN_SERVICE_SHUTDOWN_INTENT"));

		unregisterReceiver(mReceiver);
		((GlobalAppHelpers) getApplication()).releaseResources(this);
		
		super.onDestroy();
	}

	/**
	 * Every path returns START_NOT_STICKY, so the system does not restart the service with a null
	 * intent. Dispatch order matters. Shutdown blocks everything. MMS events are handled even
	 * before attach, with deferral inside MMSInterfaceUp. Connect intents before attach only
	 * record the pending name.
	 */
	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		if (null == intent
			|| null == intent.getAction()) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "invalid params to onStartCommand");
			return START_NOT_STICKY;
		}

		if (mIsFirstStartCommand) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "VpnService has been started: action=" + intent.getAction());
			mIsFirstStartCommand = false;
		}

		// The notification opt-out is applied before the shutdown check, so it takes effect even
		// on a rejected command.
		if(intent.getBooleanExtra("com.cisco.anyconnect.vpn.android.VPN_SERVICE_KEY_DISABLE_NOTIFICATIONS", false))
			mStateMgr.EnableStateNotifications(false);
		if (isShuttingDown()){
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "not handling start command because VpnService is shutting down");
			toastShutdownMsg();
		} else if (intent.getAction().equals("com.cisco.anyconnect.vpn.android.service.MMS_INTERFACE_UP")
			|| intent.getAction().equals("com.cisco.anyconnect.vpn.android.service.HIPRI_INTERFACE_UP")){
			MMSInterfaceUp();
		} else if (!mIsAttached){
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "not yet attached");
			doToast(UITranslator.getString(R.string.msg_starting));
			if (intent.getAction().equals("com.cisco.anyconnect.vpn.android.ACTION_CONNECT")) {
				VpnConnection conn = getConnectionFromIntent(intent);
				// StateCB connects this name on the first state notification after attach,
				// whatever that state is, because that notification skips the connected-state
				// branch.
				mPendingConnectName = (conn == null)? null : conn.GetName();
				mIsWidgetInitiatedConnect = intent.getBooleanExtra("com.cisco.anyconnect.vpn.android.EXTRA_IS_WIDGET", false);
			}
		} else if (intent.getAction().equals(ACTION_RESUME_PROMPT)){
			handleResumePrompt();
		} else
			handleStartCommand(intent);
		
		return START_NOT_STICKY;
	}

	/**
	 * Uses the "connection_name" extra when present, otherwise the active connection. Returns null
	 * when no connection matches.
	 */
	private VpnConnection getConnectionFromIntent(Intent intent){
		try{
			String connectionName;
			if(intent.hasExtra("connection_name"))
				connectionName = intent.getStringExtra("connection_name");
			else
				connectionName = mConnList.GetActive();
			VpnConnection conn = mConnList.GetConnection(connectionName);
			if(null == conn)
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "No connection with name: " + connectionName);
			return conn;
		} catch(RemoteException e){
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "getConnectionFromIntent failed.", e);
			return null;
		}
	}

	/**
	 * For connect intents, the URI state is set before connect runs, so connect can answer an
	 * already-up connection with the success URIs. The widget flag defaults to true here. A
	 * disconnect during CONNECTING is deferred through mPendingDisconnect. Otherwise it runs as an
	 * EXTERNAL client, so an MDM-controlled connection refuses it.
	 */
	private void handleStartCommand(final Intent intent){
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "handleStartCommand");
		if(intent.getAction().equals("com.cisco.anyconnect.vpn.android.service.ACTION_WIDGET_SHOW_CONNECTIONS")){
			startActivity(getPromptHandlerIntent());
		} else if(intent.getAction().equals("com.cisco.anyconnect.vpn.android.ACTION_CONNECT")){

			AppLog.dt("handling connect intent");

			VpnConnection conn = getConnectionFromIntent(intent);
			if (null == conn) {
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "no active conn selected");
				doToast(UITranslator.getString(R.string.msg_cannot_connect_with_no_profiles));
				startActivity(getPromptHandlerIntent());
				return;
			}

			mCurrentlyProcessingUri = UriType.CONNECT;
			mOnSuccessUriList = intent.getStringArrayListExtra("connection_success_uri");
			mOnFailureUriList = intent.getStringArrayListExtra("connection_failure_uri");
			JniHashMapParcel prefillParcel = (JniHashMapParcel)intent.getParcelableExtra("connection_prefill");
			

			AppLog.dt("connecting: mOnSuccessUri=" + mOnSuccessUriList + " mOnFailureUri=" + 
					mOnFailureUriList + " prefillParcel=" + prefillParcel);

			VpnServiceResult result = connect(conn, 
					intent.getBooleanExtra("com.cisco.anyconnect.vpn.android.EXTRA_IS_WIDGET", true), 
					prefillParcel,
					CLIENT_TYPE_INTERNAL);
			// An immediate connect failure toasts the mapped error text and runs the failure URIs
			// at once.
			if(VpnServiceResult.SUCCESS != result){
				doToast(getErrorString(result));
				processUriParams(mOnFailureUriList);
			}
		} else if(intent.getAction().equals("com.cisco.anyconnect.vpn.android.ACTION_DISCONNECT")){
			mCurrentlyProcessingUri = UriType.DISCONNECT;
			mOnSuccessUriList = intent.getStringArrayListExtra("connection_success_uri");
			mOnFailureUriList = intent.getStringArrayListExtra("connection_failure_uri");
			if(VpnState.CONNECTING == mStateMgr.GetState())
				mPendingDisconnect = true;
			else {
				final VpnServiceResult result = disconnect(CLIENT_TYPE_EXTERNAL);
				if(VpnServiceResult.SUCCESS != result){
					doToast(getErrorString(result));
					processUriParams(mOnFailureUriList);
				}
			}
		} else if (intent.getAction().equals("com.cisco.anyconnect.vpn.android.service.ACTION_WIDGET_NEW_INSTANCE")) {
			
			broadcastActiveConnection();
			mStateMgr.UnicastWidgets();
		}
	}

	/**
	 * Launches each URI in order, skipping the close forms. A failed launch is logged so the rest
	 * still run. If a URI was being processed, shutdown listeners are notified with an empty
	 * message without stopping the service. Finally all URI state is cleared.
	 */
	final void processUriParams(List<String> actions){
		AppLog.dt("processUriParams");
		if (null != actions) {
			for (String action : actions) {
				if (action.equalsIgnoreCase("anyconnect://close") ||
					action.equalsIgnoreCase("anyconnect:close")){
					//do nothing if requesting close
				} else{
					AppLog.dt("launching intent: action=" + action);
					try{
						startActivity(getLaunchUriIntent(action));
					} catch (Exception e){
						AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected exception when trying to launch URI " + action, e);
					}
				}
			}
		}

		if (null != mCurrentlyProcessingUri) {
			//no more tasks to do, also want to disown processing of this URI
			initiateShutdown("", false, false);
		}
		mOnSuccessUriList = null;
		mOnFailureUriList = null;
		mCurrentlyProcessingUri = null;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context.
	 */
	private Intent getLaunchUriIntent(String uriString) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.setData(Uri.parse(uriString));
		return i;
	}

	/**
	 * Without an API, only the time is recorded for attach to replay. Nothing is posted when the
	 * tunnel is down or a split-include tunnel is in use. Otherwise the warning notification is
	 * posted unless the user has opted out.
	 */
	private void MMSInterfaceUp(){
		if(null == mApiService) {
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Deferring MMS event handling because API is not available.");
			mLastUnservicedMMS = System.currentTimeMillis();
		} else if(!mApiService.getApi().isConnected()){
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "not connected- MMS notification not sent.");
		} else if (isSplitInclude()){
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "split-tunnel - MMS notification not sent.");
		} else{
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "MMS interface came up");
			if (!Globals.HasUserOptedOutOfServiceImpactWarning(this)) {
				NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				final Intent mIntent = new Intent("com.cisco.anyconnect.vpn.android.PRIMARY_ACTIVITY_SHOW_MMS_IMPACT_WARNING");
				PendingIntent ppIntent = PendingIntent.getActivity(this, 0, mIntent, 0);

				NotificationCompat.Builder nCb = new NotificationCompat.Builder(this);
				nCb.setSmallIcon(R.drawable.mms_traffic)
					.setContentTitle(UITranslator.getString(R.string.unsecured_data))
					.setContentText(UITranslator.getString(R.string.unsecured_data_text))
					.setContentIntent(ppIntent);

				mNotificationManager.notify(3332, nCb.build());
				AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "MMS notification sent.");
			}
		}
	}

	/**
	 * True if the given connection, or else the active one, is MDM-controlled. Passing null checks
	 * only the active connection.
	 */
	private boolean isMdmControlled(final VpnConnection conn){
		if(null != conn && conn.IsMDMControlled())
			return true;
		final VpnConnection activeConn = getActiveConnection();
		return null != activeConn && activeConn.IsMDMControlled();
	}

	/**
	 * The notification opt-out extra is honoured here as well as in onStartCommand; the remote
	 * stub is returned in every case.
	 */
	@Override
	public synchronized IBinder onBind(Intent intent)
	{
		if(intent.getBooleanExtra("com.cisco.anyconnect.vpn.android.VPN_SERVICE_KEY_DISABLE_NOTIFICATIONS", false))
			mStateMgr.EnableStateNotifications(false);
		return mVpnServiceImpl;
	}

	/**
	 * Returning false means onRebind is never called. Stopping here lets a shutdown finish once
	 * clients unbind.
	 */
	@Override
	public synchronized boolean onUnbind(Intent intent){
		if(isShuttingDown()){
			stopSelf();
		}
		return false;
	}

	/**
	 * The Runnable looks up the active handler when it runs, so a held banner reaches whichever
	 * handler is active at dispatch time.
	 */
	public synchronized void BannerCB(final String text)
	{
		handleVpnPrompt(new Runnable() {
				@Override
				public void run() {
					try {
						IPromptHandler handler = mPromptHandlerMgr.getActivePromptHandler();
						if(null != handler)
							handler.BannerCB(text);
					} catch (RemoteException e) {
						AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException on BannerCB", e);
					}
				}
			},
			VpnService$VpnPromptType.Banner, "BannerCB", UITranslator.getString(R.string.banner_prompt_title));
	}

	/**
	 * Same holding and dispatch pattern as BannerCB, with the certificate details captured in the
	 * closure.
	 */
	public synchronized void CertBannerCB(final String message, final byte[] serverCert, final String[] certUntrustReasons, final boolean isAlwaysUntrusted) {
		handleVpnPrompt(new Runnable() {
				@Override
				public void run() {
					try {
						IPromptHandler handler = mPromptHandlerMgr.getActivePromptHandler();
						if(null != handler)
							handler.CertBannerCB(message, serverCert, certUntrustReasons, isAlwaysUntrusted);
					} catch (RemoteException e) {
						AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException on CertBannerCB", e);
					}
				}
			},
			VpnService$VpnPromptType.CertBanner, "CertBannerCB", UITranslator.getString(R.string.cert_check_prompt_title));
	}

	/**
	 * Privileged means the caller has this app's uid, is the system uid, or is signed with the
	 * same certificates.
	 */
	final boolean isCallerPriviledged(int uid){
		return Process.myUid() == uid ||
			Process.SYSTEM_UID == uid ||
			getPackageManager().checkSignatures(Process.myUid(), uid)
			== PackageManager.SIGNATURE_MATCH;
	}

	/**
	 * For credential prompts, only the first combo entry's value is added to the log.
	 */
	private void logPrompt(ConnectPromptInfoParcel prompt){
		String str = "Received prompt type: " + prompt.type;
		if(PromptType.CREDENTIALS == prompt.type){
			if(null != prompt.entries){
				for(PromptEntry p: prompt.entries){
					if(PromptEntryType.Prompt_Combo == p.type){
						str += " group: " + p.value;
						break;
					}
				}
			}
		}
		AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, str);
	}

	public synchronized void UserPromptCB(ConnectPromptInfoParcel prompt)
	{
		logPrompt(prompt);
		// An empty prompt that carries an authentication error is never shown. It is answered as
		// cancelled, and its message goes out as an error notice.
		if(prompt.isEmpty && prompt.hasAuthenticationError){
			prompt.isCancelled = true;
			userSubmit(prompt);
			NoticeCB(prompt.message, MessageType.MsgType_Error);
		} else {
			handleCredentialprompt(prompt);
		}
	}

	/**
	 * Moves a DISCONNECTED, idle state machine into connecting when the API starts a connection by
	 * itself.
	 */
	public synchronized void DeliverWebLaunchHostCB(String host) {
		if(VpnState.DISCONNECTED == mStateMgr.GetState() && ConnectProgressState.NoAction == mStateMgr.GetConnectProgressState()){
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Automatic connect detected, transitioning state...");
			mStateMgr.OnConnectRequest();
		}
	}

	/**
	 * Only QUIT is acted on; every other hint is logged and ignored.
	 */
	public synchronized void WMHintCB(WmHint hint, WmHintReason reason)
	{
		if (WmHint.QUIT == hint) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "VpnService is shutting down due to unexpected WMHintCB: " + hint + " reason:" + reason);
			initiateShutdown(UITranslator.getString(R.string.msg_unexpected_shutdown), false);
		}
		else
		{
			AppLog.logDebugMessage(Severity.DBG_WARN, ENTITY_NAME, "WMHintCB " + hint.name() + " received but not handled");
		}
	}

	public synchronized void ExitNoticeCB(String message, int exitCode){
		AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "exitNoticeCB " + message + " ret code: " + exitCode);
		initiateShutdown(message, false);
	}

	/**
	 * Every notice is cached. A widget-initiated error opens the primary activity with the notice
	 * instead of going to listeners. Otherwise it goes to info listeners, log listeners and a
	 * sticky broadcast. Each info listener and the broadcast get a fresh NoticeInfo instance.
	 */
	public synchronized void NoticeCB(String message, MessageType type) {
		NoticeInfo info = new NoticeInfo(message, type);
		mRecentNotices.add(info);
		if(mIsWidgetInitiatedConnect && MessageType.MsgType_Error == type){
			Intent intent = getDefaultPromptHandlerIntent();
			intent.putExtra("NoticeInfo", (Parcelable) new NoticeInfo(message, type));
			startActivity(intent);
		} else {
			try {
				final int N = mInfoListenerList.beginBroadcast();
				for (int i=0; i<N; i++) {
					try {
						mInfoListenerList.getBroadcastItem(i).NoticeCB(new NoticeInfo(message, type));
					} catch (RemoteException e) {
						AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException occurred when attempting to deliver NoticeCB");
					} catch (Exception e) {
						AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception occurred when attempting to deliver NoticeCB");
					}
				}
				mInfoListenerList.finishBroadcast();
			} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown why trying to Broadcast NoticeCB", e); }

			try {
				final int N = mLogListenerList.beginBroadcast();
				for (int i=0; i<N; i++) {
					try {
						mLogListenerList.getBroadcastItem(i).AppMessageCB(info);
					} catch (RemoteException e) {
						AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException occurred when attempting to deliver LogUpdateCB");
					} catch (Exception e) {
						AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception occurred when attempting to deliver LogUpdateCB");
					}
				}
				mLogListenerList.finishBroadcast();
			} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown why trying to Broadcast AppMessageCB", e); }

			final Intent intent = new Intent("NoticeInfo");
			intent.putExtra("NoticeInfo", (Parcelable) new NoticeInfo(message, type));
			sendStickyBroadcast(intent);
		}
	}

	public synchronized void ServiceReadyCB(){}

	/**
	 * Main state dispatcher, run for each API state change. The first notification after attach,
	 * or any DISCONNECTED, replays a pending connect. Pending active-connection changes apply on
	 * DISCONNECTED. The profile is refreshed after a connect attempt ends, URI callbacks finish,
	 * and the network-change receiver is toggled.
	 */
	public synchronized void StateCB(VpnState newState, String reason) {
		AppLog.dt("state=" + newState);
		boolean isFirstStateNotification = !mFirstStateCBReceived;
		mFirstStateCBReceived = true;

		// A DISCONNECTING report while already DISCONNECTED is dropped entirely; none of the steps
		// below run.
		if(VpnState.DISCONNECTED == mStateMgr.GetState() && VpnState.DISCONNECTING == newState){
			AppLog.logDebugMessage(Severity.DBG_WARN, ENTITY_NAME, "Ignoring rogue DISCONNECTING state when we're already DISCONNECTED");
		} else {
			mStateMgr.UpdateState(newState, reason);
			if(VpnState.DISCONNECTED == newState && mClearActiveOnDisconnect)
				actuallyClearActiveConnection();
			if(VpnState.DISCONNECTED == newState && null != mPendingSetActiveOnDisconnect){
				if(!mConnections.SetActive(mPendingSetActiveOnDisconnect.GetName(), newState, true))
					AppLog.logDebugBuildDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "SetActive failed:" + mPendingSetActiveOnDisconnect.GetName());
				mPendingSetActiveOnDisconnect = null;
			}
			// Branch taken only for non-disconnected states after the first notification. The
			// first notification falls through to the pending-connect replay even if it reports
			// CONNECTED.
			if(VpnState.DISCONNECTED != newState && !isFirstStateNotification){

				if(VpnState.CONNECTED == newState){
					// Only a transition into CONNECTED drops the cached name and widget flag;
					// repeated CONNECTED reports leave them alone.
					if(VpnState.CONNECTED != mStateMgr.GetLastState()){ //for newly connected profile
						mPendingConnectName = null;
						mIsWidgetInitiatedConnect = false;
					}
					if(mPendingDisconnect){
						mPendingDisconnect = false;
						disconnect();
					}
				}
			} else if(null != mPendingConnectName){
				final String name = mPendingConnectName;
				mPendingConnectName = null;
				AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "has Connection pending to be active");

				try {
					final VpnConnection conn = mConnList.GetConnection(name);
					if(null == conn){
						AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected null pending connection");
						resetVpnState();
						return;
					}

					// connect now sees DISCONNECTED with mFirstStateCBReceived true, so it makes
					// the connection active and connects. If the first notification was a
					// connected state, connect disconnects and caches the name again instead.
					final VpnServiceResult result = connect(conn, mIsWidgetInitiatedConnect);
					if(VpnServiceResult.SUCCESS != result){
						AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Could not connect: " + result);
						doToast(UITranslator.getString(R.string.unable_to_connect_msg) + conn.GetName());
						resetVpnState();
						return;
					}
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected remoteException when getting connection: " + name);

					resetVpnState();
				}
			} else if(VpnState.DISCONNECTED == newState){
				resetVpnState();
			}

			//update stored profile
			if(VpnState.CONNECTING == mStateMgr.GetLastState()
				&& (VpnState.CONNECTED == newState || VpnState.DISCONNECTED == newState)){

				final boolean hasExistingConnectionsChanged = updateHostsFromProfile();
				AppLog.dt("hasExistingConnectionsChanged=" + hasExistingConnectionsChanged);
				if(hasExistingConnectionsChanged){
					modifyStartupPreferenceIfNeeded();
				}
			}

			// A connect URI finishes when a Connecting progress reaches CONNECTED (success list)
			// or a Disconnecting progress reaches DISCONNECTED (failure list). It waits if a
			// connection switch is still pending.
			if( (VpnState.CONNECTED == mStateMgr.GetState() && ConnectProgressState.Connecting == mStateMgr.GetLastConnectProgressState())
				|| (VpnState.DISCONNECTED == mStateMgr.GetState() && ConnectProgressState.Disconnecting == mStateMgr.GetLastConnectProgressState()) ){
				if(UriType.CONNECT == mCurrentlyProcessingUri){
					if(null == mPendingConnectName){
						final List<String> callbackList;
						if(VpnState.CONNECTED == mStateMgr.GetState())
							callbackList = mOnSuccessUriList;
						else callbackList = mOnFailureUriList;

						AppLog.dt("processing uri params: state=" + newState + " action=" + callbackList);
						processUriParams(callbackList);
					} else AppLog.dt("deferring process URI parameters for connection change");
				}
			}

			// The network-change receiver is enabled only while the VPN is neither disconnecting
			// nor disconnected. DONT_KILL_APP keeps the process alive across the toggle.
			if(VpnState.DISCONNECTING == mStateMgr.GetState() || VpnState.DISCONNECTED == mStateMgr.GetState()){
				getPackageManager().setComponentEnabledSetting(new ComponentName(this, NetworkChangeReceiver.class),
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			} else {
				getPackageManager().setComponentEnabledSetting(new ComponentName(this, NetworkChangeReceiver.class),
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			}

			if( VpnState.DISCONNECTED == mStateMgr.GetState() ){
				mTunneledApps = null;
				mBlockedApps = null;
			}
		}
	}

	/**
	 * Acts only for a URI-driven connect that carried success URIs. BootLaunch is set to true when
	 * Trusted Network Detection is enabled, even if already true, or when it is currently false.
	 * Each successful write opens the popup. Example: TND on and BootLaunch already "true" still
	 * rewrites and shows the popup.
	 */
	private void modifyStartupPreferenceIfNeeded(){
		if(null != mOnSuccessUriList  && 
			(mApiService.getApi().isFeatureEnabled(ApiFeature.TrustedNetworkDetection) 
				|| !Boolean.valueOf(mSettingMgr.getSetting(VpnSetting.BootLaunch.getKey(), "false")))){
			if(!mSettingMgr.setSetting(VpnSetting.BootLaunch.getKey(), "true"))
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Failed to set BootLaunch setting");
			else {
				//warn popup

				Intent popupIntent = new Intent("com.cisco.anyconnect.vpn.android.ACTION_SHOW_POPUP");
				popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				popupIntent.putExtra("com.cisco.anyconnect.vpn.android.POPUP_TEXT_KEY",
					UITranslator.getString(R.string.msg_automatic_preferences_applied));
				popupIntent.putExtra("com.cisco.anyconnect.vpn.android.POPUP_TEXT_IS_ERROR_KEY", false);
				popupIntent.putExtra("com.cisco.anyconnect.vpn.android.POPUP_NEUTRAL_BUTTON_LABEL_KEY",
					UITranslator.getString(R.string.ONE_BUTTON_dialog_button));
				popupIntent.putExtra("com.cisco.anyconnect.vpn.android.POPUP_NEUTRAL_BUTTON_INTENT_KEY",
					new Intent("com.cisco.anyconnect.vpn.android.SETTINGS_SHOW_INTENT"));

				startActivity(popupIntent);
				AppLog.dt("started popup to warn preferences modified");
			}
		}
	}

	/**
	 * When the new sample has no protocol info, the previous sample's is kept. Each listener and
	 * the sticky broadcast get their own VPNStatsParcel built from the raw stats.
	 */
	public synchronized void StatsCB(VpnStats stats) {
		final VPNStatsParcel oldstats = mLastStats;
		mLastStats = new VPNStatsParcel(stats);
		if(null != oldstats && !mLastStats.hasProtocolInfo())  //copy over protocol info
			mLastStats.protocolInfo = oldstats.protocolInfo;

		try {
			final int N = mStatsListenerList.beginBroadcast();
			for (int i=0; i<N; i++) {
				try {
					mStatsListenerList.getBroadcastItem(i).StatsCB(new VPNStatsParcel(stats));
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException occurred when attempting to deliver StatsCB");
				} catch (Exception e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception occurred when attempting to deliver StatsCB");
				}
			}
			mStatsListenerList.finishBroadcast();
		} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown why trying to Broadcast StatsCB", e); }

		//update persistent stats
		Intent intent = new Intent("com.cisco.anyconnect.vpn.android.UPDATE_STATS");
		intent.putExtra("VpnStats", new VPNStatsParcel(stats));
		sendStickyBroadcast(intent);
	}

	public synchronized void EventAvailable() {}

	/**
	 * The certificate list is replaced, not merged. A null array leaves it empty, and listeners
	 * are still notified.
	 */
	public synchronized void ClientCertificateCB(byte[][] certData)
	{
		mCertList.ClearCerts();
		if(certData != null){
			for (int i=0; i<certData.length; i++) {
				mCertList.AddCertificate(certData[i]);
			}
		}
		try {
			final int N = mCertListenerList.beginBroadcast();
			for (int i=0; i<N; i++) {
				try {
					mCertListenerList.getBroadcastItem(i).ClientCertificateCB(mCertList);
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException on ClientCertificateCB");
				} catch (Exception e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception on ClientCertificateCB");
				}
			}
			mCertListenerList.finishBroadcast();
		} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown why trying to Broadcast ClientCertificateCB", e); }
	}

	/**
	 * Resetting mFirstStateCBReceived makes connect requests cache their name until the next
	 * StateCB. The dependency check then re-runs with true and drives attach again through
	 * handleDependencyCheckResult.
	 */
	public synchronized void AgentDetachedCB()
	{
		mIsAttached = false;
		mFirstStateCBReceived = false;
		mApiService.getApi().onAgentDetached();

		sendBroadcast(new Intent("com.cisco.anyconnect.vpn.android.VPN_AGENT_DETACHED_INTENT"));

		//NOTE: this is the core entrypoint for dependency handling after detach
		handleDependencyCheckResult(mDependencyMgr.CheckDependencies(true));
	}

	/**
	 * Results with no import in progress are dropped. Otherwise the importer is marked finished
	 * before listeners hear the result.
	 */
	public synchronized void ImportPKCS12ResultCB(byte[] certHash, String error) {
		AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "ImportPKCS12ResultCB " + certHash + " " + error);
		if(!mCertImporter.IsImportInProgress()){
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "ignoring ImportPKCS12 result because no import was requested");
		} else{
			mCertImporter.OnImportCompleted();
			broadcastImportPkcs12Result(certHash, error);
		}
	}

	/**
	 * Also resets the deferral flag so the next DISCONNECTED does not clear again.
	 */
	private void actuallyClearActiveConnection() {
		mConnections.ClearActiveConnection();
		mClearActiveOnDisconnect = false;
	}

	/**
	 * The name is always cached. A connected-like state is disconnected so StateCB connects it on
	 * DISCONNECTED. When already disconnected, it waits for the next state callback.
	 */
	private void switchActiveConnection(String name){
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "opSwitchActive");
		mPendingConnectName = name;

		if(VpnState.CONNECTED == mStateMgr.GetState() ||
			VpnState.RECONNECTING == mStateMgr.GetState() ||
			VpnState.OPENPAUSED == mStateMgr.GetState() ||
			VpnState.PAUSING == mStateMgr.GetState()){  //need to disconnect first
			disconnect();
		}
	}

	/**
	 * NEW_TASK is required to start from a service. CLEAR_TOP reuses an existing primary activity
	 * instance.
	 */
	private Intent getDefaultPromptHandlerIntent(){
		Intent intent = new Intent("com.cisco.anyconnect.vpn.android.PRIMARY_ACTIVITY_SHOW_INTENT");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Always returns null, so getLastError reports no error text.
	 */
	private String getLastErrorString() {
		return null;
	}

	/**
	 * Locks the service instance, the same monitor the synchronized callbacks use.
	 */
	final String getErrorString(VpnServiceResult result){
		synchronized(this){
			Integer tmp = ERROR_STRING_MAP.get(result);
			return (null == tmp)? null : UITranslator.getString(tmp);
		}
	}

	/**
	 * Widget-initiated connects always get the default activity. Otherwise the active handler's
	 * own start intent is used, with the default when there is no handler, the handler returns
	 * null, or the call throws.
	 */
	private Intent getPromptHandlerIntent()
	{
		Intent intent;
		try{
			if (mIsWidgetInitiatedConnect){
				intent = getDefaultPromptHandlerIntent();
			} else {
				IPromptHandler ph = mPromptHandlerMgr.getActivePromptHandler();
				if(null != ph){
					intent = ph.GetStartIntent();
					if(null==intent){
						intent = getDefaultPromptHandlerIntent();
					}
				} else {
					intent = getDefaultPromptHandlerIntent();
				}
			}
		} catch(RemoteException e){
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected RemoteException in getPromptHandlerIntent. Reverting to default prompt handler", e);
			intent = getDefaultPromptHandlerIntent();
		}
		return intent;
	}

	/**
	 * Busy importer and wrong connection state are checked before any import starts. Without a
	 * password the import is asynchronous, and the result arrives via ImportPKCS12ResultCB. With a
	 * password it completes here. An empty hash counts as failure, and a hash is returned in the
	 * result's extras under "certHash".
	 */
	final VpnServiceResult requestImportPKCS12(byte[] pkcs12, boolean hasPassword, String password){
		VpnServiceResult result = VpnServiceResult.SUCCESS;
		if(mCertImporter.IsImportInProgress()){
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "requestImportPKCS12 failed: import already in progress");
			result = VpnServiceResult.CERT_IMPORT_IN_PROGRESS;
		}
		else if(!mCertImporter.CanImport(mStateMgr.GetState(), mStateMgr.GetConnectProgressState())){
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "requestImportPKCS12 failed: not in disconnected state");
			result = VpnServiceResult.CERT_IMPORT_INVALID_STATE;
		}
		else if (!hasPassword){ //guess password
			boolean importStarted = mCertImporter.StartImportPKCS12(mApiService.getApi(), pkcs12);
			if (!importStarted) {
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "requestImportPKCS12 failed: operation failed");
				result = VpnServiceResult.OPERATION_FAILED;
			}
		} else { //use given password
			byte[] certHash = mCertImporter.ImportPKCS12WithPassword(mApiService.getApi(), pkcs12, password);
			if (certHash.length == 0) {
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "requestImportPKCS12 failed: operation failed");
				result = VpnServiceResult.OPERATION_FAILED;
			} else {
				result.getExtras().putByteArray("certHash", certHash);
			}
		}
		return result;
	}

	/**
	 * The prompt's own message becomes the state text, with the login title used when it is null.
	 */
	private void handleCredentialprompt(final ConnectPromptInfoParcel prompt){
		Runnable promptHandler = new Runnable() {
			@Override
			public void run() {
				try {
					IPromptHandler handler = mPromptHandlerMgr.getActivePromptHandler();
					if(null != handler)
						handler.UserPromptCB(prompt);
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException on UserPromptCB", e);
				}
			}
		};
		String text = (null != prompt.message)? prompt.message : UITranslator.getString(R.string.login_prompt_title);
		handleVpnPrompt(promptHandler,
			VpnService$VpnPromptType.UserPrompt, "UserPromptCB", text);
	}

	/**
	 * Shown with Toast directly, so it bypasses doToast's duplicate suppression. Unlike the other
	 * broadcasts, beginBroadcast here is outside any try block.
	 */
	public synchronized void SCEPEnrollStartCB(){
		Toast.makeText(VpnService.this, UITranslator.getString(R.string.SCEP_START_MSG), Toast.LENGTH_SHORT).show();
		mStateMgr.OnScepStart();
		final int N = mCertListenerList.beginBroadcast();
		for (int i=0;i<N;i++) {
			try {
				mCertListenerList.getBroadcastItem(i).SCEPEnrollStartCB();
			} catch (RemoteException e) {
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException on SCEPEnrollStartCB");
			} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception on SCEPEnrollStartCB"); }
		}
		mCertListenerList.finishBroadcast();
	}

	public synchronized void SCEPEnrollExitCB(){
		mStateMgr.OnScepFinish();
		final int N = mCertListenerList.beginBroadcast();
		for (int i=0;i<N;i++) {
			try {
				mCertListenerList.getBroadcastItem(i).SCEPEnrollExitCB();
			} catch (RemoteException e) {
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException on SCEPEnrollExitCB");
			} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception on SCEPEnrollExitCB"); }
		}
		mCertListenerList.finishBroadcast();
	}

	/**
	 * SATISFACTORY attaches and ends initialization, then either shuts down or warns about a
	 * non-fatal incompatibility and announces readiness. NATIVE_INSTALL_NEEDED and DEFERRED stay
	 * initializing; readiness comes later from InstallEndCB and ImportL10nArchiveCB, or from the
	 * dependency callback. Every other result ends initialization and shuts down with a matching
	 * message.
	 */
	final void handleDependencyCheckResult(DependencyManager.DependencyResult depResult){
		switch (depResult) {
		case SATISFACTORY:
			boolean attached = attach();
			mStateMgr.setInitializing(false);
			if (!attached) {
				AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Shutting down because attach failed.");
				initiateShutdown(UITranslator.getString(R.string.init_failed), false);
			} else {
				handleNonfatalIncompatibility();
				broadcastServiceReady();
			}
			break;
		case NATIVE_INSTALL_NEEDED:
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "installing native components");
			handleNonfatalIncompatibility();
			mStateMgr.setInitializing(true);
			mNativeInstaller.InstallNativeComponents();
			break;
		case DEFERRED:
			//remain in initializing & return
			mStateMgr.setInitializing(true);
			break;
		case DEVICE_NOT_SUPPORTED:
			mStateMgr.setInitializing(false);

			// The message depends on the running package name; only that package gets the
			// unrooted-device text.
			if ("com.cisco.anyconnect.vpn.android.rooted".equals(getPackageName())) {
				AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Shutting down because dependency check" +
					" detected un-rooted device with rooted package");
				initiateShutdown(UITranslator.getString(R.string.unsupported_unrooted_vpn), false);
			} else {
				AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Shutting down because dependency check" +
					" detected unsupported device");
				initiateShutdown(UITranslator.getString(R.string.init_incompatible_device), false);
			}
			break;
		case TIMED_OUT:
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Shutting down because dependency check timed out.");
			mStateMgr.setInitializing(false);
			initiateShutdown(UITranslator.getString(R.string.timeout_msg), false);
			break;
		case FATAL_INCOMPATIBILITY:
			mStateMgr.setInitializing(false);

			Prerequisites.Incompatibility incompatibility = mDependencyMgr.getIncompatibility();
			// A fatal result with no recorded incompatibility falls back to UNKNOWN for its
			// message.
			if(null == incompatibility)
				incompatibility = Prerequisites.Incompatibility.UNKNOWN;

			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Shutting down due to fatal incompatibility: "
				+ getString(incompatibility.getMessage()));
			initiateShutdown(UITranslator.getString(incompatibility.getMessage()), false);
			break;
		default:
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Shutting down because dependency check failed.");
			mStateMgr.setInitializing(false);
			initiateShutdown(UITranslator.getString(R.string.init_failed), false);
			break;
		}
	}

	/**
	 * A fatal incompatibility is only logged here. A non-fatal one opens a popup whose preference
	 * key lets the user hide it, and once that preference is set nothing is shown.
	 */
	private void handleNonfatalIncompatibility(){
		final Prerequisites.Incompatibility incompatibility = mDependencyMgr.getIncompatibility();
		if(null != incompatibility){
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "detected incompatibility: " + getString(incompatibility.getMessage()));
			if(incompatibility.isFatal())
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected fatal incompatibility found");
			else if(Globals.GetUserPreference(this, incompatibility.getPrefKey())) return;  //user chose not to be bothered
			else {
				AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "warning user of non-fatal incompatibility");
				Intent intent = new Intent("com.cisco.anyconnect.vpn.android.POPUP_WITH_HIDE_ACTIVITY_SHOW_INTENT");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("title", getString(R.string.app_name));
				intent.putExtra("message", UITranslator.getString(incompatibility.getMessage()));
				intent.putExtra("preference_key", incompatibility.getPrefKey());

				startActivity(intent);
			}
		}
	}

	/**
	 * Posted to mHandler so the pending prompt is delivered on the main thread after this
	 * synchronized callback returns.
	 */
	@Override
	public synchronized void onActivePromptHandlerChange(){
		Runnable r = new Runnable(){
			@Override
			public void run() {
				dispatchPendingPrompt();
			}
		};
		mHandler.post(r);
	}

	private void setCurrentPrompt(Runnable r){
		mCurrentPrompt = r;
	}

	final void clearCurrentPrompt(){
		mCurrentPromptType = null;
		mCurrentPrompt = null;
	}

	/** dispatches a pending prompt, if available */
	final void dispatchPendingPrompt(){
		if (null != mCurrentPrompt) {
			AppLog.dt("dispatching pending prompt");
			mCurrentPrompt.run();
			clearCurrentPrompt();
		}
	}

	private boolean isSplitInclude(){
		if(null != mLastStats && null != mLastStats.secureRoutes){
			for(RouteInfo r: mLastStats.secureRoutes){
				if(r.network.equals("0.0.0.0")
					&& r.subnet.equals("0.0.0.0")){
					return false;
				}
			}
			return true;
		}

		return false;
	}

	@Override
	public synchronized void InstallStartCB(String fileName) {
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "InstallStartCB: " + fileName);
	}

	/**
	 * On success, the native data directory is recorded, the service attaches, and the default
	 * localization install starts. Initialization stays on until ImportL10nArchiveCB ends it.
	 * Failure codes map to shutdown messages. ERROR_ACCESS_DATA uses an empty message and instead
	 * shows a popup pointing to app settings.
	 */
	@Override
	public synchronized void InstallEndCB(ReturnCode result) {
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "InstallEndCB: " + result.name());
		if(ReturnCode.SUCCESS == result){
			mDependencyMgr.setNativeComponentDataDir();

			if (!attach()) {
				mStateMgr.setInitializing(false);
				AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "Shutting down because attach failed.");
				initiateShutdown(UITranslator.getString(R.string.init_failed), false);
			} else { //attached after install
				final VpnServiceResult request = restoreDefaultL10n(true);
				if(VpnServiceResult.SUCCESS != request){
					mStateMgr.setInitializing(false);
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Failed to request default localization install: " + request);
					// Shuts down with a null message, so neither toastShutdownMsg nor
					// isShuttingDown sees a message afterwards.
					initiateShutdown(null, false);
				}
			}
			return;
		}

		String msgId;
		switch(result){
		case DEVICE_NOT_SUPPORTED:
			msgId = UITranslator.getString(R.string.init_incompatible_device);
			break;
		case DEVICE_INFO_NOT_AVAILABLE:
			msgId = UITranslator.getString(R.string.unsupported_arch);
			break;
		case ERROR_TIMED_OUT:
			msgId = UITranslator.getString(R.string.timeout_msg);
			break;
		case ERROR_ACCESS_DATA:
			msgId = "";
			showClearAppDataMsg();
			break;
		default:
			msgId = UITranslator.getString(R.string.init_failed);
			break;
		}

		//native installation failed
		AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "shutting down due to install error code: " + result.name());
		mStateMgr.setInitializing(false);
		initiateShutdown(msgId, false);
	}

	/**
	 * The popup's button opens this app's details page in system settings.
	 */
	private void showClearAppDataMsg() {
		Intent popupIntent = new Intent("com.cisco.anyconnect.vpn.android.ACTION_SHOW_POPUP");
		popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		popupIntent.putExtra("com.cisco.anyconnect.vpn.android.POPUP_TEXT_KEY", UITranslator.getString(R.string.init_clear_app_data_access_failed_msg));
		popupIntent.putExtra("com.cisco.anyconnect.vpn.android.POPUP_TEXT_IS_ERROR_KEY", false);
		popupIntent.putExtra("com.cisco.anyconnect.vpn.android.POPUP_NEUTRAL_BUTTON_LABEL_KEY", UITranslator.getString(R.string.ONE_BUTTON_dialog_button));
		popupIntent.putExtra("com.cisco.anyconnect.vpn.android.POPUP_NEUTRAL_BUTTON_INTENT_KEY", getSettingsIntent(false));

		startActivity(popupIntent);
	}

	/**
	 * Once the user has acknowledged, app settings open directly. Until then a popup is shown that
	 * records the acknowledgement under the same preference key.
	 */
	final void showExitFromSettingsMsg() {
		boolean showed = Globals.GetUserPreference(this, "force_stop_settings_ack");
		if (showed) {
			startActivity(getSettingsIntent(true));
		} else {
			Intent intent = new Intent("com.cisco.anyconnect.vpn.android.POPUP_WITH_HIDE_ACTIVITY_SHOW_INTENT");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("title", getString(R.string.app_name));
			intent.putExtra("message", UITranslator.getString(R.string.close_from_settings_msg));
			intent.putExtra("preference_key", "force_stop_settings_ack");
			intent.putExtra("on_ack",getSettingsIntent(false));
			startActivity(intent);
		}
	}

	/**
	 * Uses the standard application-details action. If nothing resolves it, an explicit settings
	 * component with the package extra is used instead, which always carries NEW_TASK.
	 */
	private Intent getSettingsIntent(final boolean isStartLifeCycle) {
		Intent appOptsOnCreate = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		appOptsOnCreate.setData(Uri.fromParts("package",getPackageName(), null));
		if (isStartLifeCycle) {
			appOptsOnCreate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (getPackageManager().resolveActivity(appOptsOnCreate, 0) == null) {
			appOptsOnCreate = new Intent();
			appOptsOnCreate.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			appOptsOnCreate.setAction(android.content.Intent.ACTION_VIEW);
			appOptsOnCreate.putExtra("pkg", getPackageName());
			appOptsOnCreate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return appOptsOnCreate;
	}

	/**
	 * Clearing the active connection waits for DISCONNECTED while a connection is in use.
	 */
	@Override
	public synchronized void OnActiveConnectionRemoved() {
		if(VpnState.DISCONNECTED != mStateMgr.GetState()){
			mClearActiveOnDisconnect = true;
		} else {
			actuallyClearActiveConnection();
		}
	}

	/**
	 * Listeners get the connection list handler itself. The sticky active-connection broadcast is
	 * refreshed, and the list is persisted after every change.
	 */
	@Override
	public synchronized void OnConnectionsChanged() {
		try {
			final int N = mConnectionListenerList.beginBroadcast();
			for (int i=0; i<N; i++) {
				try {
					mConnectionListenerList.getBroadcastItem(i).ConnectionUpdateCB(mConnList);
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException occurred when attempting to deliver ConnectionUpdateCB");
				} catch (Exception e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception occurred when attempting to deliver ConnectionUpdateCB");
				}
			}
			mConnectionListenerList.finishBroadcast();
		} catch (Exception e) { AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown why trying to Broadcast ConnectionUpdateCB", e); }

		broadcastActiveConnection();
		mConnList.Persist();
	}

	/**
	 * A null name is logged and ignored; otherwise the name goes through switchActiveConnection.
	 */
	@Override
	public synchronized void SwitchActiveConnection(String name) {
		if(null == name){
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected null connection name");
			return;
		}

		switchActiveConnection(name);
	}

	/**
	 * Not synchronized; the broadcast is posted to mHandler so it runs on the main thread whatever
	 * thread reported the change.
	 */
	@Override
	public void onSettingChanged(final String key, final String settingValue) {
		Runnable r = new Runnable() {  //enqueue on main thread
			@Override
			public void run() {
				broadcastSettingChange(key, settingValue);
			}
		};
		mHandler.post(r);
	}
}
