/*
 * Collects pinning certificates that the download manager fetched and turns them into Base64
 * strings or CertPinningInfo entries. For each policy entry, the alias is looked up in the account
 * SettingsStore to get a download id. The DownloadManagerService is then queried for a COMPLETE
 * download, and the file at its path is read through a DecryptingInputStream and Base64-encoded.
 * getPinningCertsBase64 skips, with a warning, any entry that fails one of these checks, while
 * addWorkplaceAppsPinningCerts still adds a CertPinningInfo with no certificate for such an entry.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo.CertPinningInfo;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class PinningCertUtils {
    private static final String TAG = PinningCertUtils.class.getSimpleName();

    /**
     * Returns a new list, empty when there are no certs, with at most one string per policy entry.
     * Example: with three certs, where one has no download id and one fails to read, the list
     * holds one string.
     */
    public static List<String> getPinningCertsBase64(List<PinnedCertificate> certs, SettingType storeType, DocumentSource docSource) {
        List<String> certsBase64 = new ArrayList<String>();
        if (certs == null || certs.size() == 0) {
            Logger3.warn(TAG, "No certs in policy");
            return certsBase64;
        }

        Logger3.info(TAG,"Certs available in policy: " +certs.size());

        // The store is fetched once and reused for every alias in the loop.
        SettingsStore recordStore = ControlApplication.getInstance().getAccountService().getSettingsStore();
        for (PinnedCertificate certificate : certs) {
            String alias = certificate.getAlias();
            long recordId = recordStore.getRecordId(storeType, alias);
            // -1L marks an alias that has no stored download id.
            if (recordId == -1L) {
                Logger3.warn(TAG, "No download manager id found for cert: ", alias);
                continue;
            }

            DownloadInfo info = DownloadManagerService.getInstance().queryDownload(recordId);
            // Any state other than COMPLETE, such as a download still running, skips the cert.
            if (info == null || DownloadState.COMPLETE != info.getState()) {
                Logger3.warn(TAG, "No downloaded file found for cert: ", alias);
                continue;
            }

            String filePath = info.getFilePath();
            if (TextUtils.isEmpty(filePath)) {
                Logger3.warn(TAG, "Download file location not found for cert: ", alias);
                continue;
            }
            
            File file = new File(filePath);
            if (!file.exists()) {
            	Logger3.warn(TAG,"Cert file does not exist for: ", alias);
            	continue;
            }
            
            // If the file still cannot be read, the FileInputStream constructor throws and the
            // catch below handles it.
            if(!file.canRead()) {
            	file.setReadable(true);
            }
            
            // try-with-resources closes the file stream whether reading succeeds or throws.
            try (FileInputStream fis = new FileInputStream(file)) {
                // The caller's docSource is handed to the decrypting stream together with the
                // absolute path.
                DecryptingInputStream decryptingInputStream = new DecryptingInputStream(file.getAbsolutePath(), fis, docSource);
                byte[] decryptedBytes = StreamUtils2.readAll(decryptingInputStream);
                // Base64.DEFAULT wraps output lines at 76 characters and ends with a newline, so
                // each string may contain line breaks.
                String certificateContentBase64 = new String(Base64.encode(decryptedBytes, Base64.DEFAULT));
                certsBase64.add(certificateContentBase64);
            } catch (Exception e) {
            	// The failure is only logged; this cert is left out and the loop goes on with the
            	// next one.
            	Logger3.error(TAG, "Exception in decrypting cert file: ", alias);
            }
        }

        return certsBase64;
    }
    
    /** The pinning info of the workplace apps policy entries for this app (see addWorkplaceAppsPinningCerts). */
    public static void populatePinningInfo(String packageName, List<CertPinningInfo> pinningInfoList) {
        addWorkplaceAppsPinningCerts(packageName, pinningInfoList);
    }

    /** The downloaded certificates, Base64 encoded (see getPinningCertsBase64). */
    public static List<String> loadCertificates(List<PinnedCertificate> certs, SettingType storeType, DocumentSource docSource) {
        return getPinningCertsBase64(certs, storeType, docSource);
    }

    /**
     * Appends to the caller's list one entry for each certificate policy entry whose first value
     * exactly equals starMatcher, using the second value as the pinned domain; entries that do not
     * match add nothing. Download ids are looked up under WORKPLACE_APPS_PINNED_CERTIFICATE and
     * decryption uses WORKPLACE_APPS_PINNING_CERT, whatever the caller.
     */
    public static void addWorkplaceAppsPinningCerts(String starMatcher, List<CertPinningInfo> mCertPinningInfoList) {
        List<DualValueEntry> certs = ControlApplication.getInstance().getProfileProvider()
                .getCertificatePolicy().getEntries();
        if (certs == null || certs.size() == 0) {
            Logger3.warn(TAG, "Workplace apps cert pinning enabled but no certs in policy");
            return;
        }
        Logger3.info(TAG,"Workplace apps pinning certs available in policy: " +certs.size());
        SettingsStore recordStore = ControlApplication
                .getInstance().getAccountService().getSettingsStore();
        for (DualValueEntry certificate : certs) {
            String alias = certificate.getAlias();
            if(starMatcher.equals(certificate.getFirstValue())){
                String pinnedDomain = certificate.getSecondValue();
                // Built before any lookup so that each failed check below can still add the domain
                // with a null certificate.
                CertPinningInfo pinningInfo = new CertPinningInfo(pinnedDomain, null);
                long recordId = recordStore.getRecordId(
                        SettingType.WORKPLACE_APPS_PINNED_CERTIFICATE, alias);
                if (recordId == -1L) {
                    Logger3.warn(TAG,
                            "No download manager id found for workplace apps pinning cert: ",
                            alias);
                    // Unlike getPinningCertsBase64, a missing download still yields a domain-only
                    // entry.
                    mCertPinningInfoList.add(pinningInfo);
                    continue;
                }
    
                DownloadInfo info = DownloadManagerService.getInstance()
                        .queryDownload(recordId);
                if (info == null || DownloadState.COMPLETE != info.getState()) {
                    Logger3.warn(TAG,
                            "No downloaded file found for Workplace apps pinning cert: ",
                            alias);
                    mCertPinningInfoList.add(pinningInfo);
                    continue;
                }
    
                String filePath = info.getFilePath();
                if (TextUtils.isEmpty(filePath)) {
                    Logger3.warn(TAG,
                            "Download file location not found for Workplace apps pinning cert: ",
                            alias);
                    mCertPinningInfoList.add(pinningInfo);
                    continue;
                }
                File file = new File(filePath);
                if (!file.exists()) {
                    Logger3.warn(TAG,
                            "Workplace apps pinning cert does not exist for: ",
                            alias);
                    mCertPinningInfoList.add(pinningInfo);
                    continue;
                }
    
                if (!file.canRead()) {
                    file.setReadable(true);
                }
                try (FileInputStream fis = new FileInputStream(file)) {
                    DecryptingInputStream decryptingInputStream = new DecryptingInputStream(
                            file.getAbsolutePath(), fis,
                            DocumentSource.WORKPLACE_APPS_PINNING_CERT);
                    byte[] decryptedBytes = StreamUtils2
                            .readAll(decryptingInputStream);
                    String certificateContentBase64 = new String(
                            Base64.encode(decryptedBytes, Base64.DEFAULT));
                    // The Base64 text is parsed back into an X509Certificate so the entry carries
                    // a certificate object.
                    X509Certificate certificateToAdd = SslHelper
                            .decodeCertificate(certificateContentBase64);
                    CertPinningInfo pinningInfoWithCert = new CertPinningInfo(
                            pinnedDomain, certificateToAdd);
                    mCertPinningInfoList.add(pinningInfoWithCert);
                } catch (Exception e) {
                    Logger3.error(TAG,
                            "Exception in decrypting SMIME trusted file: ", alias);
                }
            }
        }
    }
}
