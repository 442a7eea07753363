/*
 * Thin static helpers. One returns PbkdfKeyGenerator's derived key bytes as Base64 text. The other
 * two report flags of SecureDbKeyManager's current LaunchController, or false when there is none.
 */
package unnamed;

import android.util.Base64;

public class CryptoUtils {

    public static String getBase64Data() {
        byte[] privateKey = PbkdfKeyGenerator.deriveKey256();
        // Base64.DEFAULT wraps long output into lines and ends it with a newline.
        return Base64.encodeToString(privateKey, Base64.DEFAULT);
    }

    /**
     * Returns the instance's isDisabled value.
     */
    public static boolean isPrimaryPolicyEnabled() {
        LaunchController instance = SecureDbKeyManager.peekInstance();
        if (instance != null) {
            return instance.isDisabled();
        }
        return false;
    }

    /**
     * Returns whether the instance has a registered db key.
     */
    public static boolean isSecondaryPolicyEnabled() {
        LaunchController instance = SecureDbKeyManager.peekInstance();
        if (instance != null) {
            return instance.isDbKeyRegistered();
        }
        return false;
    }
}
