/*
 * Decrypts AES data in one call. decrypt() picks the transformation from whether an IV is given
 * and hands off to decryptWith(), which builds an AES key spec, starts a Cipher in decrypt mode
 * with or without the IV and finishes with a single doFinal.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
	private final static String logTag = AesUtil.class.toString();
	/**
	 * Used as the key algorithm, and as the transformation in decrypt() when no IV is given, so
	 * the provider's default mode and padding apply there.
	 */
	private static String algorithm = "AES";

	public static byte[] decrypt(byte[] cipherText, byte[] key, byte[] initialVector)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

        // A null IV selects the bare "AES" transformation, so the provider's default mode and
        // padding apply; any IV selects CBC with PKCS5 padding.
        return decryptWith(cipherText, key, initialVector,
                initialVector == null ? algorithm : "AES/CBC/PKCS5Padding");


	}

    public static byte[] decryptWith(byte[] cipherText, byte[] key, byte[] initialVector, String algo)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The key is always typed AES whatever algo names, so its length must be one AES accepts
        // (16, 24 or 32 bytes) or init throws InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(key, algorithm);
        Cipher cipher = Cipher.getInstance(algo);

        if (initialVector == null) {
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
                    initialVector));
        }
        return cipher.doFinal(cipherText);
    }
}
