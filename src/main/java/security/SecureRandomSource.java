package security;

import android.content.Context;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * Key material for the agent's local file and value encryption.
 *
 * getBytes / getKeyBytes / randomBytes hand out the agent's one secret key: it is made once from
 * SecureRandom and kept in the app's private files, so what ManifestProcessor encrypts
 * (randomBytes) is what ActionRequestManifest decrypts (getKeyBytes), also after a restart.
 * generateKey hands out a fresh random key on every call, for one-off encrypted copies.
 */
public final class SecureRandomSource {

    /** AES-128 key length in bytes. */
    public static final int KEY_LENGTH = 16;

    private static final String KEY_FILE = "secure_random_source.key";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static byte[] sharedKey;

    private SecureRandomSource() {
    }

    /** A fresh random key of KEY_LENGTH bytes. */
    public static byte[] generateKey() {
        byte[] key = new byte[KEY_LENGTH];
        RANDOM.nextBytes(key);
        return key;
    }

    /** The agent's secret key (see the class comment). */
    public static byte[] getKeyBytes() {
        return getSharedKey();
    }

    /** The agent's secret key (see the class comment). */
    public static byte[] getBytes() {
        return getSharedKey();
    }

    /** The agent's secret key (see the class comment). */
    public static byte[] randomBytes() {
        return getSharedKey();
    }

    private static synchronized byte[] getSharedKey() {
        if (sharedKey == null) {
            Context context = ControlApplication.instance;
            File keyFile = context == null ? null : new File(context.getFilesDir(), KEY_FILE);
            byte[] stored = keyFile == null ? null : readKey(keyFile);
            if (stored != null) {
                sharedKey = stored;
            } else {
                sharedKey = generateKey();
                if (keyFile != null) {
                    writeKey(keyFile, sharedKey);
                }
            }
        }
        return sharedKey.clone();
    }

    private static byte[] readKey(File keyFile) {
        if (!keyFile.isFile() || keyFile.length() != KEY_LENGTH) {
            return null;
        }
        byte[] key = new byte[KEY_LENGTH];
        FileInputStream in = null;
        try {
            in = new FileInputStream(keyFile);
            int read = 0;
            while (read < KEY_LENGTH) {
                int n = in.read(key, read, KEY_LENGTH - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return key;
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void writeKey(File keyFile, byte[] key) {
        FileOutputStream out = null;
        try {
            File dir = keyFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(keyFile);
            out.write(key);
        } catch (IOException e) {
            // The key stays in memory for this process.
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
