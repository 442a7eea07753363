package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * The keys of the agent's IPC service. ipcAuthKey protects the authentication exchange with the
 * SDK apps (MaaS360IpcService.getAuthResponse, exchangeKey): 16 random letters and digits, so
 * that exchangeKey can use it as text too, made once and kept in the app's private files.
 */
public final class KeyRegistry {

    public static final Key ipcAuthKey = new Key("ipc_auth.key");

    private KeyRegistry() {
    }

    /** One key, created on first use and read back from its file afterwards. */
    public static final class Key {
        private static final int LENGTH = 16;
        private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        private final String fileName;
        private byte[] bytes;

        Key(String fileName) {
            this.fileName = fileName;
        }

        public synchronized byte[] getKeyBytes() {
            if (bytes == null) {
                File file = new File(ControlApplication.getInstance().getFilesDir(), fileName);
                bytes = read(file);
                if (bytes == null) {
                    bytes = new byte[LENGTH];
                    SecureRandom random = new SecureRandom();
                    for (int i = 0; i < LENGTH; i++) {
                        bytes[i] = (byte) CHARACTERS.charAt(random.nextInt(CHARACTERS.length()));
                    }
                    write(file, bytes);
                }
            }
            return bytes.clone();
        }

        private static byte[] read(File file) {
            if (!file.isFile() || file.length() != LENGTH) {
                return null;
            }
            byte[] data = new byte[LENGTH];
            try (FileInputStream in = new FileInputStream(file)) {
                int read = 0;
                while (read < LENGTH) {
                    int n = in.read(data, read, LENGTH - read);
                    if (n < 0) {
                        return null;
                    }
                    read += n;
                }
                return data;
            } catch (IOException e) {
                return null;
            }
        }

        private static void write(File file, byte[] data) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                Logger3.error("KeyRegistry", e, "Cannot keep the IPC key");
            }
        }
    }
}
