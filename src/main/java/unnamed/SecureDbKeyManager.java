package unnamed;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Holds the launch PIN in memory, a keystore-encrypted copy of it under "SECURE_PIN", and the
 * database key under "SECURE_DB_KEY". That key is stored as is, or AES-encrypted with the PIN when
 * "IS_SECURE_DB_KEY_SAFE" is true. One instance is shared through getOrCreate.
 */
public class SecureDbKeyManager implements LaunchController {
    private static final String logTag = SecureDbKeyManager.class.getSimpleName();
    private static final Object instanceLock = new Object();
    private static final Object keystoreLock = new Object();

    private static volatile SecureDbKeyManager instance;

    private final ControlApplication application;
    private final PreferenceStore2 preferences;
    private final KnownPackageIds sessionState;
    private final ReentrantReadWriteLock pinLock;
    private boolean dbKeyRegistered;

    private final static Object stateLock = new Object();
    private static final Object containerAccessLock = new Object();
    /**
     * Boxed flags use null for "not yet read from preferences". They are filled once under
     * stateLock and then served from memory.
     */
    private Boolean pinEncryptionEnabled;
    private Integer cacheExpiryMinutes;
    private String inMemoryPin;
    private String secureDbKey;
    private Boolean secureDbKeySafe;
    private Boolean securePinKeyCorrupted;
    private long lastContainerAccessTime = 0L;
    private boolean handlingPinChange;

    /**
     * Set by reset() and cleared only by setContainer(). While true, a non-forced isPinRecoverable()
     * never reports the PIN as recoverable.
     */
    private boolean rebootDetected = false;


    private SecureDbKeyManager(final ControlApplication application, final PreferenceStore2 preferences, final KnownPackageIds sessionState) {
        this.application = application;
        this.preferences = preferences;
        this.sessionState = sessionState;
        pinLock = new ReentrantReadWriteLock();
        if (application.getStatusService().isActivated() && !application.isSelectiveWiped()) {
            dbKeyRegistered = true;
            Logger3.debug(logTag, "DB Key Registered as true during initialization");
        } else {
            dbKeyRegistered = false;
            Logger3.warn(logTag, "DB Key Registered is false during initialization");
        }
    }

    /**
     * The arguments are used only by the first call. Later calls return the existing instance and
     * ignore them.
     */
    public static SecureDbKeyManager getOrCreate(final ControlApplication application, final PreferenceStore2 preferences, final KnownPackageIds sessionState) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new SecureDbKeyManager(application, preferences, sessionState);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getOrCreate has run.
     */
    public static SecureDbKeyManager peekInstance() {
        return instance;
    }

    public static SecureDbKeyManager getInstance() {
        return instance;
    }

    /**
     * Whether the secure database is registered (see isDbKeyRegistered()).
     */
    public boolean isRegistered() {
        return isDbKeyRegistered();
    }

    /**
     * Whether the DB key is loaded or can be recovered without forcing (see isDisabled()).
     */
    public boolean isKeyAvailable() {
        return isDisabled();
    }

    private boolean isPinEncryptionEnabled() {
        if (pinEncryptionEnabled == null) {
            synchronized (stateLock) {
                if (pinEncryptionEnabled == null) {
                    pinEncryptionEnabled = preferences.getBoolean("pin_based_encryp_enabled", false);
                    Logger3.info(logTag, "PBE: Enabled " + pinEncryptionEnabled );
                }
            }
        }
        return pinEncryptionEnabled;
    }

    public boolean isSecurePinKeyCorrupted() {
        if (securePinKeyCorrupted == null) {
            synchronized (stateLock) {
                if (securePinKeyCorrupted == null) {
                    securePinKeyCorrupted = preferences.getBoolean("secure_pin_key_corrupted", false);
                    Logger3.info(logTag, "PBE: Secure Pin Recoverable " + !securePinKeyCorrupted );
                }
            }
        }
        return securePinKeyCorrupted;
    }

