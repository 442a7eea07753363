package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Post-processing of a downloaded certificate file that a policy lists: the server sends it
 * AES-encrypted (with the key the policy gives for it) and gzipped; it is decrypted, unzipped and
 * written back in place encrypted with the app's own key for its document source, where the
 * pinning code reads it with a DecryptingInputStream.
 */
public class BaseCertPolicy implements ConnectionCheck {

    private static final String TAG = BaseCertPolicy.class.getSimpleName();

    private final String alias;
    private final String filePath;
    private final DocumentSource source;
    private final List<PinnedCertificate> certificates;

    /**
     * @param alias        the alias (checksum) the file was downloaded under
     * @param filePath     where the downloaded file is
     * @param source       the document source its key is kept under
     * @param certificates the files that the policy lists, with their keys
     */
    public BaseCertPolicy(String alias, String filePath, DocumentSource source,
            List<? extends PinnedCertificate> certificates) {
        this.alias = alias;
        this.filePath = filePath;
        this.source = source;
        this.certificates = certificates != null
                ? new ArrayList<PinnedCertificate>(certificates) : new ArrayList<PinnedCertificate>();
    }

    @Override
    public boolean process() {
        PinnedCertificate certificate = null;
        for (PinnedCertificate candidate : certificates) {
            if (alias != null && alias.equals(candidate.getAlias())) {
                certificate = candidate;
                break;
            }
        }
        if (certificate == null || certificate.getKey() == null) {
            Logger3.warn(TAG, "No certificate in policy for ", alias);
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Logger3.error(TAG, "Downloaded file doesn't exist at path: ", filePath);
            return false;
        }
        EncryptingOutputStream out = null;
        try {
            byte[] contents = FileUtils3.readFileBytes(file);
            byte[] decrypted = AesUtil.decrypt(contents, certificate.getKey().getBytes(), null);
            byte[] unzipped = DeviceUtils.gunzipBytes(decrypted);
            out = new EncryptingOutputStream(file, true, file.getAbsolutePath(), source);
            StreamUtils2.copy(new ByteArrayInputStream(unzipped), out);
            return true;
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception in processing certificate file for ", alias);
            return false;
        } finally {
            StreamUtils2.close(out);
        }
    }
}
