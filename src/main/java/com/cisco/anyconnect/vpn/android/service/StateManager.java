/*
 * Tracks the VPN state and connect-progress state reported by the agent, fans each change out to
 * widget broadcasts and to registered IInfoListener callbacks, and mirrors the result as a
 * component state on the host service (NCHS), which it reaches through a bound AIDL binder.
 * UpdateState, OnConnectRequest, OnDisconnectRequest and setInitializing all route progress
 * changes through updateConnectProgressState, and postStateNotification then maps the pair of
 * states onto TRANSITION, ACTIVE or IDLE. Binding is lazy and retried: posting while the binder is
 * null triggers bindToNCHS, and onServiceConnected replays the state and any stored prompt title.
 * Every public method except the constructor is synchronized on the instance, and the service
 * connection and shutdown listener lock the same monitor, so the binder fields change under one
 * lock.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.cisco.android.nchs.NetworkComponentHostService;
import com.cisco.android.nchs.aidl.INCHSShutdownListener;
import com.cisco.android.nchs.aidl.INetworkComponentHostService;
import com.cisco.android.nchs.aidl.NCHSReturnCode;
import com.cisco.android.nchs.aidl.NCHSState;
import com.cisco.android.nchs.aidl.NCHSStateParcel;
import com.cisco.android.nchs.permissions.Prerequisites;
import com.cisco.anyconnect.vpn.android.localization.UITranslator;
import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;
import com.cisco.anyconnect.vpn.android.util.NchsUtils;

import unnamed.VpnState;
import com.cisco.anyconnect.vpn.android.R;

/**
 * Helper class that keeps track of the current VPN connection state and syncs it to the NCHS.
 */
class StateManager {
	private static final String ENTITY_NAME = "StateManager";
	
	/**
	 * Current VPN state; starts DISCONNECTED and is replaced only by UpdateState.
	 */
	private VpnState  mState;
	/**
	 * Previous VPN state; null until the first UpdateState call.
	 */
	private VpnState  mLastState;
	/**
	 * Display text that travels with mState inside each StateInfo.
	 */
	private String mStateString;
	
	private ConnectProgressState mConnectProgressState;
	/**
	 * Previous progress state; null until updateConnectProgressState runs once.
	 */
	private ConnectProgressState mLastConnectProgressState;
	
	Context mContext;
	
	/**
	 * Shared listener list from the constructor; each beginBroadcast must be matched by
	 * finishBroadcast before the next broadcast.
	 */
	private RemoteCallbackList<IInfoListener> mInfoListenerList;
	
	/**
	 * Prompt waiting to be posted as ATTENTION, kept while unbound and replayed by
	 * onServiceConnected and OnPromptHandlerChange; connect and disconnect requests and
	 * ClearConnectingPrompt clear it.
	 */
	String mPromptTitle;
	
	/**
	 * When false, no state or prompt is posted and UpdateState does not rebind.
	 */
	private boolean mShowNotifications;
	/**
	 * True between OnScepStart and OnScepFinish; a prompt then starts connect progress, and a
	 * disconnect request leaves the notification shown.
	 */
	private boolean mIsScepInProgress;
	
	/**
	 * Null whenever not connected to the host service; every post checks it first.
	 */
	INetworkComponentHostService mNCHS;
	ServiceConnection mNCHSConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Runs on the service-connection callback, so it takes the instance lock to avoid
			// racing the synchronized methods.
			synchronized (StateManager.this) {
				AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "onServiceConnected");
				mNCHS = INetworkComponentHostService.Stub.asInterface(service);
				mIsBindingToNCHS = false;
				// Running mode is recomputed on each connect and then drives the notification
				// display.
				mRunningMode = Prerequisites.CheckPrerequisites(mContext);
				NchsUtils.AdjustVpnNotificationDisplay(mContext, mNCHS, mRunningMode, IsScepInProgress());
				
				//If we have received a vpn state from the agent, post the update
				if(mHaveReceivedAgentState){
					//Post state notification
					postStateNotification();
				}
				
				// Posted after the state notification, so a waiting prompt's ATTENTION is the last
				// update the host sees.
				if (mPromptTitle != null)
					postPromptNotification(mPromptTitle);
				
