/*
 * Turns incoming Binder transactions into calls on the abstract methods and writes their results
 * back. onTransact matches the code against the TRANSACTION_ constants, checks the interface
 * token, and reads the arguments in the order the caller wrote them. It then calls the method and
 * writes a no-exception header, followed by the result if there is one. A subclass supplies only
 * the abstract methods. The codes, the descriptor and the read and write order of every case form
 * the wire contract, so all of them must match what callers send.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of the agent's IPC contract with the SDK and first-party apps: each call is a
 * transaction numbered by its place in this class, marshalled as an AIDL stub does. Payloads and
 * results are the encrypted string arrays that the implementation builds.
 */
public abstract class IpcStub extends Binder {

    /**
     * This is the interface token. A caller writes it first in each transaction and
     * enforceInterface compares it, and it is also the answer to INTERFACE_TRANSACTION. Changing
     * it makes every existing caller's transactions fail that check.
     */
    static final String DESCRIPTOR = "com.zalrenex.maas360.android.ipc.IMaaS360IpcService";

    /**
     * Each code is FIRST_CALL_TRANSACTION (1) plus the call's place, so authenticate is 1 and
     * reportAnalytics is 33. Callers send the number, not the name, so reordering or renumbering
     * would route a call to a different method. A new call therefore goes at the end with the next
     * offset.
     */
    static final int TRANSACTION_authenticate = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_getAuthResponse = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getDeviceSecurityInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getContextInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getPolicyInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_exchangeKey = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_handleSsoCheck = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_promptPinForSdk = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_cancelDownloads = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_getRemoveMdmStatus = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_getSelectiveWipeStatus = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_getUserInfo = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_getAppConfig = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_getDeviceIdentityAttributes = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_checkSsoTimerExpiry = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_getFirstPartyAppContext = IBinder.FIRST_CALL_TRANSACTION + 15;
    static final int TRANSACTION_getCertPinningInfo = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int TRANSACTION_validatePackage = IBinder.FIRST_CALL_TRANSACTION + 17;
    static final int TRANSACTION_getPimAppConfig = IBinder.FIRST_CALL_TRANSACTION + 18;
    static final int TRANSACTION_getDocsAppConfig = IBinder.FIRST_CALL_TRANSACTION + 19;
    static final int TRANSACTION_getBrowserAppConfig = IBinder.FIRST_CALL_TRANSACTION + 20;
    static final int TRANSACTION_performRemoteWipe = IBinder.FIRST_CALL_TRANSACTION + 21;
    static final int TRANSACTION_reportDocsUsage = IBinder.FIRST_CALL_TRANSACTION + 22;
    static final int TRANSACTION_onFirstPartyAppUpgradeComplete = IBinder.FIRST_CALL_TRANSACTION + 23;
    static final int TRANSACTION_getNetworkState = IBinder.FIRST_CALL_TRANSACTION + 24;
    static final int TRANSACTION_getGatewayConnectionInfo = IBinder.FIRST_CALL_TRANSACTION + 25;
    static final int TRANSACTION_connectOrReuseGateway = IBinder.FIRST_CALL_TRANSACTION + 26;
    static final int TRANSACTION_connectGateway = IBinder.FIRST_CALL_TRANSACTION + 27;
    static final int TRANSACTION_sendGatewayStatus = IBinder.FIRST_CALL_TRANSACTION + 28;
    static final int TRANSACTION_storeRegionalGatewayStatus = IBinder.FIRST_CALL_TRANSACTION + 29;
    static final int TRANSACTION_getSupportInfo = IBinder.FIRST_CALL_TRANSACTION + 30;
    static final int TRANSACTION_getEncryptionInfo = IBinder.FIRST_CALL_TRANSACTION + 31;
    /**
     * This is the highest code in use, FIRST_CALL_TRANSACTION + 32; any code above it falls
     * through to Binder's own handling.
     */
    static final int TRANSACTION_reportAnalytics = IBinder.FIRST_CALL_TRANSACTION + 32;

    /**
     * Records the descriptor without an owner. queryLocalInterface returns the owner for a
     * matching descriptor, which here is null, so this object is never handed out as a local
     * interface.
     */
    public IpcStub() {
        attachInterface(null, DESCRIPTOR);
    }

