/*
 * Carries the VPN service's 76 calls between client processes and the service over Binder.
 * Stub.asInterface returns the service object itself within one process, and otherwise a Proxy.
 * The Proxy writes the interface token and the arguments into a Parcel, sends a blocking
 * transaction, then reads an exception header and the result. On the service side, onTransact
 * checks the code range and token, reads the arguments in the same order, calls the implementation
 * and writes the result. Listener arguments travel as binders and are rewrapped by their own
 * asInterface. Each nullable Parcelable is preceded by a 1 or 0 presence flag.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * The VPN service's interface for the apps that drive it: listeners, connections, prompts,
 * preferences, profiles, certificates and localization data. The capitalized calls are the
 * original interface, the lower-case ones the later one that reports a VpnServiceResult; the
 * service answers both.
 */
public interface IVpnService extends IInterface {
    /**
     * Codes follow declaration order starting at 1: this is code 1, and unregisterImportListener,
     * the 76th, is code 76, the top of the range onTransact accepts. Moving or inserting a
     * declaration shifts the code of every later method, so Stub's cases and Proxy's transact
     * codes must be renumbered with it, and clients built on the old order would reach the wrong
     * methods.
     */
    boolean RegisterServiceStateListener(IServiceStateListener listener) throws RemoteException;

    /**
     * Code 2. The listener crosses as a binder in the same form as code 1.
     */
    boolean UnregisterServiceStateListener(IServiceStateListener listener) throws RemoteException;

    /**
     * Code 3. A null listener is written as a null binder and reaches the implementation as null.
     */
    boolean RegisterStatsListener(IStatsListener listener) throws RemoteException;

    boolean UnregisterStatsListener(IStatsListener listener) throws RemoteException;

    /**
     * Code 5. The lower-case registerLogUpdateListener at code 64 is a separate transaction that
     * calls a separate implementation method.
     */
    boolean RegisterLogListener(ILogUpdateListener listener) throws RemoteException;

    boolean UnregisterLogListener(ILogUpdateListener listener) throws RemoteException;

    boolean RegisterConnectionListener(IConnectionListener listener) throws RemoteException;

    boolean UnregisterConnectionListener(IConnectionListener listener) throws RemoteException;

    boolean RegisterCertificateListener(ICertificateListener listener) throws RemoteException;

    boolean UnregisterCertificateListener(ICertificateListener listener) throws RemoteException;

    boolean RegisterImportListener(IImportListener listener) throws RemoteException;

    boolean UnregisterImportListener(IImportListener listener) throws RemoteException;

    boolean RegisterInfoListener(IInfoListener listener) throws RemoteException;

    boolean UnregisterInfoListener(IInfoListener listener) throws RemoteException;

    /**
     * Code 15. Prompt handlers can only be registered or removed through this capitalized pair,
     * codes 15 and 16; no lower-case call takes an IPromptHandler.
     */
    boolean RegisterPromptHandler(IPromptHandler promptHandler) throws RemoteException;

    boolean UnregisterPromptHandler(IPromptHandler promptHandler) throws RemoteException;

    /**
     * Code 17. The connection is sent behind a presence flag, and the boolean answer comes back as
     * an int.
     */
    boolean Connect(VpnConnection connection) throws RemoteException;

    /**
     * Code 18. Two Parcelables, each behind its own presence flag, are written connection first
     * and prefill second.
     */
    boolean ConnectWithPrefill(VpnConnection connection, JniHashMapParcel prefill) throws RemoteException;

    /**
     * Code 19. There is no result, so the reply carries only the exception header.
     */
    void Disconnect() throws RemoteException;

    /**
     * Code 20. The argument may be null, and the returned string may also be null.
     */
    String GetErrorString(VpnServiceResult result) throws RemoteException;

    /**
     * Code 21. A null PreferenceInfoParcel from the service reaches the client as null, because
     * the reply's presence flag is 0.
     */
    PreferenceInfoParcel GetPreferences() throws RemoteException;

    boolean IsConnected() throws RemoteException;

    boolean SavePreferences(PreferenceInfoParcel prefs) throws RemoteException;

    /**
     * Code 24. The flag crosses as 1 or 0.
     */
    void SetBannerResponse(boolean accept) throws RemoteException;

    /**
     * Code 25. accept is written before importAllowed and read back in that order.
     */
    void SetCertBannerResponse(boolean accept, boolean importAllowed) throws RemoteException;

    void UserSubmit(ConnectPromptInfoParcel prompt) throws RemoteException;

    void SetNewTunnelGroup(String tunnelGroup) throws RemoteException;

    /**
     * Code 28. The list crosses as a typed list and is rebuilt on the client with
     * NoticeInfo.CREATOR.
     */
    List<NoticeInfo> GetAppMessages() throws RemoteException;

    void ClearAppMessages() throws RemoteException;

    /**
     * Code 30. The result crosses as a binder, so the client gets an interface that makes calls
     * into the service's object.
     */
    IVpnConnectionList GetConnectionList() throws RemoteException;

    IVpnLogger GetVpnLogger() throws RemoteException;

    boolean GetClientCertificates() throws RemoteException;

    /**
     * Code 33. It is a different transaction from the lower-case enableStateNotifications at code
     * 60.
     */
    void EnableStateNotifications(boolean enable) throws RemoteException;

