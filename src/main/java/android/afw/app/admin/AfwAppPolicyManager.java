package android.afw.app.admin;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import unnamed.CertificatePemEncoder;

/**
 * Process-wide facade over a remote policy service reached by binding to one fixed package. Every
 * call takes MDM_CONNECTION_LOCK, does nothing while mService is null, and then returns a default:
 * false, null or -1. The service reports failures through an error-code out-parameter, which
 * becomes AfwAppPolicyManagerException. A RemoteException is only printed, so the caller sees the
 * same default as when not connected.
 */
public class AfwAppPolicyManager {

    /**
     * bindMdmClient restricts its intent to this package. The signature is checked only after the
     * system reports a connection.
     */
    private static final String AFW_APP_PKG_NAME = "com.google.android.apps.work.core";

    /**
     * 1 << 16 = 65536 and 1 << 17 = 131072, so the two values occupy separate bits.
     */
    public static final int SERVER_TYPE_EXCHANGE = 1 << 16;
    public static final int SERVER_TYPE_LOTUS = 1 << 17;

    private AfwAppPolicyManager(Context context) {
        // The application context is kept because the singleton lives as long as the process.
        // Keeping the caller's activity or service context would hold that component in memory.
        mContext = context.getApplicationContext();
    }

    //Signature cert value for AFW app for production.
    private static String sProdSignature =
            "MIIDxTCCAq2gAwIBAgIJAMKu/QG9SRJeMA0GCSqGSIb3DQEBBQUAMHkxCzAJBgNV"
            + "BAYTAlVTMRMwEQYDVQQIDApDYWxpZm9ybmlhMRYwFAYDVQQHDA1Nb3VudGFpbiBW"
            + "aWV3MRQwEgYDVQQKDAtHb29nbGUgSW5jLjEQMA4GA1UECwwHQW5kcm9pZDEVMBMG"
            + "A1UEAwwMYXZlbmdlcl9jb3JlMB4XDTE0MTAxNjA2MjE0NVoXDTQyMDMwMzA2MjE0"
            + "NVoweTELMAkGA1UEBhMCVVMxEzARBgNVBAgMCkNhbGlmb3JuaWExFjAUBgNVBAcM"
            + "DU1vdW50YWluIFZpZXcxFDASBgNVBAoMC0dvb2dsZSBJbmMuMRAwDgYDVQQLDAdB"
            + "bmRyb2lkMRUwEwYDVQQDDAxhdmVuZ2VyX2NvcmUwggEiMA0GCSqGSIb3DQEBAQUA"
            + "A4IBDwAwggEKAoIBAQCkt+BZuQ7g2p5U+UQoM7GNfloSFt2d8nY4HMNleQgoTFGZ"
            + "kXQWAXhJh9E10cJVpAf0ReR07HuS0VyihjKRFPLjaWPtlz+u021hcAOikjCk1JSL"
            + "jiLCl09Jo4xORDMLbHeC3LtzZqactEfIrgM8TQN9EwzlvNIsTJuO+ORcD2VOucbC"
            + "Avqs+j8QluEYwMw1ddcafr/SLALRpBB1clWPaMemd8UCCY7CG2pRNagM1/Cs2CkX"
            + "HIFtIOX2BoZI4i9qAkI1X4W62NHlpX9Sj/sPtmwYIdQBf0Oai1KICoUfNqWnVprv"
            + "ULIILm2eCc8g0mIBub7dT9yw2Q8fyyuAps3vfN8/AgMBAAGjUDBOMB0GA1UdDgQW"
            + "BBSUek8jo9og1r6zgI6RiEahF0ilmzAfBgNVHSMEGDAWgBSUek8jo9og1r6zgI6R"
            + "iEahF0ilmzAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQBdvDJqlKlQ"
            + "lDHl3CvtvOu41rN1AUGlFhNsmRT/HH+KQrV5ukflDpAagmB8pZbPjsBIbC9zTwrZ"
            + "A6daszkgqu4/438DAGuHemYl/yOPxbi1jbxw5P+0vHQpS36cYBoWVP/kZF7ko8aN"
            + "f9Mva5vXKzh6MqIW1ydRVcH0DC2G128vnI1FnFGd+sa45pqys++sA+zV8xTWdH6f"
            + "WRO7XKLothL8srFXFrLDHuw8HjgKBunP1H0QEvZTHV6x83JOZT5eOAF4c7AjKTcE"
            + "Bj6MBQc+TMxfkputnGFpZoO1zpXDW/ZXYPkoGcUCwxvwELsT3D+6TvheUC0fo46m"
            + "OCMAPX4QuZDE";