    private boolean isSecureDbKeySafe() {
        if (secureDbKeySafe == null) {
            synchronized (stateLock) {
                if (secureDbKeySafe == null) {
                    secureDbKeySafe = preferences.getBoolean("IS_SECURE_DB_KEY_SAFE", false);
                    Logger3.info(logTag, "PBE: Secure Pin  " + secureDbKeySafe );
                }
            }
        }
        return secureDbKeySafe;
    }

    /**
     * Loaded from preferences only while the field is null. savePinPolicy() overwrites it
     * directly.
     */
    private int getCacheExpiryMinutes() {
        if (cacheExpiryMinutes == null) {
            cacheExpiryMinutes = preferences.getInt("pin_based_encryp_cache_expiry");
            // unset value means the cache never expires
            if(-1111111111 == cacheExpiryMinutes) {
                cacheExpiryMinutes = Integer.MAX_VALUE;
            }
        }
        return cacheExpiryMinutes;
    }

    @Override
    public boolean isPinRecoverable() {
        return isPinRecoverable(false);
    }

    /**
     * Determines if recovery of PIN is possible.
     *
     * @param force Ignores the container access timeout
     * @return Whether unlock can be performed or not without the actual user pin
     */

    @Override
    public boolean isPinRecoverable(boolean force) {
        // Recovery is only in question when PIN encryption is on, the DB key is stored
        // PIN-encrypted and no PIN is in memory. Every other combination returns true without
        // touching the keystore.
        boolean isPinRecoverable = !(isPinEncryptionEnabled() && isSecureDbKeySafe() && !hasInMemoryPin());
        if (!isPinRecoverable) {
            if (!force) {
                final int cacheExpiryMinutes = getCacheExpiryMinutes();
                final long timeSinceBoot = SystemClock.elapsedRealtime();
                final long lastAccessTime = getLastContainerAccessTime(timeSinceBoot);
                // 60L keeps the product in long. With Integer.MAX_VALUE minutes an int product
                // would overflow. For example, 30 minutes gives 1,800,000 ms.
                final boolean accessExpired = timeSinceBoot - lastAccessTime > (cacheExpiryMinutes * 60L * 1000);
                isPinRecoverable = !rebootDetected && !isSecurePinKeyCorrupted() && !accessExpired;
                if (!isPinRecoverable && !rebootDetected) {
                    Logger3.info(logTag, "PBE: Cached is expired for PIN. It will not be recovered.");
                }
            }
            // Whether the time checks passed or force is set, the keystore entry must still exist.
            // A key marked corrupted always leaves the result false.
            if (!isSecurePinKeyCorrupted() && (isPinRecoverable || force))
                isPinRecoverable = KeyStoreHelper.getPrivateKeyEntry("MAAS360_SECURE_CONTEXT") != null;
        }
        Logger3.info(logTag, "PBE: isPinRecoverable : " + isPinRecoverable);
        return isPinRecoverable;
    }

    /**
     * Both times are SystemClock.elapsedRealtime() milliseconds. The value is reloaded from
     * preferences at least once per getCacheExpiryMillis(), which is at most 30 minutes, even when
     * the expiry is longer.
     */
    private long getLastContainerAccessTime(long timeSinceBoot) {
        // Reload the last container access time from the DB when unset or older than the cache expiry
        if (lastContainerAccessTime == -1111111111 || lastContainerAccessTime == 0 || timeSinceBoot - lastContainerAccessTime > getCacheExpiryMillis()) {
            synchronized (containerAccessLock) {
                if (lastContainerAccessTime == 0 || timeSinceBoot - lastContainerAccessTime > getCacheExpiryMillis()) {
                    lastContainerAccessTime = preferences.getLong(ContainerPrefKeys.pbeLastAccessedTime);
                    // Uptime restarts at zero after a reboot, so a stored time later than the
                    // current uptime can only come from before one.
                    if (lastContainerAccessTime > timeSinceBoot) {
                        // a stored time ahead of the current uptime is treated as a reboot
                        reset();
                        // Using the current uptime keeps the expiry check from failing, but the
                        // reboot flag set by reset() still blocks non-forced recovery.
                        lastContainerAccessTime = timeSinceBoot;
                    } else if (lastContainerAccessTime == -1111111111) {
                        Logger3.info(logTag, "PBE:Last container access time is not there in database.");
                    }
                }
            }
            Logger3.info(logTag, "PBE: Last container access time " + lastContainerAccessTime);
        }

        return lastContainerAccessTime;
    }

