package unnamed;

import android.text.TextUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import security.SecureRandomSource;

public class CryptoUtils3 {
	// Encryption Specific
	private static final String TAG = CryptoUtils3.class.getSimpleName();
	private static String ALGORITHM = "AES";
	private static final byte[] defaultKey = SecureRandomSource.getBytes();
	private static final byte[] EMPTY_BYTES = new byte[] {};

	private static Key secretKey = null;
	private static String keyText = null;

	/**
	 * Encrypt the provided text using the default key
	 * 
	 * @return hex-String representation of encrypted text
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchAlgorithmException
	 */
	public static String encryptHex(String text) throws InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, NoSuchAlgorithmException {
		if (isNotEmpty(text)) {
			return bytesToHex(encryptEcb(defaultKey, text.getBytes()));
		}
		return "";
	}

	/**
	 * Encrypt the provided text using provided key
	 * 
	 * @return hex-String representation of encrypted text
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchAlgorithmException
	 */
	public static String encryptWithKey(String text, String key)
			throws InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException,
			NoSuchAlgorithmException {
		if (isNotEmpty(text)) {
			// the key text goes through a hex round trip to get its raw bytes
			return bytesToHex(encryptEcb(fromHex(toHex(key)), text.getBytes()));
		}
		return "";
	}

	/**
	 * Encrypt the provided bytes using provided key
	 * 
	 * @return encrypted bytes, or a single zero byte if nothing was provided
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] encryptBytes(byte[] bts, String key)
			throws InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException,
			NoSuchAlgorithmException {

		return bts != null && bts.length > 0 ? encryptEcb(fromHex(toHex(key)), bts) : new byte[1];
	}

	/**
	 * Decrypt an encrypted hex-String using a provided key
	 * 
	 * @return the decrypted text string
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchAlgorithmException
	 */
	public static String decryptWithKey(String text, String key)
			throws InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException,
			NoSuchAlgorithmException {
		String result = "";
		if (isNotEmpty(text)) {
			byte[] tb = fromHex(text);
			tb = decryptEcb(fromHex(toHex(key)), tb);
			result = new String(tb);
		}
		return result;
	}

	/**
	 * Decrypt an encrypted hex-String using provided raw key
	 * 
	 * @return the decrypted text string
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchAlgorithmException
	 */
	public static String decryptWithRawKey(String text, byte[] key)
			throws InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException,
			NoSuchAlgorithmException {
		String result = "";
		if (isNotEmpty(text)) {
			byte[] tb = fromHex(text);
			tb = decryptEcb(key, tb);
			result = new String(tb);
		}
		return result;
	}

	/**
	 * Decrypt an encrypted hex-String using the default key
	 * 
	 * @return the decrypted text string
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchAlgorithmException
	 */
	public static String decryptHex(String text) throws InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, NoSuchAlgorithmException {
		String result = "";
		if (isNotEmpty(text)) {
			byte[] tb = fromHex(text);
			tb = decryptEcb(defaultKey, tb);
			result = new String(tb);
		}
		return result;
	}
	
	/** 
	 * Decrypt AES/CBC encrypted bytes with the provided key and a zero IV
	 */
	 public static String decryptCbc(byte[] encrypted, byte[] key)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // algorithm / mode / padding
		byte[] ivByte = new byte[cipher.getBlockSize()]; // all-zero IV of one block
		
		IvParameterSpec ivParamsSpec = new IvParameterSpec(ivByte);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParamsSpec); // Initializing the cipher with Mode / key / iv
		byte[] original = cipher.doFinal(encrypted);
		return new String(original);
	}
	
	private static byte[] encryptEcb(byte[] raw, byte[] clear)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(clear);
	}

	private static byte[] decryptEcb(byte[] raw, byte[] encrypted)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(encrypted);
	}

	/**
	 * Generate hex-String from the bytes of the provided text
	 * 
	 * @return hex-String
	 */
	public static String toHex(String text) {
		return bytesToHex(text.getBytes());
	}

	/**
	 * Convert provided hex-String into byte array format
	 * 
	 * @return byte[] representation of provided hex-String
	 */
	public static byte[] fromHex(String text) {
		int len = text.length() / 2;
		byte[] rawBytes = new byte[len];
		for (int i = 0; i < rawBytes.length; i++) {
			rawBytes[i] = Integer.valueOf(text.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return rawBytes;
	}

	/**
	 * Convert provided byte[] into hex-String
	 * 
	 * @return hex-String representation of provided byte[]
	 */
	public static String bytesToHex(byte[] block) {
		// Is this a null block?
		if (block == null) return "";
		StringBuffer sbuf = new StringBuffer(block.length*2);
		// For each byte in the block, append the hex rep. of the byte
		for (int i = 0; i < block.length; ++i) appendHexByte(sbuf, block[i]);
		return sbuf.toString();
	}
	
	/**
	 * Append the hex representation of the provided byte to the StringBuffer
	 */
	private static void appendHexByte(StringBuffer buf, byte b) {
		buf.append("0123456789ABCDEF".charAt((b >> 4) & 0x0F)).append(
				"0123456789ABCDEF".charAt(b & 0x0F));
	}

	/**
	 * Check if the provided text is Null or Empty
	 */
	public static boolean isNullOrEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	/**
	 * Check if the provided text is not Empty
	 */
	public static boolean isNotEmpty(String text) {
		return !isNullOrEmpty(text);
	}

	public static byte[] decryptWithIv(byte[] cipherText, byte[] secret, byte[] iv)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		return decryptWithTransform(cipherText, secret, iv, iv == null ? ALGORITHM : "AES/CBC/PKCS5Padding");
	}

	public static byte[] decryptWithTransform(byte[] cipherText, byte[] secret, byte[] iv,
			String transform) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Key key = new SecretKeySpec(secret, ALGORITHM);
		Cipher cipher = Cipher.getInstance(transform);
		if (iv == null) {
			cipher.init(Cipher.DECRYPT_MODE, key);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		}
		return cipher.doFinal(cipherText);
	}
	
	public static byte[] digest2(String wordToCrypt, String algrthm) {
		byte[] digestOfPassword = null;
		try {
			byte[] bytesOfMessage = wordToCrypt.getBytes(("UTF-8"));
			MessageDigest md = MessageDigest.getInstance(algrthm);
			digestOfPassword = md.digest(bytesOfMessage);
		} catch (Exception e) {
			Logger3.error(TAG, e);
		}
		return digestOfPassword;
	}
}