    /**
     * Set only by MdmServiceConnection after the signature check passes, and cleared to null on
     * onServiceDisconnected. Reads and writes happen under MDM_CONNECTION_LOCK.
     */
    Context mContext;
    IAfwAppPolicyManagerService mService;

    // A variable to cache mdm subscriber connection state.
    boolean mIsMdmConnected = false;

    // A variable to indicate this major version of aFW mdm library api.
    public static final int MDM_LIB_VERSION = 1;

    // ServiceConnection class for binding to mdm app.
    private ServiceConnection mConnection = new MdmServiceConnection(this);

    /**
     * Created once by the first getInstance call. The context passed to any later call is ignored.
     */
    private static AfwAppPolicyManager sInstance;
    /**
     * Guards only the creation of sInstance. It is separate from MDM_CONNECTION_LOCK, so
     * getInstance never waits behind a remote call.
     */
    private static Object INSTANCE_LOCK = new Object();
    private static final String TAG = "AfwAppPolicyManager";
    /**
     * Package-visible so MdmServiceConnection can update mService and mIsMdmConnected under the
     * same lock the calls hold. Holding it for the whole remote call serialises all calls, and a
     * disconnect cannot null mService in the middle of one.
     */
    static final Object MDM_CONNECTION_LOCK = new Object();



    /**
     * Return an instance of AfwAppPolicyManager.
     * @param context the caller component's context or application
     * context. Null references are not allowed.
     */
    public static AfwAppPolicyManager getInstance(Context context) {
        // A null context throws NullPointerException in the constructor, and sInstance then stays
        // null.
        synchronized(INSTANCE_LOCK) {
            if (sInstance == null) {
                sInstance = new AfwAppPolicyManager(context);
            }
        }
        return sInstance;
    }