    VPNStatsParcel GetLastStats() throws RemoteException;

    /**
     * Code 35. A null array is sent as length -1 and arrives at the service as null.
     */
    VpnServiceResult RequestImportPKCS12(byte[] pkcs12Data) throws RemoteException;

    /**
     * Code 36. The array is written before the password.
     */
    VpnServiceResult ImportPKCS12WithPassword(byte[] data, String password) throws RemoteException;

    void ShutdownService(String shutdownMsg) throws RemoteException;

    boolean DeleteCurrentProfile() throws RemoteException;

    String GetCurrentProfileContents() throws RemoteException;

    boolean ImportProfile(String data, String fileName) throws RemoteException;

    /**
     * Code 41. certType travels as a plain int, and the list comes back with
     * ManagedCertificate.CREATOR.
     */
    List<ManagedCertificate> EnumerateCertificates(int certType) throws RemoteException;

    /**
     * Code 42. names crosses as a string list after certType; a null list arrives as null.
     */
    boolean DeleteCertificates(int certType, List<String> names) throws RemoteException;

    /**
     * Code 43. The int result is written as is, with no presence flag.
     */
    int GetVpnServiceVersion() throws RemoteException;

    String GetAnyConnectVersion() throws RemoteException;

    VpnServiceResult RestoreDefaultL10nData() throws RemoteException;

    VpnServiceResult ImportServerL10nData(String fileName, String fileContents) throws RemoteException;

    /**
     * Code 47. The mode argument is a Parcelable behind a presence flag.
     */
    boolean IsOperatingMode(OperatingModeParcel operatingMode) throws RemoteException;

    List<String> GetAvailableLocales() throws RemoteException;

    String GetActiveLocale() throws RemoteException;

    boolean SetFipsMode(boolean fipsEnable) throws RemoteException;

    /**
     * Code 51. The result is another binder interface, which the client wraps with
     * IPrivateVpnService$Stub.asInterface.
     */
    IPrivateVpnService GetPrivateApi() throws RemoteException;

    /**
     * Code 52, the first of the lower-case calls, which run from here to code 76.
     */
    int getBoundingVpnServiceVersion() throws RemoteException;

    /**
     * Code 53. It takes a connection name where Connect at code 17 takes a VpnConnection, and it
     * answers with a VpnServiceResult instead of a boolean.
     */
    VpnServiceResult connect(String connectionName) throws RemoteException;

    /**
     * Code 54. It answers with a nullable VpnServiceResult, where Disconnect at code 19 answers
     * with nothing.
     */
    VpnServiceResult disconnect() throws RemoteException;

    String getErrorString(VpnServiceResult result) throws RemoteException;

    /**
     * Code 56. No arguments; the answer is a possibly null string.
     */
    String getLastError() throws RemoteException;

    /**
     * Code 57. pkcs12, hasPassword and password are written and read in that order.
     */
    VpnServiceResult requestImportPKCS12(byte[] pkcs12, boolean hasPassword, String password) throws RemoteException;

    VpnServiceResult restoreDefaultL10n() throws RemoteException;

    /**
     * Code 59. data is written first, then sha1Hash.
     */
    VpnServiceResult importServerL10nData(String data, String sha1Hash) throws RemoteException;

    /**
     * Code 60. sendAll crosses as 1 or 0.
     */
    void enableStateNotifications(boolean sendAll) throws RemoteException;

    /**
     * Code 61, the first of eight lower-case register calls that run through code 68.
     */
    boolean registerCertificateListener(ICertificateListener listener) throws RemoteException;

    boolean registerConnectionListener(IConnectionListener listener) throws RemoteException;

    boolean registerVpnInfoListener(IInfoListener listener) throws RemoteException;

    boolean registerLogUpdateListener(ILogUpdateListener listener) throws RemoteException;

    boolean registerServiceStateListener(IServiceStateListener listener) throws RemoteException;

    /**
     * Code 66. Setting listeners have only this register call and unregisterSettingListener at
     * code 74.
     */
    boolean registerSettingListener(ISettingListener listener) throws RemoteException;

    boolean registerStatsListener(IStatsListener listener) throws RemoteException;

    boolean registerImportListener(IImportListener listener) throws RemoteException;

    /**
     * Code 69, the first of eight lower-case unregister calls, in the same type order as codes 61
     * to 68.
     */
    boolean unregisterCertificateListener(ICertificateListener listener) throws RemoteException;

    boolean unregisterConnectionListener(IConnectionListener listener) throws RemoteException;

    boolean unregisterVpnInfoListener(IInfoListener listener) throws RemoteException;

    boolean unregisterLogUpdateListener(ILogUpdateListener listener) throws RemoteException;

    boolean unregisterServiceStateListener(IServiceStateListener listener) throws RemoteException;

    boolean unregisterSettingListener(ISettingListener listener) throws RemoteException;

    boolean unregisterStatsListener(IStatsListener listener) throws RemoteException;

    /**
     * Code 76, the highest. A method declared after it also needs the + 75 bound in onTransact
     * raised, or its code is handed to Binder's default handling.
     */
    boolean unregisterImportListener(IImportListener listener) throws RemoteException;