				// Stub.asInterface returns null for a null binder, which is the case handled here.
				if (mNCHS == null) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "did not get NCHS service!");
				} else {
					try {
						// Registers the shutdown listener so the host can tell this object to drop
						// its binder.
						NCHSReturnCode code = mNCHS.RegisterShutdownListener(mContext.getPackageName(), mNchsShutdownListener).getCode();
						if (NCHSReturnCode.RESULT_OPERATION_COMPLETED != code)
							AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "failed to register shutdown listener: " + code);
					} catch (RemoteException e) {
						AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "got exception registering shutdown listener: " + e.getMessage());
					} 
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (StateManager.this) {
				mNCHS = null;
				// Agent state is kept, so a reconnect posts the current state again.
			}
		}
	};

	//To keep track of VPN Agent state
	boolean mHaveReceivedAgentState;
	/**
	 * True from a successful bindService until onServiceConnected, so repeated posts issue no
	 * second bind request.
	 */
	boolean mIsBindingToNCHS;
	/**
	 * Set once any bindService succeeds; shutdown unbinds only when it is set.
	 */
	boolean mIsBoundToNCHS;
	/**
	 * Null until the first onServiceConnected.
	 */
	Prerequisites.Permissions mRunningMode;
	
	/**
	 * When the host shuts down, unbinds and clears the binder, so the next post starts a fresh
	 * bind.
	 */
	final INCHSShutdownListener mNchsShutdownListener = new INCHSShutdownListener.Stub() {
		
		@Override
		public void NCHSShutdownCB(String message) throws RemoteException {
			synchronized (StateManager.this) {
				AppLog.logDebugMessage(Severity.DBG_WARN, ENTITY_NAME, "got NCHS shutdown message=" + message);
				mContext.unbindService(mNCHSConnection);
				mIsBoundToNCHS = false;
				mNCHS = null;	
			}
		}
	};
	
	/**
	 * Send broadcast to notify widgets about changes in ConnectInProgressCB
	 */
	private void sendConnectInProgressIntent(ConnectProgressState progressState) {
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "sendConnectInProgressIntent");
		Intent intent = new Intent();
		intent.setAction("com.cisco.anyconnect.vpn.android.UPDATE_CONNECT_IN_PROGRESS");
		intent.putExtra("State", (Parcelable) progressState);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Send broadcast to notify widgets about changes in stateUpdate
	 * @param vpnState
	 * @param stateString
	 */
	private void sendStateUpdateIntent(VpnState vpnState, String stateString){
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "sendStateUpdateIntent");
		Intent intent = new Intent("com.cisco.anyconnect.vpn.android.UPDATE_STATE");
		intent.putExtra("StateInfo", new StateInfo(vpnState, stateString));
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Records the new progress state, then notifies widgets and listeners; every caller shown
	 * holds the instance lock.
	 */
	private void updateConnectProgressState(ConnectProgressState connectProgressState){
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "updateConnectProgressState: " + connectProgressState.name());
		
		mLastConnectProgressState = mConnectProgressState;
		mConnectProgressState = connectProgressState;
		
		AppLog.dt("updated connect progress state current=" + mConnectProgressState + " last=" + mLastConnectProgressState);
		
		//if this is not just telling us that we have started initializing, then it is not the first
		if(ConnectProgressState.Initializing != mConnectProgressState)
			mHaveReceivedAgentState = true;
		
		// Pass ConnectProgressState to Widgets through broadcast message
		sendConnectInProgressIntent(mConnectProgressState);
		
		// The outer catch covers beginBroadcast or finishBroadcast throwing; the inner catches
		// keep one failing listener from stopping delivery to the rest.
		try {
			int N = mInfoListenerList.beginBroadcast();
			for (int i=0; i<N; i++) {
				try {
					mInfoListenerList.getBroadcastItem(i).ConnectInProgressCB(mConnectProgressState);
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException occurred when attempting to deliver ConnectInProgressCB", e);
				} catch (Exception e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception occurred when attempting to deliver ConnectInProgressCB", e);
				}
			}
			mInfoListenerList.finishBroadcast();
		} catch (Exception e2) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown why trying to Broadcast ConnectInProgressCB", e2);
		}
		
	}
	
	/**
	 * Progress wins over VPN state: Connecting or Disconnecting posts TRANSITION whatever mState
	 * is, else CONNECTED posts ACTIVE and DISCONNECTED posts IDLE. For example, mState CONNECTED
	 * with progress Disconnecting posts TRANSITION with the disconnecting text; mState CONNECTING
	 * with NoAction posts nothing.
	 */
	final void postStateNotification() {
		
		NCHSStateParcel nchsState = null;
		String message = null;
		
		if (mShowNotifications) {
			if (mNCHS == null) {
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Could not post state notification due to null NCHS binder");
				// Nothing is posted now; onServiceConnected posts the state once an agent state
				// has been received.
				bindToNCHS();	//try binding again
			} else {
				
				if (ConnectProgressState.Connecting == mConnectProgressState) {
					nchsState = new NCHSStateParcel(NCHSState.TRANSITION);
					message = UITranslator.getString(R.string.vpn_connecting_notification);
				} else if (ConnectProgressState.Disconnecting == mConnectProgressState) {
					nchsState = new NCHSStateParcel(NCHSState.TRANSITION);
					message = UITranslator.getString(R.string.vpn_disconnecting_notification);
				} else if (VpnState.CONNECTED == mState) {
					nchsState = new NCHSStateParcel(NCHSState.ACTIVE);
					message = UITranslator.getString(R.string.vpn_connected_notification);
				} else if (VpnState.DISCONNECTED == mState) {
					nchsState = new NCHSStateParcel(NCHSState.IDLE);
					message = UITranslator.getString(R.string.vpn_disconnected_notification);
				}
	
				if (nchsState != null && message != null) {
					try {
						NCHSReturnCode code = mNCHS.UpdateComponentState(mContext.getPackageName(), message, nchsState).getCode();
							
						if (NCHSReturnCode.RESULT_OPERATION_COMPLETED != code) {
							AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "UpdateComponentState returned non Success code: " + code.name());
						}
					} catch (RemoteException e) {
						AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException while trying to set NCHS component state", e);
					}
				}
			}
		}
	}

	/**
	 * Helper method that makes sure we are connected to the NCHS service.
	 */
	private void bindToNCHS() {
		
		// No-op while a bind is pending or the binder is set.
		if (!mIsBindingToNCHS && mNCHS == null) {
			Intent nchsServiceIntent = new Intent(INetworkComponentHostService.class.getName());
			// An explicit class name aims the intent at the in-app service class.
			nchsServiceIntent.setClassName(mContext, NetworkComponentHostService.class.getName());
			// Flags 0 omit BIND_AUTO_CREATE, so the bind does not create the service and
			// onServiceConnected comes only while it runs.
			mIsBindingToNCHS = mContext.bindService(nchsServiceIntent, mNCHSConnection, 0);
			// OR-ing keeps the bound flag from an earlier success when a later attempt fails.
			mIsBoundToNCHS |= mIsBindingToNCHS;
			if (!mIsBindingToNCHS)
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Could not bind to NCHS, will not be able to update state");
		}
	}
	
	/**
	 * A null title posts nothing when bound; when unbound, it overwrites mPromptTitle with null
	 * and may start a bind.
	 */
	final void postPromptNotification(String title) {
		String message = title;

		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "postPromptNotification");
		
		// With SCEP running and no progress, a prompt first moves progress to Connecting through
		// OnConnectRequest, which also clears mPromptTitle.
		if(mIsScepInProgress && mConnectProgressState == ConnectProgressState.NoAction)
			OnConnectRequest();
		
		if (!mShowNotifications)
			return;
		
		
		if (mNCHS == null) {
			AppLog.logDebugMessage(Severity.DBG_INFO, ENTITY_NAME, "delaying prompt notification, because we are not bound to the NCHS");
			// Stored so onServiceConnected can post the prompt once bound.
			mPromptTitle = title;
			if (!mIsBindingToNCHS)
				bindToNCHS();
		} else if (message != null) {
			try {
				NCHSStateParcel nchsState = new NCHSStateParcel(NCHSState.ATTENTION);
				NCHSReturnCode code = mNCHS.UpdateComponentState(mContext.getPackageName(), message, nchsState).getCode();
				if (NCHSReturnCode.RESULT_OPERATION_COMPLETED != code) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "UpdateComponentState returned non Success code: " + code.name());
				}
			} catch (RemoteException e) {
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException while trying to set NCHS component state", e);
			}
		}
	}

	/**
	 * Starts as DISCONNECTED with NoAction and notifications on, and begins binding at once;
	 * onServiceConnected posts no state until the agent has reported.
	 */
	public StateManager(Context context, 
			RemoteCallbackList<IInfoListener> infoListenerList)
	{
		mContext = context;

		//shouldn't post notification until we know what the latest state from the service is 
		mHaveReceivedAgentState = false;

		mInfoListenerList = infoListenerList;
		
		mState = VpnState.DISCONNECTED;
		mStateString = UITranslator.getString(R.string.vpn_disconnected_state);
		mConnectProgressState = ConnectProgressState.NoAction;
		mShowNotifications = true;
		
		bindToNCHS();
	}

	/**
	 * Order: record state, broadcast to widgets and listeners, derive progress, post to the host,
	 * then rebind and adjust display; any state not listed in the switch leaves progress
	 * unchanged.
	 */
	public synchronized void UpdateState(VpnState state, String stateStr) {
		mLastState = mState;
		mState = state;
		
		AppLog.dt("updated state current=" + mState + " last=" + mLastState);
	
		boolean IsFirstUpdate;
		
		mStateString = stateStr;

		//check if we shouldn't post the notification for this change initially, so we need to suppress the initial disconnected -> disconnecting -> disconnected transition
		IsFirstUpdate = !mHaveReceivedAgentState;
		
		// Set after IsFirstUpdate is captured, so only the very first report counts as first.
		mHaveReceivedAgentState = true;
		
		// Pass StateChange to Widgets through broadcast message
		sendStateUpdateIntent(state, stateStr);
		
		try {
			int N = mInfoListenerList.beginBroadcast();
			for (int i=0; i<N; i++) {
				try {
					// Each listener receives its own StateInfo built from the fields just set.
					mInfoListenerList.getBroadcastItem(i).StateCB(new StateInfo(mState, mStateString));
				} catch (RemoteException e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "RemoteException occurred when attempting to deliver StateCB");
				} catch (Exception e) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception occurred when attempting to deliver StateCB", e);
				}
			}
			mInfoListenerList.finishBroadcast();
		} catch (Exception e2) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "unexpected exception thrown why trying to Broadcast StateCB", e2);
		}
		
		// we handle state transitions based on VPN state, as that is what determins our notification state
		switch(state)
		{
			case DISCONNECTING:
				updateConnectProgressState(ConnectProgressState.Disconnecting);
				break;
				
			case CONNECTING:
				updateConnectProgressState(ConnectProgressState.Connecting);
				break;
				
			case CONNECTED:
				updateConnectProgressState(ConnectProgressState.NoAction);	
				break;
			
			// The first report, usually DISCONNECTED at startup, keeps the current progress, such
			// as Initializing from setInitializing, instead of forcing NoAction.
			case DISCONNECTED:
				// We're done async disconnecting
				if(!IsFirstUpdate)
					updateConnectProgressState(ConnectProgressState.NoAction);
				break;				
		}
		
		postStateNotification();
	
		// bindToNCHS is a no-op when already bound, so this only recovers a lost binder.
		if (mShowNotifications) {
			
			//make sure we are still bound to the NCHS
			bindToNCHS();
	
			//Adjust VPN notifications 
			if (mNCHS != null) {
				NchsUtils.AdjustVpnNotificationDisplay(mContext, mNCHS, mRunningMode, IsScepInProgress());
			}
		}
		
	}
	
	/**
	 * Sends the current snapshot to one listener, for example one just registered, without
	 * touching the broadcast list.
	 */
	public synchronized void UnicastClient(IInfoListener listener) {
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "UnicastClient");
		try {
			listener.StateCB(new StateInfo( mState, mStateString ));
			listener.ConnectInProgressCB(mConnectProgressState);
		} catch (RemoteException e) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "UnicastClient failed with RemoteException");
		}
	}
	
	public synchronized void UnicastWidgets() {
		sendStateUpdateIntent(mState, mStateString);
	}
	
	/**
	 * Progress becomes Connecting before the agent reports CONNECTING, so the host shows
	 * TRANSITION at once.
	 */
	public synchronized void OnConnectRequest() { 
		AppLog.dt("OnConnectRequest");

		if (mShowNotifications) {
			bindToNCHS();		//make sure we are bound to the NCHS
			if (mNCHS != null) {
				NchsUtils.SetDisplayNotification(mNCHS, mContext, "AnyConnect", true);
			}
		}
		mPromptTitle=null;	// clear stored prompt
		
		updateConnectProgressState(ConnectProgressState.Connecting);
		postStateNotification();
	}
	
	public synchronized void OnScepStart() {
		mIsScepInProgress = true;
	}

	public synchronized void OnScepFinish() {
		mIsScepInProgress = false;
	}
	
	public synchronized boolean IsScepInProgress() {
		return mIsScepInProgress;
	}
	
	/**
	 * Unless SCEP is running, the host notification is hidden before progress changes.
	 */
	public synchronized void OnDisconnectRequest() {
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "OnDisconnect");
		
		if (!IsScepInProgress()) {
			bindToNCHS();		//make sure we are bound to the NCHS
			if (mNCHS != null) {
				NchsUtils.SetDisplayNotification(mNCHS, mContext, "AnyConnect", false);
			}
		}
		mPromptTitle=null;	// clear stored prompt

		//If we are already disconnected or disconnecting, transition anyway,
		//so that the UI will refresh with the disconnected state.
		if(VpnState.DISCONNECTED == mState || VpnState.DISCONNECTING == mState){
			updateConnectProgressState(ConnectProgressState.NoAction);
			UpdateState(VpnState.DISCONNECTED, "Disconnected");
		}
		else{
			updateConnectProgressState(ConnectProgressState.Disconnecting);
		}
		
		postStateNotification();
		// With the binder set this posts nothing, but with SCEP running and progress NoAction it
		// starts OnConnectRequest.
		postPromptNotification(null);
	}
	
	/**
	 * Replays a prompt stored while the binder was missing or the handler changed.
	 */
	public synchronized void OnPromptHandlerChange() {
		if(mPromptTitle!=null){
			postPromptNotification(mPromptTitle);
		}
	}
	
	public synchronized VpnState GetState() {
		return mState;
	}
	
	public synchronized VpnState GetLastState() {
		return mLastState;
	}
	
	public synchronized ConnectProgressState GetConnectProgressState() {
		return mConnectProgressState;
	}
	
	public synchronized ConnectProgressState GetLastConnectProgressState() {
		return mLastConnectProgressState;
	}
	
	/**
	 * Turning notifications off stops future posts but leaves the last posted state on the host.
	 */
	public synchronized void EnableStateNotifications(boolean enableNotifications) {
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "EnableStateNotifications");
		mShowNotifications = enableNotifications;
		if (mShowNotifications)
			postStateNotification();
	}

	/**
	 * Null is rejected before mPromptTitle changes, so a stored prompt survives a bad call.
	 */
	public synchronized void SetVpnPrompt(String prompt, boolean isMandatory) {
		if (null != prompt)
			mPromptTitle = prompt;
		else 
			throw new IllegalArgumentException("unexpected null prompt title");
		
		postPromptNotification(mPromptTitle);
	}

	/**
	 * Dropping the title means onServiceConnected and OnPromptHandlerChange will not replay it.
	 */
	public synchronized void ClearConnectingPrompt(boolean postStateNotification) {
		mPromptTitle = null;		// clear prompt title
		
		if (postStateNotification)
			postStateNotification();
	}

	/**
	 * Unregisters the shutdown listener while the binder is still set, then unbinds; a later post
	 * would bind again through bindToNCHS.
	 */
	public synchronized void shutdown() {
		//unregister for shutdown messages
		try {
			if (mNCHS != null) {
				mNCHS.UnregisterShutdownListener(mContext.getPackageName(), mNchsShutdownListener);
			}
		} catch (RemoteException e) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "got RemoteException trying to unregister NCHS shutdown listener");
		}
		
		//Unbind from NCHS
		if (mIsBoundToNCHS) {
			mContext.unbindService(mNCHSConnection);
			mIsBoundToNCHS = false;
			mNCHS = null;
			mIsBindingToNCHS = false;
		}
		
	}

	/**
	 * Updates only on change: true from NoAction gives Initializing, false from Initializing or
	 * Connecting gives NoAction. Initializing does not mark the agent state as received.
	 */
	public synchronized void setInitializing(boolean initializing) {
		
		ConnectProgressState newPState;
		
		if(initializing)
			newPState = ConnectProgressState.Initializing;
		else
			newPState = ConnectProgressState.NoAction;
		
		//if it changed
		if(newPState != mConnectProgressState){
			updateConnectProgressState(newPState);
		}
		
	}
	
}
