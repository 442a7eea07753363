/*
 * Reads an encrypted file as text, decrypting it with encryption info that the dispatcher looks up
 * for the given key, and returns the whole content as one string, or "{}" when reading fails.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class EncryptedFileSource implements ContentSource {
    private static final String TAG = EncryptedFileSource.class.getSimpleName();
    private File file;
    private String key;

    public EncryptedFileSource(File file, String key) {
        this.file = file;
        this.key = key;
    }

    @Override
    public String getContent() {
        // Returned unchanged if the file is missing or an I/O error occurs, so callers get an
        // empty JSON object instead of null.
        String contents = "{}";
        BufferedReader reader = null;
        try {
            EncryptionInfo encInfo = DispatcherHolder.getDispatcher().getEncryptionInfo(key, DocumentSource.MAASDOC);
            DecryptingInputStream stream = new DecryptingInputStream(file, true, encInfo);
            reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder builder = new StringBuilder();
            String line;

            // readLine drops line terminators, so lines are joined with no separator; a file with
            // "{" and "}" on two lines becomes "{}".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            contents = builder.toString();
        } catch (FileNotFoundException e) {
            Logger3.error(TAG, e, "FileNotFoundException in decode");
        } catch (IOException e) {
            Logger3.error(TAG, e, "IOException in decode");
        } finally {
            if (reader != null) {
                StreamUtils2.closeQuietly(reader);
            }
        }
        return contents;
    }

}
