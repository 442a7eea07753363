package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the shared clipboard key and the text copied while copy-paste is restricted. The system
 * clipboard gets only the sealed form of that text (AES with the shared key, Base64, behind the
 * MaaS360 marker); a paste that finds that form, or nothing, gets the text back.
 */
public final class ClipboardKeyHolder {

    private static final String TAG = ClipboardKeyHolder.class.getSimpleName();
    private static final String PREFS = "protected_clipboard";
    private static final String PREF_VALUE = "clipboard_value";
    private static final String MARKER = "maas360:content:clipboard:";

    private static volatile String key;

    private ClipboardKeyHolder() {
    }

    /**
     * Sets the Base64 form of the shared clipboard key; null or empty leaves copied text unsealed.
     */
    public static void setKey(String sharedClipboardKey) {
        key = sharedClipboardKey;
    }

    /**
     * Seals the text and keeps it as the current protected clipboard value.
     */
    public static void storeClipboardValue(Context context, String text) {
        String value = seal(text == null ? "" : text);
        prefs(context).edit().putString(PREF_VALUE, value).apply();
    }

    /**
     * The value that goes on the system clipboard for the protected text: "" when none is kept.
     */
    public static String loadClipboardValue(Context context) {
        return prefs(context).getString(PREF_VALUE, "");
    }

    /**
     * The text a paste gets in place of the clipboard's value: the protected text unsealed, or ""
     * when none is kept or it cannot be unsealed.
     */
    public static String getFakeClipboardValue(Context context) {
        return unseal(loadClipboardValue(context));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String seal(String text) {
        String k = key;
        if (TextUtils.isEmpty(k)) {
            return text;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(k), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(sealed, 0, all, iv.length, sealed.length);
            return MARKER + Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger3.error(TAG, e, "Could not seal clipboard value");
            return "";
        }
    }

    private static String unseal(String value) {
        String k = key;
        if (TextUtils.isEmpty(value) || !value.startsWith(MARKER)) {
            return value;
        }
        if (TextUtils.isEmpty(k)) {
            return "";
        }
        try {
            byte[] all = Base64.decode(value.substring(MARKER.length()), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(k), new IvParameterSpec(all, 0, 16));
            byte[] plain = cipher.doFinal(all, 16, all.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger3.error(TAG, e, "Could not unseal clipboard value");
            return "";
        }
    }

    private static SecretKeySpec secretKey(String base64Key) {
        return new SecretKeySpec(Base64.decode(base64Key, Base64.DEFAULT), "AES");
    }
}