    /**
     * Remote calls arrive on the process's Binder threads, so each of these methods may run on
     * several threads at once and off the main thread.
     */
    public abstract int authenticate(String packageName, String appKey, int sdkVersion) throws RemoteException;

    /**
     * Takes the same three arguments as authenticate, read in the same order, but answers with a
     * string array instead of an int.
     */
    public abstract String[] getAuthResponse(String packageName, String appKey, int sdkVersion) throws RemoteException;

    public abstract String[] getDeviceSecurityInfo() throws RemoteException;

    public abstract String[] getContextInfo() throws RemoteException;

    public abstract String[] getPolicyInfo() throws RemoteException;

    /**
     * This is the only call that passes raw bytes in each direction; a null array from either side
     * arrives as null.
     */
    public abstract byte[] exchangeKey(byte[] clientKey) throws RemoteException;

    public abstract void handleSsoCheck(String[] params) throws RemoteException;

    public abstract void promptPinForSdk() throws RemoteException;

    public abstract void cancelDownloads() throws RemoteException;

    public abstract String[] getRemoveMdmStatus() throws RemoteException;

    public abstract String[] getSelectiveWipeStatus() throws RemoteException;

    public abstract String[] getUserInfo() throws RemoteException;

    public abstract String[] getAppConfig() throws RemoteException;

    public abstract String[] getDeviceIdentityAttributes() throws RemoteException;

    public abstract boolean checkSsoTimerExpiry(String[] params) throws RemoteException;

    public abstract String[] getFirstPartyAppContext() throws RemoteException;

    public abstract String[] getCertPinningInfo() throws RemoteException;

    /**
     * Apart from the two authentication calls, this is the only method that receives a plain
     * string rather than a string array.
     */
    public abstract String[] validatePackage(String packageName) throws RemoteException;

    public abstract String[] getPimAppConfig() throws RemoteException;

    public abstract String[] getDocsAppConfig() throws RemoteException;

    public abstract String[] getBrowserAppConfig() throws RemoteException;

    /**
     * The reply to a void call holds only the no-exception header, so the caller learns just that
     * the call completed without throwing.
     */
    public abstract void performRemoteWipe(String[] encryptedPayload) throws RemoteException;

    public abstract void reportDocsUsage(String[] encryptedPayload) throws RemoteException;

    public abstract void onFirstPartyAppUpgradeComplete(String[] encryptedPayload, String[] extras) throws RemoteException;

    public abstract String[] getNetworkState() throws RemoteException;

    public abstract String[] getGatewayConnectionInfo(String[] encryptedPayload) throws RemoteException;

    public abstract void connectOrReuseGateway(String[] encryptedPayload) throws RemoteException;

    public abstract void connectGateway(String[] encryptedPayload) throws RemoteException;

    public abstract void sendGatewayStatus(String[] encryptedPayload) throws RemoteException;

    public abstract void storeRegionalGatewayStatus(String[] encryptedPayload) throws RemoteException;

    public abstract String[] getSupportInfo() throws RemoteException;

    public abstract String[] getEncryptionInfo() throws RemoteException;

    public abstract boolean reportAnalytics(String[] data) throws RemoteException;

