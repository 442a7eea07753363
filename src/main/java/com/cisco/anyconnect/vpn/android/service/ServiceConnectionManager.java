package com.cisco.anyconnect.vpn.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

public class ServiceConnectionManager {

	boolean mIsVisible;
	private boolean mIsActivated;
	private Context mContext;
	ServiceConnectionCB mCallback;
	IVpnService mVpnService; // null while (re)connecting
	/**
	 * Stays true until the service first reports ready, so the initial bind shows no connecting
	 * message.
	 */
	boolean mSuppressConnectMsg = true;

	// Define the local implementation of the callback method(s):
	IServiceStateListener mServiceStateListener = new IServiceStateListener.Stub() {
		public void ServiceShutdownCB(final String shutdownMsg) {
			// This callback arrives on a binder thread; posting runs deactivate on the thread
			// whose looper created mHandler.
			mHandler.post(new Runnable() {
				public void run() {
					// The boolean param is 'disableNotifications', set to true
					deactivate(true, shutdownMsg);
				}
			});
		}

		public void ServiceReadyCB() {
			mHandler.post(new Runnable() {
				public void run() {
					synchronized (ServiceConnectionManager.this) {
						// After the first ready event, later reconnects while visible show the connecting
						// message.
						mSuppressConnectMsg = false;
						stopTimer();
						if (mCallback != null && mVpnService != null) {
							onServiceConnectedCB(mVpnService);
						}
					}
				}
			});
		}
	};