    /**
     * Check if the signature of the given package name is valid.
     * Here sProdSignature (the one for prod) represents the valid value.
     * @param pkgName
     * @return true if the signature chek is valid
     */
    final boolean isSignatureValid(final String pkgName) {
        // The package is looked up by name, so a package that is not installed gives
        // NameNotFoundException and the check returns false.
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            // Exactly one signer is required. A null or empty array fails as well as a
            // multi-signer one.
            if (pInfo.signatures == null || pInfo.signatures.length != 1) {
                // Fail if more than one signature is found.
                return false;
            }
            Signature packageSig = pInfo.signatures[0];
            byte[] signatureByteArr = packageSig.toByteArray();
            // NO_WRAP matches sProdSignature, which is one unbroken line. DEFAULT flags would
            // insert a newline every 76 characters, and the comparison would never succeed.
            String sigStr =
                    new String(Base64.encodeToString(signatureByteArr, Base64.NO_WRAP));
            // Exact, case-sensitive comparison of the whole encoded certificate. TextUtils.equals
            // also handles null on either side.
            if (TextUtils.equals(sProdSignature, sigStr)) {
                // Prod signature is found
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only between a connection that passed the signature check and the next unbind or
     * disconnect. It stays false while a bind is still pending.
     */
    public boolean isMdmConnected() {
        synchronized(MDM_CONNECTION_LOCK) {
            return mIsMdmConnected;
        }
    }

    /**
     * Bind to AfW mdm client. Only the aFW app core pkg is bound.
     * The result of the binding request is sent as broadcasts.
     * Binding completes only if the bound app's signature matches
     * the production signature.
     */
    public void bindMdmClient() {
        synchronized(MDM_CONNECTION_LOCK) {
            // Binding is asynchronous, and the bindService result is not checked. The outcome
            // arrives only through MdmServiceConnection and its broadcasts. Calling again before
            // the connection arrives issues another bind with the same connection object.
            if (!mIsMdmConnected) {
                Intent intent =
                        new Intent(IAfwAppPolicyManagerService.class.getName());
                // Makes the service intent explicit. Newer platform levels reject implicit intents
                // in bindService.
                intent.setPackage(AFW_APP_PKG_NAME);
                mContext.bindService(intent, mConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Unbind from AfW mdm client. If this client is not bound
     * to AfW mdm client, this call will have no effect.
     */
    public void unbindMdmClient() {
        synchronized(MDM_CONNECTION_LOCK) {
            // Nothing happens if no verified connection exists, so an unbind is never issued for a
            // bind that failed the signature check.
            if (mIsMdmConnected) {
                // Cleared before unbinding so isMdmConnected reports false as soon as this call
                // starts tearing down.
                mIsMdmConnected = false;
                mContext.unbindService(mConnection);
                // Fire the mdm disconnect event.
                Intent intent = new Intent(
                        "afwapp.intent.action.ACTION_MDM_DISCONNECTED");
                // The system does not call onServiceDisconnected for a client-initiated unbind, so
                // the disconnect broadcast has to be sent here.
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Check if container is provisioned or not.
     * @throws AfwAppPolicyManagerException
     */
    public boolean isContainerProvisioned() throws AfwAppPolicyManagerException {
        boolean isProvisioned = false;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    // A fresh error-code object per call. The service writes its result code into
                    // it.
                    isProvisioned = mService.isContainerProvisioned(errorCode);
                    // Runs while the lock is still held. The exception leaves the synchronized
                    // block, so isProvisioned is never returned in that case.
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isProvisioned;
    }

    /**
     * Start container provisioning by passing the given information
     * to the mdm service.
     *
     * @param pkgName this is the client app's package name.
     * @param provisionType
     * @param provisionBitMap
     * @param bundle
     * @throws AfwAppPolicyManagerException
     */
    public void startProvisioning(
            final String pkgName,
            final int provisionType,
            final int provisionBitMap,
            final Bundle bundle) throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    // The bundle and the two ints are passed through unchanged. This class gives
                    // no meaning to provisionType or provisionBitMap.
                    mService.startProvisioning(pkgName, provisionType,
                            provisionBitMap, bundle, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add an array of enterprise app signatures to provision whitelist.
     * @param enterpriseApps
     */
    public boolean addEnterpriseAppSignatureToWhitelist(
            AfwAppEnterpriseAppInfo[] enterpriseApps)
            throws AfwAppPolicyManagerException {
        boolean retValue = false;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    // Returns false both when the service declines and when no service is bound or
                    // the call fails remotely.
                    retValue = mService.addEnterpriseAppSignatureToWhitelist(
                            enterpriseApps, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Get the whole enterprise app signature whitelist.
     * @return the signature whitelist
     * @throws AfwAppPolicyManagerException
     */
    public AfwAppEnterpriseAppInfo[] getEnterpriseAppSignatureWhitelist()
            throws AfwAppPolicyManagerException {
        AfwAppEnterpriseAppInfo[] enterpriseApp = null;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    // Stays null when not connected or on RemoteException. Callers must handle
                    // null rather than an empty array.
                    enterpriseApp =
                            mService.getEnterpriseAppSignatureWhitelist(
                                    errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return enterpriseApp;
    }

    /**
     * Remove an enterprise app signature from provision whitelist.
     * @param enterpriseAppSignature
     * @return true when item is removed successfully.
     */
    public boolean removeEnterpriseAppSignatureFromWhitelist(
            String enterpriseAppSignature)
                    throws AfwAppPolicyManagerException {
        boolean retValue = false;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    retValue = mService.
                            removeEnterpriseAppSignatureFromWhitelist(
                                    enterpriseAppSignature, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Return true if the active password (if any) meets the currently
     * enforced quality requirements.
     * @return true the active password (if any) meets the
     * currently enforced quality requirements.
     * @throws AfwAppPolicyManagerException
     */
    public boolean isActivePasswordSufficient()
            throws AfwAppPolicyManagerException {
        boolean isSufficient = false;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    // False here can also mean that no service is bound, not only an insufficient
                    // password.
                    isSufficient = mService.isActivePasswordSufficient(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSufficient;
    }

    /**
     * Prompt user for a new password.
     * @throws AfwAppPolicyManagerException
     */
    public void promptForNewPassword() throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.promptForNewPassword(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the password for this user to the given password.
     * @param password
     * @return true if the password was applied as requested, else false.
     * @throws AfwAppPolicyManagerException
     */
    public boolean resetPassword(final String password)
            throws AfwAppPolicyManagerException {
        boolean isPasswordReset = false;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    // The password string is passed across the binder as given.
                    isPasswordReset = mService.resetPassword(password,
                            errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isPasswordReset;
    }

    /** Password quality is unspecified. */
    public static final int PASSWORD_QUALITY_UNSPECIFIED = 0;
    /** Some password is required, but there are no restrictions on content */
    public static final int PASSWORD_QUALITY_SOMETHING = 1 << 16;
    /** At least a numerical PIN is required */
    public static final int PASSWORD_QUALITY_NUMERIC = 2 << 16;
    /** At least a letter is required */
    public static final int PASSWORD_QUALITY_ALPHABETIC = 4 << 16;
    /**
     * At least a letter and a number are required.
     */
    public static final int PASSWORD_QUALITY_ALPHANUMERIC = 5 << 16;
    /**
     * At least a letter, number and a symbol are required
     */
    public static final int PASSWORD_QUALITY_COMPLEX = 6 << 16;

    /**
     * Sets the password quality.
     * @param passwordQuality
     * @throws AfwAppPolicyManagerException
     */
    public void setPasswordQuality(int passwordQuality)
            throws AfwAppPolicyManagerException {
        // Expects one of the PASSWORD_QUALITY_* values, which are a small ordinal shifted left 16
        // bits: NUMERIC is 2 << 16 = 131072 and COMPLEX is 6 << 16 = 393216. The value is
        // forwarded without any check.
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setPasswordQuality(passwordQuality, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the password quality.
     * @return the password quality, or -1 if the service is not available.
     * @throws AfwAppPolicyManagerException
     */
    public int getPasswordQuality() throws AfwAppPolicyManagerException {
        // -1 marks "no service". No PASSWORD_QUALITY_* constant is negative, so it cannot be
        // confused with a real quality.
        int passwordQuality = -1;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    passwordQuality = mService.getPasswordQuality(
                            errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return passwordQuality;
    }

    /**
     * Set the minimum length of the password.
     * @param minLength the minimum length of the password
     * @throws AfwAppPolicyManagerException
     */
    public void setPasswordMinimumLength(int minLength)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setPasswordMinimumLength(minLength, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the minimum length of the password.
     * @return the minimum length of the password.
     * @throws AfwAppPolicyManagerException
     */
    public int getPasswordMinimumLength() throws AfwAppPolicyManagerException {
        // -1 is returned when no service is bound or the remote call fails.
        int minLength = -1;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    minLength = mService.getPasswordMinimumLength(
                            errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return minLength;
    }

    /**
     * Set the length of the password history.
     * @param length the length of the password history
     * @throws AfwAppPolicyManagerException
     */
    public void setPasswordHistoryLength(int length)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setPasswordHistoryLength(length, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the length of the password history.
     * @return the length of the password history.
     * @throws AfwAppPolicyManagerException
     */
    public int getPasswordHistoryLength()
            throws AfwAppPolicyManagerException {
        // -1 is returned when no service is bound or the remote call fails.
        int historyLength = -1;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    historyLength = mService.getPasswordHistoryLength(
                            errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return historyLength;
    }

    /**
     * Set the password expiration timeout in milliseconds.
     * @param timeout the password expiration timeout in milliseconds
     * @throws AfwAppPolicyManagerException
     */
    public void setPasswordExpirationTimeout(long timeout)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setPasswordExpirationTimeout(timeout,
                            errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the password expiration timeout in milliseconds.
     * @return the password expiration timeout in milliseconds.
     * @throws AfwAppPolicyManagerException
     */
    public long getPasswordExpirationTimeout()
            throws AfwAppPolicyManagerException {
        // -1 is returned when no service is bound or the remote call fails.
        long expirationTimeout = -1;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    expirationTimeout = mService.
                            getPasswordExpirationTimeout(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return expirationTimeout;
    }

    /**
     * Sets the maximum number of failed password attempts before
     * wiping the device.
     * @param maxFailedPasswordsForWipe the max number of
     * failed password attempts.
     * @throws AfwAppPolicyManagerException
     */
    public void setMaximumFailedPasswordsForWipe(
            int maxFailedPasswordsForWipe)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setMaximumFailedPasswordsForWipe(
                            maxFailedPasswordsForWipe, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the maximum number of failed password attempts.
     * @return the maximum number of failed password attempts,
     * or -1 if the service is not available.
     * @throws AfwAppPolicyManagerException
     */
    public int getMaximumFailedPasswordsForWipe()
            throws AfwAppPolicyManagerException {
        int failedPasswordsForWipe = -1;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    failedPasswordsForWipe = mService.
                            getMaximumFailedPasswordsForWipe(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return failedPasswordsForWipe;
    }

    /**
     * Set the maximum time to lock in milliseconds.
     * @param timeMs the maximum time to lock in milliseconds
     * @throws AfwAppPolicyManagerException
     */
    public void setMaximumTimeToLock(long timeMs)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setMaximumTimeToLock(timeMs, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the maximum time to lock in milliseconds.
     * @return the maximum time to lock in milliseconds.
     * @throws AfwAppPolicyManagerException
     */
    public long getMaximumTimeToLock()
            throws AfwAppPolicyManagerException {
        // -1 is returned when no service is bound or the remote call fails.
        long maxTimeToLock = -1;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    maxTimeToLock = mService.getMaximumTimeToLock(
                            errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return maxTimeToLock;
    }

    /**
     * Make the device lock immediately.
     * @throws AfwAppPolicyManagerException
     */
    public void lockNow()
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.lockNow(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every call. An error code of 0 means success, and any other value is raised with
     * that code. A null errorCode is treated as success.
     */
    private void throwExceptionIfError(AfwAppPolicyManagerErrorCode errorCode)
           throws AfwAppPolicyManagerException {
        if (errorCode != null && errorCode.getErrorCode() != 0) {
            throw new AfwAppPolicyManagerException(errorCode.getErrorCode());
        }
    }

    /**
     * Values: ALLOW = 0, WITHIN_PROFILE = 65536, DISALLOW = 131072.
     */
    public static final int COPY_PASTE_ALLOW = 0;
    public static final int COPY_PASTE_WITHIN_PROFILE = 1 << 16;
    public static final int COPY_PASTE_DISALLOW = 1 << 17;

    /**
     * Set the copy/paste policy: COPY_PASTE_ALLOW,
     * COPY_PASTE_WITHIN_PROFILE or COPY_PASTE_DISALLOW.
     * @param policy the copy/paste policy
     * @throws AfwAppPolicyManagerException
     */
    public void setCopyPastePolicy(int policy)
            throws AfwAppPolicyManagerException {
        try {
            if (mService != null) {
                AfwAppPolicyManagerErrorCode errorCode =
                        new AfwAppPolicyManagerErrorCode();
                mService.setCopyPastePolicy(policy, errorCode);
                throwExceptionIfError(errorCode);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the copy/paste policy.
     * @return the copy/paste policy, or -1 if the service is not available.
     * @throws AfwAppPolicyManagerException
     */
    public int getCopyPastePolicy()
            throws AfwAppPolicyManagerException {
        // -1 is distinct from every COPY_PASTE_* value, including ALLOW = 0.
        int policy = -1;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    policy = mService.getCopyPastePolicy(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return policy;
    }

    /**
     * Values: REDACT = 0, FULL = 65536.
     */
    public static final int NOTIFICATION_REDACT = 0;
    public static final int NOTIFICATION_FULL = 1 << 16;

    /**
     * Set the notification policy.
     * @param policy the notification policy.
     * @throws AfwAppPolicyManagerException
     */
    public void setNotificationPolicy(int policy)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setNotificationPolicy(policy, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the notification policy.
     * @return the notification policy, or -1 if the service is not available.
     * @throws AfwAppPolicyManagerException
     */
    public int getNotificationPolicy()
            throws AfwAppPolicyManagerException {
        // -1 is distinct from both NOTIFICATION_* values.
        int policy = -1;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    policy = mService.getNotificationPolicy(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return policy;
    }

    /**
     * Set applicable ime packages that will be available for usage.
     * @param packages the applicable ime packages' name
     * @throws AfwAppPolicyManagerException
     */
    public void setIMEWhitelist(String[] packages)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setIMEWhitelist(packages, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the packages for the applicable input method editors.
     * @return the packages for the applicable input method editors.
     * @throws AfwAppPolicyManagerException
     */
    public String[] getIMEWhitelist()
            throws AfwAppPolicyManagerException {
        String[] packages = null;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    // Null is returned when not connected or on RemoteException.
                    packages = mService.getIMEWhitelist(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return packages;
    }

    /**
     * Set application restrictions.
     * @param packageName the package name of the app.
     * @param extras the application restrictions.
     * @throws AfwAppPolicyManagerException
     */
    public void setApplicationRestrictions(String packageName, Bundle extras)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setApplicationRestrictions(packageName,
                            extras, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve application restrictions for the given package that
     * have been set by the device policy application.
     * @param packageName the package name of the app.
     * @return application restrictions for the given package.
     * @throws AfwAppPolicyManagerException
     */
    public Bundle getApplicationRestrictions(String packageName)
            throws AfwAppPolicyManagerException {
        Bundle extras = null;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    // Null is returned when not connected or on RemoteException.
                    extras = mService.getApplicationRestrictions(packageName,
                            errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    return extras;
    }

    /**
     * Enable or disabled screen shot for the container apps.
     * @param enabled true if screenshot is allowed.
     * @throws AfwAppPolicyManagerException
     */
    public void setScreenshotsEnabled(boolean enabled)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setScreenshotsEnabled(enabled, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve screen shot enabled or not.
     * @return true if screenshot enabled.
     * @throws AfwAppPolicyManagerException
     */
    public boolean getScreenshotsEnabled()
            throws AfwAppPolicyManagerException {
        boolean isEnabled = false;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    // False can also mean that no service is bound.
                    isEnabled = mService.getScreenshotsEnabled(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

    /**
     * Values: ALLOW = 0, DISALLOW = 65536, NAME_AND_NUMBER = 131072.
     */
    public static int CONTACTS_SHARING_ALLOW = 0;
    public static int CONTACTS_SHARING_DISALLOW = 1 << 16;
    public static int CONTACTS_SHARING_NAME_AND_NUMBER = 1 << 17;

    /**
     * Set contacts sharing policies.
     * @param policy the contact sharing policy
     * @throws AfwAppPolicyManagerException
     */
    public void setContactSharingPolicy(int policy)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setContactSharingPolicy(policy, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the contact sharing policies.
     * @return the contact sharing policies, or -1 if the service is not
     * available.
     * @throws AfwAppPolicyManagerException
     */
    public int getContactSharingPolicy()
            throws AfwAppPolicyManagerException {
        // -1 is distinct from every CONTACTS_SHARING_* value.
        int policy = -1;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    policy = mService.getContactSharingPolicy(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return policy;
    }

    /**
     * Request a data wipe.
     * @throws AfwAppPolicyManagerException
     */
    public void wipeData() throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.wipeData(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the given certificate as a trusted CA certificate.
     * @param certificate the ca certificate byte array.
     * @return whether or not the certificate was installed successfully
     *         false if the certificate could not be installed.
     */
    public boolean installCaCert(byte[] certificate)
            throws AfwAppPolicyManagerException {
        boolean isInstallSuccessful = false;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    isInstallSuccessful = mService.installCaCert(certificate,
                            errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isInstallSuccessful;
    }

    /**
     * Uninstalls the given certificate from trusted CAs.
     * @param certBuffer encoded form of the certificate to remove.
     * @return true on success, false otherwise.
     */
    public boolean uninstallCaCert(byte[] certBuffer)
            throws AfwAppPolicyManagerException {
        boolean result = false;
        // Here the try sits inside the lock, but the effect matches the other calls. A
        // RemoteException is printed and false is returned.
        synchronized (MDM_CONNECTION_LOCK) {
            if (mService != null) {
                try {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    result = mService.uninstallCaCertByBytes(certBuffer, errorCode);
                    throwExceptionIfError(errorCode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * Retrieves the list of CA certificates which currently installed.
     * @return a list of byte array containing the CA certificates which
     *         are currently installed.
     */
    public List<byte[]> getInstalledCaCerts()
            throws AfwAppPolicyManagerException {
        // Stays null when not connected, when the service returns no alias list, or on
        // RemoteException. An empty alias array gives an empty list instead.
        List<byte[]> certs = null;
        synchronized (MDM_CONNECTION_LOCK) {
            if (mService != null) {
                try {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    String[] certAliases = mService.getInstalledCaCerts(
                            errorCode);
                    throwExceptionIfError(errorCode);
                    if (certAliases != null) {
                        // Capacity equals the alias count. The list can end up shorter because
                        // null certificates are skipped.
                        certs = new ArrayList<byte[]>(certAliases.length);
                        for (String certAlias: certAliases) {
                            // The same error-code object is reused for every lookup. Each result
                            // is checked at once, so the first nonzero code aborts the loop and
                            // any certificates already gathered are dropped.
                            byte[] cert = mService.getInstalledCaCert(certAlias,
                                    errorCode);
                            throwExceptionIfError(errorCode);
                            // A null entry is logged and left out rather than failing the whole
                            // listing.
                            if (cert == null) {
                                Log.e(TAG,
                                        "getInstalledCaCerts: null cert is found.");
                            } else {
                                certs.add(cert);
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Partial results gathered before a remote failure are discarded, so the
                    // caller never sees a truncated list on this path.
                    certs = null;
                }
            }
            return certs;
        }
    }

    /**
     * Uninstalls all user CA certificates.
     * @return true on success, false otherwise.
     */
    public boolean uninstallAllUserCaCerts()
            throws AfwAppPolicyManagerException {
        boolean result = false;
        synchronized (MDM_CONNECTION_LOCK) {
            if (mService != null) {
                try {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    result = mService.uninstallAllUserCaCerts(errorCode);
                    throwExceptionIfError(errorCode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * Returns whether this certificate is installed as a trusted CA.
     * @param cert encoded form of the certificate for which to check.
     * @return true on success, false otherwise.
     */
    public boolean hasCaCertInstalled(byte[] cert)
            throws AfwAppPolicyManagerException {
        boolean result = false;
        synchronized (MDM_CONNECTION_LOCK) {
            if (mService != null) {
                try {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    result = mService.hasCaCertInstalled(cert, errorCode);
                    throwExceptionIfError(errorCode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * Installs the given certificate as a user certificate.
     * @param privateKey privateKey is the private key of the user
     * @param certificate containing the public key
     * @param alias is the name of the installed certificate
     * @return true on success, false otherwise.
     */
    public boolean installKeyPair(PrivateKey privateKey,
            Certificate certificate, String alias)
                    throws AfwAppPolicyManagerException {
        // Returns false when not connected, when encoding fails, or on RemoteException. Only a
        // service error code is raised as an exception.
        boolean result = false;
        try {
            synchronized (MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    // Both encodings happen before the remote call, so an encoding failure never
                    // reaches the service.
                    final byte[] pemCert =
                            CertificatePemEncoder.encodePem(certificate);
                    // getEncoded on a PKCS8EncodedKeySpec yields PKCS#8 DER bytes. A key whose
                    // material cannot be exported that way throws InvalidKeySpecException, which
                    // is logged below.
                    final byte[] pemKey = KeyFactory
                        .getInstance(privateKey.getAlgorithm())
                            .getKeySpec(privateKey,
                                    PKCS8EncodedKeySpec.class)
                                            .getEncoded();
                    result =
                            mService.installKeyPair(pemKey, pemCert, alias,
                                    errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            // Algorithm and key-spec failures are only logged, and the method returns false.
            Log.w(TAG, "Failed to obtain private key material", e);
        } catch (InvalidKeySpecException e) {
            Log.w(TAG, "Failed to obtain private key material", e);
        } catch (CertificateException e) {
            // The pem encoder's CertificateException and IOException are only logged, and the
            // method returns false.
            Log.w(TAG, "Could not pem-encode certificate", e);
        } catch (IOException e) {
            Log.w(TAG, "Could not pem-encode certificate", e);
        }
        return result;
    }

    /**
     * Retrieve aFW app api version.
     * @return the aFW app api version, or -1 if the service is not available.
     * @throws AfwAppPolicyManagerException
     */
    public int getAfwAppApiVersion()
            throws AfwAppPolicyManagerException {
        // -1 marks "no service". It is not a version the service reports.
        int apiVersion = -1;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    apiVersion = mService.getAfwAppApiVersion(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return apiVersion;
    }

    /**
     * Set a feature extension to the container.
     * @param extensionInfo an object containing full information
     * required to install an extension
     * @throws AfwAppPolicyManagerException
     */
    public void setExtension(AfwAppExtensionInfo extensionInfo)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setExtension(extensionInfo, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set a feature extension configuration to the container.
     * @param pkgName the extension pkg name.
     * @param config the configuration bundle.
     * @throws AfwAppPolicyManagerException
     */
    public void setExtensionConfiguration(String pkgName, Bundle config)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setExtensionConfiguration(pkgName, config,
                            errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking AfW app from provisioning an additional feature.
     * @param pkgName the extension pkg name
     * @throws AfwAppPolicyManagerException
     */
    public void blockAfwApp(String pkgName)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.blockAfwApp(pkgName, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unblocking afw app from provisioning additional feature
     * @throws AfwAppPolicyManagerException
     */
    public void unblockAfwApp()
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.unblockAfwApp(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finish provisioning.
     * @param enterpriseApps an array containing the enterprise apps info
     * to be installed
     * @throws AfwAppPolicyManagerException
     */
    public void finishProvisioning(AfwAppEnterpriseAppInfo[] enterpriseApps)
            throws AfwAppPolicyManagerException {
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.finishProvisioning(enterpriseApps, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the container logs in a file descriptor.
     * @throws AfwAppPolicyManagerException
     */
    public ParcelFileDescriptor getLogs()
            throws AfwAppPolicyManagerException {
        // The caller owns the returned descriptor and must close it. The result is null when not
        // connected or on remote failure.
        ParcelFileDescriptor pFd = null;
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    pFd = mService.getLogs(errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return pFd;
    }

    /**
     * Set AfW mdm library sdk version; called when the mdm service connects.
     * @param version the MDM_LIB_VERSION.
     * @throws AfwAppPolicyManagerException
     */
    final void setMdmLibVersion(int version)
            throws AfwAppPolicyManagerException {
        // Called from onServiceConnected while MDM_CONNECTION_LOCK is already held. Java monitors
        // are reentrant, so taking the lock again here does not deadlock.
        try {
            synchronized(MDM_CONNECTION_LOCK) {
                if (mService != null) {
                    AfwAppPolicyManagerErrorCode errorCode =
                            new AfwAppPolicyManagerErrorCode();
                    mService.setMdmLibVersion(version, errorCode);
                    throwExceptionIfError(errorCode);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
