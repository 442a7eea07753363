/*
 * Declares the work-app calls as plain Java methods, each taking the error-code holder last. Its
 * Stub base class registers a local object under its descriptor so that asInterface can find it.
 */
package android.afw.app.admin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Stand-in for the IPC contract of the work app (com.google.android.apps.work.core) that
 * AfwAppPolicyManager binds to: another app, which is not on this host. Each call takes an
 * error-code holder that the work app fills. Stub.asInterface hands back an implementation living
 * in this process; a binder of another process gets no proxy, so the manager stays unconnected.
 */
public interface IAfwAppPolicyManagerService extends IInterface {

    boolean isContainerProvisioned(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void startProvisioning(String pkgName, int provisionType, int provisionBitMap, Bundle bundle, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    boolean addEnterpriseAppSignatureToWhitelist(AfwAppEnterpriseAppInfo[] enterpriseApps, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    AfwAppEnterpriseAppInfo[] getEnterpriseAppSignatureWhitelist(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    boolean removeEnterpriseAppSignatureFromWhitelist(String enterpriseAppSignature, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    boolean isActivePasswordSufficient(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void promptForNewPassword(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    boolean resetPassword(String password, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setPasswordQuality(int passwordQuality, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    int getPasswordQuality(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setPasswordMinimumLength(int minLength, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    int getPasswordMinimumLength(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setPasswordHistoryLength(int length, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    int getPasswordHistoryLength(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setPasswordExpirationTimeout(long timeout, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    long getPasswordExpirationTimeout(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setMaximumFailedPasswordsForWipe(int maxFailedPasswordsForWipe, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    int getMaximumFailedPasswordsForWipe(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setMaximumTimeToLock(long timeMs, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    long getMaximumTimeToLock(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void lockNow(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setCopyPastePolicy(int policy, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    int getCopyPastePolicy(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setNotificationPolicy(int policy, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    int getNotificationPolicy(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setIMEWhitelist(String[] packages, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    String[] getIMEWhitelist(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setApplicationRestrictions(String packageName, Bundle extras, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    Bundle getApplicationRestrictions(String packageName, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setScreenshotsEnabled(boolean enabled, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    boolean getScreenshotsEnabled(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setContactSharingPolicy(int policy, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    int getContactSharingPolicy(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void wipeData(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    boolean installCaCert(byte[] certificate, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    boolean uninstallCaCertByBytes(byte[] certBuffer, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    String[] getInstalledCaCerts(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    byte[] getInstalledCaCert(String alias, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    boolean uninstallAllUserCaCerts(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    boolean hasCaCertInstalled(byte[] cert, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    boolean installKeyPair(byte[] pkcs8Key, byte[] pemCert, String alias, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    int getAfwAppApiVersion(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setExtension(AfwAppExtensionInfo extensionInfo, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setExtensionConfiguration(String pkgName, Bundle config, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void blockAfwApp(String pkgName, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void unblockAfwApp(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void finishProvisioning(AfwAppEnterpriseAppInfo[] enterpriseApps, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    ParcelFileDescriptor getLogs(AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    void setMdmLibVersion(int version, AfwAppPolicyManagerErrorCode errorCode) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has neither onTransact nor a Proxy, so calls sent
     * through transact from another process are not dispatched to these methods.
     */
    abstract class Stub extends Binder implements IAfwAppPolicyManagerService {
        private static final String DESCRIPTOR = "android.afw.app.admin.IAfwAppPolicyManagerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAfwAppPolicyManagerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A generated asInterface would wrap a non-local binder in a Proxy; this one returns
            // null for it, just as for a null binder.
            return (local instanceof IAfwAppPolicyManagerService)
                    ? (IAfwAppPolicyManagerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
