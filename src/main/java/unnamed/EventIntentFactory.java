package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals what the agent hands to the sibling apps over IPC. A secret of any length gives the AES
 * key through SHA-256; sealed data travels as upper-case hex, as elsewhere in CryptoUtils3.
 */
public final class EventIntentFactory {

    private EventIntentFactory() {
    }

    /**
     * Seals the data with the secret and returns it as hex.
     */
    public static String encrypt(byte[] secret, byte[] data) {
        try {
            return CryptoUtils3.bytesToHex(cipher(Cipher.ENCRYPT_MODE, secret).doFinal(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not seal IPC data", e);
        }
    }

    /**
     * Opens hex sealed by encrypt with the same secret. Data sealed with another secret, or
     * damaged, ends in BadPaddingException.
     */
    public static byte[] decrypt(byte[] secret, String hex) throws BadPaddingException {
        try {
            return cipher(Cipher.DECRYPT_MODE, secret).doFinal(CryptoUtils3.fromHex(hex));
        } catch (BadPaddingException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not open IPC data", e);
        }
    }

    /**
     * The model object's bytes sealed with the shared secret of the app they go to.
     */
    public static String[] encryptPayload(String sharedSecret, IMaaS360Parcelable payload) {
        return new String[] { encrypt(sharedSecret.getBytes(StandardCharsets.UTF_8), payload.writeToString()) };
    }

    /**
     * The bytes sealed with the given secret of the app they go to.
     */
    public static String encryptPayload(String secret, byte[] data) {
        return encrypt(secret.getBytes(StandardCharsets.UTF_8), data);
    }

    private static Cipher cipher(int mode, byte[] secret) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(secret);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    public static Intent createIntent(Event event) {
        return BroadcastIntents.createEventIntent(event);
    }
}
