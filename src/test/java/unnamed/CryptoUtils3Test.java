/*
 * Checks that the hex AES helpers round-trip a value under one 16-character key and that a
 * different key cannot decrypt it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Values handed to sibling apps and the stored policy are AES-encrypted (hex) with a shared key. */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtils3Test {

    private static final String KEY = "0123456789abcdef";

    @Test
    public void sharedKeyRoundTrip() throws Exception {
        String hex = CryptoUtils3.encryptWithKey("s3cret value", KEY);
        // The hex text differs from the plaintext, and decrypting it with the same key gives back
        // the exact string.
        assertNotEquals("s3cret value", hex);
        assertEquals("s3cret value", CryptoUtils3.decryptWithKey(hex, KEY));
    }

    @Test(expected = BadPaddingException.class)
    public void otherKeyDoesNotDecrypt() throws Exception {
        // For these fixed inputs, the wrong key's output fails the padding check, so the expected
        // BadPaddingException stands for the key mismatch.
        CryptoUtils3.decryptWithKey(CryptoUtils3.encryptWithKey("s3cret value", KEY), "fedcba9876543210");
    }
}
