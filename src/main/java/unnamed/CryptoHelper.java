package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import device.DeviceIdProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers for PBKDF key derivation plus an instance API for RSA, AES/CBC and cached device
 * values. The cache fields are static, so every instance shares them.
 */
public class CryptoHelper {
	private static CryptoHelper instance;
	private static String cachedKey;
	public static String logTag = CryptoHelper.class.toString();
	private static String deviceId;
	private static String serial;

	/**
	 * Lazily creates the instance on first call. The cached values are static, so any instance
	 * reads the same ones.
	 */
	public static CryptoHelper getInstance() {
		if (instance == null) {
			instance = new CryptoHelper();
		}
		return instance;
	}

	/**
	 * Generates encryption key from sign with 1024 iterations.
	 *
	 * @param sign password the key is derived from
	 * @param salt salt, a generated one is used when null
	 * @param algo key factory algorithm, e.g. PBKDF2WithHmacSHA1
	 * @param length key length in bits
	 * @return Key
	 */
	public static byte[] deriveKey(String sign, String salt, String algo,
								   int length) {
		// The iteration count is fixed at 1024, so keys derived here match only keys derived with
		// the same count.
		return deriveKeyWithIterations(sign, salt, algo, length,1024);
	}
	/**
	 * Generates encryption key from sign and iterations.
	 *
	 * @param sign password the key is derived from
	 * @param salt salt, a generated one is used when null
	 * @param algo key factory algorithm, e.g. PBKDF2WithHmacSHA1
	 * @param length key length in bits
	 * @param iteration iteration count
	 * @return Key, or null on failure
	 */
	public static byte[] deriveKeyWithIterations(String sign, String salt, String algo, int length, int iteration) {
		// Any failure ends in the catch and returns null. This covers an unknown algo and a null
		// sign, whose toCharArray() runs inside the try.
		byte[] key = null;
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance(algo);
			if (null == salt) {
				// The generated salt is not returned, so a key derived with a null salt can never
				// be derived again.
				salt = CryptoHelper.generateSalt();
			}
			// length is in bits. With PBKDF2WithHmacSHA1, 256 gives a 32-byte key.
			PBEKeySpec spec = new PBEKeySpec(sign.toCharArray(), salt.getBytes(), iteration,
					length);
			SecretKey secret = factory.generateSecret(spec);
			key = secret.getEncoded();
		} catch (Exception e) {
			Logger3.error(logTag, e,
					"Unexpected error in generating key");

		}
		return key;
	}

	public static String generateSalt() {
		SecureRandom sran = new SecureRandom();
		int mod = 1 + (sran.nextInt() % 9);
		int m = 1000 * mod;
		long val = 0L;
		int j = 0;
		while (j < m) {
			val = (val + j) % 2147483647L;
			j++;
		}

		// Decimal string of the current time plus a signed random int. The sum is a long, so it
		// cannot overflow. For example, millis 1000 and random -5 give "995".
		return Long.toString(System.currentTimeMillis() + sran.nextInt());
	}

	public static byte[] deriveRandomKey(String algo, int keyLength) {
		// Random password so the derived key cannot be guessed from the time.
		byte[] seed = new byte[32];
		new SecureRandom().nextBytes(seed);
		return deriveKey(Base64.encodeToString(seed, Base64.NO_WRAP), null, algo,
				keyLength);
	}

	/**
	 * keyLength must be 128, 192 or 256 bits for AES. If deriveKey returns null, SecretKeySpec
	 * throws IllegalArgumentException.
	 */
	public static SecretKey deriveAesKey(String sign, String salt,
			String algo, int keyLength) {
		byte[] key = deriveKey(sign, salt, algo, keyLength);
		return new SecretKeySpec(key, "AES");
	}

    /**
     * This method is used to get device id.
     *
     * @param context
     *            android {@link android.content.Context}.
     * @return String :- Device ID
     */
    public String getDeviceId(Context context) {
        // Read once per process and kept in a static field.
        if (deviceId == null) {
            deviceId = Integer.toString(DeviceIdProvider.getId(context));

        }
        return deviceId;
    }

    /**
     * Computes the Base64-encoded key once, derived from the device id with the
     * serial as salt, and caches it.
     *
     * @param context android {@link android.content.Context}.
     * @return String :- AES key for encryption
     */
    public String computeEncodedKey(Context context) {
        // Computed once per process and shared by every database. Base64.DEFAULT ends the string
        // with a newline, and that newline is part of the key.
        if (cachedKey == null) {

            // The serial is the salt, so a different serial gives a different key for the same
            // device id.
            String devIdSalt = getSerial(context);
            String authToken = Integer.toString(DeviceIdProvider.getId(context));
            cachedKey = Base64.encodeToString(deriveKey(authToken, devIdSalt, "PBKDF2WithHmacSHA1", 256), Base64.DEFAULT);
        }

        return cachedKey;
    }


    /**
     * This method is getting encoded key.
     *
     * @param context
     *            android {@link android.content.Context}.
     * @return String :- encoded key
     */
    public String getEncodedKey(Context context) {
        return computeEncodedKey(context);
    }

    /**
     * This method Encrypt byte array using Basic RSA algorithm.
     *
     * @param plain
     *            :- byte array to be encrypted.
     * @param key
     *            RSA public key
     * @param transformation
     *            :- Cipher transformation "RSA/ECB/PKCS1Padding"
     * @param provider
     *            security provider, or null for the default one
     * @return Cipher Text
     */
    public byte[] encryptRsa(byte[] plain, PublicKey key,
                             String transformation, String provider)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // RSA/ECB/PKCS1Padding takes at most the modulus size minus 11 bytes. For a 2048-bit key
        // that is 245 bytes.
        Cipher cipher = createCipher(transformation, provider);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(plain);
    }

    public byte[] decryptRsa(byte[] encrypted, PrivateKey key,
                             String transformation, String provider)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = createCipher(transformation, provider);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(encrypted);
    }

    /**
     * A null provider means the platform picks one. A named provider that is absent throws
     * NoSuchProviderException.
     */
    private Cipher createCipher(String transformation, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException {
        if (provider != null) {
            return Cipher.getInstance(transformation, provider);
        } else {
            return Cipher.getInstance(transformation);
        }
    }

    public byte[] encryptRsaDefault(byte[] plain, PublicKey key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String transformation = "RSA/ECB/PKCS1Padding";
        String provider;

        // Below API 23 the AndroidOpenSSL provider is requested by name. From API 23 the default
        // provider is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            provider = "AndroidOpenSSL";
        } else {
            provider = null;
        }
        return encryptRsa(plain, key, transformation, provider);
    }

    public byte[] decryptRsaDefault(byte[] encrypted, PrivateKey key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String transformation = "RSA/ECB/PKCS1Padding";
        String provider;
        // Same provider choice as encryptRsaDefault, so both directions resolve the provider the
        // same way on a given device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            provider = "AndroidOpenSSL";
        } else {
            provider = null;
        }

        return decryptRsa(encrypted, key, transformation,provider);
    }

    /**
	 * Encrypts with AES/CBC; key and IV are derived with the app uid as salt,
	 * the IV from the device serial.
	 */
	public byte[] encryptAes(Context context, byte[] msg, String preAuth,
			String algo, int port) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// The app uid is the salt for both the key and the IV. The same arguments on the same app
		// and device give the same key and IV on every call.
		final String pin = Integer.toString(context.getApplicationInfo().uid);
		String devIdSalt = getSerial(context);
		Cipher cipher = null;
		SecretKey key = CryptoHelper.deriveAesKey(preAuth, pin, algo, port);
		byte[] myCipherText = null;

		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// CBC needs a 16-byte IV, so port must be 256. That gives a 32-byte key and an IV of 128
		// bits. Any other port makes init throw InvalidAlgorithmParameterException.
		byte[] ivdata = CryptoHelper.deriveKey(devIdSalt, pin, algo, port / 2);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivdata));

		myCipherText = cipher.doFinal(msg);
		return myCipherText;
	}

	/**
	 * Returns the device serial, or the manufacturer when there is none.
	 */
	public synchronized String getSerial(Context context) {

		// Cached in a static field for the process. It salts the database key and the AES IV, so
		// changing this value changes every derived key.
		if (serial == null) {
			serial = Build.SERIAL;
			if (serial == null) {
				serial = Build.MANUFACTURER;
			}
		}
		return serial;
	}

	/**
	 * Must derive key and IV exactly as encryptAes does, or doFinal fails with BadPaddingException
	 * or returns wrong bytes.
	 */
	public byte[] decryptAes(Context context, byte[] msg, String preAuth,
			String algo, int port) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		final String pin = Integer.toString(context.getApplicationInfo().uid);
		String devIdSalt = getSerial(context);
		Cipher cipher = null;
		SecretKey key = CryptoHelper.deriveAesKey(preAuth, pin, algo, port);
		byte[] myCipherText = null;

		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] ivdata = CryptoHelper.deriveKey(devIdSalt, pin, algo, port / 2);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivdata));
		myCipherText = cipher.doFinal(msg);
		return myCipherText;
	}

}