    /**
     * Runs for every transaction on this binder. Each case returns true once it has written its
     * reply, which tells Binder the code was handled. A method that throws leaves its case before
     * writeNoException, so no result is written for that call.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answered before the switch and without enforceInterface, because this is how a caller
        // asks which interface the binder carries, and that request carries no token.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        switch (code) {
            case TRANSACTION_authenticate: {
                // enforceInterface reads the token the caller wrote first and throws
                // SecurityException if it is not DESCRIPTOR. It must therefore come before any
                // argument is read, and every case starts this way.
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the caller's write order: package name, app key, then the
                // SDK version as an int. Swapping the two string reads would silently exchange
                // those values.
                int _result = authenticate(data.readString(), data.readString(), data.readInt());
                // The header goes before the result because the caller reads the exception status
                // first and only then the value; an int result is written as is.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getAuthResponse: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getAuthResponse(data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                // writeStringArray writes a length and then each string; a null result is written
                // as length -1 and reaches the caller as null.
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getDeviceSecurityInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getDeviceSecurityInfo();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getContextInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getContextInfo();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getPolicyInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getPolicyInfo();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_exchangeKey: {
                data.enforceInterface(DESCRIPTOR);
                // createByteArray returns null when the caller sent a null array (length -1), so
                // exchangeKey may receive null.
                byte[] _result = exchangeKey(data.createByteArray());
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case TRANSACTION_handleSsoCheck: {
                data.enforceInterface(DESCRIPTOR);
                // createStringArray likewise yields null for a null array and a new array
                // otherwise; the reply to this call then holds only the header.
                handleSsoCheck(data.createStringArray());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_promptPinForSdk: {
                data.enforceInterface(DESCRIPTOR);
                // Calls without arguments still need the token check, after which the body is just
                // the call.
                promptPinForSdk();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cancelDownloads: {
                data.enforceInterface(DESCRIPTOR);
                cancelDownloads();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getRemoveMdmStatus: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getRemoveMdmStatus();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getSelectiveWipeStatus: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getSelectiveWipeStatus();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getUserInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getUserInfo();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getAppConfig: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getAppConfig();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getDeviceIdentityAttributes: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getDeviceIdentityAttributes();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_checkSsoTimerExpiry: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = checkSsoTimerExpiry(data.createStringArray());
                reply.writeNoException();
                // Booleans get no slot of their own here: true is written as 1 and false as 0, and
                // the caller reads the value back with readInt.
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getFirstPartyAppContext: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getFirstPartyAppContext();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getCertPinningInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getCertPinningInfo();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_validatePackage: {
                data.enforceInterface(DESCRIPTOR);
                // The single string is read with readString, which gives null if the caller wrote
                // null.
                String[] _result = validatePackage(data.readString());
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getPimAppConfig: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getPimAppConfig();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getDocsAppConfig: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getDocsAppConfig();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getBrowserAppConfig: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getBrowserAppConfig();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_performRemoteWipe: {
                data.enforceInterface(DESCRIPTOR);
                performRemoteWipe(data.createStringArray());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_reportDocsUsage: {
                data.enforceInterface(DESCRIPTOR);
                reportDocsUsage(data.createStringArray());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFirstPartyAppUpgradeComplete: {
                data.enforceInterface(DESCRIPTOR);
                // Reads two arrays, payload first and extras second; a caller that writes them in
                // the other order passes each one into the wrong parameter.
                onFirstPartyAppUpgradeComplete(data.createStringArray(), data.createStringArray());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getNetworkState: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getNetworkState();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getGatewayConnectionInfo: {
                data.enforceInterface(DESCRIPTOR);
                // This is the only gateway call whose reply carries a result; the four gateway
                // calls after it reply with the header alone.
                String[] _result = getGatewayConnectionInfo(data.createStringArray());
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_connectOrReuseGateway: {
                data.enforceInterface(DESCRIPTOR);
                connectOrReuseGateway(data.createStringArray());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_connectGateway: {
                data.enforceInterface(DESCRIPTOR);
                connectGateway(data.createStringArray());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendGatewayStatus: {
                data.enforceInterface(DESCRIPTOR);
                sendGatewayStatus(data.createStringArray());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_storeRegionalGatewayStatus: {
                data.enforceInterface(DESCRIPTOR);
                storeRegionalGatewayStatus(data.createStringArray());
                reply.writeNoException();
                return true;
            }
            // getSupportInfo and getEncryptionInfo take no arguments, so only the token is read
            // before the call.
            case TRANSACTION_getSupportInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getSupportInfo();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getEncryptionInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getEncryptionInfo();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_reportAnalytics: {
                data.enforceInterface(DESCRIPTOR);
                // As with checkSsoTimerExpiry, the boolean goes back as 1 or 0.
                boolean _result = reportAnalytics(data.createStringArray());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            default:
                // Any other code goes to Binder's own handler. That handler answers the system
                // codes it knows, such as dump, and returns false for the rest, which marks the
                // code as unknown to the caller.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
