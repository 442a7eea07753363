/*
 * Gets PBKDF2WithHmacSHA1 keys of 128 or 256 bits from CryptoHelper.deriveRandomKey.
 */
package unnamed;

public class PbkdfKeyGenerator {

    /**
     * Class.toString puts "class " before the name, so this is not the bare class name.
     */
    public static String TAG = PbkdfKeyGenerator.class.toString();

    public static byte[] deriveKey128() {
        return CryptoHelper.deriveRandomKey("PBKDF2WithHmacSHA1", 128);
    }

    public static byte[] deriveKey256() {
        return CryptoHelper.deriveRandomKey("PBKDF2WithHmacSHA1", 256);
    }
}