    /**
     * Service side: onTransact unpacks each call and hands it to the implementation. The
     * transaction code of a method is its position in the interface, counted from 1.
     */
    abstract class Stub extends Binder implements IVpnService {
        /**
         * Every Proxy request writes this token first and onTransact enforces it, so both sides
         * must carry exactly the same string.
         */
        static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.IVpnService";

        public Stub() {
            // Makes queryLocalInterface on this binder return this object, which is how
            // asInterface avoids a Proxy within one process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, otherwise a proxy; null for null.
         */
        public static IVpnService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only for a binder attached under this descriptor in this process.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVpnService) {
                return (IVpnService) local;
            }
            // Any other binder, including one from another process, is wrapped so that each call
            // becomes a transaction on it.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before enforceInterface, which would otherwise require a token in data; the
            // reply is just the descriptor string.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // With FIRST_CALL_TRANSACTION equal to 1, the valid codes are 1 through 76. Codes
            // outside that range go to Binder's default handling without a token check.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 75) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects, with a SecurityException, a caller whose interface token differs, before
            // any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // Subtracting FIRST_CALL_TRANSACTION maps code 1 to case 0. For example, Connect is
            // sent as code 17 and lands in case 16.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // readStrongBinder gives null for a null listener, and asInterface passes that
                    // null through. A listener living in this process comes back as itself;
                    // otherwise it comes back as a Proxy that calls back into the client.
                    IServiceStateListener listener = IServiceStateListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = RegisterServiceStateListener(listener);
                    // The exception header goes first and the result after it, matching the
                    // Proxy's readException followed by readInt.
                    reply.writeNoException();
                    // Booleans are sent as 1 or 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 1: {
                    // asInterface creates a new Proxy on every call. So for a remote client, the
                    // object handed to UnregisterServiceStateListener is not the one handed to
                    // RegisterServiceStateListener, although both wrap a binder from the client.
                    IServiceStateListener listener = IServiceStateListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = UnregisterServiceStateListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    // Cases 2 and 3, codes 3 and 4, decode a stats listener with
                    // IStatsListener.Stub.asInterface.
                    IStatsListener listener = IStatsListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = RegisterStatsListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    IStatsListener listener = IStatsListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = UnregisterStatsListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    // Cases 4 and 5 decode an ILogUpdateListener for the capitalized log calls.
                    // Codes 64 and 72 reach the lower-case versions.
                    ILogUpdateListener listener = ILogUpdateListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = RegisterLogListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 5: {
                    ILogUpdateListener listener = ILogUpdateListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = UnregisterLogListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 6: {
                    // Cases 6 and 7 decode a connection listener, with the same null and
                    // same-process handling as case 0.
                    IConnectionListener listener = IConnectionListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = RegisterConnectionListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 7: {
                    IConnectionListener listener = IConnectionListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = UnregisterConnectionListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 8: {
                    // Cases 8 and 9 decode a certificate listener for the capitalized pair. Cases
                    // 60 and 68 handle the lower-case pair.
                    ICertificateListener listener = ICertificateListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = RegisterCertificateListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 9: {
                    ICertificateListener listener = ICertificateListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = UnregisterCertificateListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 10: {
                    // Cases 10 and 11 decode an import listener.
                    IImportListener listener = IImportListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = RegisterImportListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 11: {
                    IImportListener listener = IImportListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = UnregisterImportListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 12: {
                    // Cases 12 and 13 hand the info listener to RegisterInfoListener and
                    // UnregisterInfoListener. Codes 63 and 71 reach registerVpnInfoListener and
                    // unregisterVpnInfoListener.
                    IInfoListener listener = IInfoListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = RegisterInfoListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 13: {
                    IInfoListener listener = IInfoListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = UnregisterInfoListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 14: {
                    // Cases 14 and 15 are the only ones that decode a prompt handler, using
                    // IPromptHandler$Stub.
                    IPromptHandler promptHandler = IPromptHandler$Stub.asInterface(data.readStrongBinder());
                    boolean result = RegisterPromptHandler(promptHandler);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 15: {
                    IPromptHandler promptHandler = IPromptHandler$Stub.asInterface(data.readStrongBinder());
                    boolean result = UnregisterPromptHandler(promptHandler);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 16: {
                    // Flag 0 means the client passed null, and no VpnConnection bytes follow. A
                    // nonzero flag means CREATOR reads the fields that writeToParcel wrote.
                    VpnConnection connection = data.readInt() != 0 ? VpnConnection.CREATOR.createFromParcel(data) : null;
                    boolean result = Connect(connection);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 17: {
                    VpnConnection connection = data.readInt() != 0 ? VpnConnection.CREATOR.createFromParcel(data) : null;
                    // Read strictly after the connection: the prefill flag sits right after the
                    // connection's bytes, so reading out of order would misparse both values.
                    JniHashMapParcel prefill = data.readInt() != 0 ? JniHashMapParcel.CREATOR.createFromParcel(data) : null;
                    boolean result = ConnectWithPrefill(connection, prefill);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 18: {
                    // No arguments and no result; the reply carries only the exception header.
                    Disconnect();
                    reply.writeNoException();
                    return true;
                }
                case 19: {
                    // Same flag rule as case 16, so GetErrorString may receive null.
                    VpnServiceResult arg = data.readInt() != 0 ? VpnServiceResult.CREATOR.createFromParcel(data) : null;
                    String result = GetErrorString(arg);
                    reply.writeNoException();
                    // The string may be null, and the Proxy's readString then returns null.
                    reply.writeString(result);
                    return true;
                }
                case 20: {
                    PreferenceInfoParcel result = GetPreferences();
                    reply.writeNoException();
                    // Writes flag 1 plus the fields, or flag 0 for null. The Proxy reads the flag
                    // before deciding whether to call CREATOR.
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 21: {
                    // Case 21, code 22: no arguments, and the boolean comes back as an int.
                    boolean result = IsConnected();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 22: {
                    // Case 22: prefs arrive behind a presence flag and may be null.
                    PreferenceInfoParcel prefs = data.readInt() != 0 ? PreferenceInfoParcel.CREATOR.createFromParcel(data) : null;
                    boolean result = SavePreferences(prefs);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 23: {
                    // The Proxy writes 1 for true and 0 for false; any nonzero value reads as
                    // true.
                    boolean accept = data.readInt() != 0;
                    SetBannerResponse(accept);
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    boolean accept = data.readInt() != 0;
                    // The second int of the request, read after accept in the order the Proxy
                    // writes them.
                    boolean importAllowed = data.readInt() != 0;
                    SetCertBannerResponse(accept, importAllowed);
                    reply.writeNoException();
                    return true;
                }
                case 25: {
                    // Case 25: the submitted prompt, which is null when the flag is 0.
                    ConnectPromptInfoParcel prompt = data.readInt() != 0 ? ConnectPromptInfoParcel.CREATOR.createFromParcel(data) : null;
                    UserSubmit(prompt);
                    reply.writeNoException();
                    return true;
                }
                case 26: {
                    // A null tunnel group written by the Proxy is read back as null.
                    String tunnelGroup = data.readString();
                    SetNewTunnelGroup(tunnelGroup);
                    reply.writeNoException();
                    return true;
                }
                case 27: {
                    List<NoticeInfo> result = GetAppMessages();
                    reply.writeNoException();
                    // writeTypedList sends the count, then each element behind its own presence
                    // flag. A null list is sent as count -1, which the Proxy's
                    // createTypedArrayList returns as null.
                    reply.writeTypedList(result);
                    return true;
                }
                case 28: {
                    // Case 28: no arguments and no result.
                    ClearAppMessages();
                    reply.writeNoException();
                    return true;
                }
                case 29: {
                    IVpnConnectionList result = GetConnectionList();
                    reply.writeNoException();
                    // Sends the service's IVpnConnectionList as a binder. A null result becomes a
                    // null binder, which the Proxy's asInterface maps back to null.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 30: {
                    IVpnLogger result = GetVpnLogger();
                    reply.writeNoException();
                    // Same encoding as case 29, for the logger.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 31: {
                    // Case 31: no arguments; only a boolean comes back.
                    boolean result = GetClientCertificates();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 32: {
                    boolean enable = data.readInt() != 0;
                    // Case 32 calls EnableStateNotifications, a different method from the
                    // enableStateNotifications reached by case 59.
                    EnableStateNotifications(enable);
                    reply.writeNoException();
                    return true;
                }
                case 33: {
                    VPNStatsParcel result = GetLastStats();
                    reply.writeNoException();
                    // Nullable result behind a presence flag, as in case 20.
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 34: {
                    // createByteArray returns null when the client wrote a null array, which
                    // writeByteArray sends as length -1.
                    byte[] pkcs12Data = data.createByteArray();
                    VpnServiceResult result = RequestImportPKCS12(pkcs12Data);
                    reply.writeNoException();
                    // Every VpnServiceResult reply follows this flag rule, so a null result
                    // reaches the client as null.
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 35: {
                    byte[] pkcs12 = data.createByteArray();
                    // The password is read after the array, mirroring the Proxy's
                    // ImportPKCS12WithPassword.
                    String password = data.readString();
                    VpnServiceResult result = ImportPKCS12WithPassword(pkcs12, password);
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 36: {
                    // Case 36: one string argument and no result.
                    String shutdownMsg = data.readString();
                    ShutdownService(shutdownMsg);
                    reply.writeNoException();
                    return true;
                }
                case 37: {
                    // Case 37: no arguments; the boolean answer comes back as an int.
                    boolean result = DeleteCurrentProfile();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 38: {
                    String result = GetCurrentProfileContents();
                    reply.writeNoException();
                    // The profile contents come back as a single string, possibly null.
                    reply.writeString(result);
                    return true;
                }
                case 39: {
                    // The Proxy's data argument arrives here as profile and is read before
                    // fileName, in the order the Proxy wrote them.
                    String profile = data.readString();
                    String fileName = data.readString();
                    boolean result = ImportProfile(profile, fileName);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 40: {
                    // certType is read as a raw int and passed on unchanged.
                    int certType = data.readInt();
                    List<ManagedCertificate> result = EnumerateCertificates(certType);
                    reply.writeNoException();
                    // Uses the same typed-list encoding as case 27.
                    reply.writeTypedList(result);
                    return true;
                }
                case 41: {
                    int certType = data.readInt();
                    // Read after certType. A null list written by writeStringList comes back as
                    // null.
                    List<String> names = data.createStringArrayList();
                    boolean result = DeleteCertificates(certType, names);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 42: {
                    // Written as a raw int, with no presence flag.
                    int result = GetVpnServiceVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 43: {
                    // Case 43: a version string, possibly null.
                    String result = GetAnyConnectVersion();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 44: {
                    // Case 44: no arguments, and a nullable VpnServiceResult reply.
                    VpnServiceResult result = RestoreDefaultL10nData();
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 45: {
                    String fileName = data.readString();
                    // fileName first, then fileContents, as the Proxy writes them.
                    String fileContents = data.readString();
                    VpnServiceResult result = ImportServerL10nData(fileName, fileContents);
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 46: {
                    // The OperatingModeParcel is read behind a presence flag and may be null.
                    OperatingModeParcel operatingMode = data.readInt() != 0 ? OperatingModeParcel.CREATOR.createFromParcel(data) : null;
                    boolean result = IsOperatingMode(operatingMode);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 47: {
                    List<String> result = GetAvailableLocales();
                    reply.writeNoException();
                    // writeStringList sends the count, then each string, or -1 for a null list.
                    reply.writeStringList(result);
                    return true;
                }
                case 48: {
                    // Case 48: the active locale as a possibly null string.
                    String result = GetActiveLocale();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 49: {
                    // Case 49: the flag arrives as an int and is answered with a boolean.
                    boolean fipsEnable = data.readInt() != 0;
                    boolean result = SetFipsMode(fipsEnable);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 50: {
                    IPrivateVpnService result = GetPrivateApi();
                    reply.writeNoException();
                    // A third case that returns a binder, like cases 29 and 30.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 51: {
                    // Case 51, code 52: the first lower-case call; the int is written with no
                    // flag.
                    int result = getBoundingVpnServiceVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 52: {
                    // Case 52, code 53: connect by name, a different transaction from Connect at
                    // code 17.
                    String connectionName = data.readString();
                    VpnServiceResult result = connect(connectionName);
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 53: {
                    // Case 53, code 54: disconnect answers with a nullable VpnServiceResult, where
                    // Disconnect in case 18 answers with nothing.
                    VpnServiceResult result = disconnect();
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 54: {
                    // Same decoding as case 19, but it calls the lower-case getErrorString.
                    VpnServiceResult arg = data.readInt() != 0 ? VpnServiceResult.CREATOR.createFromParcel(data) : null;
                    String result = getErrorString(arg);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 55: {
                    // Case 55: no arguments; the answer is a string.
                    String result = getLastError();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 56: {
                    byte[] pkcs12 = data.createByteArray();
                    // hasPassword sits between the array and the password, so all three must be
                    // read in this order.
                    boolean hasPassword = data.readInt() != 0;
                    String password = data.readString();
                    VpnServiceResult result = requestImportPKCS12(pkcs12, hasPassword, password);
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 57: {
                    // Case 57: no arguments, and a nullable result.
                    VpnServiceResult result = restoreDefaultL10n();
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 58: {
                    String l10nData = data.readString();
                    // The first string is the localization data and the second the hash, in the
                    // Proxy's order.
                    String sha1Hash = data.readString();
                    VpnServiceResult result = importServerL10nData(l10nData, sha1Hash);
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 59: {
                    // Case 59: one flag and no result.
                    boolean sendAll = data.readInt() != 0;
                    enableStateNotifications(sendAll);
                    reply.writeNoException();
                    return true;
                }
                case 60: {
                    // Cases 60 to 67 each decode one listener type for the lower-case register
                    // calls, in the interface's declaration order.
                    ICertificateListener listener = ICertificateListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerCertificateListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 61: {
                    IConnectionListener listener = IConnectionListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerConnectionListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 62: {
                    IInfoListener listener = IInfoListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerVpnInfoListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 63: {
                    ILogUpdateListener listener = ILogUpdateListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerLogUpdateListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 64: {
                    IServiceStateListener listener = IServiceStateListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerServiceStateListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 65: {
                    // Setting listeners are decoded with ISettingListener$Stub only here and in
                    // case 73.
                    ISettingListener listener = ISettingListener$Stub.asInterface(data.readStrongBinder());
                    boolean result = registerSettingListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 66: {
                    IStatsListener listener = IStatsListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerStatsListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 67: {
                    IImportListener listener = IImportListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerImportListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 68: {
                    // Cases 68 to 75 mirror cases 60 to 67 for unregistering, in the same type
                    // order.
                    ICertificateListener listener = ICertificateListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = unregisterCertificateListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 69: {
                    IConnectionListener listener = IConnectionListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = unregisterConnectionListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 70: {
                    IInfoListener listener = IInfoListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = unregisterVpnInfoListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 71: {
                    ILogUpdateListener listener = ILogUpdateListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = unregisterLogUpdateListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 72: {
                    IServiceStateListener listener = IServiceStateListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = unregisterServiceStateListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 73: {
                    ISettingListener listener = ISettingListener$Stub.asInterface(data.readStrongBinder());
                    boolean result = unregisterSettingListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 74: {
                    IStatsListener listener = IStatsListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = unregisterStatsListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 75: {
                    // Case 75 is the last. A code of 77 or more never reaches the switch because
                    // of the range check.
                    IImportListener listener = IImportListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = unregisterImportListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    // Codes 1 through 76 all have a case, so this branch is not reached by any
                    // code that passes the range check.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a binder of another process: packs each call into a transaction.
         */
        static class Proxy implements IVpnService {
            /**
             * The service's binder; every method is a blocking transaction on it.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so writing this Proxy with writeStrongBinder sends
                // the service's own binder back.
                return remote;
            }

            @Override
            public boolean RegisterServiceStateListener(IServiceStateListener listener) throws RemoteException {
                // Both Parcels come from the pool and must be recycled; the finally below does
                // that on every path.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first, because onTransact's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // For a Stub listener, asBinder returns the Stub itself, so the service
                    // receives a binder that calls back into this process.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 1 reaches case 0 in onTransact. Flag 0 blocks until the service has run
                    // the call and replied.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    // Rethrows an exception the service recorded, and consumes the header so that
                    // the next read is the result.
                    _reply.readException();
                    // Any nonzero int is true. The value is read before finally recycles _reply.
                    return _reply.readInt() != 0;
                } finally {
                    // Recycles the reply, then the request, even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean UnregisterServiceStateListener(IServiceStateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 2 reaches case 1.
                    remote.transact(FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean RegisterStatsListener(IStatsListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 3 reaches case 2.
                    remote.transact(FIRST_CALL_TRANSACTION + 2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean UnregisterStatsListener(IStatsListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 4 reaches case 3.
                    remote.transact(FIRST_CALL_TRANSACTION + 3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean RegisterLogListener(ILogUpdateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 5 reaches case 4, RegisterLogListener, not the lower-case
                    // registerLogUpdateListener.
                    remote.transact(FIRST_CALL_TRANSACTION + 4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean UnregisterLogListener(ILogUpdateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 6 reaches case 5.
                    remote.transact(FIRST_CALL_TRANSACTION + 5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean RegisterConnectionListener(IConnectionListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 7 reaches case 6.
                    remote.transact(FIRST_CALL_TRANSACTION + 6, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean UnregisterConnectionListener(IConnectionListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 8 reaches case 7.
                    remote.transact(FIRST_CALL_TRANSACTION + 7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean RegisterCertificateListener(ICertificateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 9 reaches case 8.
                    remote.transact(FIRST_CALL_TRANSACTION + 8, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean UnregisterCertificateListener(ICertificateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 10 reaches case 9.
                    remote.transact(FIRST_CALL_TRANSACTION + 9, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean RegisterImportListener(IImportListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 11 reaches case 10.
                    remote.transact(FIRST_CALL_TRANSACTION + 10, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean UnregisterImportListener(IImportListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 12 reaches case 11.
                    remote.transact(FIRST_CALL_TRANSACTION + 11, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean RegisterInfoListener(IInfoListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 13 reaches case 12.
                    remote.transact(FIRST_CALL_TRANSACTION + 12, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean UnregisterInfoListener(IInfoListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 14 reaches case 13.
                    remote.transact(FIRST_CALL_TRANSACTION + 13, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean RegisterPromptHandler(IPromptHandler promptHandler) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same binder form as the listeners; a null handler is sent as a null binder.
                    _data.writeStrongBinder(promptHandler != null ? promptHandler.asBinder() : null);
                    // Code 15 reaches case 14.
                    remote.transact(FIRST_CALL_TRANSACTION + 14, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean UnregisterPromptHandler(IPromptHandler promptHandler) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(promptHandler != null ? promptHandler.asBinder() : null);
                    // Code 16 reaches case 15.
                    remote.transact(FIRST_CALL_TRANSACTION + 15, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean Connect(VpnConnection connection) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the connection's fields, or just 0 for null; case 16 reads
                    // the flag first.
                    if (connection != null) { _data.writeInt(1); connection.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // Code 17 reaches case 16, Connect.
                    remote.transact(FIRST_CALL_TRANSACTION + 16, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean ConnectWithPrefill(VpnConnection connection, JniHashMapParcel prefill) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (connection != null) { _data.writeInt(1); connection.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // Written after the connection's bytes, where case 17 expects the second flag.
                    if (prefill != null) { _data.writeInt(1); prefill.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // Code 18 reaches case 17.
                    remote.transact(FIRST_CALL_TRANSACTION + 17, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void Disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 19 reaches case 18. No result follows the exception header.
                    remote.transact(FIRST_CALL_TRANSACTION + 18, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String GetErrorString(VpnServiceResult result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null result is sent as flag 0 with no fields.
                    if (result != null) { _data.writeInt(1); result.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // Code 20 reaches case 19.
                    remote.transact(FIRST_CALL_TRANSACTION + 19, _data, _reply, 0);
                    _reply.readException();
                    // Null if the service returned null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PreferenceInfoParcel GetPreferences() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 21 reaches case 20.
                    remote.transact(FIRST_CALL_TRANSACTION + 20, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence flag written by case 20 and only then the fields; flag 0
                    // gives null.
                    return _reply.readInt() != 0 ? PreferenceInfoParcel.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean IsConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 22 reaches case 21.
                    remote.transact(FIRST_CALL_TRANSACTION + 21, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean SavePreferences(PreferenceInfoParcel prefs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag then fields, or 0 for null prefs.
                    if (prefs != null) { _data.writeInt(1); prefs.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // Code 23 reaches case 22.
                    remote.transact(FIRST_CALL_TRANSACTION + 22, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetBannerResponse(boolean accept) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as 1 or 0, which case 23 reads back as nonzero or zero.
                    _data.writeInt(accept ? 1 : 0);
                    // Code 24 reaches case 23.
                    remote.transact(FIRST_CALL_TRANSACTION + 23, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetCertBannerResponse(boolean accept, boolean importAllowed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // accept first and importAllowed second, matching the reads in case 24.
                    _data.writeInt(accept ? 1 : 0);
                    _data.writeInt(importAllowed ? 1 : 0);
                    // Code 25 reaches case 24.
                    remote.transact(FIRST_CALL_TRANSACTION + 24, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void UserSubmit(ConnectPromptInfoParcel prompt) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The prompt behind a presence flag; null is sent as 0.
                    if (prompt != null) { _data.writeInt(1); prompt.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // Code 26 reaches case 25.
                    remote.transact(FIRST_CALL_TRANSACTION + 25, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetNewTunnelGroup(String tunnelGroup) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tunnelGroup);
                    // Code 27 reaches case 26.
                    remote.transact(FIRST_CALL_TRANSACTION + 26, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<NoticeInfo> GetAppMessages() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 28 reaches case 27.
                    remote.transact(FIRST_CALL_TRANSACTION + 27, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds the list with NoticeInfo.CREATOR; a count of -1 gives null.
                    return _reply.createTypedArrayList(NoticeInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void ClearAppMessages() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 29 reaches case 28.
                    remote.transact(FIRST_CALL_TRANSACTION + 28, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IVpnConnectionList GetConnectionList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 30 reaches case 29.
                    remote.transact(FIRST_CALL_TRANSACTION + 29, _data, _reply, 0);
                    _reply.readException();
                    // Wraps the returned binder. Null stays null, and a binder local to this
                    // process comes back as its own object.
                    return IVpnConnectionList$Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IVpnLogger GetVpnLogger() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 31 reaches case 30.
                    remote.transact(FIRST_CALL_TRANSACTION + 30, _data, _reply, 0);
                    _reply.readException();
                    // Same wrapping as GetConnectionList, through IVpnLogger$Stub.
                    return IVpnLogger$Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean GetClientCertificates() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 32 reaches case 31.
                    remote.transact(FIRST_CALL_TRANSACTION + 31, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void EnableStateNotifications(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    // Code 33 reaches case 32.
                    remote.transact(FIRST_CALL_TRANSACTION + 32, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VPNStatsParcel GetLastStats() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 34 reaches case 33.
                    remote.transact(FIRST_CALL_TRANSACTION + 33, _data, _reply, 0);
                    _reply.readException();
                    // Flag 0 gives null; otherwise VPNStatsParcel.CREATOR reads the fields.
                    return _reply.readInt() != 0 ? VPNStatsParcel.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VpnServiceResult RequestImportPKCS12(byte[] pkcs12Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null array is sent as length -1.
                    _data.writeByteArray(pkcs12Data);
                    // Code 35 reaches case 34.
                    remote.transact(FIRST_CALL_TRANSACTION + 34, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? VpnServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VpnServiceResult ImportPKCS12WithPassword(byte[] data, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    // Written after the array, where case 35 reads it.
                    _data.writeString(password);
                    // Code 36 reaches case 35.
                    remote.transact(FIRST_CALL_TRANSACTION + 35, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? VpnServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void ShutdownService(String shutdownMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(shutdownMsg);
                    // Code 37 reaches case 36. Flag 0 waits for the reply even for this call.
                    remote.transact(FIRST_CALL_TRANSACTION + 36, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean DeleteCurrentProfile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 38 reaches case 37.
                    remote.transact(FIRST_CALL_TRANSACTION + 37, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String GetCurrentProfileContents() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 39 reaches case 38.
                    remote.transact(FIRST_CALL_TRANSACTION + 38, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean ImportProfile(String data, String fileName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Goes out first and is read by case 39 as profile.
                    _data.writeString(data);
                    _data.writeString(fileName);
                    // Code 40 reaches case 39.
                    remote.transact(FIRST_CALL_TRANSACTION + 39, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<ManagedCertificate> EnumerateCertificates(int certType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(certType);
                    // Code 41 reaches case 40.
                    remote.transact(FIRST_CALL_TRANSACTION + 40, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilt with ManagedCertificate.CREATOR; a count of -1 gives null.
                    return _reply.createTypedArrayList(ManagedCertificate.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean DeleteCertificates(int certType, List<String> names) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(certType);
                    // Count then each string, or -1 for a null list.
                    _data.writeStringList(names);
                    // Code 42 reaches case 41.
                    remote.transact(FIRST_CALL_TRANSACTION + 41, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int GetVpnServiceVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 43 reaches case 42.
                    remote.transact(FIRST_CALL_TRANSACTION + 42, _data, _reply, 0);
                    _reply.readException();
                    // The int comes back as written, with no flag.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String GetAnyConnectVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 44 reaches case 43.
                    remote.transact(FIRST_CALL_TRANSACTION + 43, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VpnServiceResult RestoreDefaultL10nData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 45 reaches case 44.
                    remote.transact(FIRST_CALL_TRANSACTION + 44, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? VpnServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VpnServiceResult ImportServerL10nData(String fileName, String fileContents) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileName);
                    _data.writeString(fileContents);
                    // Code 46 reaches case 45.
                    remote.transact(FIRST_CALL_TRANSACTION + 45, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? VpnServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean IsOperatingMode(OperatingModeParcel operatingMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag then fields, or 0 for a null mode.
                    if (operatingMode != null) { _data.writeInt(1); operatingMode.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // Code 47 reaches case 46.
                    remote.transact(FIRST_CALL_TRANSACTION + 46, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> GetAvailableLocales() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 48 reaches case 47.
                    remote.transact(FIRST_CALL_TRANSACTION + 47, _data, _reply, 0);
                    _reply.readException();
                    // Null when the service returned a null list.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String GetActiveLocale() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 49 reaches case 48.
                    remote.transact(FIRST_CALL_TRANSACTION + 48, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean SetFipsMode(boolean fipsEnable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 50 reaches case 49.
                    _data.writeInt(fipsEnable ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 49, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IPrivateVpnService GetPrivateApi() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 51 reaches case 50.
                    remote.transact(FIRST_CALL_TRANSACTION + 50, _data, _reply, 0);
                    _reply.readException();
                    // Same wrapping as GetConnectionList, through IPrivateVpnService$Stub.
                    return IPrivateVpnService$Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getBoundingVpnServiceVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 52 reaches case 51.
                    remote.transact(FIRST_CALL_TRANSACTION + 51, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VpnServiceResult connect(String connectionName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(connectionName);
                    // Code 53 reaches case 52, connect by name.
                    remote.transact(FIRST_CALL_TRANSACTION + 52, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? VpnServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VpnServiceResult disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 54 reaches case 53, not Disconnect's case 18.
                    remote.transact(FIRST_CALL_TRANSACTION + 53, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? VpnServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getErrorString(VpnServiceResult result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) { _data.writeInt(1); result.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // Code 55 reaches case 54.
                    remote.transact(FIRST_CALL_TRANSACTION + 54, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getLastError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 56 reaches case 55.
                    remote.transact(FIRST_CALL_TRANSACTION + 55, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VpnServiceResult requestImportPKCS12(byte[] pkcs12, boolean hasPassword, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(pkcs12);
                    // Written between the array and the password, where case 56 reads it.
                    _data.writeInt(hasPassword ? 1 : 0);
                    _data.writeString(password);
                    // Code 57 reaches case 56.
                    remote.transact(FIRST_CALL_TRANSACTION + 56, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? VpnServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VpnServiceResult restoreDefaultL10n() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 58 reaches case 57.
                    remote.transact(FIRST_CALL_TRANSACTION + 57, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? VpnServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VpnServiceResult importServerL10nData(String data, String sha1Hash) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    _data.writeString(sha1Hash);
                    // Code 59 reaches case 58.
                    remote.transact(FIRST_CALL_TRANSACTION + 58, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? VpnServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enableStateNotifications(boolean sendAll) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sendAll ? 1 : 0);
                    // Code 60 reaches case 59.
                    remote.transact(FIRST_CALL_TRANSACTION + 59, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerCertificateListener(ICertificateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 61 reaches case 60.
                    remote.transact(FIRST_CALL_TRANSACTION + 60, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerConnectionListener(IConnectionListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 62 reaches case 61.
                    remote.transact(FIRST_CALL_TRANSACTION + 61, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerVpnInfoListener(IInfoListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 63 reaches case 62.
                    remote.transact(FIRST_CALL_TRANSACTION + 62, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerLogUpdateListener(ILogUpdateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 64 reaches case 63.
                    remote.transact(FIRST_CALL_TRANSACTION + 63, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerServiceStateListener(IServiceStateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 65 reaches case 64.
                    remote.transact(FIRST_CALL_TRANSACTION + 64, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerSettingListener(ISettingListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a binder, which case 65 wraps with
                    // ISettingListener$Stub.asInterface.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 66 reaches case 65.
                    remote.transact(FIRST_CALL_TRANSACTION + 65, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerStatsListener(IStatsListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 67 reaches case 66.
                    remote.transact(FIRST_CALL_TRANSACTION + 66, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerImportListener(IImportListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 68 reaches case 67.
                    remote.transact(FIRST_CALL_TRANSACTION + 67, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterCertificateListener(ICertificateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 69 reaches case 68.
                    remote.transact(FIRST_CALL_TRANSACTION + 68, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterConnectionListener(IConnectionListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 70 reaches case 69.
                    remote.transact(FIRST_CALL_TRANSACTION + 69, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterVpnInfoListener(IInfoListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 71 reaches case 70.
                    remote.transact(FIRST_CALL_TRANSACTION + 70, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterLogUpdateListener(ILogUpdateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 72 reaches case 71.
                    remote.transact(FIRST_CALL_TRANSACTION + 71, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterServiceStateListener(IServiceStateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 73 reaches case 72.
                    remote.transact(FIRST_CALL_TRANSACTION + 72, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterSettingListener(ISettingListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 74 reaches case 73.
                    remote.transact(FIRST_CALL_TRANSACTION + 73, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterStatsListener(IStatsListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 75 reaches case 74.
                    remote.transact(FIRST_CALL_TRANSACTION + 74, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterImportListener(IImportListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 76 reaches case 75, the highest code onTransact accepts.
                    remote.transact(FIRST_CALL_TRANSACTION + 75, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