    /**
     * Returns the cache expiry in milliseconds, capped at 30 minutes.
     *
     * @return cacheExpiryMillis
     */
    private long getCacheExpiryMillis() {
        // Reads the field without loading it. isPinRecoverable(boolean) calls getCacheExpiryMinutes() first, so
        // the field is filled by the time this runs. Example: 10 minutes gives 600,000 ms, and 60
        // minutes is capped to 1,800,000 ms.
        return Math.min((cacheExpiryMinutes * 60L * 1000), 1800000L);
    }

    /**
     * Determines of the PIN is in memory.
     *
     * @return Whether the data will need recovery or not
     */
    public boolean hasInMemoryPin() {
        try {
            pinLock.readLock().lock();
            return !TextUtils.isEmpty(inMemoryPin);
        } finally {
            pinLock.readLock().unlock();
        }
    }

    /**
     * Sets the pin in memory and then protects it
     *
     * @param pin The plain text pin which is not empty
     */
    @Override
    public void setContainer(final String pin) {
        try {
            pinLock.writeLock().lock();
            Logger3.info(logTag, "PBE: Adding ");
            inMemoryPin = pin;
            rebootDetected = false;
        } finally {
            pinLock.writeLock().unlock();
        }

        if (isMainThread()) {
            // move the work out of main thread
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    protectPinWithKeystore(pin);
                    setPinCorrupted(false);
                }
            });
            t.start();
        } else {
            // we are not in main thread then perform the task on same thread
            protectPinWithKeystore(pin);
            setPinCorrupted(false);
        }
    }

    /**
     * Writes the preference only when the value changes. The second check under stateLock keeps
     * concurrent callers from writing twice.
     */
    final void setPinCorrupted(boolean isCorrupted) {
        if (isSecurePinKeyCorrupted() != isCorrupted) {
            synchronized (stateLock) {
                if (isSecurePinKeyCorrupted() != isCorrupted) {
                    preferences.updateBoolean("secure_pin_key_corrupted", isCorrupted);
                    securePinKeyCorrupted = isCorrupted;
                }
            }
        }
    }


    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }


    /**
     * Writes "SECURE_PIN" only when none is stored, the key is marked corrupted or the keystore
     * entry is missing. So a valid stored copy is never replaced here with a different PIN.
     * Failures are logged and swallowed.
     */
    private void protectPinWithKeystore(final String pin) {
        // if pin is not configured or pin key is corrupted maintain the PIN in keychain
        if ((TextUtils.isEmpty(preferences.getString("SECURE_PIN")) || isSecurePinKeyCorrupted() || KeyStoreHelper.getPrivateKeyEntry("MAAS360_SECURE_CONTEXT") == null) && KeyStoreHelper.supportsKeyChainBinding()) {
            try {
                final String securePin = Base64.encodeToString(encryptPin(pin, application.getApplicationContext()), Base64.DEFAULT);
                preferences.updateString("SECURE_PIN", securePin);
                Logger3.info(logTag, "PBE:Protected PIN successfully");
            } catch (Exception e) {
                Logger3.error(logTag, "PBE:Error in saving secure pin");
            }

        }
    }

    /**
     * Gets the plain text pin from the instance
     *
     * @return null or the plain text pin
     */
    public String getInMemoryPin() {
        try {
            pinLock.readLock().lock();
            return inMemoryPin;
        } finally {
            pinLock.readLock().unlock();
        }
    }

    /**
     * allowKeystoreAccess is passed to isPinRecoverable(boolean) as force, which skips the cache expiry and
     * reboot checks. If recovery fails, the in-memory value is returned, possibly null.
     */
    private String getPinForKey(final boolean pinRequired, final boolean allowKeystoreAccess) {
        String pinForKey = getInMemoryPin();

        if (pinRequired && TextUtils.isEmpty(inMemoryPin) && isPinRecoverable(allowKeystoreAccess)) {
            try {
                Logger3.info(logTag, "PBE: Recover key using keystore. In memory pin was null.");
                recoverPinFromKeystore();
                pinForKey = getInMemoryPin();
            } catch (Exception e) {
                Logger3.error(logTag, e, "PBE:Error in recovering PIN using Android Keystore");
            }
        }
        return pinForKey;
    }

    @Override
    public boolean isActive() {
        return sessionState.isAppInitialized();
    }


    /**
     * Retrieves the secure key which can open the database when secured
     *
     * @return null or the database opening key
     */
    public String getSecureDbKey(final Context context) {
        // With a stored key, the cases are as follows. A recoverable PIN means recoverDbKey()
        // runs. A non-recoverable PIN with an unprotected key returns the stored value. A
        // non-recoverable PIN with a protected key leaves the cache null, so the next call tries
        // again.
        if (secureDbKey == null) {
            synchronized (stateLock) {
                Logger3.debug(logTag, "isSecureDbKeyRegistered : " + dbKeyRegistered);
                if (secureDbKey == null && dbKeyRegistered) {
                    String encSecureDbKey = preferences.getString("SECURE_DB_KEY");
                    if (TextUtils.isEmpty(encSecureDbKey)) {
                        return null;
                    }
                    // if we are able to recover PIN, we recover the key with it
                    if (isPinRecoverable()) {
                        secureDbKey = recoverDbKey(context, encSecureDbKey, isSecureDbKeySafe());
                    } else if (!isSecureDbKeySafe()) {
                        secureDbKey = encSecureDbKey;
                    }

                } else {
                    Logger3.warn(logTag, "Not populating key with registered as: " + dbKeyRegistered);
                }
            }
        }

        return secureDbKey;
    }

    /**
     * When the key is protected, it is decrypted with the PIN; an empty result or any exception
     * gives null. When it is not protected but PIN encryption is on, the key is encrypted with the
     * PIN in storage.
     */
    private String recoverDbKey(final Context context, String encSecureDbKey, boolean isSafe) {
        if (isSafe) {
            try {
                byte[] key = CryptoHelper.getInstance().decryptAes(context, Base64.decode(encSecureDbKey, Base64.DEFAULT), getPinForKey(true, false), "PBKDF2WithHmacSHA1", 256);
                return key.length > 0 ? Base64.encodeToString(key, Base64.DEFAULT) : null;
            } catch (Exception e) {
                Logger3.error(logTag, e, "PBE:Exception in recovering PIN from android key store. Failed to get SecureDbKey");
                return null;
            }
        } else if (isPinEncryptionEnabled()) {
            // recover the pin if it is not in memory yet
            if (!hasInMemoryPin()) {
                try {
                    Logger3.debug(logTag, "PBE: Recover key using keystore. PBE configured...");
                    recoverPinFromKeystore();
                } catch (Exception e) {
                    Logger3.error(logTag, e, "PBE:Unable to recover pin from Android Key Store.");
                    Logger3.debug(logTag, "Proceed without protecting db key. It will be retried on next access of db again.");
                }
            }
            if (getInMemoryPin() != null) {
                protectDbKey( Base64.decode(encSecureDbKey, Base64.DEFAULT), getInMemoryPin(), context, true);
            }

        }
        // An unprotected stored value is the key itself. It is returned even after protectDbKey()
        // has replaced the stored copy with the encrypted form.
        return encSecureDbKey;
    }

    /**
     * Decrypts "SECURE_PIN" with the keystore private key and puts the result back in memory. If
     * decryption fails, the key is marked corrupted so that the next encryptPin() generates a new
     * key pair, and the error is rethrown.
     */
    private void recoverPinFromKeystore() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, CertificateExpiredException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        KeyStore.PrivateKeyEntry keyEntry =  waitForKeystoreEntry(keystoreLock, 3);
        String encSecurePin = preferences.getString("SECURE_PIN");
        if(keyEntry != null) {
            String pinStr;
            try {
                byte[] secureString = CryptoHelper.getInstance().decryptRsaDefault(Base64.decode(encSecurePin, Base64.DEFAULT),keyEntry.getPrivateKey());
                pinStr = new String(secureString, DeviceUtils.UTF8_CHARSET);
                setContainer(pinStr);
            } catch (Exception e) {
                Logger3.error(logTag, e, "PBE: Error in decrypting secure pin");
                // mark the key as corrupted so that a new key pair gets generated
                setPinCorrupted(true);
                throw e;
            }
        }
        else {
            throw new CertificateExpiredException("Failed to get keypair from Android keystore");
        }
    }

    /**
     * The first check is immediate, and each retry waits three times longer than the last. With
     * maxAttempts 3 that is a 100 ms wait and then a 300 ms wait, about 400 ms in all. An
     * interrupt is logged and the loop goes on.
     */
    private KeyStore.PrivateKeyEntry waitForKeystoreEntry(final Object lock, int maxAttempts) {
        KeyStore.PrivateKeyEntry keyEntry = KeyStoreHelper.getPrivateKeyEntry("MAAS360_SECURE_CONTEXT");
        int attempt = 1;
        long waitTime = 100L;
        while (keyEntry == null && attempt < maxAttempts) {
            try {
                synchronized (lock) {
                    lock.wait(waitTime);
                }
            } catch (InterruptedException e) {
                Logger3.debug(logTag, e);
            }
            keyEntry = KeyStoreHelper.getPrivateKeyEntry("MAAS360_SECURE_CONTEXT");
            attempt++;
            waitTime = waitTime * 3L;
        }
        return keyEntry;
    }


    /**
     * @param dbKey      The db key that needs to be protected
     * @param protectPin Whether the pin is stored protected by the keystore as well
     */
    private void protectDbKey( final byte[] dbKey, final String pin, final Context context, boolean protectPin) {
        if (!TextUtils.isEmpty(pin)) {

            try {
                byte[] protectedDBKey = CryptoHelper.getInstance().encryptAes(context, dbKey, pin, "PBKDF2WithHmacSHA1", 256);

                Map<String, String> valuesToPut = new HashMap<>();
                // Every caller shown reaches this with PIN encryption enabled, so the flag is
                // stored as "true".
                valuesToPut.put("IS_SECURE_DB_KEY_SAFE", String.valueOf(isPinEncryptionEnabled()));
                valuesToPut.put("SECURE_DB_KEY", Base64.encodeToString(protectedDBKey, Base64.DEFAULT));
                if (protectPin)
                    valuesToPut.put("SECURE_PIN", Base64.encodeToString(encryptPin(pin, context), Base64.DEFAULT));

                preferences.putAll(valuesToPut);
                secureDbKeySafe = isPinEncryptionEnabled();

                setContainer(pin); // save in memory cache
            } catch (Exception e) {
                Logger3.debug(logTag, e, "PBE:Exception in protecting secure DB key");
            }
            BroadcastQueue.getInstance().flush(context);
        } else
            Logger3.error(logTag, "PBE: Pin was not secured as pin text is not valid.");
    }

    /**
     * Encrypts the pin with public key. If a private key entry exists and it is not corrupted, we reuse the existing key otherwise generate a new one.
     */
    private byte[] encryptPin(String pin, Context context) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        try {
            final KeyStore.PrivateKeyEntry keyEntry = KeyStoreHelper.getPrivateKeyEntry("MAAS360_SECURE_CONTEXT");
            final PublicKey publicKey = keyEntry != null && !isSecurePinKeyCorrupted() ? keyEntry.getCertificate().getPublicKey()
                    : KeyStoreHelper.generateKeyPair(context, "MAAS360_SECURE_CONTEXT", 43200).getPublic();
            byte[] encryptedText = CryptoHelper.getInstance().encryptRsaDefault(pin.getBytes(DeviceUtils.UTF8_CHARSET), publicKey);
            return encryptedText;
        } catch (Exception e) {
            Logger3.error(logTag, e, "PBE:Error in generating secure PIN");
            throw e;
        }
    }

    /**
     * Whether the DB key is already loaded or can be recovered.
     *
     * @return true if the DB key is available or recoverable
     */
    public boolean isDbKeyReadyOrRecoverable(boolean recovering) {
        // && binds tighter than ||, so this means: already loaded, or registered and recoverable.
        return secureDbKey != null || dbKeyRegistered && isPinRecoverable(recovering);
    }

    @Override
    public boolean isDisabled() {
        return isDbKeyReadyOrRecoverable(false);
    }

    /**
     * Generates a new base 64 encoded string securely
     *
     * @return Base64 encoded string
     */
    public String generateSecureDbKey() {
        Logger3.info(logTag, "PBE:Generating and enabling secure db key");
        final String encSecureDbKey = CryptoUtils.getBase64Data();
        preferences.updateString("SECURE_DB_KEY", encSecureDbKey);
        synchronized (stateLock) {
            secureDbKey = encSecureDbKey;
            dbKeyRegistered = true;
        }
        return encSecureDbKey;
    }

    /**
     * Secures the DB key further when launch is requested. It basically recovers DB key if launch password is not in memory and re-secures DB key with keychain.
     * If pin change is detected, then we decrypt and re-encrypt DB key once again.
     */
    @Override
    public synchronized void launchWithKey(final Context context, final String pin) {
        Logger3.debug(logTag, "PBE:Handle DBK on parameter change");
        if (!handlingPinChange) {
            handlingPinChange = true;
            boolean isPBE = isPinEncryptionEnabled();
            if (isPBE) {
                Logger3.debug(logTag, "PBE:PIN based data protection is enabled");
                if (isSecureDbKeySafe()) {
                    // The current PIN is recovered with force when it is not in memory. A
                    // different value means the key must move to the new PIN.
                    if (!pin.equals(getPinForKey(true, true))) {
                        Logger3.debug(logTag, "PBE: This is PIN change scenario.  Need to decrypt and re-encrypt secure_db_key with new PIN");
                        try {
                            final String encSecureDbKey = preferences.getString("SECURE_DB_KEY");
                            // The key is decrypted with the old PIN first. protectDbKey() then
                            // re-encrypts it and stores the new PIN.
                            byte[] dbKey = CryptoHelper.getInstance().decryptAes(context, Base64.decode(encSecureDbKey, Base64.DEFAULT), getPinForKey(true, true), "PBKDF2WithHmacSHA1", 256);
                            protectDbKey(dbKey, pin, context, true);
                        } catch (Exception e) {
                            Logger3.error(logTag, e, "PBE: Exception in protecting data base key");
                        }
                    } else {
                        Logger3.info(logTag, "PBE: Old Pin & New Pin is same.");
                    }
                } else {
                    Logger3.debug(logTag, "PBE:This is first time PIN set scenario. We need to encrypt secure_db_key with PIN");
                    // Not yet protected, so the stored value is the raw key and can be encrypted
                    // directly.
                    protectDbKey( Base64.decode(preferences.getString("SECURE_DB_KEY"), Base64.DEFAULT), pin, context, true);
                }
            } else if (KeyStoreHelper.supportsKeyChainBinding()) {
                Logger3.debug(logTag, "PBE:PIN based data protection is not enabled but key store api is available");
                try {
                    final byte[] encryptedPin = encryptPin(pin, context);
                    preferences.updateString("SECURE_PIN", Base64.encodeToString(encryptedPin, Base64.DEFAULT));
                    setContainer(pin);
                } catch (Exception e) {
                    Logger3.error(logTag, e, "PBE:Error in saving secure PIN");
                }
                BroadcastQueue.getInstance().flush(context);
            }
            else {
                BroadcastQueue.getInstance().flush(context);
            }
            handlingPinChange = false;
        }
    }

    /**
     * We set pin policy when configured. We should keep recovering/re-encrypting to be synced with profile sync.
     * We also set pin based DB protection policy.
     */
    public synchronized void onPolicyChanged(final Context context) {
        Logger3.info(logTag, "PBE:Handle DB key on policy change");
        boolean isPinSafeDbEnabled = isSecureDbKeySafe();
        boolean pinConfigured = application.getProfileProvider().getEncryptionSettings().isPinBasedDbProtectionEnabled() && KeyStoreHelper.isBoundKeyAlgorithm("RSA");
        savePinPolicy(pinConfigured);
        if (!pinConfigured) {
            // if PBE no longer configured, remove the safe status
            Logger3.info(logTag, "PBE:PIN based db encryption is not configured.Check PIN based db protection is set.");
            if (isPinSafeDbEnabled) {
                removePinProtection(context, pinConfigured);
            }
        } else {
            Logger3.info(logTag, "PBE:PIN based db encryption is configured.");
            if (!isPinSafeDbEnabled) {
                Logger3.info(logTag, "PBE:DB key is not secured");
                String encryptedPin = preferences.getString("SECURE_PIN");
                // secure the db key only if a protected pin exists and can be recovered
                if (!TextUtils.isEmpty(encryptedPin) && isPinRecoverable()) {
                    try {
                        if (!hasInMemoryPin()) {
                            Logger3.info(logTag, "PBE:Recovering PIN using android key store.");
                            recoverPinFromKeystore();
                        }
                        String encSecureDbKey = preferences.getString("SECURE_DB_KEY");
                        protectDbKey( Base64.decode(encSecureDbKey, Base64.DEFAULT), getPinForKey(true, false), context, true);
                        Logger3.info(logTag, "PBE:Encrypted DB Key.");
                    } catch (Exception e) {
                        Logger3.error(logTag, e, "PBE:Exception in securing PIN using android key store. Failed to get SecureDbKey");
                    }
                }
            }
        }
    }

    /**
     * The profile value is cached as is. The Integer.MAX_VALUE mapping in getCacheExpiryMinutes()
     * applies only when the field is loaded from preferences.
     */
    private void savePinPolicy(boolean pinEncryptionEnabled) {
        this.pinEncryptionEnabled = pinEncryptionEnabled;
        cacheExpiryMinutes = application.getProfileProvider().getEncryptionSettings().getPinCacheExpiryMinutes();
        preferences.updateBoolean("pin_based_encryp_enabled", this.pinEncryptionEnabled);
        preferences.putInt("pin_based_encryp_cache_expiry", cacheExpiryMinutes);
    }

    /**
     * When PIN based encryption is no longer active, we save the PIN protection PIN status in preferences.
     */
    private void removePinProtection(final Context context, final boolean pinEncryptionEnabled) {
        if(getSecureDbKey(context) != null) {
            Map<String, String> itemsToPut = new HashMap<>();
            itemsToPut.put("IS_SECURE_DB_KEY_SAFE", String.valueOf(pinEncryptionEnabled));
            itemsToPut.put("SECURE_DB_KEY", getSecureDbKey(context));
            preferences.putAll(itemsToPut);
            secureDbKeySafe = pinEncryptionEnabled;
            Logger3.info(logTag, "PBE:Removed PIN based db protection.");
        }
    }

    /*
    * Marks the secure database as registered.
    */
    public void reinitializeSecureDb() {
        synchronized (stateLock) {
            dbKeyRegistered = true;
        }
        Logger3.info(logTag, "PBE: reinititializeSecureDB called. Secure Database registered");
    }

    /*
     * Marks the secure database as unregistered.
     */
    public void resetDbKey() {
        synchronized (stateLock) {
            secureDbKey = null;
            dbKeyRegistered = false;
        }
        Logger3.warn(logTag, "resetDbKey called. Secure Database un-registered");
    }

    @Override
    public boolean isDbKeyRegistered() {
        return dbKeyRegistered;
    }


    @Override
    public void reset() {
        rebootDetected = true;
        Logger3.info(logTag, "PBE: System Reboot detected");
    }



    /**
     * Only storage and the safe flag are cleared. A key already cached in secureDbKey stays
     * available, and dbKeyRegistered is not touched.
     */
    public void clearSecureDbKeyStorage() {
        preferences.removeKey("SECURE_DB_KEY");
        preferences.removeKey("IS_SECURE_DB_KEY_SAFE");
        secureDbKeySafe = false;
    }

}