	// Define a Handler for timer/timeout:
	private static final int TIMEOUT_MSG = 1;
	/**
	 * 20 * 1000 = 20000 ms, about 20 seconds.
	 */
	private static final int BIND_TIMEOUT_MILLISECONDS = 20 * 1000;
	private static final String ENTITY_NAME = "ServiceConnectionManager";

	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (TIMEOUT_MSG == msg.what) {
				// The service did not become ready within
				// BIND_TIMEOUT_MILLISECONDS
				Log.e("AnyConnect", "timeout waiting for service to bind");
				onBindTimeoutCB();
			}
		}
	};

	public ServiceConnectionManager(ServiceConnectionCB callback) {
		mCallback = callback;
		mContext = mCallback.GetContext();
	}

	final void deactivate(boolean disableNotifications, String shutdownMsg) {
		// Deactivate:

		if (mVpnService != null) {
			try {
				mVpnService.UnregisterServiceStateListener(mServiceStateListener);
			} catch (RemoteException e) {
				Log.e("AnyConnect", "Unexpected RemoteException in unregistering RegisterServiceShutdownListener", e);
			}

			// Order matters: the listener is removed first, the client is told while the binding
			// still holds, and only then is the service unbound.
			onServiceWillDisconnectCB(mVpnService, disableNotifications, shutdownMsg);
		}
		if (mIsActivated || mVpnService != null) {
			mContext.unbindService(mServiceConnection);
		}

		// The rest always runs, so a repeated deactivate with no bound service only clears the
		// flag and any pending timeout.
		mVpnService = null;
		stopTimer();
		mIsActivated = false;
	}

	/**
	 * Only asks the service to shut down; this object's own state is left unchanged here.
	 */
	public synchronized void Shutdown(String shutdownMsg) {
		if (mVpnService == null) {
			Log.w("AnyConnect", "Shutdown: no VPNService");
		} else {
			try {
				mVpnService.ShutdownService(shutdownMsg);
			} catch (RemoteException e) {
				// If the system dies underneath us, we'll get this exception.
				// so just log and move on.
				Log.e("AnyConnect", "Shutdown: got exception during ShutdownService:", e);
			}
		}
	}

	/**
	 * Clearing first keeps at most one timeout message queued.
	 */
	private void startTimer() {
		// Always clear a pending timer before starting a new one:
		stopTimer();

		mHandler.sendEmptyMessageDelayed(TIMEOUT_MSG, BIND_TIMEOUT_MILLISECONDS);
	}

	final void stopTimer() {
		mHandler.removeMessages(TIMEOUT_MSG);
	}

	public synchronized boolean Activate(boolean disableNotifications) {
		boolean retVal = false;
		
		if (mCallback == null) {
			Log.e("AnyConnect", "unexpected NULL ServiceConnectionCB");
		} else {
			// The action is the interface name; it is resolved below to an explicit component
			// before binding.
			Intent intent = new Intent(IVpnService.class.getName());

			// A component must be explicitly specified:
			ResolveInfo info = mContext.getPackageManager().resolveService(intent, 0);
			if (info == null) {
				Log.e("AnyConnect", "Failed to resolve VpnService intent");
			} else {
				ComponentName component = new ComponentName(
						info.serviceInfo.packageName, info.serviceInfo.name);
				intent.setComponent(component);
	
				if (disableNotifications) {
					intent.putExtra("com.cisco.anyconnect.vpn.android.VPN_SERVICE_KEY_DISABLE_NOTIFICATIONS", disableNotifications);
				}
				
				// bindService is attempted even when already activated, but the timeout only
				// starts on the first activation.
				if (!mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
					Log.e("AnyConnect", "bindService failed");
				} else if (mIsActivated) {
					Log.i("AnyConnect", "Already activated");
					retVal = true;
				} else {
					startTimer();
					mIsActivated = true;
					retVal = true;
				}
			}
		}
		return retVal;
	}
	
	public synchronized boolean Activate() {
		return Activate(false);
	}
	
	public synchronized void Deactivate() {
		// Explicit Deactivate call, indicate normal behavior by
		// using 'false' for whether or not to supress notifications
		deactivate(false, "");
	}

	public synchronized void OnVisibilityChange(boolean isVisible) {
		mIsVisible = isVisible;

		// Only the visibility flag is recorded while not activated.
		if (!mIsActivated) {
			// Sync point: ignore events anytime during Deactivation or not
			// activated
		} else if (mIsVisible) {
			if (mVpnService != null) {
				// Sync point: ignore event, Service is already connected.
			} else {
				// Either startup or the service disconnected or the bind
				// timed out. Same behavior either way.
				if (!mSuppressConnectMsg) {
					showConnectingMessageCB();
				}
				// Becoming visible without a service restarts the full timeout.
				startTimer();
			}
		} else { // not visible
			// If there is a slow bind pending, abort it
			stopTimer();
		}
	}

	public synchronized IVpnService GetService() {
		// May not reflect the instantaneous state of the Service.
		return mVpnService;
	}

	public synchronized boolean IsVisible() {
		return mIsVisible;
	}

	// Callbacks to the client; exceptions are logged and swallowed.

	final void showConnectingMessageCB() {
		try {
			mCallback.ShowConnectingMessage();
		} catch (Exception e) {
			Log.e("AnyConnect", "Exception in ShowConnectingMessage", e);
		}
	}

	// The VPN Service has disappeared.
	final void onServiceDisconnectedCB() {
		try {
			mCallback.OnServiceDisconnected();
		} catch (Exception e) {
			Log.e("AnyConnect", "Exception in OnServiceDisconnected", e);
		}
	}

	private void onServiceWillDisconnectCB(IVpnService vpnService, boolean disableNotifications, String shutdownMsg) {
		try {
			mCallback.OnServiceWillDisconnect(mVpnService, disableNotifications, shutdownMsg);
		} catch (Exception e) {
			Log.e("AnyConnect", "Exception in OnServiceWillDisconnect", e);
		}
	}

	final void onServiceConnectedCB(IVpnService vpnService) {
		try {
			mCallback.OnServiceConnected(vpnService);
		} catch (Exception e) {
			Log.e("AnyConnect", "Exception in OnServiceConnected", e);
		}
	}

	final void onBindTimeoutCB() {
		try {
			mCallback.OnBindTimeout();
		} catch (Exception e) {
			Log.e("AnyConnect", "Exception in OnBindTimeout", e);
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder binder) {
			synchronized (ServiceConnectionManager.this) {
				mVpnService = IVpnService.Stub.asInterface(binder);

				// Register for state change events from the service
				try {
					// A false return is only logged; mVpnService stays set.
					if (!mVpnService.RegisterServiceStateListener(mServiceStateListener)) {
						// Race may have occurred and VpnService may be shutting down.
						Log.e("AnyConnect", "failed to register the service state listener, vpn service is probably shutting down");
					}
				} catch (RemoteException e) {
					Log.e("AnyConnect", "Unexpected RemoteException in registering RegisterServiceShutdownListener", e);
				}
			}
		}

		// The service no longer exists; let the ui know and, if visible,
		// show the connecting message.
		public void onServiceDisconnected(ComponentName className) {
			synchronized (ServiceConnectionManager.this) {
				mVpnService = null;

				if (mCallback != null) {
					onServiceDisconnectedCB();

					if (mIsVisible) {
						showConnectingMessageCB();
					}
				}

				// A lost service cancels any pending bind timeout.
				stopTimer();
			}
		}
	};
}
