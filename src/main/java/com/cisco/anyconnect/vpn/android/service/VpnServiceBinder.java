/*
 * Exposes the VPN service to bound clients through the IVpnService binder interface. Almost every
 * call takes the lock on the shared service object, then forwards to the service, its
 * prompt-handler and state managers, or the native API from mApiService. Listener calls all share
 * registerListener, which takes a flag for add or remove. Prompt answers first clear the service's
 * prompt state and then pass the answer to native code, and may run the failure URI list.
 * Certificate import, FIPS mode and the private API first check that the calling UID is
 * privileged.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

import java.util.LinkedList;
import java.util.List;

import unnamed.CertificateInfo;

/**
 * VPN Service implementation
 * 
 */
abstract class VpnServiceBinder extends IVpnService.Stub {

    /**
     * Every synchronized block locks this object, so binder calls on different threads run one at
     * a time against each other and against other code that locks the service.
     */
    final VpnService service;

    VpnServiceBinder(final VpnService service) {
	this.service = service;
    }

    /**
     * Register for shutdown callback
     */
    @Override
    public boolean RegisterServiceStateListener(
	    final IServiceStateListener aServiceStateListener) {

	synchronized (this.service) {

	    // The final false means add, and each matching Unregister method passes true to remove
	    // from the same list; the string names the listener kind.
	    boolean rc = service.registerListener(
		    service.mServiceStateListenerList,
		    aServiceStateListener, "shutdown", false);

	    // If there is a pending shutdown, notify now, and don't register
	    // the listener
	    if (!rc && service.isShuttingDown()) {
		try {
		    aServiceStateListener
			    .ServiceShutdownCB(service.mShutDownMsg);
		} catch (RemoteException e) {
		    AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			    "ServiceShutdownCB failed.", e);
		}
	    }

	    // If the service is already fully initialized, notify
	    // the client now
	    if (rc && service.mIsAttached) {
		// The ready callback goes only to a listener that was just added, and only once the
		// service is attached; earlier registrants are not told here.
		try {
		    aServiceStateListener.ServiceReadyCB();
		} catch (RemoteException e) {
		    AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			    "RemoteException when trying to call ServiceReadyCB",
			    e);
		}
	    }
	    // Remote exceptions from either callback are logged and dropped, so the return value
	    // reflects registration alone.
	    return rc;
	}
    }

    @Override
    public boolean UnregisterServiceStateListener(
	    final IServiceStateListener aServiceStateListener) {

	synchronized (this.service) {
	    return service.registerListener(
		    service.mServiceStateListenerList,
		    aServiceStateListener, "shutdown", true);
	}
    }

    @Override
    public boolean RegisterStatsListener(
	    final IStatsListener aStatsListener) {

	synchronized (this.service) {
	    return service.registerListener(service.mStatsListenerList,
		    aStatsListener, "statistics", false);
	}
    }

    @Override
    public boolean UnregisterStatsListener(
	    final IStatsListener aStatsListener) {

	synchronized (this.service) {
	    return service.registerListener(service.mStatsListenerList,
		    aStatsListener, "statistics", true);
	}
    }

    @Override
    public boolean RegisterLogListener(
	    final ILogUpdateListener aLogUpdateListener) {

	synchronized (this.service) {
	    return service.registerListener(service.mLogListenerList,
		    aLogUpdateListener, "logging", false);
	}
    }

    @Override
    public boolean UnregisterLogListener(
	    final ILogUpdateListener aLogUpdateListener) {

	synchronized (this.service) {
	    return service.registerListener(service.mLogListenerList,
		    aLogUpdateListener, "logging", true);
	}
    }

    @Override
    public boolean RegisterConnectionListener(
	    final IConnectionListener aConnectionListener) {

	synchronized (this.service) {
	    return service.registerListener(
		    service.mConnectionListenerList, aConnectionListener,
		    "connection", false);
	}
    }

    @Override
    public boolean UnregisterConnectionListener(
	    final IConnectionListener aConnectionListener) {

	synchronized (this.service) {
	    return service.registerListener(
		    service.mConnectionListenerList, aConnectionListener,
		    "connection", true);
	}
    }

    @Override
    public boolean RegisterCertificateListener(
	    final ICertificateListener aCertificateListener) {

	synchronized (this.service) {
	    return service.registerListener(service.mCertListenerList,
		    aCertificateListener, "certificates", false);
	}
    }

    @Override
    public boolean UnregisterCertificateListener(
	    final ICertificateListener aCertificateListener) {

	synchronized (this.service) {
	    return service.registerListener(service.mCertListenerList,
		    aCertificateListener, "certificates", true);
	}
    }

    @Override
    public boolean RegisterImportListener(
	    final IImportListener aImportListener) {

	synchronized (this.service) {
	    return service.registerListener(service.mImportListener,
		    aImportListener, "import", false);
	}
    }

    @Override
    public boolean UnregisterImportListener(
	    final IImportListener aImportListener) {

	synchronized (this.service) {
	    return service.registerListener(service.mImportListener,
		    aImportListener, "import", true);
	}
    }

    @Override
    public boolean RegisterInfoListener(
	    final IInfoListener aInfoListener) {

	synchronized (this.service) {
	    boolean ret = service.registerListener(service.mInfoListenerList,
		    aInfoListener, "info", false);
	    // UnicastClient runs whether or not the registration succeeded, sending state to this one
	    // listener straight away.
	    service.mStateMgr.UnicastClient(aInfoListener);
	    return ret;
	}
    }

    @Override
    public boolean UnregisterInfoListener(
	    final IInfoListener aInfoListener) {

	synchronized (this.service) {
	    return service.registerListener(service.mInfoListenerList,
		    aInfoListener, "info", true);
	}
    }

    @Override
    public boolean RegisterPromptHandler(IPromptHandler aPromptHandler) {
	synchronized (this.service) {
	    // A null handler is refused here, before the prompt-handler manager sees it.
	    if (aPromptHandler == null) {
		AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			"unexpected NULL IPromptHandler");
		return false;
	    }

	    boolean rc = service.mPromptHandlerMgr
		    .registerPromptHandler(aPromptHandler);
	    if (!rc) {
		AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			"prompt handler registration failed");
	    }
	    return rc;
	}
    }

    @Override
    public boolean UnregisterPromptHandler(IPromptHandler aPromptHandler) {
	synchronized (this.service) {
	    if (aPromptHandler == null) {
		AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			"unexpected NULL IPromptHandler");
		return false;
	    }
	    boolean rc = service.mPromptHandlerMgr
		    .unregisterPromptHandler(aPromptHandler);
	    if (!rc) {
		AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			"prompt handler unregistration failed");
	    }
	    return rc;
	}
    }

    @Override
    public boolean Connect(final VpnConnection aVpnConnectionParcel) {

	boolean rc = false;

	synchronized (this.service) {
	    // Any result other than SUCCESS becomes false, so the caller loses which error occurred;
	    // GetErrorString works on the full result type.
	    if (this.service
		    .connect(aVpnConnectionParcel, false,
			    3) == VpnServiceResult.SUCCESS) {
		rc = true;
	    }
	    return rc;
	}
    }

    @Override
    public boolean ConnectWithPrefill(
	    final VpnConnection aVpnConnectionParcel,
	    final JniHashMapParcel aPrefill) {

	boolean rc = false;

	synchronized (this.service) {
	    // Same path as Connect, but also passes the client's prefill map to the service's connect.
	    VpnServiceResult result = this.service
		    .connect(aVpnConnectionParcel, false, aPrefill,
			    3);
	    if (result == VpnServiceResult.SUCCESS) {
		rc = true;
	    }
	    return rc;
	}
    }

    @Override
    public void Disconnect() {
	synchronized (this.service) {
	    service.disconnect(3);
	}
    }

    @Override
    public String GetErrorString(VpnServiceResult aVpnServiceResult) {

	// Unlike the methods around it, this takes no lock.
	return this.service.getErrorString(aVpnServiceResult);
    }

    public String GetDefaultHostname() {
	synchronized (this.service) {
	    return service.mApiService.getApi().getDefaultHostname();
	}
    }

    public List<String> GetHostnames() {
	synchronized (this.service) {
	    return service.mApiService.getApi().getHostnames();
	}
    }

    @Override
    public PreferenceInfoParcel GetPreferences() {
	synchronized (this.service) {
	    // Each call wraps the native preferences in a new parcel.
	    return new PreferenceInfoParcel(
		    service.mApiService.getApi().getPreferences());
	}
    }

    @Override
    public boolean IsConnected() {
	synchronized (this.service) {
	    return service.mApiService.getApi().isConnected();
	}
    }

    public boolean IsVpnServiceAvailable() {
	synchronized (this.service) {
	    return service.mApiService.getApi().isVpnServiceAvailable();
	}
    }

    @Override
    public boolean SavePreferences(final PreferenceInfoParcel aPrefs) {
	synchronized (this.service) {
	    return service.mApiService.getApi().savePreferences(aPrefs);
	}
    }

    @Override
    public void SetBannerResponse(final boolean aAccept) {
	synchronized (this.service) {
	    // Prompt state is cleared and the connecting prompt is updated with the answer before the
	    // response reaches native code.
	    service.clearCurrentPrompt();
	    service.SetKnoxReconnectNotification(aAccept);
	    service.mStateMgr.ClearConnectingPrompt(aAccept);
	    service.mApiService.getApi()
		    .setBannerResponse(aAccept);
	    // A declined banner runs the failure URI list whatever kind of URI is being processed.
	    if (aAccept == false) {
		service.processUriParams(service.mOnFailureUriList);
	    }
	}
    }

    @Override
    public void SetCertBannerResponse(final boolean aAccept,
	    boolean importAllowed) {

	synchronized (this.service) {
	    // Binder.getCallingUid gives the UID of the remote process making this call, so an
	    // unprivileged client can accept the certificate but its import request is turned off.
	    if (importAllowed &&
		    !service.isCallerPriviledged(Binder.getCallingUid())) {
		AppLog.logDebugMessage(Severity.DBG_INFO,
			"VpnService",
			"Not importing server certificate because client is not priviledged.");
		importAllowed = false;
	    }
	    service.clearCurrentPrompt();
	    service.SetKnoxReconnectNotification(aAccept);
	    service.mStateMgr.ClearConnectingPrompt(aAccept);
	    service.mApiService.getApi()
		    .setCertBannerResponse(aAccept, importAllowed);
	    // Unlike the plain banner, a decline runs the failure URIs only while a CONNECT URI is
	    // being processed.
	    if ((aAccept == false) &&
		    (UriType.CONNECT == service.mCurrentlyProcessingUri)){
		service.processUriParams(service.mOnFailureUriList);
	    }
	}
    }

    @Override
    public void UserSubmit(final ConnectPromptInfoParcel aVpnConnectionParcel) {

	synchronized (this.service) {
	    service.userSubmit(aVpnConnectionParcel);
	}
    }

    @Override
    public void SetNewTunnelGroup(final String aTunGpName) {
	// Logged before the null check, so a null name shows up in the log as "null".
	AppLog.logDebugMessage(Severity.DBG_INFO, "VpnService",
		"Set new tunnel group: " + aTunGpName);
	synchronized (this.service) {
	    if (aTunGpName == null) {
		AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			"Unexpected null group name");
	    } else {
		service.mApiService.getApi()
		    .setNewTunnelGroup(aTunGpName);
	    }
	}
    }

    @Override
    public List<NoticeInfo> GetAppMessages() {
	synchronized (this.service) {
	    // Returns the service's own notice list, which ClearAppMessages empties. When no list
	    // exists, a new empty list is returned instead of null.
	    if (service.mRecentNotices != null) {
		return service.mRecentNotices;
	    } else {
		return new LinkedList<NoticeInfo>();
	    }
	}
    }

    @Override
    public void ClearAppMessages() {
	synchronized (this.service) {
	    if (service.mRecentNotices != null) {
		service.mRecentNotices.clear();
	    }
	}
    }

    @Override
    public IVpnConnectionList GetConnectionList() {
	synchronized (this.service) {
	    return service.mConnList;
	}
    }

    @Override
    public IVpnLogger GetVpnLogger() {
	synchronized (this.service) {
	    return service.mVpnLogger;
	}
    }

    @Override
    public boolean GetClientCertificates() {
	synchronized (this.service) {
	    return service.mApiService.getApi().getClientCertificates();
	}
    }

    @Override
    public void EnableStateNotifications(final boolean aEnable) {
	synchronized (this.service) {
	    service.enableStateNotifications(aEnable);
	}
    }

    @Override
    public VPNStatsParcel GetLastStats() {
	synchronized (this.service) {
	    return service.mLastStats;
	}
    }

    @Override
    public VpnServiceResult RequestImportPKCS12(final byte[] aPKCS12Data) {

	synchronized (this.service) {
	    // The PKCS12 path without a password passes false and a null password.
	    return service.requestImportPKCS12(aPKCS12Data, false, null);
	}
    }

    @Override
    public VpnServiceResult ImportPKCS12WithPassword(final byte[] aData,
	    final String aPassword) {

	synchronized (this.service) {
	    VpnServiceResult rc = VpnServiceResult.OPERATION_FAILED;
	    // Empty or null data fails here with OPERATION_FAILED and never reaches the import.
	    if ((aData == null) || (aData.length == 0)) {
		AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			"Unexpected null or empty data");
		return rc;
	    }
	    return service.requestImportPKCS12(aData, true, aPassword);
	}
    }

    @Override
    public void ShutdownService(String shutdownMsg) {

	synchronized (this.service) {
	    service.initiateShutdown(shutdownMsg, true);
	}
    }

    @Override
    public boolean DeleteCurrentProfile() {

	synchronized (this.service) {
	    // Check if a profile is active
	    boolean result = true;
	    String profile = service.mApiService.getApi()
		    .getFileContents(
			    "profile.xml");
	    if ((profile != null) && (profile.length() != 0)) {
		// Remove profile
		result = service.mApiService.getApi()
			.deleteFile("profile.xml");
		if (result) {
		    service.updateHostsFromProfile();
		}
	    }
	    return result;
	}
    }

    @Override
    public String GetCurrentProfileContents() {

	synchronized (this.service) {
	    return service.mApiService.getApi()
		    .getFileContents("profile.xml");
	}
    }

    @Override
    public boolean ImportProfile(final String aData, final String aFilename) {

	synchronized (this.service) {
	    if ((aData == null) || (aFilename == null)) {
		AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			"unexpected null inputs");
		return false;
	    }
	    // Hosts are refreshed from the profile only when the native import succeeds.
	    boolean result = service.mApiService.getApi().importProfile(
		    aData, aFilename);
	    if (result) {
		service.updateHostsFromProfile();
	    }
	    return result;
	}
    }

    @Override
    public List<ManagedCertificate> EnumerateCertificates(
	    final int aCertType) {

	synchronized (this.service) {
	    // Each native CertificateInfo is wrapped in a ManagedCertificate in the same order, so an
	    // empty native list gives an empty result.
	    final List<CertificateInfo> nativeList = service.mApiService
		    .getApi().enumerateCertificates(aCertType);
	    final List<ManagedCertificate> serviceList = new LinkedList<ManagedCertificate>();

	    for (CertificateInfo item : nativeList) {
		serviceList.add(new ManagedCertificate(item));
	    }
	    return serviceList;
	}
    }

    @Override
    public boolean DeleteCertificates(final int aCertType,
	    final List<String> aNamesList) {

	synchronized (this.service) {
	    boolean result = false;

	    // A null names list returns false and deletes nothing.
	    if (aNamesList == null) {
		AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			"Unexpected null certificate list");
	    } else {
		result = service.mApiService.getApi()
			.deleteCertificates(aCertType, aNamesList);
	    }
	    return result;
	}
    }

    @Override
    public int GetVpnServiceVersion() {
	synchronized (this.service) {
	    // Always reports the constant 3 as the service interface version.
	    return 3;
	}
    }

    @Override
    public String GetAnyConnectVersion() {
	synchronized (this.service) {
	    // Reads the version text from the app's string resources by resource ID.
	    return service.getString(2131427341);
	}
    }

    @Override
    public VpnServiceResult RestoreDefaultL10nData() {

	synchronized (this.service) {
	    return this.service.restoreDefaultL10n(false);
	}
    }

    @Override
    public VpnServiceResult ImportServerL10nData(final String aFileName,
	    final String aFileContents) {

	synchronized (this.service) {
	    VpnServiceResult rc;

	    // Either input being null fails without calling the service.
	    if ((aFileName == null) || (aFileContents == null)) {
		AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			"Unexpected null input.");
		rc = VpnServiceResult.OPERATION_FAILED;
	    } else {
		rc = this.service.importServerL10nData(aFileName,
			aFileContents);
	    }
	    return rc;
	}
    }

    @Override
    public boolean IsOperatingMode(final OperatingModeParcel aOperatingMode) {

	synchronized (this.service) {
	    return service.mApiService.getApi()
		    .isOperatingMode(aOperatingMode.getOperatingMode());
	}
    }

    @Override
    public List<String> GetAvailableLocales() {
	synchronized (this.service) {
	    return service.mApiService.getApi()
		    .getAvailableLocales();
	}
    }

    @Override
    public String GetActiveLocale() {
	synchronized (this.service) {
	    return service.mApiService.getApi()
		    .getActiveLocale();
	}
    }

    @Override
    public boolean SetFipsMode(final boolean aFipsEnable) {

	synchronized (this.service) {
	    // An unprivileged caller gets false and the native FIPS setting is left unchanged.
	    if (!service.isCallerPriviledged(Binder.getCallingUid())) {
		AppLog.logDebugMessage(Severity.DBG_INFO,
			"VpnService",
			"Not setting FIPS mode because caller is not priviledged.");
		return false;
	    }

	    return service.mApiService
		    .getApi().setFipsMode(aFipsEnable);
	}
    }

    @Override
    public IPrivateVpnService GetPrivateApi() {
	// Unprivileged callers get null rather than an exception. This check runs without the service
	// lock.
	if (!service.isCallerPriviledged(Binder.getCallingUid())) {
	    return null;
	} else {
	    return service.mPrivateVpnServiceImpl;
	}
    }
}
